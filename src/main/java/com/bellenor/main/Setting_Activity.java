/*
 * Shows the settings screen with the cached mobile or a not-logged-in label, a displayed cache
 * size, and rows for password reset, about and logout. When no mobile is cached, initView hides
 * the logout row and its two separator lines, so logout is reachable only with a cached mobile.
 * Logout sends the cached uid to user_login.php on a worker thread. myHandler, running on the main
 * thread, receives status "1" as message 1, clears the cache, starts the login screen and calls
 * ActivityManagerUtil.finishAllActivity.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.UserLoginInterfaces;
import com.bellenor.util.ActivityManagerUtil;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.web.WebConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_Activity extends BaseActivity implements View.OnClickListener {
	private TextView setting_tv_back;
	private TextView setting_tv_line1;
	private TextView setting_tv_line2;
	private LinearLayout setting_ll_phone;
	private LinearLayout setting_ll_pass;
	private LinearLayout setting_ll_fontsize;
	private LinearLayout setting_ll_clean;
	private LinearLayout setting_ll_update;
	private LinearLayout setting_ll_about;
	private LinearLayout setting_ll_logout;
	private TextView setting_tv_phone;
	private TextView setting_tv_fontsize;
	private TextView setting_tv_clean;
	private TextView setting_tv_update;
	/**
	 * Static, so a value reset by the clean row holds for every later instance of this screen
	 * while the process lives; 6.5 shows as "6.5M", and after cleaning as "0.0M".
	 */
	public static double gsize=6.5;
	@Override
	public void setView() {
		setContentView(R.layout.activity_setting);
		
	}

	@Override
	public void initView() {
		setting_tv_back = (TextView) findViewById(R.id.setting_tv_back);
		setting_tv_line1 = (TextView) findViewById(R.id.setting_tv_line1);
		setting_tv_line2 = (TextView) findViewById(R.id.setting_tv_line2);
		setting_ll_phone = (LinearLayout) findViewById(R.id.setting_ll_phone);
		setting_ll_pass = (LinearLayout) findViewById(R.id.setting_ll_pass);
		setting_ll_fontsize = (LinearLayout) findViewById(R.id.setting_ll_fontsize);
		setting_ll_clean = (LinearLayout) findViewById(R.id.setting_ll_clean);
		setting_ll_update = (LinearLayout) findViewById(R.id.setting_ll_update);
		setting_ll_about = (LinearLayout) findViewById(R.id.setting_ll_about);
		setting_ll_logout = (LinearLayout) findViewById(R.id.setting_ll_logout);
		setting_tv_phone = (TextView) findViewById(R.id.setting_tv_phone);
		setting_tv_fontsize = (TextView) findViewById(R.id.setting_tv_fontsize);
		setting_tv_clean = (TextView) findViewById(R.id.setting_tv_clean);
		setting_tv_update = (TextView) findViewById(R.id.setting_tv_update);
		setting_tv_clean.setText(gsize + "M");
		// The cached mobile serves as the logged-in test here, for the visibility below and in the
		// password row.
		setting_tv_phone.setText((mACache.getAsString("mobile") == null) ? "未登录"
				: mACache.getAsString("mobile"));
		if (mACache.getAsString("mobile")==null) {
			setting_tv_line1.setVisibility(View.GONE);
			setting_tv_line2.setVisibility(View.GONE);
			setting_ll_logout.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		setting_tv_back.setOnClickListener(this);
		setting_ll_phone.setOnClickListener(this);
		setting_ll_pass.setOnClickListener(this);
		setting_ll_fontsize.setOnClickListener(this);
		setting_ll_clean.setOnClickListener(this);
		setting_ll_update.setOnClickListener(this);
		setting_ll_about.setOnClickListener(this);
		setting_ll_logout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_tv_back:
			finish();
			break;
		case R.id.setting_ll_phone:
			break;
		case R.id.setting_ll_pass:
			// With no cached mobile the password row opens login; otherwise it passes the number
			// as the "phone" extra to ResetPass_Activity.
			if (mACache.getAsString("mobile") == null) {
				startActivity(new Intent(getBaseContext(), Login_Activity.class));
			} else {
				startActivity(new Intent(getBaseContext(),
						ResetPass_Activity.class).putExtra("phone", mACache
						.getAsString("mobile")));
			}
			break;
		case R.id.setting_ll_fontsize:
			break;
		case R.id.setting_ll_clean:
			// Resets the shared size, so this screen and later openings show "0.0M".
			gsize=0.0;
			setting_tv_clean.setText(gsize + "M");
			break;
		case R.id.setting_ll_update:
			break;
		case R.id.setting_ll_about:
			startActivity(new Intent(getBaseContext(), About_Activity.class));
			break;
		case R.id.setting_ll_logout:
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Prepares a Looper for this new worker thread so that calls made on it which
					// need one can run.
					Looper.prepare();
					String time = ContactUtil.getTime(getBaseContext());
					if (!time.equals("-1")) {
						UserLoginInterfaces userLogin = new UserLoginInterfaces();
						userLogin.setSecure_time(time);
						// The key comes from the time string parsed as an int, so the time must be
						// a decimal integer within int range.
						userLogin.setSecure_key(ContactUtil.getEncoded(Integer
								.parseInt(time)));
						userLogin.setDevice_id(ContactUtil
								.getImei(getBaseContext()));
						userLogin.setUid(mACache.getAsString("uid"));
						// Besides the security fields, the request carries only the uid and type
						// "2".
						userLogin.setType("2");
						String result = WebConnectUtil.getConnectionResult(
								"user_login.php",
								GsonUtil.objectToJson(userLogin), null);
						// If checkErrorCode reports an error, or the time was "-1", no message is
						// posted and the screen stays as it is.
						if (!ContactUtil.checkErrorCode(result,
								getBaseContext())) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getString("status").equals("1")) {
									myHandler.sendEmptyMessage(1);
								} else {
									myHandler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								// A parse failure is handled the same way as a non-"1" status, by
								// posting message 2.
								myHandler.sendEmptyMessage(2);
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
			break;
		}
	}

	/**
	 * Created on the main thread with the activity, so the cache clearing and navigation in
	 * message 1 run there and not on the worker thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The cache is cleared before the login screen starts, and all tracked activities
				// are finished after that.
				mACache.clear();
				startActivity(new Intent(getBaseContext(),
						Login_Activity.class));
				ActivityManagerUtil.finishAllActivity();
				break;
			case 2:

				break;
			}
		};
	};

}
