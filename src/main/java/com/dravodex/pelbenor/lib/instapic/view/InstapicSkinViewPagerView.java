/*
 * A view pager with one page per skin. It reports each page selection, with the skin count, to a
 * required listener, and exposes the current page's loaded skin bitmap. Each page view is built on
 * demand from the list, and the current page's view is read back through getCurrentView.
 */
package com.dravodex.pelbenor.lib.instapic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dravodex.pelbenor.lib.core.view.viewpager.ViewPagerBaseView;
import com.dravodex.pelbenor.lib.instapic.model.InstapicSkin;

import java.util.ArrayList;
import java.util.List;

public class InstapicSkinViewPagerView extends ViewPagerBaseView {

	public interface InstapicSkinViewPagerLayoutListener {
		public void onCurrentSkinChanged( int currentSkin, int total );
	}
	
	private InstapicSkinViewPagerLayoutListener listener = null;
	private List<InstapicSkin> instapicSkinList = null;
	
	/**
	 * A null listener throws, while a null list becomes an empty list. getItemCount and
	 * getItemViewInstance therefore never see null.
	 */
	public InstapicSkinViewPagerView(Context context, InstapicSkinViewPagerLayoutListener _listener, List<InstapicSkin> _instapicSkinList ) {
		super(context);
		
		if ( _listener == null ) {
			throw new RuntimeException("InstapicSkinViewPagerLayoutListener cannot be null");
		}
		listener = _listener;
		
		instapicSkinList = _instapicSkinList;
		if ( instapicSkinList == null ) {
			instapicSkinList = new ArrayList<InstapicSkin>();
		}
		
		
		setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
		
		configureViewPager();
		
		// Keeps one page on each side of the current one in memory.
		setOffscreenPageLimit(1);
		
		setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int currentPage) {
				// Sends the new page index and the current list size, for example 0 and 3 when the
				// first of three skins is selected.
				listener.onCurrentSkinChanged(currentPage, getItemCount());
			}
		});
		
	}

	@Override
	protected int getItemCount() {
		return instapicSkinList.size();
	}


	/**
	 * Builds a new item view, and starts its image load, on every call. Positions at or past the
	 * end of the list return null.
	 */
	@Override
	protected View getItemViewInstance(int position) {
		InstapicSkinViewPagerItemView instapicSkinViewPagerItemLayout = null;
		
		if ( position >= instapicSkinList.size() ) {
			instapicSkinViewPagerItemLayout = null;
		} else {
			instapicSkinViewPagerItemLayout = new InstapicSkinViewPagerItemView( getContext() );
			instapicSkinViewPagerItemLayout.fillData( instapicSkinList.get(position) );
		}
		
		return instapicSkinViewPagerItemLayout;
	}

	/**
	 * Only indices below getItemCount are applied. For example, with 3 skins, a 3 or 5 leaves the
	 * page unchanged.
	 */
	public void setCurrentSkin(int skinNumber) {
		if ( skinNumber < getItemCount() ) {
			setCurrentItem( skinNumber );
		}
	}

	/**
	 * Returns null when there is no current view or its skin image is not loaded or was recycled.
	 * The cast assumes every page is an InstapicSkinViewPagerItemView, as getItemViewInstance
	 * creates.
	 */
	public Bitmap getCurrentSkin() {
		Bitmap result = null;
		InstapicSkinViewPagerItemView instapicSkinViewPagerItemView = (InstapicSkinViewPagerItemView) getCurrentView();
		
		if ( instapicSkinViewPagerItemView == null ) {
			result = null;
		} else {
			result = instapicSkinViewPagerItemView.getCurrentSkinBitmap();
		}

		return result;
	}

}
