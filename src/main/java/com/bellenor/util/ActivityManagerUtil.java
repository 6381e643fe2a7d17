/*
 * Keeps a static list of registered screens, filled from BaseActivity.onCreate. finishAllActivity
 * ends them in registration order and then empties the list, which nothing else here does.
 */
package com.bellenor.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that registered, so that finishAllActivity can close them together.
 */
public class ActivityManagerUtil {

	private static ActivityManagerUtil instance;
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManagerUtil getInstance() {
		if (instance == null)
			instance = new ActivityManagerUtil();
		return instance;
	}

	public static synchronized void addToList(Activity activity) {
		// contains uses equals, so an activity registered twice keeps one entry.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public static synchronized void finishAllActivity() {
		for (Activity activity : activities)
			activity.finish();
		activities.clear();
	}
}
