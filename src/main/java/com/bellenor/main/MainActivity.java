/*
 * Hosts the main screen, where four bottom tabs swap fragments into the id_content container.
 * initView finds the tabs, seeds the cached "donedays" value and shows the subscribe fragment;
 * setListener then wires the same tab views, so it relies on initView having run first. A tab
 * click moves the selected state through changeTabState and replaces the container with that tab's
 * fragment. Two back presses within two seconds close every activity.
 */
package com.bellenor.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.bellenor.ddup.R;
import com.bellenor.main.fragment.AimFragment;
import com.bellenor.main.fragment.MyFragment;
import com.bellenor.main.fragment.SpecialFragment;
import com.bellenor.main.fragment.SubscribeFragment;
import com.bellenor.util.ActivityManagerUtil;
import com.bellenor.util.ToastUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * One fragment per tab, created on its first click and kept, so later switches reuse the same
	 * object.
	 */
	private SubscribeFragment subscribe;
	private SpecialFragment special;
	private MyFragment my;
	private AimFragment aim;
	private LinearLayout main_tv_subscribe,main_tv_special,main_tv_my,main_tv_aim;
	/**
	 * The tab currently marked selected; setDefaultFragment sets it to the subscribe tab, so
	 * changeTabState never receives null here.
	 */
	public View oldView;
	/**
	 * Starting at 0 means the first back press always takes the toast branch.
	 */
	private long exitTime = 0; 
    
	@Override
	public void setView() {
		setContentView(R.layout.main);
	}

	@Override
	public void initView() {
		main_tv_subscribe=(LinearLayout) findViewById(R.id.main_ll_subscribe);
		main_tv_special=(LinearLayout) findViewById(R.id.main_ll_special);
		main_tv_my=(LinearLayout) findViewById(R.id.main_ll_my);
		main_tv_aim=(LinearLayout) findViewById(R.id.main_ll_aim);
		// Writes "0" only when nothing is stored, so a count saved earlier is kept.
		if(mACache.getAsString("donedays")==null){
			mACache.put("donedays", "0");
		}
		setDefaultFragment();
	}

	@Override
	public void setListener() {
		main_tv_subscribe.setOnClickListener(this);
		main_tv_special.setOnClickListener(this);
		main_tv_my.setOnClickListener(this);
		main_tv_aim.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Clicking the tab already selected leaves selection unchanged, but the switch below still
		// commits a replace with the same cached fragment.
		changeTabState(v, oldView);
		switch (v.getId()) {
		case R.id.main_ll_subscribe:
			if (subscribe == null)
				subscribe = new SubscribeFragment();
			transaction.replace(R.id.id_content, subscribe);			
			break;
		case R.id.main_ll_special:
			if (special == null)							
				special = new SpecialFragment();
			transaction.replace(R.id.id_content, special);			
			break;
		case R.id.main_ll_aim:
			if (aim == null)
				aim = new AimFragment();
			transaction.replace(R.id.id_content, aim);
			break;
		case R.id.main_ll_my:
			if (my == null)
			my = new MyFragment();
		transaction.replace(R.id.id_content, my);
		
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
	private void setDefaultFragment() 
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		subscribe = new SubscribeFragment();
		transaction.replace(R.id.id_content, subscribe);
		transaction.commit();
		oldView = main_tv_subscribe;
		main_tv_subscribe.setSelected(true);
	}

	@Override
	public void onBackPressed() {  
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms gives
        // 1500, not over 2000, so all activities are finished.
        if((System.currentTimeMillis() - exitTime) > 2000){  
        	ToastUtil.showToastShort(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();  
        } else {
        	ActivityManagerUtil.finishAllActivity();
        }
    }
	
	public void changeTabState(View view,View oldView) {
		if (view!=oldView) {
			view.setSelected(true);
			oldView.setSelected(false);
			this.oldView = view;
		}
	}

	
	
}
