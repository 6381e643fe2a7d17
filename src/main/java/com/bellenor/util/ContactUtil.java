/*
 * Static helpers for an Android app: network and screen checks, dip/sp/px conversion, phone
 * masking, JSON building, hashing, time formatting and server error handling. getTime and
 * checkErrorCode store the caller's Context in mContext. The main-looper myHandler later reads
 * that Context to show a toast for each negative error code, so one of those two methods must run
 * before any message is handled. mACache is shared by getTime and getImei, and each keeps its
 * value there so the server or telephony service is asked only when the cache holds none.
 */
package com.bellenor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bellenor.web.WebConnectUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUtil {

	/**
	 * Last Context given to getTime or checkErrorCode; myHandler shows its toasts with it, and
	 * each such call replaces it.
	 */
	private static Context mContext;

	/**
	 * True only when an active network exists and reports itself available; no active network
	 * gives null and so false.
	 */
	public static boolean checkNetState(Context ctx) {
		ConnectivityManager cwjManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
			return true;
		else
			return false;
	}

	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		return display.getWidth();
	}

	// 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	public static int getDipCasePx(int dip, Context ctx) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 15 dip at density
		// 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dip * density + 0.5f);
	}

	public static int getPxCaseDip(float px, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 23 px at density 1.5 gives 15.33 + 0.5, which the
		// cast truncates to 15.
		return (int) (px / density + 0.5f);
	}

	/**
	 * Returns the smallest i from 2 to 10 with day < i*i. For example, day 5 fails 4 but passes 9,
	 * giving 3, and day 99 gives 10. Day 100 passes no test but is caught by the day == 100 check,
	 * giving 10, while any day above 100 leaves 0.
	 */
	public static int getNumColumns(int day) {
		int value = 0;
		for (int i = 2; i <= 10; i++) {
			if (day < i * i) {
				value = i;
				break;
			}
			if (day == 100) {
				value = 10;
			}
		}
		System.out.println("value:" + value);
		return value;
	}

	public static int px2sp(Context context, float pxValue) {
		// scaledDensity includes the user's font size setting, so results change with it; rounding
		// is the same as in getPxCaseDip.
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	// 字体的换算，从sp 转成 px
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Keeps the first three and last three characters and replaces each one between them with a
	 * star, so a 10-character input such as abcdefghij becomes abc****hij. Null input, or input of
	 * 6 characters or fewer, gives "-".
	 */
	public static String getPhoneNumber(String no) {
		if (no != null && no.length() > 6) {
			int length;
			String result = no.substring(0, 3);
			length = no.length();
			String end = no.substring(length - 3, length);
			for (int i = 0; i < length - 6; i++)
				result += "*";
			result += end;
			return result;
		}
		return "-";

	}

	/**
	 * key and data are parallel arrays read by index, so data must be at least as long as key.
	 * List values become a JSONArray, and a pair that JSONObject rejects is printed and skipped
	 * while the rest are kept.
	 */
	public static String getJsonString(String[] key, Object[] data) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < key.length; i++) {
			try {
				if (data[i] instanceof List<?>) {
					JSONArray array = new JSONArray((List<?>) data[i]);
					json.put(key[i], array);
				} else {
					json.put(key[i], data[i]);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("json", json.toString());
		return json.toString();
	}

	/**
	 * Subtracts 6666 from time and passes the decimal string through MyMd5.MD5. It then
	 * hex-encodes the SHA-256 of that result with bin2hex and passes the hex through MyMd5.MD5
	 * again.
	 */
	public static String getEncoded(int time) {
		return MyMd5.MD5(bin2hex(MyMd5.MD5((time - 6666) + "")));
	}

	private static byte[] getHash(String password) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		digest.reset();
		return digest.digest(password.getBytes());
	}

	/**
	 * SHA-256 gives 32 bytes, so the pattern becomes %064x. BigInteger with signum 1 reads the
	 * bytes as positive, and the fixed width keeps leading zeros, giving 64 hex characters.
	 */
	public static String bin2hex(String strForEncrypt) {
		byte[] data = getHash(strForEncrypt);
		return String.format("%0" + (data.length * 2) + "x", new BigInteger(1,
				data));
	}

	private static ACache mACache;

	/**
	 * Returns the cached time string, or fetches get_time.php and caches the reply under "time"
	 * with 1500 as the ACache lifetime argument. Replies -1 and -2 are not cached; each posts its
	 * toast message, and the method returns "-1", so callers see one failure value.
	 */
	public static String getTime(Context ctx) {
		// Set before any message is posted so the handler has a Context for its toast.
		mContext = ctx;
		mACache = ACache.get(ctx);
		String time = mACache.getAsString("time");
		if (time == null) {
			time = WebConnectUtil.getConnectionResult("get_time.php", null,
					null);
			if (!time.equals("-1") && !time.equals("-2"))
				mACache.put("time", time, 1500);
			else {
				if (time.equals("-2")) {
					myHandler.sendEmptyMessage(-2);
					time = "-1";
				} else {
					myHandler.sendEmptyMessage(-1);
					time = "-1";
				}
			}
		}
		return time;
	}// 获取当前时间戳

	public static String times(String time) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		// time is in seconds; multiplying by the long 1000L keeps the millisecond product from
		// overflowing int. A non-numeric string throws NumberFormatException.
		int i = Integer.parseInt(time);
		String times = sdr.format(new Date(i * 1000L));
		return times;
	}// 时间戳转换成时间格式

	public static String getTimeToHHmm(String time) {
		SimpleDateFormat sdr = new SimpleDateFormat("HH:mm");
		int i = Integer.parseInt(time);
		String times = sdr.format(new Date(i * 1000L));
		return times;
	}

	public static long getTimestampDifference(long time1, long time2) {
		long diff = time1 - time2;// 两个时间差
		return diff;
	}

	/**
	 * Formatting and reparsing at second precision drops the milliseconds, so the result is the
	 * current epoch time in whole seconds.
	 */
	public static long getTimestamp() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		long time = 0;
		try {
			time = (df.parse(df.format(curDate))).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time / 1000;
	}

	/**
	 * Reuses mACache if getTime already created it. The device ID is stored on the first call and
	 * read from the cache afterwards.
	 */
	public static String getImei(Context ctx) {
		if(mACache==null)
		 mACache= ACache.get(ctx);
		String imei = mACache.getAsString("imei");
		if (imei == null) {
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			mACache.put("imei", mTelephonyMgr.getDeviceId());
			imei = mTelephonyMgr.getDeviceId();
		}
		return imei;
	}

	/**
	 * Bound to the main looper so toasts can be requested from any thread. Each what value matches
	 * one negative server code, and any other value shows nothing.
	 */
	static Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				ToastUtil.showToastShort(mContext, "网络异常,请检查网络");
				break;
			case -100:
				ToastUtil.showToastShort(mContext, "数据库连接失败");
				break;
			case -1000:
				ToastUtil.showToastShort(mContext, "您的账号已在其他设备登录,请重新登录!");
				break;
			case -999:
				ToastUtil.showToastShort(mContext, "加密验证失败");
				break;
			case -998:
				ToastUtil.showToastShort(mContext, "安全加密未提供");
				break;
			case -997:
				ToastUtil.showToastShort(mContext, "未提供数据");
				break;
			case -996:
				ToastUtil.showToastShort(mContext, "操作类型不存在");
				break;
			case -995:
				ToastUtil.showToastShort(mContext, "非法数据");
				break;
			case -2:
				ToastUtil.showToastShort(mContext, "服务器出错");
				break;
			case -1001:
				ToastUtil.showToastShort(mContext, "用户密码错误");
				break;
			case -1002:
				ToastUtil.showToastShort(mContext, "手机号不存在");
				break;
			case -1003:
				ToastUtil.showToastShort(mContext, "文件上传失败");
				break;
			case -1004:
				ToastUtil.showToastShort(mContext, "文件数量不匹配");
				break;
			case -1005:
				ToastUtil.showToastShort(mContext, "缩略图生成失败");
				break;
			case -1006:
				ToastUtil.showToastShort(mContext, "您的权限不足");
				break;
			case -1007:
				ToastUtil.showToastShort(mContext, "对象ID不存在");
				break;
			}
		};
	};
	
	public static boolean checkErrorCode(String code,Context ctx){
		// Because \s* also matches the empty string, replaceAll strips every whitespace run, so a
		// reply of " -1" followed by a newline becomes "-1".
		String p = "\\s*|\t|\r|\n";  
        Pattern pa  = Pattern.compile(p);
		Matcher m = pa.matcher(code);  
		mContext=ctx;
		// Returns true and posts the matching toast for every code myHandler knows. Anything else,
		// including normal data, returns false with no message.
		switch (m.replaceAll("")) {
		case "-1":
			myHandler.sendEmptyMessage(-1);
			return true;
		case "-2":
			myHandler.sendEmptyMessage(-2);
			return true;
		case "-100":
			myHandler.sendEmptyMessage(-100);
			return true;
		case "-1000":
			myHandler.sendEmptyMessage(-1000);
			return true;
		case "-999":
			myHandler.sendEmptyMessage(-999);
			return true;
		case "-998":
			myHandler.sendEmptyMessage(-998);
			return true;
		case "-997":
			myHandler.sendEmptyMessage(-997);
			return true;
		case "-996":
			myHandler.sendEmptyMessage(-996);
			return true;
		case "-995":
			myHandler.sendEmptyMessage(-995);
			return true;
		case "-1001":
			myHandler.sendEmptyMessage(-1001);
			return true;
		case "-1002":
			myHandler.sendEmptyMessage(-1002);
			return true;
		case "-1003":
			myHandler.sendEmptyMessage(-1003);
			return true;
		case "-1004":
			myHandler.sendEmptyMessage(-1004);
			return true;
		case "-1005":
			myHandler.sendEmptyMessage(-1005);
			return true;
		case "-1006":
			myHandler.sendEmptyMessage(-1006);
			return true;
		case "-1007":
			myHandler.sendEmptyMessage(-1007);
			return true;
	
		}
		return false;
		
	}
}
