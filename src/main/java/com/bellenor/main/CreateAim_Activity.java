/*
 * Form for setting a goal and its number of days. Confirm defaults an empty day count to 7,
 * rejects a zero count or an empty goal, then stores both values in the cache, marks the first
 * start as done in the "firstaim" preferences, logs an analytics event and closes.
 */
package com.bellenor.main;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bellenor.ddup.R;
import com.bellenor.util.ToastUtil;

public class CreateAim_Activity extends BaseActivity implements View.OnClickListener {

	private TextView createaim_tv_back;
	private EditText createaim_et_day, createaim_et_aim;
	private Button createaim_bt_certain;
	private SharedPreferences.Editor editor;
	private SharedPreferences first, aim;

	@Override
	public void setView() {
		setContentView(R.layout.activity_create_aim);
	}

	@Override
	public void initView() {
		createaim_tv_back = (TextView) findViewById(R.id.createaim_tv_back);
		createaim_et_day = (EditText) findViewById(R.id.createaim_et_day);
		createaim_et_aim = (EditText) findViewById(R.id.createaim_et_aim);
		createaim_bt_certain = (Button) findViewById(R.id.createaim_bt_certain);
		first = getBaseContext().getSharedPreferences("firstaim", MODE_PRIVATE);
		aim = getBaseContext().getSharedPreferences("aim", MODE_PRIVATE);
		// The editor writes to the "firstaim" preferences, where the firststart flag is kept.
		editor = first.edit();
	}

	@Override
	public void setListener() {
		createaim_tv_back.setOnClickListener(this);
		createaim_et_aim.setOnClickListener(this);
		createaim_bt_certain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createaim_tv_back:
			finish();
			break;
		case R.id.createaim_bt_certain:
			String str = createaim_et_aim.getText().toString();
			String alldays = createaim_et_day.getText().toString();
			// An empty day field falls back to a seven-day goal.
			if (alldays.equals("")) {
				alldays = "7";
			}
			// Only the exact strings "0" and "00" are refused here; any other day text is stored
			// as typed.
			if (alldays.equals("0") || alldays.equals("00")) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入1-99");
			} else if (str.equals("")) {
				ToastUtil.showToastShort(getApplicationContext(), "请输入您的目标");
			} else {
				// commit writes the flag synchronously, before the screen closes.
				editor.putBoolean("firststart", false);
				editor.commit();
				// Both values are stored as strings under the keys "alldays" and "aim".
				mACache.put("alldays", alldays);
				mACache.put("aim", str);
				MobclickAgent.onEvent(CreateAim_Activity.this, "InputGoal", "button");
				finish();
			}
			break;
		}
	}
}
