/*
 * First step of a password reset: the user enters a phone number, requests a code and then types
 * it to move on to ResetPass_Activity. A request checks the phone format and then runs userCheck
 * against user_check.php on a worker thread. Unless that returns true, the worker makes a
 * four-digit code, starts the button countdown through message -1 and sends the code through
 * send_message.php, and the server status becomes a handler message code that shows a toast.
 * Confirming compares the typed text with the code field, which the worker thread writes and the
 * click handler reads.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.SendMessageInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPass_Activity extends BaseActivity implements View.OnClickListener{

	private EditText forgetpass_et_phone;
	private Button forgetpass_bt_vcode;
	private EditText forgetpass_et_vcode;
	private Button forgetpass_bt_certain;
	private TextView forgetpass_tv_back;

	/**
	 * Last generated code; null until the first request, and since equals(null) is false,
	 * confirming before any request shows the mismatch toast.
	 */
	private String code;
	/**
	 * Countdown value shared by runnable and reset to 60 when the countdown ends.
	 */
	private int time=60;
	@Override
	public void setView() {
		setContentView(R.layout.activity_forget_pass);
	}

	@Override
	public void initView() {
		forgetpass_tv_back = (TextView) findViewById(R.id.forgetpass_tv_back);
		forgetpass_et_vcode = (EditText) findViewById(R.id.forgetpass_et_vcode);
		forgetpass_et_phone = (EditText) findViewById(R.id.forgetpass_et_phone);
		forgetpass_bt_vcode = (Button) findViewById(R.id.forgetpass_bt_vcode);
		forgetpass_bt_certain = (Button) findViewById(R.id.forgetpass_bt_certain);
	}

	@Override
	public void setListener() {
		forgetpass_tv_back.setOnClickListener(this);
		forgetpass_bt_vcode.setOnClickListener(this);
		forgetpass_bt_certain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpass_tv_back:
			finish();
			break;
		case R.id.forgetpass_bt_vcode:
			
			// Empty input gets a toast. Otherwise the pattern requires 11 digits, a leading 1 and
			// a second digit of 3, 5, 7 or 8, so "13812345678" passes.
			if(forgetpass_et_phone.getText().toString()==null||forgetpass_et_phone.getText().toString().equals("")){
				ToastUtil.showToastShort(getBaseContext(), "请输入手机号");
			} else if(!forgetpass_et_phone.getText().toString().matches("^[1][3578]\\d{9}$")){
				ToastUtil.showToastShort(getBaseContext(), "请输入正确的手机号");
			} else new Thread(new Runnable(){

				@SuppressWarnings("unused")
				@Override
				public void run() {
					Looper.prepare();
					// A true result means the phone was found or the check failed, so no code is
					// sent.
					if(!userCheck(forgetpass_et_phone.getText().toString())){
						// The code is set and the countdown starts before the server replies.
						code = getCode();
						myHandler.sendEmptyMessage(-1);
						String time = ContactUtil.getTime(getBaseContext());
						if (!time.equals("-1")) {
							SendMessageInterfaces si = new SendMessageInterfaces(time,ContactUtil.getEncoded(Integer.parseInt(time)),ContactUtil.getImei(getBaseContext()),forgetpass_et_phone.getText().toString(),"1",code,"30");
							String json=GsonUtil.objectToJson(si);
							String connectionResult = WebConnectUtil
									.getConnectionResult("send_message.php", json, null);
							if (!ContactUtil.checkErrorCode(connectionResult, getBaseContext())) {
								try {
									String status = new JSONObject(connectionResult).get("status").toString();
									// Server statuses map to handler codes not in numeric order,
									// such as 172006 to 7 and 172013 to 6. Unlisted statuses send
									// no message.
									switch(Integer.parseInt(status)){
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
			break;
		case R.id.forgetpass_bt_certain:
			String vcode=forgetpass_et_vcode.getText().toString();
			if(!vcode.equals("")){
				// The typed text is compared with the locally generated code.
				if(vcode.equals(code)){
					startActivity(new Intent(ForgetPass_Activity.this,ResetPass_Activity.class).putExtra("phone", forgetpass_et_phone.getText().toString()));
					finish();
				} else ToastUtil.showToastLong(getBaseContext(), "验证码不正确");
			} else ToastUtil.showToastLong(getBaseContext(), "请填写验证码");

			break;
		}
	}
	Handler myHandler = new Handler() {

		// Message -1 locks the phone field and button and starts the countdown. Case 12 has no
		// break and falls into default, which does nothing more.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				forgetpass_et_phone.setEnabled(false);
				forgetpass_bt_vcode.setEnabled(false);
				myHandler.post(runnable);
				break;
			case 0:
				ToastUtil.showToastShort(getBaseContext(), "密码修改成功");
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
			case 12:
				ToastUtil.showToastShort(getBaseContext(), "该手机号尚未注册");
			default:
				break;
			}

		};

	};

	/**
	 * Shows the count and then decrements it. From 60 it shows "60秒" down to "-1秒"; at -2 it
	 * resets the button text at once, so "0秒" is the last value seen, about 61 seconds later.
	 */
	Runnable runnable = new Runnable(){
		public void run(){
			forgetpass_bt_vcode.setText(String.valueOf(time--)+"秒");
			if(time==-2){
				time=60;
				forgetpass_et_phone.setEnabled(true);
				forgetpass_bt_vcode.setEnabled(true);
				forgetpass_bt_vcode.setText("获取验证码");
			} else myHandler.postDelayed(runnable, 1000);

		}
	};

	//4位数的验证码
	public String getCode(){
		// Each loop step appends one digit from 0 to 9, and string concatenation keeps leading
		// zeros, as in "0427".
		SecureRandom random = new SecureRandom();
		String code="";  
		int i;  
		for(i=0;i<4;i++){  
			code+=random.nextInt(10);  
		}
		return code;
	}


	/**
	 * Returns true to block sending, either when the server answers status "1" (message 12) or
	 * when the JSON can't be parsed (message 2). It returns false otherwise, including when time
	 * is "-1" or checkErrorCode reports an error.
	 */
	public boolean userCheck(String phone){
		String time = ContactUtil.getTime(this.getBaseContext());
		if (!time.equals("-1")) {
			// Parallel arrays of keys and values that getJsonString pairs by index.
			String[] abl = {"secure_time","secure_key","type","mobile"};
			String[] ibl = {time,ContactUtil.getEncoded(Integer.parseInt(time)),"1",phone};
			String json = ContactUtil.getJsonString(abl, ibl);
			String connectionResult = WebConnectUtil
					.getConnectionResult("user_check.php", json, null);
			if (!ContactUtil.checkErrorCode(connectionResult, this.getBaseContext())) {
				try {
					String status = new JSONObject(connectionResult).get("status").toString();
					if(status.equals("1")){
						myHandler.sendEmptyMessage(12);
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
					return true;
				}
			}
		}
		return false;
	}
}
