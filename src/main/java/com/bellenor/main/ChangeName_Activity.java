/*
 * Lets the user change their nickname. The TextWatcher shows the clear button while the field has
 * text. Confirm trims the input and rejects it if empty. If it matches the cached nickname, it
 * goes straight to the success message 18; otherwise ChangeName sends the new name to
 * user_profile.php on a worker thread. A status of "1" updates the cached nickname and sends 18,
 * and any other outcome sends 19. Message 18 sets result code 1 and closes the screen.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenor.ddup.R;
import com.bellenor.interfaces.UserProfileInterfaces;
import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeName_Activity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private Button bt_clear;
	private EditText et_newname;
	private TextView ib_back, tv_save, tv_title;
	/**
	 * et_str is read on the UI thread at confirm time and then used by the worker thread as the
	 * nickname to send and cache.
	 */
	private String et_str, target_uid;
	public ACache mACache;

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			bt_clear.setVisibility(View.VISIBLE);
		} else {
			bt_clear.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changename_tv_back:
			finish();
			break;
		case R.id.changename_bt_clear:
			et_newname.getText().clear();
			break;
		case R.id.changename_bt_certain:
			et_str = et_newname.getText().toString().trim();
			// Input made only of spaces becomes "" after trim and is rejected like empty input.
			if (et_str == null || et_str.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_LONG).show();
			} else {
				// A name equal to the cached one sends no request and is reported as a success.
				if(!et_str.equals(mACache.getAsString("nickname"))){
					ChangeName();
				}else{
					Message msg = new Message();
					msg.what = 18;
					handler.sendMessage(msg);
				}
			}
			break;
		}
	}

	public void ChangeName() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				Looper.prepare();
				try {
					String time = ContactUtil.getTime(getBaseContext());
					// With a time of "-1" nothing is sent and no message follows, so the screen
					// simply stays open.
					if (!time.equals("-1")) {
						UserProfileInterfaces obj = new UserProfileInterfaces();
						obj.setSecure_time(time);
						obj.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
						obj.setDevice_id(ContactUtil.getImei(getBaseContext()));
						obj.setUid(mACache.getAsString("uid"));
						obj.setType("2");
						obj.setNickname(et_str);
						String result = WebConnectUtil.getConnectionResult("user_profile.php",
								GsonUtil.objectToJson(obj), null);
						JSONTokener jsonParser = new JSONTokener(result);
						// A response that is not a JSON object fails the cast, and the catch
						// reports it as failure 19.
						JSONObject json = (JSONObject) jsonParser.nextValue();
						// The cache is updated only on status "1". Any other status shows the failure
						// toast, and the screen stays open.
						if (json.getString("status").equals("1")) {
							mACache.put("nickname", et_str);
							Message msg = new Message();
							msg.what = 18;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(19);
						}
						Log.e("result:", result);
					}
				} catch (Exception e) {

					// Network, parsing and missing-key errors all end here and show the failure
					// toast.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 19;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 18:
				ToastUtil.showToastLong(getApplicationContext(), "昵称修改成功");
				// Result code 1 tells the calling screen that the nickname changed, before this
				// screen closes.
				setResult(1, new Intent(getBaseContext(), Information_Activity.class));
				finish();
				break;
			case 19:
				ToastUtil.showToastLong(getApplicationContext(), "修改失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setView() {
		setContentView(R.layout.activity_change_name);
	}

	@Override
	public void initView() {
		mACache = ACache.get(this);
		ib_back = (TextView) findViewById(R.id.changename_tv_back);
		bt_clear = (Button) findViewById(R.id.changename_bt_clear);
		tv_save = (TextView) findViewById(R.id.changename_bt_certain);
		et_newname = (EditText) findViewById(R.id.changename_et_newname);
	}

	@Override
	public void setListener() {
		et_newname.addTextChangedListener(this);
		ib_back.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

}
