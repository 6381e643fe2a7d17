/*
 * Shows one topic: its title, description and picture come from the launching Intent, and its
 * articles are loaded ten at a time from get_topic.php. getSpeciallist sends the request from a
 * new worker thread and posts the parsing to myHandler on the UI thread, so speciallist is changed
 * only there. The isUp flag, set by the pull listeners before each call, decides whether a page
 * replaces the list or is appended to it. When no request is made or the server reports an error,
 * setDefault may show a copy cached under "specialitem" plus the topic nid. myHandler's messages
 * use myAdapter and activity_dynamic_pdv, which initView assigns.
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
import com.umeng.analytics.MobclickAgent;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.ContentList;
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

public class SpecialItem_Activity extends BaseActivity{
	private MyBaseAdapter myAdapter;
	/**
	 * Read from the launching Intent in setView; nid is sent as the tid of every request and is
	 * part of the cache key.
	 */
	private String title,describe,nid,imgid;
	/**
	 * Paging cursor: after each successful load it holds the nid of the last item in speciallist,
	 * and a footer pull sends it as from_nid.
	 */
	private String sid;
	private TextView specialitem_tv_back,specialitem_tv_title,specialitem_tv_title2;
	private ImageView specialitem_iv_pic;//专题图像
	private TextView specialitem_tv_describe;//描述
	private MyMeasureListView special_lv_list;
	private PullDownView activity_dynamic_pdv;
	/**
	 * True replaces the list and refreshes the cache, false appends a page and sends sid; each
	 * pull listener sets it just before getSpeciallist reads it.
	 */
	private boolean isUp = true;//是否是下拉刷新
	/**
	 * Backing data for myAdapter; a header refresh or cache load reassigns it, which the adapter
	 * sees because it reads this field on every call.
	 */
	List<ContentList> speciallist = new ArrayList<ContentList>();
	/**
	 * Created inside the activity without a Looper argument, so it runs on the UI thread; what 1
	 * reports a finished load, what 2 a failure, and both close the header and footer indicators.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				special_lv_list.setFocusable(false);
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(true);
				break;
			case 2:
				ToastUtil.showToastLong(SpecialItem_Activity.this, "网络连接失败");
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(false);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_special_item);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		nid = intent.getStringExtra("nid");
		describe = intent.getStringExtra("describe");
    	imgid = intent.getStringExtra("imgid");
		// The first load runs with isUp still true, so it replaces the list and refreshes the
		// cache.
		getSpeciallist();
	}

	@Override
	public void initView() {
		myAdapter = new MyBaseAdapter();
		//返回按钮
		specialitem_tv_back = (TextView) findViewById(R.id.specialitem_tv_back);
		specialitem_tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		specialitem_tv_title = (TextView) findViewById(R.id.specialitem_tv_title);
		specialitem_tv_title2 = (TextView) findViewById(R.id.specialitem_tv_title2);
		specialitem_iv_pic = (ImageView) findViewById(R.id.specialitem_iv_pic);
		specialitem_tv_title2.setText(title);
		specialitem_tv_title.setText(title);
		// Topic picture uses image type "5" with imgid, while list rows use type "1".
		ImageLoader.getInstance().displayImage(WebConnectUtil.getImgUrl("get_image.php", "5", imgid), specialitem_iv_pic);
		specialitem_tv_describe = (TextView) findViewById(R.id.specialitem_tv_describe);
		specialitem_tv_describe.setText(describe);
		special_lv_list = (MyMeasureListView) findViewById(R.id.specialitem_lv_item);
		activity_dynamic_pdv = (PullDownView) findViewById(R.id.activity_specialitem_pdv);
		//设置ListView点击事件
		special_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Logs an analytics event, then opens the article whose nid sits at the clicked
				// position of speciallist.
				MobclickAgent.onEvent(SpecialItem_Activity.this, "TopicListTextClick", "button");
				Intent intent = new Intent(SpecialItem_Activity.this,
						ArticleDetail_Activity.class).putExtra("nid",
						speciallist.get(position).getNid());
				startActivity(intent);
			}
		});
		activity_dynamic_pdv.setOnHeaderRefreshListener(new PullDownView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullDownView view) {
				// The load starts one second after the pull, and isUp is set inside the delayed
				// runnable so it is current when getSpeciallist reads it.
				activity_dynamic_pdv.postDelayed(new Runnable() {
					@Override
					public void run() {
						isUp = true;
						getSpeciallist();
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
						getSpeciallist();
					}
				}, 1000);
			}
		});
		special_lv_list.setAdapter(myAdapter);
	}

	@Override
	public void setListener() {
	}
	
	/**
	 * Loads one page on a worker thread with a time-based key and the device id; a non-error
	 * answer is parsed on the UI thread and the thread returns, while any other outcome falls
	 * through to the cache check and a failure message.
	 */
	private void getSpeciallist(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// A time of "-1" skips the request; any other value must be an integer string,
				// since Integer.parseInt throws otherwise and ends this thread.
				String time = ContactUtil.getTime(SpecialItem_Activity.this);
				if (!time.equals("-1")) {
					GetContentListInterfaces obj = new GetContentListInterfaces();
					obj.setSecure_time(time);
					obj.setSecure_key(ContactUtil.getEncoded(Integer
							.parseInt(time)));
					obj.setDevice_id(ContactUtil.getImei(SpecialItem_Activity.this));
					// A header pull sends no from_nid, so the request carries no paging cursor.
					if(!isUp){
						obj.setFrom_nid(sid);
					}
					obj.setTid(nid);
					obj.setNumber("10");
					String result = WebConnectUtil
							.getConnectionResult(
									"get_topic.php",
									GsonUtil.objectToJson(obj), null);
					Log.e("result:", result);
					if (!ContactUtil.checkErrorCode(result, SpecialItem_Activity.this)) {
						// The answer is applied on the UI thread, where the adapter reads the list and is
						// told of the change at once.
						myHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									if (json.getString("status").equals("1")) {
										if(isUp){
											// A header pull replaces the list and stores the whole
											// response under "specialitem" and the topic's nid for
											// setDefault.
											speciallist = GsonUtil.getInstance().fromJson(
													json.getString("list"),
													new TypeToken<List<ContentList>>() {
													}.getType());
											//缓存请求数据
											mACache.put("specialitem" + nid, result);
										}else{
											List<ContentList> list = GsonUtil.getInstance().fromJson(
													json.getString("list"),
													new TypeToken<List<ContentList>>() {
													}.getType());
											// A footer page is added after the existing items.
											speciallist.addAll(list);
										}
			                            // Leaves sid at the last item's nid; for nids 11, 12, 13
			                            // sid becomes "13". An empty list leaves sid as it was.
			                            for(int i=0;i<speciallist.size();i++){
			                            	sid=speciallist.get(i).getNid();
			                            }
										myAdapter.notifyDataSetChanged();
										myHandler.sendEmptyMessage(1);
									} else {
										myHandler.sendEmptyMessage(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									myHandler.sendEmptyMessage(2);
								}
							}
						});
						return;
					}
				}
                // The cached view is reached only when no request was made or checkErrorCode
                // reported an error; the failure then closes the pull indicators.
                if(time.equals(mACache.getAsString("time"))){
					myHandler.post(new Runnable() {
						public void run() {
							setDefault();
						}
					});
				}
				// Sent on every fall-through, so the failure toast and closed indicators appear
				// even when cached data is shown.
				myHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	//用缓存数据设置默认界面
	private void setDefault(){
		// Replaces speciallist with the list stored by this topic's last successful header
		// refresh; if the cache cannot be parsed or its status is not "1", the list stays as it
		// was and no message is sent.
		try {
			JSONObject json = new JSONObject(
					mACache.getAsString("specialitem" + nid));
			if (json.getString("status").equals("1")) {
				speciallist = GsonUtil.getInstance()
						.fromJson(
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
	 * Rows show image, title, view count, favorite count and author of the item at each position
	 * of speciallist.
	 */
	private class MyBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return speciallist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ContentList; the click listener reads speciallist
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view;
			ViewHolder mHolder = null;
			// Only a new row is inflated and gets a ViewHolder; a recycled convertView brings its
			// holder back through the tag.
			if (convertView == null) {
				view = View
						.inflate(SpecialItem_Activity.this, R.layout.item_subscribe_list, null);
				mHolder = new ViewHolder();
				mHolder.simage = (ImageView) view.findViewById(R.id.item_main_pic);
				mHolder.stitle = (TextView) view.findViewById(R.id.item_subscribe_title);
				mHolder.vnum = (TextView) view.findViewById(R.id.item_subscribe_readnum);
				mHolder.zannum = (TextView) view.findViewById(R.id.item_subscribe_zannum);
				mHolder.sauthor = (TextView) view.findViewById(R.id.item_subscribe_author);
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
            ImageLoader.getInstance().displayImage(WebConnectUtil.getImgUrl("get_image.php", "1", speciallist.get(position).getImage_id()), mHolder.simage);
            mHolder.stitle.setText(speciallist.get(position).getTitle());
            // The counts are turned into strings first, because an int passed to setText on its
            // own would be taken as a string resource id.
            mHolder.vnum.setText(speciallist.get(position).getView_count()+"");
            mHolder.zannum.setText(speciallist.get(position).getFavorite_count()+"");
            mHolder.sauthor.setText(speciallist.get(position).getAuthor());
            notifyDataSetChanged();
			return view;
		}

		class ViewHolder {
			ImageView  simage;// 图文图片
			TextView stitle,vnum,zannum,sauthor;// 图文标题,阅读数,赞数量,图文作者
		}
		
	}
}
