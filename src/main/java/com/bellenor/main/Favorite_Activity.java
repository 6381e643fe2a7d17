/*
 * Shows the signed-in user's favorites in a pull-to-refresh list and loads them ten at a time from
 * get_favorite.php on a background thread. setView starts the first load, and initView wires the
 * adapter, the item clicks that open ArticleDetail_Activity with the entry's nid, and the header
 * and footer pulls that set isUp and reload after one second. The worker builds a signed request,
 * and on a footer pull it adds fid as the starting id. The parsed answer is applied on the UI
 * thread, where it either replaces or extends favoritelist, and message 1 or 2 on myHandler then
 * closes the pull indicators.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.FavoriteList;
import com.bellenor.interfaces.GetContentListInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;
import com.bellenor.widget.MyMeasureListView;
import com.bellenor.widget.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Favorite_Activity extends BaseActivity implements View.OnClickListener{

	private TextView favorite_tv_back;
	private TextView favorite_tv_line2;
	private MyMeasureListView favorite_lv_favorite;
	/**
	 * Rows the adapter reads on every call. A header refresh swaps in a new list object and a
	 * footer load appends to the current one, both only inside the runnable posted to the UI
	 * thread.
	 */
	List<FavoriteList> favoritelist = new ArrayList<FavoriteList>();
	private PullDownView activity_dynamic_pdv;
	private MyBaseAdapter myAdapter;
	/**
	 * Favorite id of the last entry after each successful load, sent as from_id on the next footer
	 * load.
	 */
	private String fid;
	/**
	 * True for the first load and header pulls (replace the list), false for footer pulls (send
	 * fid and append). Both the worker thread and the posted runnable read it.
	 */
	private boolean isUp = true;

	@Override
	public void setView() {
		setContentView(R.layout.activity_favorite);
		getFavoritelist();
	}

	@Override
	public void initView() {
		myAdapter = new MyBaseAdapter();
		favorite_tv_back = (TextView) findViewById(R.id.favorite_tv_back);
		favorite_tv_line2 = (TextView) findViewById(R.id.favorite_tv_line2);
		favorite_lv_favorite = (MyMeasureListView) findViewById(R.id.favorite_lv_favorite);
		favorite_lv_favorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter positions map one-to-one onto favoritelist, so the clicked position
				// indexes it directly.
				startActivity(new Intent(Favorite_Activity.this,ArticleDetail_Activity.class).putExtra("nid", favoritelist.get(position).getNid()));
			}
		});
		activity_dynamic_pdv = (PullDownView) findViewById(R.id.activity_favorite_pdv);
		activity_dynamic_pdv.setOnHeaderRefreshListener(new PullDownView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullDownView view) {
				activity_dynamic_pdv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The flag is set inside the delayed run, just before the request is
						// built, so it matches the pull that triggered it.
						isUp = true;
						getFavoritelist();
					}

				}, 1000);
			}

		});

		activity_dynamic_pdv.setOnFooterRefreshListener(new PullDownView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullDownView view) {
				activity_dynamic_pdv.postDelayed(new Runnable() {
					@Override
					public void run() {
						isUp = false;
						getFavoritelist();
					}

				}, 1000);
			}
		});
		favorite_lv_favorite.setAdapter(myAdapter);
	}

	@Override
	public void setListener() {
		favorite_tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.favorite_tv_back:
			finish();
			break;
		}
	}
	
	/**
	 * Built on the UI thread, so its messages run there. Message 1 refreshes the rows, hides
	 * favorite_tv_line2 when the list is empty and closes both indicators as successful. Message 2
	 * shows a toast and closes the header as failed.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				favorite_lv_favorite.setFocusable(false);
				if(favoritelist.size()==0) favorite_tv_line2.setVisibility(View.INVISIBLE);
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(true);
				break;
			case 2:
				ToastUtil.showToastLong(Favorite_Activity.this, "网络连接失败");
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(false);
				break;

			default:
				break;
			}

		};

	};
	
	/**
	 * Worker thread for one page request; every path ends in message 1 or 2 so the pull indicators
	 * never stay open.
	 */
	private void getFavoritelist() {
		new Thread(new Runnable() {

			@SuppressWarnings("unused")
			@Override
			public void run() {
				Looper.prepare();
				String time = ContactUtil.getTime(Favorite_Activity.this);
				// getTime returns "-1" when no time is available; the request is then skipped and
				// message 2 is sent. Otherwise time must be an integer string for parseInt.
				if (!time.equals("-1")) {
					GetContentListInterfaces obj=new GetContentListInterfaces();
					obj.setSecure_time(time);
					obj.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
					obj.setDevice_id(ContactUtil.getImei(Favorite_Activity.this));
					// Only footer loads send from_id, so a header refresh always starts from the
					// top.
					if(!isUp){
						obj.setFrom_id(fid);
						System.out.println("fid"+ fid);
					}
					obj.setUid(mACache.getAsString("uid"));
					obj.setNumber("10");
					String json=GsonUtil.objectToJson(obj);

					String connectionResult = WebConnectUtil
							.getConnectionResult("get_favorite.php", json, null);
					Log.e("result:",connectionResult);
					// A true result from checkErrorCode means an error, which falls through to
					// message 2.
					if (!ContactUtil.checkErrorCode(connectionResult, Favorite_Activity.this)) {

						// The answer is applied on the UI thread, where the adapter reads the list and is
						// told of the change at once.
						myHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject json1= new JSONObject(connectionResult);
									if(json1.getString("status").equals("1")){
										if(isUp){
											// Replaces the field with a new list; the adapter
											// reads the field, so it sees the new rows.
											favoritelist=(List<FavoriteList>) GsonUtil.getInstance().fromJson(json1.getString("list"), new TypeToken<List<FavoriteList>>() {}.getType());
										} else {
											List<FavoriteList> list = (List<FavoriteList>) GsonUtil.getInstance().fromJson(json1.getString("list"), new TypeToken<List<FavoriteList>>() {}.getType());
											favoritelist.addAll(list);
										}
										// The loop leaves fid at the last entry: for ids a, b, c
										// it ends as c. An empty answer leaves fid unchanged.
										for(int i=0;i<favoritelist.size();i++ ) {
											fid=favoritelist.get(i).getFavorite_id();
											System.out.println("fid"+ fid);
										}
										myAdapter.notifyDataSetChanged();
										// Message 1 also closes the indicators, which notifying
										// the adapter alone does not do.
										myHandler.sendEmptyMessage(1);
									}else{
										myHandler.sendEmptyMessage(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									myHandler.sendEmptyMessage(2);
								}
							}
						});
						
						// Returning here keeps the success path from also sending message 2.
						return;
					}
				}
				if (time.equals(mACache.getAsString("time"))) {

				}
				// No answer to show: the failure closes the pull indicators.
				myHandler.sendEmptyMessage(2);
			}

		}).start();
	}
	
	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return favoritelist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			View view;
			// Views are recycled: a new row is inflated and its children cached only when
			// convertView is null.
			if (convertView == null) {
				view = View.inflate(Favorite_Activity.this,
						R.layout.item_subscribe_list, null);
				mHolder = new ViewHolder();
				mHolder.simage = (ImageView) view
						.findViewById(R.id.item_main_pic);
				mHolder.stitle = (TextView) view
						.findViewById(R.id.item_subscribe_title);
				mHolder.sauthor = (TextView) view
						.findViewById(R.id.item_subscribe_author);
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			// The image URL is built from the entry's image_id, and ImageLoader loads it into the
			// row.
			ImageLoader.getInstance().displayImage(WebConnectUtil.getImgUrl("get_image.php", "1", favoritelist.get(position).getImage_id()),  mHolder.simage);
			mHolder.stitle.setText(favoritelist.get(position).getTitle());
			mHolder.sauthor.setText(favoritelist.get(position).getAuthor());
			return view;
		}

		class ViewHolder {
			ImageView simage;
			TextView stitle, sauthor;
		}
	}

}
