/*
 * Lets the user pick one of four occupation tiles and submit the choice, either as the last step
 * of registration or as a later profile change. setView reads the "sex" and "from" extras, and
 * from then decides the submit path and the button labels, so setView must run before initView.
 * Tapping a tile highlights it, resets the other three and stores its code in work. The done
 * button then runs userRegister or changeWork on a new thread. Those threads report back only
 * through myHandler, whose message code picks the toast and whether to open MainActivity or close
 * this screen.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.UserProfileInterfaces;
import com.bellenor.interfaces.UserRegisterInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectWork_Activity extends BaseActivity implements
		View.OnClickListener {
	private ImageView selectwork_iv_worker;
	private ImageView selectwork_iv_retire;
	private ImageView selectwork_iv_stu;
	private ImageView selectwork_iv_baby;
	private Button selectwork_bt_back;
	private Button selectwork_bt_done;
	/**
	 * Occupation code of the last tapped tile; it stays null until a tile is tapped, and done
	 * refuses to submit while it is null.
	 */
	private String work = null;
	private String sex;
	/**
	 * Any non-null value marks a profile change rather than registration; only the exact value
	 * "change" also relabels the two buttons.
	 */
	private String from = null;

	@Override
	public void setView() {
		setContentView(R.layout.activity_select_work);
		// Passed on unchanged as the gender of the registration request; the profile-change path
		// does not send it.
		sex = getIntent().getStringExtra("sex");
		from = getIntent().getStringExtra("from");
	}

	@Override
	public void initView() {
		selectwork_iv_worker = (ImageView) findViewById(R.id.selectwork_iv_worker);
		selectwork_iv_retire = (ImageView) findViewById(R.id.selectwork_iv_retire);
		selectwork_iv_stu = (ImageView) findViewById(R.id.selectwork_iv_stu);
		selectwork_iv_baby = (ImageView) findViewById(R.id.selectwork_iv_baby);
		selectwork_bt_back = (Button) findViewById(R.id.selectwork_bt_back);
		selectwork_bt_done = (Button) findViewById(R.id.selectwork_bt_done);
		// Needs from already read by setView; while from is still null the default labels stay.
		if ("change".equals(from)) {
			selectwork_bt_back.setText("取消");
			selectwork_bt_done.setText("确定");
		}
	}

	@Override
	public void setListener() {
		selectwork_iv_worker.setOnClickListener(this);
		selectwork_iv_retire.setOnClickListener(this);
		selectwork_iv_stu.setOnClickListener(this);
		selectwork_iv_baby.setOnClickListener(this);
		selectwork_bt_back.setOnClickListener(this);
		selectwork_bt_done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tile case sets its own image to the _yes drawable and the other three to the plain
		// ones, so only one tile looks selected, and records its code: worker 1, student 2, baby
		// 3, retire 4.
		case R.id.selectwork_iv_worker:
			selectwork_iv_worker.setBackgroundResource(R.drawable.ico_pic_work_yes);
			selectwork_iv_retire.setBackgroundResource(R.drawable.ico_pic_retire);
			selectwork_iv_stu.setBackgroundResource(R.drawable.ico_pic_student);
			selectwork_iv_baby.setBackgroundResource(R.drawable.ico_pic_kids);
			work = "1";
			break;
		case R.id.selectwork_iv_retire:
			selectwork_iv_worker.setBackgroundResource(R.drawable.ico_pic_work);
			selectwork_iv_retire.setBackgroundResource(R.drawable.ico_pic_retire_yes);
			selectwork_iv_stu.setBackgroundResource(R.drawable.ico_pic_student);
			selectwork_iv_baby.setBackgroundResource(R.drawable.ico_pic_kids);
			work = "4";
			break;
		case R.id.selectwork_iv_stu:
			selectwork_iv_worker.setBackgroundResource(R.drawable.ico_pic_work);
			selectwork_iv_retire.setBackgroundResource(R.drawable.ico_pic_retire);
			selectwork_iv_stu.setBackgroundResource(R.drawable.ico_pic_student_yes);
			selectwork_iv_baby.setBackgroundResource(R.drawable.ico_pic_kids);
			work = "2";
			break;
		case R.id.selectwork_iv_baby:
			selectwork_iv_worker.setBackgroundResource(R.drawable.ico_pic_work);
			selectwork_iv_retire.setBackgroundResource(R.drawable.ico_pic_retire);
			selectwork_iv_stu.setBackgroundResource(R.drawable.ico_pic_student);
			selectwork_iv_baby.setBackgroundResource(R.drawable.ico_pic_kids_yes);
			work = "3";
			break;
		case R.id.selectwork_bt_back:
			finish();
			break;
		case R.id.selectwork_bt_done:
			// During a change, a choice equal to the cached profession skips the request and just
			// reports success; for example, cached "2" and a tapped student tile give "2", so
			// nothing is sent.
			if (work != null) {
				System.out.println("from:" + from);
				if (from != null) {
					if (!work.equals(mACache.getAsString("profession"))) {
						changeWork();
					} else {
						ToastUtil.showToastShort(getApplicationContext(),
								"信息提交成功");
						finish();
					}
				} else {
					// With no from extra this screen is part of registration, so the choice goes
					// out with the full registration request.
					userRegister();
				}
			} else {
				ToastUtil.showToastShort(getApplicationContext(), "请选择一个您的职业");
			}
			break;
		}
	}

	/**
	 * Sends the cached mobile and uid with the chosen work and sex to user_register.php on a new
	 * thread. Status "1" overwrites the cached profile fields with the server's values and posts
	 * 10, any other status posts 11, and a parse failure posts 2. If the time is "-1" or
	 * checkErrorCode reports an error, nothing is posted from here.
	 */
	private void userRegister() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this fresh worker thread a Looper so that calls made on it which need one
				// can run; each request uses a new thread, so it is prepared only once.
				Looper.prepare();
				String time = ContactUtil.getTime(getBaseContext());
				if (!time.equals("-1")) {
					UserRegisterInterfaces obj = new UserRegisterInterfaces();
					obj.setSecure_time(time);
					// The key comes from the time string parsed as an int, so the time must be a
					// decimal integer within int range.
					obj.setSecure_key(ContactUtil.getEncoded(Integer
							.parseInt(time)));
					obj.setDevice_id(ContactUtil
							.getImei(SelectWork_Activity.this.getBaseContext()));
					obj.setMobile(mACache.getAsString("mobile"));
					obj.setUid(mACache.getAsString("uid"));
					obj.setType("2");
					obj.setProfession(work);
					obj.setGender(sex);
					String result = WebConnectUtil.getConnectionResult(
							"user_register.php", GsonUtil.objectToJson(obj),
							null);
					Log.e("result:", result);
					if (!ContactUtil.checkErrorCode(result,
							SelectWork_Activity.this.getBaseContext())) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("status").equals("1")) {
								mACache.put("profession",
										json.getString("profession"));
								mACache.put("mobile", json.get("mobile")
										.toString());
								mACache.put("birthday", json.get("birthday")
										.toString());
								mACache.put("location", json.get("location")
										.toString());
								mACache.put("nickname", json.get("nickname")
										.toString());
								mACache.put("uid", json.get("uid").toString());
								mACache.put("avatar", json.get("avatar")
										.toString());
								// A server gender of "1" is cached as 男; any other value is cached
								// as 女.
								mACache.put("gender", json.get("gender")
										.toString().equals("1") ? "男" : "女");
								// Message 10 shows success and starts MainActivity without
								// finishing this screen.
								myHandler.sendEmptyMessage(10);
							} else {
								myHandler.sendEmptyMessage(11);
							}
						} catch (Exception e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(2);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Sends only uid and profession. Status "1" caches the local choice and posts 12. Any other
	 * status, and any exception, posts 11.
	 */
	public void changeWork() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					String time = ContactUtil.getTime(getBaseContext());
					if (!time.equals("-1")) {
						UserProfileInterfaces obj = new UserProfileInterfaces();
						obj.setSecure_time(time);
						obj.setSecure_key(ContactUtil.getEncoded(Integer
								.parseInt(time)));
						obj.setDevice_id(ContactUtil
								.getImei(SelectWork_Activity.this
										.getBaseContext()));
						obj.setUid(mACache.getAsString("uid"));
						obj.setType("2");
						obj.setProfession(work);
						String result = WebConnectUtil.getConnectionResult(
								"user_profile.php", GsonUtil.objectToJson(obj),
								null);
						// nextValue is cast to JSONObject, so a reply that is not a JSON object
						// throws, and the catch below turns that into message 11.
						JSONTokener jsonParser = new JSONTokener(result);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						if (jsonObject.getString("status").equals("1")) {
							// Caches the local choice rather than a server value, so the next
							// press of done compares against it.
							mACache.put("profession", work);
							myHandler.sendEmptyMessage(12);
						} else {
							myHandler.sendEmptyMessage(11);
						}
						// Logged only after a successful parse, because any exception above jumps
						// straight to the catch.
						Log.e("result:", result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(11);
				}
			}
		}).start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so messages posted by the worker
	 * threads are handled there, where the toasts, startActivity and finish run.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showToastShort(getBaseContext(), "该手机号已被注册");
				break;
			case 1:
				ToastUtil.showToastShort(getBaseContext(), "验证码发送成功");
				break;
			case 2:
				ToastUtil.showToastShort(getBaseContext(), "未知错误");
				break;
			case 3:
				ToastUtil.showToastShort(getBaseContext(), "验证码获取失败");
				break;
			case 4:
				ToastUtil.showToastShort(getBaseContext(), "IP为空");
				break;
			case 5:
				ToastUtil.showToastShort(getBaseContext(), "端口错误（小于等于0）");
				break;
			case 6:
				ToastUtil.showToastShort(getBaseContext(), "版本号为空");
				break;
			case 7:
				ToastUtil.showToastShort(getBaseContext(), "主帐号为空");
				break;
			case 8:
				ToastUtil.showToastShort(getBaseContext(), "主帐号令牌为空");
				break;
			case 9:
				ToastUtil.showToastShort(getBaseContext(), "应用ID为空");
				break;
			// 10 ends registration by opening the main screen; 12 ends a profile change by closing
			// this screen.
			case 10:
				ToastUtil.showToastShort(getBaseContext(), "信息提交成功");
				startActivity(new Intent(getBaseContext(), MainActivity.class));
				break;
			case 11:
				ToastUtil.showToastShort(getBaseContext(), "信息提交失败");
				break;
			case 12:
				ToastUtil.showToastShort(getBaseContext(), "信息提交成功");
				finish();
				break;
			}
		};
	};

}
