/*
 * Registers a new user by phone number in two stages. The code button validates the number and, on
 * a worker thread, asks the server whether it is free. If it is, the button starts a 60-second
 * countdown and sends a locally generated four-digit code in an SMS request. The register button
 * checks the typed code against that local value, requires two matching non-empty passwords and
 * posts the phone number with the MD5 hash of the password. Worker threads report back only
 * through myHandler, whose message codes drive every toast and UI change.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.SendMessageInterfaces;
import com.bellenor.interfaces.UserRegisterInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.MyMd5;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class Register_Activity extends BaseActivity implements View.OnClickListener {

	private EditText register_et_phone, register_et_vcode, register_et_pass,
			register_et_repass;
	private Button register_bt_vcode, register_bt_register;
	private TextView register_tv_back;
	/**
	 * Holds the last value from getCode, which is both sent to the server and compared with the
	 * user's entry. It stays null until a code is requested, so registering earlier always fails
	 * the match.
	 */
	private String code;
	/**
	 * Countdown shown on the code button; runnable decrements it and restores it to 60 when the
	 * countdown ends.
	 */
	private int time = 60;

	@Override
	public void setView() {
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initView() {
		register_tv_back = (TextView) findViewById(R.id.register_tv_back);
		register_et_phone = (EditText) findViewById(R.id.register_et_phone);
		register_et_vcode = (EditText) findViewById(R.id.register_et_vcode);
		register_et_pass = (EditText) findViewById(R.id.register_et_pass);
		register_et_repass = (EditText) findViewById(R.id.register_et_repass);
		register_bt_vcode = (Button) findViewById(R.id.register_bt_vcode);
		register_bt_register = (Button) findViewById(R.id.register_bt_register);
	}

	@Override
	public void setListener() {
		register_tv_back.setOnClickListener(this);
		register_bt_vcode.setOnClickListener(this);
		register_bt_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv_back:
			finish();
			break;
		case R.id.register_bt_vcode:

			if (register_et_phone.getText().toString() != null
					&& !register_et_phone.getText().toString().equals("")) {
				// Accepts 11 digits starting with 1 whose second digit is 3, 5, 7 or 8:
				// "13812345678" passes, "12812345678" does not.
				if (register_et_phone.getText().toString()
						.matches("^[1][3578]\\d{9}$")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							if (userCheck(register_et_phone.getText()
									.toString())) {							
							// The countdown starts as soon as the number is found free, before the
							// SMS result is known.
							myHandler.sendEmptyMessage(-1);//60秒计时

							code = getCode();
							String time = ContactUtil
									.getTime(getBaseContext());
							// A time of "-1" skips the send, and no message is posted, but the
							// countdown already started keeps running.
							if (!time.equals("-1")) {
								String result = WebConnectUtil
										.getConnectionResult(
												"send_message.php",
												GsonUtil.objectToJson(
														new SendMessageInterfaces(
																time, ContactUtil
																		.getEncoded(Integer
																				.parseInt(time)),
																ContactUtil
																		.getImei(getBaseContext()),
																register_et_phone
																		.getText()
																		.toString(),
																"1", code,
																"30")), null);
								System.out.println("result:" + result);
								// Known server statuses map to handler codes whose toasts are in
								// handleMessage. An unlisted status shows nothing, and a reply
								// that fails to parse shows code 2.
								if (!ContactUtil.checkErrorCode(result,
										getBaseContext())) {
									try {
										JSONObject json = new JSONObject(
												result);
										String status = json.get("status")
												.toString();
										switch (Integer.parseInt(status)) {
										case 1:
											myHandler.sendEmptyMessage(1);
											break;
										case -1:
											myHandler.sendEmptyMessage(3);
											break;
										case 172004:
											myHandler.sendEmptyMessage(4);
											break;
										case 172005:
											myHandler.sendEmptyMessage(5);
											break;
										case 172006:
											myHandler.sendEmptyMessage(7);
											break;
										case 172007:
											myHandler.sendEmptyMessage(8);
											break;
										case 172012:
											myHandler.sendEmptyMessage(9);
											break;
										case 172013:
											myHandler.sendEmptyMessage(6);
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										myHandler.sendEmptyMessage(2);
										e.printStackTrace();
									}
								}
							}
							}

						}
					}).start();
				} else {
					ToastUtil.showToastShort(getBaseContext(), "请输入正确的手机号");
				}
			} else {
				ToastUtil.showToastShort(getBaseContext(), "请输入手机号");
			}
			break;
		case R.id.register_bt_register://注册
			
			final String mobile = register_et_phone.getText().toString();
			// The repeat field supplies the password that is hashed; the first field is only
			// compared against it.
			final String password=register_et_repass.getText().toString();
			String vcode = register_et_vcode.getText().toString();
			if (!vcode.equals("")) {
				if (vcode.equals(code)) {
					if(!password.equals("")&&!register_et_pass.getText().toString().equals("")){
						if(password.equals(register_et_pass.getText().toString())){					
							// Disabled so another tap cannot submit again while the request runs;
							// every failure path of userRegister posts 11 to enable it again.
							register_bt_register.setEnabled(false);
							userRegister(mobile, MyMd5.MD5(password));
						}else{
							ToastUtil.showToastLong(getBaseContext(), "密码不一致");
						}
					}else{
						ToastUtil.showToastLong(getBaseContext(), "密码不能为空");
					}
				} else {
					ToastUtil.showToastLong(getBaseContext(), "验证码不正确");
				}
			} else {
				ToastUtil.showToastLong(getBaseContext(), "请填写验证码");
			}
			break;	
		}
	}

	//生成消息验证码
	public String getCode() {
		String code = "";
		SecureRandom random = new SecureRandom();
		// Appends four digits, each 0–9, as text, so leading zeros survive: draws 0, 3, 7, 2 give
		// "0372".
		for (int i = 0; i < 4; i++) {
			code += random.nextInt(10);
		}
		return code;
	}
	//60秒计时
	Runnable runnable = new Runnable() {

		// Each run shows the value and then decrements it. Trace: it shows "60秒" and sets time to
		// 59, and so on down to "0秒" (time −1). The next run briefly shows "-1秒", sets time to −2,
		// then resets the field and re-enables the inputs. It is rescheduled every 1000 ms until
		// then.
		@Override
		public void run() {
			register_bt_vcode.setText(String.valueOf(time--) + "秒");
			if (time == -2) {
				time = 60;
				register_et_phone.setEnabled(true);
				register_bt_vcode.setEnabled(true);
				register_bt_vcode.setText("获取验证码");
			} else {
				myHandler.postDelayed(runnable, 1000);
			}

		}
	};
	
	/**
	 * Runs on the worker thread and returns true only when the server answers status "1". Any
	 * other status, or an unparsable reply, posts 0 ("already registered") and returns false. A
	 * "-1" time, or a reply flagged by checkErrorCode, returns false without posting anything
	 * here.
	 */
	public boolean userCheck(String phone) {
		String time = ContactUtil.getTime(getApplicationContext());
		if (!time.equals("-1")) {
			String result = WebConnectUtil.getConnectionResult(
					"user_check.php",
					ContactUtil.getJsonString(
							new String[] { "secure_time", "secure_key",
									"type", "mobile" },
							new String[] {
									time,
									ContactUtil.getEncoded(Integer
											.parseInt(time)), "1", phone }),
					null);
			System.out.println("result:" + result);
			if (!ContactUtil.checkErrorCode(result, getBaseContext())) {

				JSONObject json;
				try {
					json = new JSONObject(result);
					String status = json.get("status").toString();
					if (status.equals("1")) {
						return true;
					} else {
						myHandler.sendEmptyMessage(0);
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(0);
					return false;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	
	//hanlder
	Handler myHandler = new Handler() {

		// Created on the main thread, so every message from the workers is handled on the UI
		// thread, where touching views is allowed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showToastShort(getBaseContext(), "该手机号已被注册");
				break;
			case -1:
				// Locks the number and the button for the whole countdown, so the checked number
				// cannot change until runnable unlocks them.
				register_et_phone.setEnabled(false);
				register_bt_vcode.setEnabled(false);
				myHandler.post(runnable);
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
			case 10:
				ToastUtil.showToastShort(getBaseContext(), "注册成功");
				// A successful registration moves on to choosing sex.
				startActivity(new Intent(getBaseContext(),SelectSex_Activity.class));
				break;
			case 11:
				register_bt_register.setEnabled(true);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Fills the request with the time-derived secure key, the device id, type "1", the mobile
	 * number and the already-hashed password. On status "1" it stores uid and mobile in mACache
	 * before posting 10.
	 */
	private void userRegister(final String mobile,final String password){
		new Thread(new Runnable() {

			@Override
			public void run() {
				String time = ContactUtil.getTime(getBaseContext());
				if(!time.equals("-1")){
					UserRegisterInterfaces obj=new UserRegisterInterfaces();
					obj.setSecure_time(time);
					obj.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
					obj.setDevice_id(ContactUtil.getImei(getBaseContext()));
					obj.setType("1");
					obj.setMobile(mobile);
					obj.setPassword(password);
					String result = WebConnectUtil.getConnectionResult("user_register.php",
																		GsonUtil.objectToJson(obj),null);
					Log.e("result:", result);
					if(!ContactUtil.checkErrorCode(result, getBaseContext())){
						try {
							JSONObject json=new JSONObject(result);
							if(json.getString("status").equals("1")){
								mACache.put("uid", json.getString("uid"));
								mACache.put("mobile", json.get("mobile").toString());
								myHandler.sendEmptyMessage(10);
							}else{
								myHandler.sendEmptyMessage(11);
							}
						} catch (Exception e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(2);
							// Posts 2 first for the error toast, then 11 to enable the register
							// button again.
							myHandler.sendEmptyMessage(11);
						}
					}else{
						myHandler.sendEmptyMessage(11);
					}
				}else{
					myHandler.sendEmptyMessage(11);
				}
			}
		}).start();
	}

}
