/*
 * Collects phone number and password and, on login, sends them with a time-derived secure key to
 * user_login.php from a background thread. A reply with status "1" fills mACache with uid,
 * nickname, avatar, mobile, gender and profession, which the profile screens read later; myHandler
 * then shows the result and opens MainActivity on success. The other controls open registration,
 * password recovery, or MainActivity without logging in.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.UserLoginInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.MyMd5;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页面
 */
public class Login_Activity extends BaseActivity implements View.OnClickListener {
	private EditText login_et_phone;// 电话号码
	private EditText login_et_pass;// 密码
	private Button login_bt_login;// 登录按钮
	private Button login_bt_register;// 注册按钮
	private LinearLayout login_ll_forgetpass;// 忘记密码

	private TextView login_tv_look;

	@Override
	public void setView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initView() {
		login_et_phone = (EditText) findViewById(R.id.login_et_phone);
		login_et_pass = (EditText) findViewById(R.id.login_et_pass);
		login_bt_login = (Button) findViewById(R.id.login_bt_login);
		login_bt_register = (Button) findViewById(R.id.login_bt_register);
		login_ll_forgetpass = (LinearLayout) findViewById(R.id.login_ll_forgetpass);
		login_tv_look = (TextView) findViewById(R.id.login_tv_look);
		
	}

	@Override
	public void setListener() {
		login_bt_login.setOnClickListener(this);
		login_bt_register.setOnClickListener(this);
		login_tv_look.setOnClickListener(this);
		login_ll_forgetpass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_ll_forgetpass:
			startActivity(new Intent(this, ForgetPass_Activity.class));
			break;
		case R.id.login_bt_login:
			final String mobile = login_et_phone.getText().toString();
			final String password = login_et_pass.getText().toString();
			// An empty phone or password stops here with a toast; input is not trimmed, so spaces
			// count as input.
			if(!mobile.equals("")){
				if(!password.equals("")){
					//和服务器端连接
					new Thread(
							new Runnable() {
								public void run() {
									// Gives the worker thread a Looper in case code on it needs
									// one, such as a Toast.
									Looper.prepare();
									String time = ContactUtil.getTime(getBaseContext());
										// When the time is "-1", no request is made and myHandler
										// gets no message.
										if (!time.equals("-1")) {
											UserLoginInterfaces userLogin = new UserLoginInterfaces();
											userLogin.setSecure_time(time);
											userLogin.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
											userLogin.setDevice_id(ContactUtil.getImei(getBaseContext()));
											userLogin.setMobile(mobile);
											// Only the MD5 hash of the password is sent.
											userLogin.setPassword(MyMd5.MD5(password));
											userLogin.setType("1");
											String result=WebConnectUtil.getConnectionResult("user_login.php",GsonUtil.objectToJson(userLogin),null);
											Log.e("login", result);
											// A reply of "-2" posts a failure, and the reply still
											// goes through checkErrorCode afterwards.
											if (result.equals("-2")) {
												myHandler.sendEmptyMessage(2);
											}
											// The reply is parsed only when
											// ContactUtil.checkErrorCode returns false for it.
											if(!ContactUtil.checkErrorCode(result,getBaseContext())){
												try {
													JSONObject json = new JSONObject(result);
													if (json.getString("status").equals("1")) {
														mACache.put("uid", json.getString("uid"));
														mACache.put("nickname", json.get("nickname").toString());
														mACache.put("avatar", json.get("avatar").toString());
														mACache.put("mobile", json.get("mobile").toString());
														// Server gender "0" stays "0" (shown as unfilled),
														// "1" becomes 男 and any other value becomes 女, the
														// labels Information_Activity displays.
														mACache.put("gender", json.get("gender").toString().equals("0")?"0":json.get("gender").toString().equals("1")?"男":"女");
														mACache.put("profession", json.get("profession").toString());
														myHandler.sendEmptyMessage(1);// 登陆成功
													} else {
														myHandler.sendEmptyMessage(2);// 登录失败
													}
												} catch (JSONException e1) {
													// A reply that is not valid JSON, or that lacks one
													// of the fields read above, ends here as a failure.
													myHandler.sendEmptyMessage(2);// 登录失败
													e1.printStackTrace();
												}
											}
										}
								}
							}).start();
				}else{
					ToastUtil.showToastLong(getBaseContext(), "请输入密码");
				}
			}else{
				ToastUtil.showToastLong(getBaseContext(), "请输入账号");
			}
			break;
		case R.id.login_bt_register:
			startActivity(new Intent(this, Register_Activity.class));
			break;
		case R.id.login_tv_look:
			startActivity(new Intent(this, MainActivity.class));
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so the toast and startActivity run there; this
	 * screen is not finished after a successful login.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showToastLong(getBaseContext(), "登录成功");
				startActivity(new Intent(Login_Activity.this, MainActivity.class));
				login_bt_login.setEnabled(true);
				break;
			case 2:
				ToastUtil.showToastLong(getBaseContext(), "登录失败");
				login_bt_login.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
}
