/*
 * Shows the account page: the cached avatar and phone number, plus rows for profile, favorites and
 * settings. onResume refreshes the header from ACache each time the fragment comes back. Clicks
 * route to an activity, and the user is sent to Login_Activity first when no "mobile" is cached.
 */
package com.bellenor.main.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.bellenor.ddup.R;
import com.bellenor.main.Favorite_Activity;
import com.bellenor.main.Information_Activity;
import com.bellenor.main.Login_Activity;
import com.bellenor.main.Setting_Activity;
import com.bellenor.util.ACache;

public class MyFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout my_ll_myinfo, my_ll_favorite,my_ll_setting;
	private View rootView;
	private ImageView my_iv_photo;
	private TextView my_tv_nickname;
	/**
	 * Cache that supplies "avatar" and "mobile". A null "mobile" is treated as logged out.
	 */
	private ACache mACache;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree and its listeners are built once per fragment instance and reused on later
		// calls.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_my, container, false);
			initView();
			initOnclick();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initOnclick() {
		my_iv_photo.setOnClickListener(this);
		my_ll_myinfo.setOnClickListener(this);
		my_ll_favorite.setOnClickListener(this);
		my_ll_setting.setOnClickListener(this);
		
		
	}

	private void initView() {
		mACache = ACache.get(getActivity());
		my_iv_photo = (ImageView)rootView.findViewById(R.id.my_iv_photo);
		my_tv_nickname = (TextView)rootView.findViewById(R.id.my_tv_nickname);
		my_ll_myinfo = (LinearLayout) rootView.findViewById(R.id.my_ll_myinfo);
		my_ll_favorite = (LinearLayout) rootView.findViewById(R.id.my_ll_favorite);
		my_ll_setting = (LinearLayout) rootView.findViewById(R.id.my_ll_setting);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyFragment");
		MobclickAgent.onResume(getActivity());
		// This runs on every return, so a login or avatar change made in another activity shows up
		// here. Without a cached "mobile", the name reads "未登录".
		if(mACache.getAsString("avatar")!=null){
			Log.e("avatar", mACache.getAsString("avatar"));
			ImageLoader.getInstance().displayImage(mACache.getAsString("avatar"), my_iv_photo);
		}
			my_tv_nickname.setText(mACache.getAsString("mobile")==null?"未登录":mACache.getAsString("mobile"));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyFragment");
		// Pairs with the page start in onResume, so analytics can time how long this page was
		// shown.
		MobclickAgent.onPause(getActivity());
	}


	@Override
	public void onClick(View v) {
		// The photo and the info row do the same thing. The favorite row also requires a cached
		// "mobile", while settings opens for anyone.
		switch (v.getId()) {
		case R.id.my_iv_photo:
			if(mACache.getAsString("mobile") == null){
				startActivity(new Intent(getActivity(), Login_Activity.class));
			}else{
				startActivity(new Intent(getActivity(), Information_Activity.class));
			}
			break;
		case R.id.my_ll_myinfo:
			if(mACache.getAsString("mobile") == null){
				startActivity(new Intent(getActivity(), Login_Activity.class));
			}else{
				startActivity(new Intent(getActivity(), Information_Activity.class));
			}
			break;
		case R.id.my_ll_favorite:
			if(mACache.getAsString("mobile") == null){
				startActivity(new Intent(getActivity(), Login_Activity.class));
			}else{
				startActivity(new Intent(getActivity(), Favorite_Activity.class));
			}
			break;
		case R.id.my_ll_setting:
			startActivity(new Intent(getActivity(), Setting_Activity.class));
			break;
		}
	}
}
