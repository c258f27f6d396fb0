/*
 * Runs one input through executeInBackground on a worker thread and hands the outcome to onOk or
 * onError on the UI thread. Both callbacks are tagged with the token that executeAsync returns, so
 * a caller can tell runs apart. The input and token travel in CustomParameters to doInBackground,
 * which copies them into a CustomResult with either the output or the caught throwable. As with
 * any AsyncTask, an instance can be started only once.
 */
package com.dravodex.pelbenor.lib.core.helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.Random;

public abstract class CustomAsyncTask<Tinput, Toutput> extends AsyncTask<CustomAsyncTask<Tinput, Toutput>.CustomParameters, Void, CustomAsyncTask<Tinput, Toutput>.CustomResult> {

	protected class CustomParameters {
		int token;
		Tinput input;
	}
	
	protected class CustomResult {
		int token;
		Tinput input;
		Toutput output = null;
		Throwable e = null;
	}
	
	public int executeAsync(Tinput input) {
		// The token is random rather than sequential, so two runs can rarely share one.
		int token = new Random().nextInt();
		
		CustomParameters params = new CustomParameters();
		params.token = token;
		params.input = input;
		
		// From Honeycomb on, the thread pool executor lets tasks run in parallel rather than one
		// at a time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {			
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
			execute(params);
        }
		
		return token;
	}
	
	@Override
	protected final CustomResult doInBackground(CustomParameters... params) {
		CustomResult result = new CustomResult();
		result.token = params[0].token;
		result.input = params[0].input;
		// Any throwable, errors included, is caught and carried to onError instead of ending the
		// worker.
		try {			
			result.output = executeInBackground(params[0].input);
		} catch (Throwable t) {
			Log.e(Configuration.TAG, "Error executing async task " +  this.getClass().getName(), t);
			result.e = t;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(CustomResult result) {
		if (result == null) {
			throw new RuntimeException("result SHOULD NOT be null");
		}
		if (result.e != null) {
			onError(result.token, result.input, result.e);
		} else {
			onOk(result.token, result.input, result.output);
		}
	}
	
	protected abstract void onOk(int token, Tinput input, Toutput output);
	protected abstract void onError(int token, Tinput input, Throwable e);
	protected abstract Toutput executeInBackground(Tinput input) throws Throwable;

}
