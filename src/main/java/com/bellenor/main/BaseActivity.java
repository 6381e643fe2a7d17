/*
 * Every subclass gets the shared ACache and is listed for finishAllActivity before its own
 * building starts.
 */
package com.bellenor.main;

import android.app.Activity;
import android.os.Bundle;

import com.bellenor.util.ACache;
import com.bellenor.util.ActivityManagerUtil;

/**
 * Base of the app's screens: registers the screen with ActivityManagerUtil and builds it through
 * setView, initView and setListener, in that order.
 */
public abstract class BaseActivity extends Activity {

	protected ACache mACache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the three hooks run, so any of them may use mACache.
		mACache = ACache.get(this);
		ActivityManagerUtil.addToList(this);
		// Subclasses can count on this order: initView runs after setView, and setListener runs
		// last.
		setView();
		initView();
		setListener();
	}

	public abstract void setView();

	public abstract void initView();

	public abstract void setListener();
}
