/*
 * Sets a new password for the phone number passed in the launching Intent. After both fields are
 * non-empty and match, a worker thread sends a type "3" user_profile.php request carrying the
 * secure time and key, the device id, the phone number and the MD5 hash of the password. Success
 * posts 0, which shows a toast and closes the screen. Any exception posts 2.
 */
package com.bellenor.main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.UserProfileInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.MyMd5;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ResetPass_Activity extends BaseActivity implements View.OnClickListener{

	private String phone;
	private Button resetpass_bt_certain;
	private EditText resetpass_et_pass,resetpass_et_repass;
	private TextView resetpass_tv_back,resetpass_tv_phone;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_reset_pass);
		// Read in setView so that initView, which shows it in the header text, already has it.
		phone=getIntent().getStringExtra("phone");
	}

	@Override
	public void initView() {
		resetpass_tv_back=(TextView) findViewById(R.id.resetpass_tv_back);
		resetpass_tv_phone=(TextView) findViewById(R.id.resetpass_tv_phone);
		resetpass_et_pass=(EditText) findViewById(R.id.resetpass_et_pass);
		resetpass_et_repass=(EditText) findViewById(R.id.resetpass_et_repass);
		resetpass_bt_certain=(Button) findViewById(R.id.resetpass_bt_certain);
		resetpass_tv_phone.setText("手机号：+86  "+phone);
	}

	@Override
	public void setListener() {
		resetpass_tv_back.setOnClickListener(this);
		resetpass_bt_certain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetpass_tv_back://取消
			finish();
			break;
		case R.id.resetpass_bt_certain://重置密码
			// The repeat field supplies the password that is hashed; the first field is only
			// compared with it.
			final String password=resetpass_et_repass.getText().toString();
			if(!password.equals("")&&!resetpass_et_pass.getText().toString().equals("")){
				if(password.equals(resetpass_et_pass.getText().toString())){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								String time = ContactUtil.getTime(getBaseContext());
								// A time of "-1" skips the request entirely, and no message or
								// toast follows.
								if(!time.equals("-1")){
								UserProfileInterfaces obj=new UserProfileInterfaces();
								obj.setSecure_time(time);
								obj.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
								obj.setDevice_id(ContactUtil.getImei(getBaseContext()));
								obj.setMobile(phone);
								obj.setType("3");
								obj.setPassword(MyMd5.MD5(password));
								String result = WebConnectUtil.getConnectionResult("user_profile.php",
																					GsonUtil.objectToJson(obj), null);
								Log.e("result:", result);
									// nextValue is cast to JSONObject, so a reply that is not a
									// JSON object throws and ends in the catch below, which posts
									// 2.
									JSONTokener jsonParser = new JSONTokener(result);
									JSONObject json = (JSONObject) jsonParser.nextValue();
									// Only status "1" counts as success; any other status posts 2
									// and leaves the screen open for another try.
									if(json.getString("status").equals("1")){
										myHandler.sendEmptyMessage(0);
										finish();
									}else{
										myHandler.sendEmptyMessage(2);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								myHandler.sendEmptyMessage(2);
							}
						}
					}).start();
				}else{
					ToastUtil.showToastLong(getBaseContext(), "密码不一致");
				}
			}else{
				ToastUtil.showToastLong(getBaseContext(), "密码不能为空");
			}
			break;
		}
	}

	//hanlder
		Handler myHandler = new Handler() {

			// Runs on the main thread because the Handler is created there, so the worker posts
			// codes instead of touching views itself. Of these codes, the worker sends only 0 and
			// 2.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ToastUtil.showToastShort(getBaseContext(), "密码修改成功");
					finish();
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
				default:
					break;
				}
			}

		};
}
