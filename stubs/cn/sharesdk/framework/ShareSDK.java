package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share service's setup call; the stand-in share panel needs no setup.
 */
public class ShareSDK {

	/**
	 * This stub does nothing, while the real initSDK sets up the share service.
	 */
	public static void initSDK(Context context) {
	}
}
