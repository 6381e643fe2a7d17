/*
 * Shows one author's page: a header with photo, name and a collapsible introduction, above a
 * pull-to-refresh list of that author's articles. setView reads author_id and image_id from the
 * intent and starts getContentlist, which sends the request on a worker thread and posts the
 * parsed answer to the UI thread. There the list is either replaced (isUp true) or extended from
 * sid (isUp false), and message 1 then refreshes the header and closes the pull indicators.
 * Message 2 reports failure. Tapping a row opens the article detail for that row's nid.
 */
package com.bellenor.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class AuthorPage_Activity extends BaseActivity {

	private ImageView author_ci_photo;
	private TextView author_tv_name, descriptionView;
	private View expandView;
	private MyMeasureListView author_lv_list;
	private MyBaseAdapter myAdapter;
	/**
	 * author_id picks whose articles are requested and names the cache key "author" + author_id;
	 * image_id is only used for the header photo.
	 */
	String author_id, image_id;
	/**
	 * Holds the nid of the last item in contentlist after each load; it is sent as from_nid when
	 * the footer asks for the next page.
	 */
	private String sid;
	private PullDownView activity_dynamic_pdv;

	@Override
	public void setView() {
		setContentView(R.layout.activity_author_page);
		author_id = getIntent().getStringExtra("author_id");
		image_id = getIntent().getStringExtra("image_id");
		getContentlist();
	}

	@Override
	public void initView() {
		myAdapter = new MyBaseAdapter();
		author_ci_photo = (ImageView) findViewById(R.id.author_ci_photo);
		descriptionView = (TextView) findViewById(R.id.description_view);
		author_tv_name = (TextView) findViewById(R.id.author_tv_name);
		expandView = findViewById(R.id.expand_view);
		author_lv_list = (MyMeasureListView) findViewById(R.id.author_lv_list);
		author_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is used directly as an index into contentlist, so rows and
				// list entries must stay in the same order.
				startActivity(new Intent(AuthorPage_Activity.this, ArticleDetail_Activity.class).putExtra(
						"nid", contentlist.get(position).getNid()));
			}
		});
		activity_dynamic_pdv = (PullDownView) findViewById(R.id.activity_author_pdv);
		activity_dynamic_pdv.setOnHeaderRefreshListener(new PullDownView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullDownView view) {
				// After a 1000 ms delay the first page is requested again; isUp true makes the
				// answer replace the list and refresh the cache.
				activity_dynamic_pdv.postDelayed(new Runnable() {

					@Override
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

					@Override
					public void run() {
						// isUp false makes the request start from sid and the answer be appended
						// to the current list.
						isUp = false;
						getContentlist();
					}
				}, 1000);
			}
		});

		author_lv_list.setAdapter(myAdapter);
	}

	@Override
	public void setListener() {
	}

	/**
	 * The collapsed introduction is this many line heights tall, and only text longer than this
	 * shows the expand arrow.
	 */
	int maxDescripLine = 3;

	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count reads the contentlist field on every call, so it follows the field even
			// after a load assigns a new list object to it.
			return contentlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; callers go to contentlist themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder mHolder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// kept in the tag gives its child views without another lookup.
			if (convertView == null) {
				view = View.inflate(AuthorPage_Activity.this, R.layout.item_subscribe_list, null);
				mHolder = new ViewHolder();
				mHolder.simage = (ImageView) view.findViewById(R.id.item_main_pic);
				mHolder.stitle = (TextView) view.findViewById(R.id.item_subscribe_title);
				mHolder.snum = (TextView) view.findViewById(R.id.item_subscribe_readnum);
				mHolder.zannum = (TextView) view.findViewById(R.id.item_subscribe_zannum);
				mHolder.sauthor = (TextView) view.findViewById(R.id.item_subscribe_author);
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			ImageLoader.getInstance().displayImage(
					WebConnectUtil.getImgUrl("get_image.php", "1", contentlist.get(position).getImage_id()),
					mHolder.simage);
			mHolder.stitle.setText(contentlist.get(position).getTitle());
			// Appending an empty string turns the counts into text before they are handed to
			// setText.
			mHolder.snum.setText(contentlist.get(position).getView_count() + "");
			mHolder.zannum.setText(contentlist.get(position).getFavorite_count() + "");
			mHolder.sauthor.setText(contentlist.get(position).getAuthor());
			notifyDataSetChanged();
			return view;
		}

		class ViewHolder {
			TextView stitle, snum, zannum, sauthor;
			ImageView simage;
		}
	}

	/**
	 * Chooses how the next answer is applied: true replaces the list and caches it, false appends.
	 * It starts true for the first load, and the pull listeners set it just before fetching.
	 */
	private boolean isUp = true;
	List<ContentList> contentlist = new ArrayList<ContentList>();
	/**
	 * Created while the activity is built on the main thread, so both its messages and the
	 * runnables posted to it run on the UI thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				ImageLoader.getInstance().displayImage(
						WebConnectUtil.getImgUrl("get_image.php", "4", image_id), author_ci_photo);
				// The name and introduction come from the first item, when there is one.
				if (contentlist.size() > 0) {
					author_tv_name.setText(contentlist.get(0).getAuthor());
					descriptionView.setText(contentlist.get(0).getIntroduce());
				}
				// Collapses the introduction to a fixed height, e.g. a 40 px line height gives 40
				// × 3 = 120 px whatever the text length.
				descriptionView.setHeight(descriptionView.getLineHeight() * maxDescripLine);
				// The line count is only known after layout, so the arrow's visibility is decided
				// in a posted runnable.
				descriptionView.post(new Runnable() {

					@Override
					public void run() {
						expandView.setVisibility(descriptionView.getLineCount() > maxDescripLine ? View.VISIBLE
								: View.GONE);

					}
				});
				// Each message 1 installs a fresh listener whose isExpand starts false, which
				// matches the collapse applied just above.
				findViewById(R.id.description_layout).setOnClickListener(new View.OnClickListener() {

					boolean isExpand;
					int startValue;
					int delta;

					@Override
					public void onClick(View v) {
						isExpand = !isExpand;
						// Stopping a running height animation first lets startValue be the height
						// reached so far, so a quick second tap reverses smoothly.
						descriptionView.clearAnimation();
						startValue = descriptionView.getHeight();
						int durationMillis = 350;
						int deltaValue;
						if (isExpand) {
							// Expanding aims at the full text height, e.g. 6 lines × 40 px = 240
							// px from 120 px, a delta of 120.
							deltaValue = descriptionView.getLineHeight() * descriptionView.getLineCount()
									- startValue;
							// The arrow turns half a circle around its centre, and fillAfter keeps
							// it turned once the animation ends.
							RotateAnimation animation = new RotateAnimation(0, 180,
									Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setDuration(durationMillis);
							animation.setFillAfter(true);
							expandView.startAnimation(animation);
						} else {
							// Collapsing goes back to three lines, e.g. from 240 px to 120 px, a
							// delta of −120.
							deltaValue = descriptionView.getLineHeight() * maxDescripLine - startValue;
							RotateAnimation animation = new RotateAnimation(180, 0,
									Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setDuration(durationMillis);
							animation.setFillAfter(true);
							expandView.startAnimation(animation);
						}
						delta = deltaValue;
						// Each frame sets the height along the way: with start 120 and delta 120,
						// interpolatedTime 0.5 gives 180 px.
						Animation animation = new Animation() {
							@Override
							protected void applyTransformation(float interpolatedTime, Transformation t) {
								descriptionView.setHeight((int) (startValue + delta * interpolatedTime));
							}
						};
						animation.setDuration(durationMillis);
						descriptionView.startAnimation(animation);
					}
				});
				author_lv_list.setFocusable(false);
				// Both indicators are closed because this message does not record whether the
				// header or the footer started the load.
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(true);
				break;
			case 2:
				ToastUtil.showToastLong(AuthorPage_Activity.this, "网络连接失败");
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(false);
			}
		}
	};

	/**
	 * 获取动态内容
	 */
	private void getContentlist() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				// A time of "-1" skips the request and goes straight to the cache check below.
				String time = ContactUtil.getTime(AuthorPage_Activity.this);
				if (!time.equals("-1")) {
					GetContentListInterfaces obj = new GetContentListInterfaces();
					obj.setSecure_time(time);
					// The secure key is derived from the same time value, parsed as an int.
					obj.setSecure_key(ContactUtil.getEncoded(Integer.parseInt(time)));
					obj.setDevice_id(ContactUtil.getImei(AuthorPage_Activity.this));
					if (!isUp) {
						obj.setFrom_nid(sid);
					}
					obj.setAuthor_id(author_id);
					// Asks for ten articles per request.
					obj.setNumber("10");
					String result = WebConnectUtil.getConnectionResult("get_author_content_list.php",
							GsonUtil.objectToJson(obj), null);
					Log.e("result:", result);
					// When checkErrorCode reports a problem the answer is dropped and the cache
					// check below runs instead.
					if (!ContactUtil.checkErrorCode(result, AuthorPage_Activity.this)) {
						// The answer is applied on the UI thread, where the adapter reads the list and is
						// told of the change at once.
						myHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									if (json.getString("status").equals("1")) {
										if (isUp) {
											// A first-page answer replaces the list, and the raw
											// response is cached under the author's key for
											// setDefault.
											contentlist = GsonUtil.getInstance().fromJson(
													json.getString("list"),
													new TypeToken<List<ContentList>>() {
													}.getType());
											mACache.put("author" + author_id, result);
										} else {
											List<ContentList> list = GsonUtil.getInstance().fromJson(
													json.getString("list"),
													new TypeToken<List<ContentList>>() {
													}.getType());
											contentlist.addAll(list);
										}
										// Leaves sid at the last item's nid; an empty list leaves
										// sid unchanged.
										for (int i = 0; i < contentlist.size(); i++) {
											sid = contentlist.get(i).getNid();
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
						// Returning here keeps a received answer from also triggering the cache
						// fallback and message 2.
						return;
					}
				}
				// This falls back to the cached first page when the time matches the cached "time"
				// value, and the failure closes the pull indicators.
				if (time.equals(mACache.getAsString("time"))) {
					myHandler.post(new Runnable() {
						public void run() {
							setDefault();
						}
					});
				}
				// Message 2 is queued before the message 1 that setDefault sends, so the failure
				// toast is shown first and the cached list fills the page afterwards.
				myHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Rebuilds the list from this author's cached response on the UI thread and then posts
	 * message 1.
	 */
	private void setDefault() {
		try {
			// If the cached entry is missing or can't be parsed, the catch leaves the list
			// unchanged and no message is sent.
			JSONObject json = new JSONObject(mACache.getAsString("author" + author_id));
			if (json.getString("status").equals("1")) {
				contentlist = GsonUtil.getInstance().fromJson(json.getString("list"),
						new TypeToken<List<ContentList>>() {
						}.getType());
				// As after a live load, sid ends at the last item's nid so a later footer pull
				// continues after the cached page.
				for (int i = 0; i < contentlist.size(); i++) {
					sid = contentlist.get(i).getNid();
				}
				myAdapter.notifyDataSetChanged();
				myHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
