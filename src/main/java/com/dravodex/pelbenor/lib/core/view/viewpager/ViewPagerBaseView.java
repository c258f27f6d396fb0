/*
 * Base for a ViewPager whose pages are plain views supplied by a subclass through getItemCount and
 * getItemViewInstance. configureViewPager must be called to install the inner adapter. The adapter
 * builds each page on demand, adds it to the pager and records it by position, so that
 * getCurrentView can return the page on screen. Swiping can be switched off with setPagingEnabled.
 */
package com.dravodex.pelbenor.lib.core.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * This class must be subclassed and overriden methods must be implemented to achieve full AdapterView functionallity
 *
 */
public abstract class ViewPagerBaseView extends ViewPager {

	/***** Content controlls *****/

	private HashMap<Integer, View> cachedPages = new HashMap<>();

	/***** Constructor and Initializers *****/

	public ViewPagerBaseView(Context context) {
		super(context);
	}

	/***** Touch handling *****/

	private boolean isPagingEnabled = true;

	public void setPagingEnabled(boolean isPagingEnabled) {
		this.isPagingEnabled = isPagingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is off, both touch hooks return false without calling the base class, so a
		// swipe is neither started nor intercepted from child views.
		return isPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isPagingEnabled && super.onInterceptTouchEvent(event);
	}

	/***** Configuration *****/

	public void configureViewPager() {

		setAdapter(new ViewPagerBaseAdapter());
	}

	/***** Inner Adapter implementation *****/

	public class ViewPagerBaseAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View viewForPosition = getItemViewInstance(position);

			container.addView(viewForPosition);
			// Kept in step with destroyItem, so the map holds only the pages currently attached to
			// the pager.
			cachedPages.put(position, viewForPosition);

			return viewForPosition;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View viewForPosition = (View) object;

			container.removeView(viewForPosition);
			// Removed by position, the same key that instantiateItem used.
			cachedPages.remove(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			View viewForPosition = (View) object;

			// The page object is the view itself, so comparing identities is enough.
			return view == viewForPosition;
		}
	}

	/***** abstractions *****/

	protected abstract int getItemCount();

	protected abstract View getItemViewInstance(int position);

	/***** getters and setters *****/

	public View getCurrentView() {
		// Returns null when the current position has no attached page, for example before the
		// adapter has built it.
		return cachedPages.get(getCurrentItem());
	}
}
