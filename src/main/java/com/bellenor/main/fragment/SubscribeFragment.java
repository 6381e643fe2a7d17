/*
 * Shows a subscription feed: a pull-to-refresh article list under an auto-scrolling banner of up
 * to five promoted articles, one dot per banner page. getContentlist fetches a page on a worker
 * thread. On the UI thread it then replaces or extends contentlist, fills adList once and messages
 * myHandler: 1 rebuilds the banner, 2 reports failure, and both close the pull indicators. When no
 * request is made or its error check fails, the response saved in ACache can be reapplied through
 * setDefault. While resumed, a timer advances the banner every three seconds; tapping a row or
 * page opens ArticleDetail_Activity with that article's nid.
 */
package com.bellenor.main.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.ContentList;
import com.bellenor.interfaces.GetContentListInterfaces;
import com.bellenor.main.ArticleDetail_Activity;
import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.ToastUtil;
import com.bellenor.web.WebConnectUtil;
import com.bellenor.widget.MyMeasureListView;
import com.bellenor.widget.PullDownView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SubscribeFragment extends Fragment {
	private View rootView;
	private MyMeasureListView subscribe_lv_list;
	private ACache mACache;

	private ViewPager subscribe_vp_adscro;
	// 滚动图片
	private ScheduledExecutorService scheduledExecutorService;
	private PagerAdapter adapter;
	private MyBaseAdapter myAdapter;
	private TextView subscribe_tv_title, item_subscribe_readnum;

	private PullDownView activity_dynamic_pdv;

	/**
	 * Rows shown by MyBaseAdapter; a header refresh replaces the list and a footer refresh appends
	 * to it, and both are done only on the UI thread.
	 */
	List<ContentList> contentlist = new ArrayList<ContentList>();

	/**
	 * The five dot views of the banner indicator; their count caps how many promoted articles go
	 * into adList.
	 */
	private View dot0, dot1, dot2, dot3, dot4;
	private List<View> dots;
	/**
	 * Holds only the dots shown for the current adList, filled by addDynamicView.
	 */
	private List<View> dotList;

	/**
	 * Shared by ScrollTask, the page listener and myHandler: the timer writes the next index here
	 * and every handler message moves the pager to it.
	 */
	private int currentItem = 0; // 当前图片的索引号

	/**
	 * True for a header refresh, which replaces the list and caches the response; false for a
	 * footer refresh, which asks for items after sid and appends them.
	 */
	private boolean isUp = true;

	/**
	 * Holds the nid of the last loaded article; for example, after a page of 10 items it is the
	 * 10th item's nid, sent as from_nid for the next page.
	 */
	private String sid;

	private List<ImageView> imageViews; // 滑动的图片集合

	private DisplayImageOptions options;
	/**
	 * Banner articles; each index matches a page in imageViews and a dot in dots.
	 */
	private List<ContentList> adList = new ArrayList<ContentList>();
	public static String IMAGE_CACHE_PATH = "imageloader/Cache";
	/**
	 * Cleared after the first successful response so that later responses leave adList as it is.
	 */
	private boolean first = true;
	private SharedPreferences.Editor editor;
	private SharedPreferences first1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view and its setup are kept across calls, so loading and the image loader
		// are initialised only once. The ad timer runs while the fragment is resumed.
		if (rootView == null) {
			// Inflated without attaching, since the fragment manager adds the returned view
			// itself.
			rootView = inflater.inflate(R.layout.activity_subscribe, container,
					false);
			initView();
			initImageLoader();
			getContentlist();
		}
		// A reused view may still sit in the old container; Android allows a view only one parent,
		// so adding it again without removing it first would throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		first1 = getActivity().getSharedPreferences("first",
				Context.MODE_PRIVATE);
		// The flag is written false before the dialog is shown, so the full-screen dialog appears
		// only on the first call that finds it unset; tapping its layout closes it.
		if (first1.getBoolean("firststart", true)) {
			editor = first1.edit();
			editor.putBoolean("firststart", false);
			editor.commit();
			final Dialog dialog = new Dialog(getActivity(),
					R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.sina);
			RelativeLayout iv = (RelativeLayout) dialog.findViewById(R.id.lliv);
			iv.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return rootView;
	}

	private void startAd() {
		// A new executor is made on every resume because onPause shuts the previous one down and a
		// shut-down executor cannot take new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First scroll after three seconds, then one every three seconds on the executor's own
		// thread.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3,
				TimeUnit.SECONDS);
	}

	private void initImageLoader() {
		// Images are cached on disc under this folder in the app's own cache directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),
				IMAGE_CACHE_PATH);
		// 本地化缓存目录
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Memory cache of 12 MB, disc cache of up to 32 MB or 100 files; LIFO means the most
		// recently requested images load first, which suits scrolling lists.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024)
				.discCacheSize(32 * 1024 * 1024).discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir)).threadPriority(3)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Runs once per fragment instance because onCreateView calls it only when rootView is
		// first made.
		ImageLoader.getInstance().init(config);
	}

	private void initView() {
		myAdapter = new MyBaseAdapter();
		adapter = new adAdapter();
		mACache = ACache.get(getActivity());
		// 屏幕宽度
		WindowManager wm = getActivity().getWindowManager();

		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		subscribe_vp_adscro = (ViewPager) rootView
				.findViewById(R.id.subscribe_vp_adscro);
		subscribe_vp_adscro
				.setOnPageChangeListener(new MyPageChangeListener());
		activity_dynamic_pdv = (PullDownView) rootView
				.findViewById(R.id.activity_friendshare_pdv);
		activity_dynamic_pdv
				.setOnHeaderRefreshListener(new PullDownView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullDownView view) {
						// Waits one second after the pull before reloading; the indicator stays
						// until myHandler closes it.
						activity_dynamic_pdv.postDelayed(new Runnable() {
							// 1秒后重新加载。
							@Override
							public void run() {
								isUp = true;
								getContentlist();

							}

						}, 1000);
					}
				});
		activity_dynamic_pdv
				.setOnFooterRefreshListener(new PullDownView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullDownView view) {
						activity_dynamic_pdv.postDelayed(new Runnable() {
							// 1秒后加载更多。
							@Override
							public void run() {
								isUp = false;
								getContentlist();

							}

						}, 1000);

					}
				});

		subscribe_tv_title = (TextView) rootView
				.findViewById(R.id.subscribe_tv_title);
		item_subscribe_readnum = (TextView) rootView
				.findViewById(R.id.item_subscribe_readnum);
		subscribe_lv_list = (MyMeasureListView) rootView
				.findViewById(R.id.subscribe_lv_list);
		// Gives the banner a 16:10 shape; on a 1080-pixel-wide screen it becomes 675 pixels high.
		subscribe_vp_adscro.getLayoutParams().height = (int) (width * 0.625);

		subscribe_lv_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Records a click event before opening the article the user tapped.
						MobclickAgent.onEvent(getActivity(), "Subscribetext",
								"button");
						startActivity(new Intent(getActivity(),
								ArticleDetail_Activity.class).putExtra("nid",
								contentlist.get(position).getNid()));

					}
				});

		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		dotList = new ArrayList<View>();
		dot0 = rootView.findViewById(R.id.v_dot0);
		dot1 = rootView.findViewById(R.id.v_dot1);
		dot2 = rootView.findViewById(R.id.v_dot2);
		dot3 = rootView.findViewById(R.id.v_dot3);
		dot4 = rootView.findViewById(R.id.v_dot4);

		dots.add(dot0);
		dots.add(dot1);
		dots.add(dot2);
		dots.add(dot3);
		dots.add(dot4);
		subscribe_lv_list.setAdapter(myAdapter);

	}

	private void addDynamicView() {

		// Both lists are emptied first so that a repeated message 1 does not double the banner
		// pages.
		imageViews.clear();
		dotList.clear();

		for (int i = 0; i < adList.size(); i++) {
			// One ImageView per banner article, loaded asynchronously by the image loader.
			ImageView imageView = new ImageView(rootView.getContext());
			System.out.println("rul:"
					+ WebConnectUtil.getImgUrl("get_image.php", "2", adList
							.get(i).getImage_id()));
			ImageLoader.getInstance().displayImage(
					WebConnectUtil.getImgUrl("get_image.php", "3", adList.get(i)
							.getImage_id()), imageView, options);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 设置图片在滑动的图片集合里
			imageViews.add(imageView);
			// Dots past adList.size() keep the visibility they had, so only the first
			// adList.size() dots are made visible here.
			dots.get(i).setVisibility(View.VISIBLE);
			dotList.add(dots.get(i));
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubscribeFragment");
		MobclickAgent.onPause(getActivity());
		// Stops the banner timer; no scroll message is sent while the fragment is paused.
		scheduledExecutorService.shutdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SubscribeFragment");
		MobclickAgent.onResume(getActivity());
		startAd();
	}

	/**
	 * 获取订阅内容
	 */
	private void getContentlist() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Gives this worker thread its own Looper.
				Looper.prepare();

				String time = ContactUtil.getTime(getActivity());

				// When the time is "-1" no request is sent and control falls through to the cache
				// check below.
				if (!time.equals("-1")) {

					GetContentListInterfaces obj = new GetContentListInterfaces();
					obj.setSecure_time(time);
					// The secure key is derived from the same time value, so both must come from
					// this one call.
					obj.setSecure_key(ContactUtil.getEncoded(Integer
							.parseInt(time)));
					obj.setDevice_id(ContactUtil.getImei(getActivity()));
					if (!isUp) {

						obj.setFrom_nid(sid);

					}

					// Asks for ten items per page.
					obj.setNumber("10");

					String result = WebConnectUtil.getConnectionResult(
							"get_content_list.php",
							GsonUtil.objectToJson(obj), null);
					Log.e("result:", result);
					if (!ContactUtil.checkErrorCode(result, getActivity())) {

						// The answer is applied on the UI thread, where the adapter reads the list and is
						// told of the change at once.
						myHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									if (json.getString("status").equals("1")) {
										if (isUp) {

											contentlist = GsonUtil.getInstance()
													.fromJson(
															json.getString("list"),
															new TypeToken<List<ContentList>>() {
															}.getType());
											mACache.put("subscribe", result);
										} else {
											List<ContentList> list = GsonUtil
													.getInstance()
													.fromJson(
															json.getString("list"),
															new TypeToken<List<ContentList>>() {
															}.getType());
											contentlist.addAll(list);

										}
										// Leaves sid at the last item's nid, so the next footer
										// refresh continues after it.
										for (int i = 0; i < contentlist.size(); i++) {
											sid = contentlist.get(i).getNid();
										}
										// The ad list is built only from the first successful response.
										// Later refreshes and pages never change it; setDefault rebuilds it
										// from the cached copy.
										if (first) {
											// Takes promoted items, those with promo "1", in list
											// order until all five dots are used; with none, the
											// first three articles are used instead.
											for (int i = 0; i < contentlist.size(); i++) {

												if ("1".equals(contentlist.get(i)
														.getPromo()) && adList.size() < dots.size()) {
													adList.add(contentlist.get(i));
												}
												sid = contentlist.get(i).getNid();

											}
											if (adList.size() == 0) {
												adList.add(contentlist.get(0));
												adList.add(contentlist.get(1));
												adList.add(contentlist.get(2));
											}

										}

										// Signals the view rebuild after the data is in place,
										// then clears first so later responses skip the banner
										// step.
										myAdapter.notifyDataSetChanged();
										myHandler.sendEmptyMessage(1);
										first = false;

									} else {
										myHandler.sendEmptyMessage(2);
									}

								} catch (Exception e) {
									e.printStackTrace();
									myHandler.sendEmptyMessage(2);

								}
							}
						});

						// Returns here so the failure message below is not sent after the request
						// succeeded.
						return;
					}
				}
				// Falls back to the cached response when the time matches the cached "time" value,
				// and the failure closes the pull indicators.
				if (time.equals(mACache.getAsString("time"))) {
					myHandler.post(new Runnable() {
						public void run() {
							setDefault();
						}
					});
				}
				// Sent even after the cache was reapplied, so the user sees the failure toast and
				// the pull indicators close with a failed state.
				myHandler.sendEmptyMessage(2);
			}
		}).start();

	}

	/**
	 * Rebuilds contentlist, adList and sid from the last header response saved under "subscribe",
	 * then sends message 1 so the banner and list are redrawn; any parse error is only printed.
	 */
	private void setDefault() {
		JSONObject json;

		try {
			json = new JSONObject(mACache.getAsString("subscribe"));
			if (json.getString("status").equals("1")) {

				contentlist = GsonUtil.getInstance().fromJson(
						json.getString("list"),
						new TypeToken<List<ContentList>>() {
						}.getType());

				// Unlike the network path, the banner list is cleared and rebuilt every time the
				// cache is reapplied.
				adList.clear();
				for (int i = 0; i < contentlist.size(); i++) {
					if (contentlist.get(i).getPromo() != null) {
						if (contentlist.get(i).getPromo().equals("1") && adList.size() < dots.size()) {
							adList.add(contentlist.get(i));
						}
					}

					sid = contentlist.get(i).getNid();
				}
				if (adList.size() == 0) {
					adList.add(contentlist.get(0));
					adList.add(contentlist.get(1));
					adList.add(contentlist.get(2));

				}
				myAdapter.notifyDataSetChanged();
				myHandler.sendEmptyMessage(1);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the banner title and dots in step with the page the user or timer selects.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot that is highlighted now, so it can be reset when another page is
		 * chosen.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// 当前选择的position
			currentItem = arg0;
			// 得到当前的消息
			ContentList adDomain = adList.get(arg0);

			// 消息内容
			subscribe_tv_title.setText(adDomain.getTitle());
			// 消除之前选择的点
			dots.get(oldPosition).setBackgroundResource(
					R.drawable.dot_normal);
			// 设置当前选择的点
			dots.get(arg0).setBackgroundResource(R.drawable.dot_focused);
			// 记录当前点
			oldPosition = arg0;
		}

	}

	/**
	 * Runs on the main thread; message 1 applies new data, 2 shows a failure, and any other value,
	 * such as the timer's message with what 0, only runs the final setCurrentItem.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				addDynamicView();
				myAdapter.notifyDataSetChanged();
				subscribe_lv_list.setFocusable(false);
				// Setting the adapter again makes the ViewPager drop its old pages and build them
				// from the new imageViews.
				subscribe_vp_adscro.setAdapter(adapter);
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(true);
				// The title is set by hand because the page listener does not fire for the first
				// page.
				subscribe_tv_title.setText(adList.get(0).getTitle());

				break;

			case 2:
				ToastUtil.showToastLong(rootView.getContext(), "网络连接失败");
				activity_dynamic_pdv.onFooterRefreshComplete();
				activity_dynamic_pdv.onHeaderRefreshComplete(false);
				break;
			}

			// Moves the pager to currentItem; the timer's messages use this step alone to scroll.
			subscribe_vp_adscro.setCurrentItem(currentItem);

		};
	};

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Locks on the pager object so that two runs cannot update currentItem at once.
			synchronized (subscribe_vp_adscro) {
				// 图片尚未加载时跳过本次滚动
				if (imageViews.size() == 0) {
					return;
				}
				// Wraps around the pages; with three images the index goes 0, 1, 2, then back to
				// 0.
				currentItem = (currentItem + 1) % imageViews.size();
				myHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * Each page is a prebuilt ImageView from imageViews, counted by adList, so the two lists must
	 * have the same size when this adapter is set.
	 */
	private class adAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			((ViewPager) container).addView(imageViews.get(position));
			ImageView iv = imageViews.get(position);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is captured when the page is made, so the click opens the
					// article at that index of adList.
					startActivity(new Intent(getActivity(),
							ArticleDetail_Activity.class).putExtra("nid",
							adList.get(position).getNid()));

				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Binds each contentlist entry to a row with image, title, favorite count, read count and
	 * author.
	 */
	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contentlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item; callers read contentlist by position
			// instead.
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
			// Inflates and caches the row's views only for new rows; recycled rows reuse the
			// holder from their tag.
			if (convertView == null) {
				view = View.inflate(getActivity(),
						R.layout.item_subscribe_list, null);
				mHolder = new ViewHolder();
				mHolder.simage = (ImageView) view.findViewById(R.id.item_main_pic);
				mHolder.stitle = (TextView) view
						.findViewById(R.id.item_subscribe_title);
				mHolder.zannum = (TextView) view
						.findViewById(R.id.item_subscribe_zannum);
				mHolder.snum = (TextView) view
						.findViewById(R.id.item_subscribe_readnum);
				mHolder.sauthor = (TextView) view
						.findViewById(R.id.item_subscribe_author);
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			ImageLoader.getInstance().displayImage(
					WebConnectUtil.getImgUrl("get_image.php", "1",
							contentlist.get(position).getImage_id()),
					mHolder.simage);
			mHolder.stitle.setText(contentlist.get(position).getTitle());
			mHolder.snum.setText(contentlist.get(position).getView_count()
					+ "");
			mHolder.zannum.setText(contentlist.get(position)
					.getFavorite_count()
					+ "");

			mHolder.sauthor.setText(contentlist.get(position).getAuthor());
			notifyDataSetChanged();

			return view;

		}

		class ViewHolder {

			ImageView simage;
			TextView stitle;
			TextView zannum;
			TextView snum;
			TextView sauthor;

		}

	}

}
