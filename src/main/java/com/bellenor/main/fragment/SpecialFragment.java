/*
 * Shows a pull-to-refresh list of topics fetched from a web service, ten per request, and opens a
 * detail screen when a row is tapped. onCreateView builds the view once and starts the first load;
 * a header pull reloads from the start, while a footer pull asks for items after the last loaded
 * id. Each load runs on a background thread and hands the answer to the UI thread, where
 * speciallist is replaced or extended and myHandler closes the refresh indicators. A successful
 * first-page answer is cached and is shown again on failure when the cached time matches.
 */
package com.bellenor.main.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.ContentList;
import com.bellenor.interfaces.GetContentListInterfaces;
import com.bellenor.main.SpecialItem_Activity;
import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;
import com.bellenor.widget.MyMeasureListView;
import com.bellenor.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialFragment extends Fragment implements View.OnClickListener {
	private MyMeasureListView special_lv_list;
	private MyBaseAdapter myAdapter;
	private PullDownView activity_dynamic_pdv;
	/**
	 * True makes the next load replace the list from the first page; false makes it append after
	 * sid. Each refresh listener sets it just before calling getContentlist.
	 */
	private boolean isUp = true;
	private View rootView;
	List<ContentList> speciallist = new ArrayList<ContentList>();
	/**
	 * Holds the nid of the last item in speciallist and is sent as from_nid on footer loads; it
	 * stays null until a load succeeds.
	 */
	private String sid;
	private ACache mACache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives repeated onCreateView calls, so the list and its data are kept and
		// only the first call inflates and loads.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_special, container,
					false);
			initView();
			getContentlist();
			initOnclick();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A kept rootView may still belong to the previous container, and Android refuses to add a
		// view that already has a parent.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initOnclick() {

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpecialFragment"); 
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SpecialFragment"); 
		MobclickAgent.onResume(getActivity());
	}

	private void initView() {
		mACache = ACache.get(getActivity());
		myAdapter = new MyBaseAdapter();
		special_lv_list = (MyMeasureListView) rootView
				.findViewById(R.id.special_lv_list);
		activity_dynamic_pdv = (PullDownView) rootView.findViewById(R.id.activity_special_pdv);
		special_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MobclickAgent.onEvent(getActivity(), "DissertationText", "button");
				// The extras carry the tapped row's nid, title, description and image id, read
				// from the same list the adapter draws from.
				startActivity(new Intent(getActivity(), SpecialItem_Activity.class)
						.putExtra("nid", speciallist.get(position).getNid())
						.putExtra("title", speciallist.get(position).getTitle())
						.putExtra("describe",
								speciallist.get(position).getMiaoshu())
						.putExtra("imgid",
								speciallist.get(position).getImage_id()) );
			}
		});
		activity_dynamic_pdv.setOnHeaderRefreshListener(new PullDownView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullDownView view) {
				// The load starts one second after the pull, and isUp is set inside the delayed
				// task, so it matches the load that runs.
				activity_dynamic_pdv.postDelayed(new Runnable() {
					public void run() {
						isUp = true;
						getContentlist();
					}
				}, 1000);
			}
		});
		activity_dynamic_pdv.setOnFooterRefreshListener(new PullDownView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullDownView view) {
				activity_dynamic_pdv.postDelayed(new Runnable() {
					public void run() {
						isUp = false;
						getContentlist();
					}
				}, 1000);
			}
		});
		special_lv_list.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 means success and 2 failure; both end the footer refresh, and the header
			// refresh is ended with true or false to match.
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				special_lv_list.setFocusable(false);
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(true);
				break;
			case 2:
				ToastUtil.showToastLong(rootView.getContext(), "网络连接失败");
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(false);
				break;
			}
		}
	};

	private void getContentlist() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				GetContentListInterfaces obj;
				// A time of "-1" skips the request entirely and goes to the fallback and failure
				// path below.
				String time = ContactUtil.getTime(getActivity());
				if (!time.equals("-1")) {
					obj = new GetContentListInterfaces();
					obj.setSecure_time(time);
					// The key is derived from the time parsed as an int, so the time string must
					// be numeric here.
					obj.setSecure_key(ContactUtil.getEncoded(Integer
							.parseInt(time)));
					obj.setDevice_id(ContactUtil.getImei(getActivity()));
					// Only footer loads send from_nid, asking for the items after the last one
					// shown.
					if(!isUp){
						obj.setFrom_nid(sid);
					}
					obj.setNumber("10");
					String result = WebConnectUtil.getConnectionResult(
							"get_topic_list.php", GsonUtil.objectToJson(obj),
							null);
					Log.e("result:", result);
					// checkErrorCode returning false means the answer is usable; otherwise control
					// drops to the fallback below.
					if (!ContactUtil.checkErrorCode(result, getActivity())) {
						// The answer is applied on the UI thread, where the adapter reads the list and is
						// told of the change at once.
						myHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									if (json.getString("status").equals("1")) {
										// A header load replaces the list and caches the raw
										// answer under "special"; a footer load appends to the
										// list already shown.
										if (isUp) {
											speciallist = GsonUtil.getInstance().fromJson(
													json.getString("list"),
													new TypeToken<List<ContentList>>() {
													}.getType());
											mACache.put("special", result);
										} else {
											List<ContentList> list = GsonUtil.getInstance()
													.fromJson(
															json.getString("list"),
															new TypeToken<List<ContentList>>() {
															}.getType());
											for (ContentList cl : list)
												speciallist.add(cl);
										}
										// The loop leaves sid at the nid of the last element, e.g.
										// nids 7, 12, 19 give sid 19; an empty list leaves sid
										// unchanged.
										for (int i = 0; i < speciallist.size(); i++) {
											sid = speciallist.get(i).getNid();
										}
										myAdapter.notifyDataSetChanged();
										myHandler.sendEmptyMessage(1);
									} else {
										myHandler.sendEmptyMessage(2);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
									myHandler.sendEmptyMessage(2);
								}
							}
						});
						return;
					}
				}
				// The cached list is restored only when the current time string equals the one
				// cached under "time"; message 2 is sent either way, so the failure toast still
				// appears.
				if(time.equals(mACache.getAsString("time")))
					myHandler.post(new Runnable() {
						public void run() {
							setDefault();
						}
					});
				// The failure closes the refresh indicators.
				myHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	private void setDefault(){
		try {
			// Any failure to read or parse the cached answer is caught and leaves speciallist as
			// it was.
			JSONObject json = new JSONObject(mACache.getAsString("special"));
			if (json.getString("status").equals("1")) {
				speciallist = GsonUtil.getInstance().fromJson(
						json.getString("list"),
						new TypeToken<List<ContentList>>() {
						}.getType());
				myAdapter.notifyDataSetChanged();
				myHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every call reads the speciallist field, which changes only on the UI thread, each change
	 * followed by notifyDataSetChanged.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return speciallist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; callers needing the data index
			// speciallist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = null;
			ViewHolder mHolder = null;
			// A recycled row already carries its ViewHolder in its tag, so views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				view = View.inflate(getActivity(), R.layout.item_special, null);
				mHolder = new ViewHolder();
				mHolder.simage = (ImageView) view
						.findViewById(R.id.item_special_iv);
				mHolder.stitle = (TextView) view
						.findViewById(R.id.item_special_title);
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			// The image URL is built from the item's image_id; the loader fills the row's
			// ImageView once the image is fetched.
			ImageLoader.getInstance().displayImage(
					WebConnectUtil.getImgUrl("get_image.php", "5", speciallist
							.get(position).getImage_id()), mHolder.simage);
			mHolder.stitle.setText(speciallist.get(position).getTitle());
			notifyDataSetChanged();
			return view;
		}

		class ViewHolder {
			ImageView simage;
			TextView stitle;
		}
	}
}
