/*
 * Lets the user pick male or female by tapping one of two images. The pick is shown by swapping
 * both images' drawables, and the button forwards it as the "sex" extra to SelectWork_Activity.
 */
package com.bellenor.main;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bellenor.ddup.R;
import com.bellenor.util.ToastUtil;

public class SelectSex_Activity extends BaseActivity implements View.OnClickListener{

	private ImageView selectsex_iv_male, selectsex_iv_female;
	private Button selectsex_bt_next;
	/**
	 * Stays null until an image is tapped, and the next button refuses to continue while it is
	 * null.
	 */
	private String sex=null;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_select_sex);
	}

	@Override
	public void initView() {
		selectsex_iv_male=(ImageView) findViewById(R.id.selectsex_iv_male);
		selectsex_iv_female=(ImageView) findViewById(R.id.selectsex_iv_female);
		selectsex_bt_next=(Button) findViewById(R.id.selectsex_bt_next);
	}

	@Override
	public void setListener() {
		selectsex_iv_male.setOnClickListener(this);
		selectsex_iv_female.setOnClickListener(this);
		selectsex_bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectsex_iv_male:
			// Both images are reset on every tap, so only the latest choice looks selected.
			selectsex_iv_male.setBackgroundResource(R.drawable.ico_pic_dad_yes);
			selectsex_iv_female.setBackgroundResource(R.drawable.ico_pic_mum);
			sex="1";//男
			break;
		case R.id.selectsex_iv_female:
			selectsex_iv_male.setBackgroundResource(R.drawable.ico_pic_dad);
			selectsex_iv_female.setBackgroundResource(R.drawable.ico_pic_mum_yes);
			sex="2";//女
			break;
		case R.id.selectsex_bt_next:
			// Without a choice, a toast asks for one and nothing is started.
			if(sex != null){
			startActivity(new Intent(this,SelectWork_Activity.class).putExtra("sex", sex));
			}else{
				ToastUtil.showToastShort(getApplicationContext(),"请选择性别");
			}
			break;
		}
	}

}
