/*
 * Shows one article whose id comes in the launching intent as "nid". getContent fetches it on a
 * worker thread, or falls back to the cached JSON in setDefault, and fills the shared content,
 * tags and related fields. It then posts message 1 to myHandler, which builds the page on the main
 * thread: images, text, an HTML body in the WebView, tappable tag chips and the related-article
 * list. Case 1 touches views looked up in initView, so initView must have run before that message
 * arrives. Clicks toggle the favorite through a second background request, open the author page or
 * start sharing.
 */
package com.bellenor.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.bellenor.ddup.R;
import com.bellenor.interfaces.ContentDetail;
import com.bellenor.interfaces.GetContentListInterfaces;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.GsonUtil;
import com.bellenor.util.WordWrapView;
import com.bellenor.web.WebConnectUtil;
import com.bellenor.widget.MyMeasureListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one article; the BaseActivity hooks setView, initView and setListener build
 * it, and this class is its own click listener.
 */
@SuppressLint("SimpleDateFormat")
public class ArticleDetail_Activity extends BaseActivity implements
		View.OnClickListener {
	// title Views
	private ImageView articledetail_ll_back;
	private TextView articledetail_tv_title;

	private TextView articledetail_tv_time, articledetail_tv_author,
			articledetail_iv_authordis, articledetail_tv_authorname;
	private ImageView articledetail_iv_authorpic;
	private TextView articledetail_tv_discribe;
	/**
	 * Container that the handler fills with one red TextView per tag.
	 */
	WordWrapView wordWrapView;
	private MyMeasureListView article_lv_relative;
	private ImageView articledetail_iv_like, articledetail_iv_adscro,
			articledetail_iv_photo, articledetail_iv_share;
	private LinearLayout articledetail_ll_author, articledetail_ll_aboutarticle;
	/**
	 * Bar hidden or shown by the scroll gesture logic in the touch listener.
	 */
	private RelativeLayout articledetail_ll_float;
	private WebView articledetail_wv_detail;
	/**
	 * Article id from the intent; it is sent in every request and keys the cached response as
	 * "content" + nid.
	 */
	private String nid;
	/**
	 * Written by the worker thread in getContent or setDefault and read on the main thread once
	 * message 1 arrives.
	 */
	private ContentDetail content;
	private MyBaseAdapter myAdapter;
	ScrollView scrollView;
	/**
	 * The touch listener writes these coordinates; the hide or show decision reads only y1 and y2.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	/**
	 * Both lists start empty and are replaced whole by Gson results, so the adapter and click
	 * handlers always read the latest list.
	 */
	private List<ContentDetail.Tags> tags = new ArrayList<ContentDetail.Tags>();
	private List<ContentDetail.Related> related = new ArrayList<ContentDetail.Related>();

	@Override
	public void setView() {
		setContentView(R.layout.activity_article_detail);
		nid = getIntent().getStringExtra("nid");
		content = new ContentDetail();
		// Returns at once; the page is filled later through myHandler.
		getContent();
		getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Forwards the pause to the WebView so its page stops while the screen is hidden; initView
	    // must have set this field.
	    articledetail_wv_detail.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    articledetail_wv_detail.onResume();
	}


	// ----------------------------------------------


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		myAdapter = new MyBaseAdapter();
		WindowManager windowManager = getWindowManager();
		// Screen width in pixels, used below to size the banner image.
		int width = windowManager.getDefaultDisplay().getWidth();
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// A swipe decides whether the float bar shows. The listener compares the finger's first
		// move position with its release position.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					System.out.println("aaaaaaaaa");
					x1 = event.getX();
					// Only the first move of a gesture sets y1, so it holds the start point. The
					// field i counts moves and resets on release.
					if (i == 0) {
						y1 = event.getY();
					}
					i++;
					System.out.println("y1:" + y1);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					y2 = event.getY();
					System.out.println("y2:" + y2);
					i = 0;
					// Example: first move at y=500 and release at y=300 gives 200 > 1, so the bar
					// is hidden. Release at y=700 shows it. A change of 1 pixel or less leaves it
					// as is.
					if (y1 - y2 > 1) {
						articledetail_ll_float.setVisibility(View.GONE);
					} else if (y2 - y1 > 1) {
						articledetail_ll_float.setVisibility(View.VISIBLE);
					}
				}
				// Returning false leaves the event for the ScrollView, so scrolling still works.
				return false;
			}
		});

		articledetail_tv_title = (TextView) findViewById(R.id.articledetail_tv_title);
		articledetail_tv_author = (TextView) findViewById(R.id.articledetail_tv_author);
		articledetail_tv_time = (TextView) findViewById(R.id.articledetail_tv_time);
		articledetail_iv_authorpic = (ImageView) findViewById(R.id.articledetail_iv_authorpic);
		articledetail_tv_authorname = (TextView) findViewById(R.id.articledetail_tv_authorname);
		articledetail_iv_authordis = (TextView) findViewById(R.id.articledetail_iv_authordis);
		articledetail_tv_discribe = (TextView) findViewById(R.id.articledetail_tv_discribe);
		article_lv_relative = (MyMeasureListView) findViewById(R.id.article_lv_relative);
		article_lv_relative
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						MobclickAgent.onEvent(ArticleDetail_Activity.this, "RelatedText", "button");
						// Opens a new instance of this screen for the related article at the
						// tapped position.
						startActivity(new Intent(ArticleDetail_Activity.this,
								ArticleDetail_Activity.class).putExtra(
								"nid", related.get(position).getNid()));

					}
				});
		articledetail_wv_detail = (WebView) findViewById(R.id.articledetail_wv_detail);
		articledetail_wv_detail.setBackgroundColor(Color.parseColor("#ffffff"));
		// JavaScript is needed for the blockquote-styling script the handler appends to the HTML.
		articledetail_wv_detail.getSettings().setJavaScriptEnabled(true);
		articledetail_wv_detail.setWebChromeClient(new WebChromeClient());
		articledetail_ll_back = (ImageView) findViewById(R.id.articledetail_ll_back);
		articledetail_ll_float = (RelativeLayout) findViewById(R.id.articledetail_ll_float);
		articledetail_iv_share = (ImageView) findViewById(R.id.articledetail_iv_share);
		articledetail_ll_author = (LinearLayout) findViewById(R.id.articledetail_ll_author);
		articledetail_ll_aboutarticle = (LinearLayout) findViewById(R.id.articledetail_ll_aboutarticle);
		articledetail_iv_adscro = (ImageView) findViewById(R.id.articledetail_iv_adscro);

		articledetail_iv_photo = (ImageView) findViewById(R.id.articledetail_iv_photo);
		articledetail_iv_like = (ImageView) findViewById(R.id.articledetail_iv_like);
		// Banner height follows the width: a 1080-pixel screen gives (int)(1080 * 0.625) = 675.
		articledetail_iv_adscro.getLayoutParams().height = (int) (width * 0.625);
		wordWrapView = (WordWrapView) findViewById(R.id.articledetail_wwv_tag);
	}

	// ----------------------------------------------

	@Override
	public void setListener() {
		articledetail_ll_back.setOnClickListener(this);
		articledetail_iv_share.setOnClickListener(this);
		articledetail_iv_like.setOnClickListener(this);
		articledetail_ll_author.setOnClickListener(this);
		articledetail_iv_photo.setOnClickListener(this);
	}

	// ----------------------------------------------
	// 获取文章内容
	private void getContent() {

		// Loads the article on a worker thread. An answer that passes checkErrorCode returns
		// early, so the cache fallback at the end runs only when time is "-1" or checkErrorCode
		// reported an error.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this worker thread its own Looper.
				Looper.prepare();
				// "-1" skips the request; any other value must parse as an int for the secure key
				// below.
				String time = ContactUtil.getTime(getApplicationContext());
				if (!time.equals("-1")) {
					GetContentListInterfaces obj = new GetContentListInterfaces();
					obj.setSecure_time(time);
					obj.setSecure_key(ContactUtil.getEncoded(Integer
							.parseInt(time)));
					obj.setDevice_id(ContactUtil
							.getImei(getApplicationContext()));
					obj.setNid(nid);
					// uid is null for a user who is not logged in; the request still goes out.
					obj.setUid(mACache.getAsString("uid"));
					String result = WebConnectUtil.getConnectionResult(
							"get_content.php", GsonUtil.objectToJson(obj),
							null);
					Log.e("result:", result);
					// false means no error was reported, so the response body is parsed.
					if (!ContactUtil
							.checkErrorCode(result, getApplicationContext())) {
						try{
							JSONObject json=new JSONObject(result);
							// Only status "1" fills content. Any other status sends message 2,
							// which the handler's default branch ignores.
							if(json.getString("status").equals("1")){
								content.setNid(json.getString("nid"));
								content.setTitle(json.getString("title"));
								content.setAuthor(json.getString("author"));
								content.setCreated(json.getString("created"));
								content.setImage_id(json.getString("image_id"));
								content.setContent(json.getString("content"));
								content.setAuthor_id(json.getString("author_id"));
								content.setUrl(json.getString("url"));
								content.setAvatar_id(json.getString("avatar_id"));
								content.setJianjie(json.getString("jianjie"));
								content.setAuthor_jianjie(json
										.getString("author_jianjie"));
								// The "tags" and "related" fields hold JSON arrays as strings,
								// parsed with Gson into new lists.
								tags = GsonUtil
										.getInstance()
										.fromJson(
												json.getString("tags"),
												new TypeToken<List<ContentDetail.Tags>>() {
												}.getType());
								related = GsonUtil
										.getInstance()
										.fromJson(
												json.getString("related"),
												new TypeToken<List<ContentDetail.Related>>() {
												}.getType());
								// favorite is read only when a uid is cached; otherwise
								// content.getFavorite() stays null and the like icon shows unset.
								if (mACache.getAsString("uid") != null)
									content.setFavorite(json
											.getString("favorite"));
								// The message goes out before the raw response is cached under
								// "content" + nid for later use by setDefault.
								myHandler.sendEmptyMessage(1);
								mACache.put("content" + nid, result);
							}else{
								myHandler.sendEmptyMessage(2);
							}
						}catch (Exception e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(2);
						}

						return;
					}
				}
				if (time.equals(mACache.getAsString("time")))
					setDefault();
			}
		}).start();
	}

	/**
	 * Adds or removes the current article from the user's favorites on a worker thread. "like"
	 * calls add_favorite.php; any other value calls del_favorite.php. The result is only logged,
	 * and the caller has already updated the icon and content.
	 */
	private void favorite(final String from) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				String time = ContactUtil.getTime(getApplicationContext());
				if (!time.equals("-1")) {
					GetContentListInterfaces obj = new GetContentListInterfaces();
					obj.setSecure_time(time);
					obj.setSecure_key(ContactUtil.getEncoded(Integer
							.parseInt(time)));
					obj.setDevice_id(ContactUtil
							.getImei(getApplicationContext()));
					obj.setNid(nid);
					obj.setUid(mACache.getAsString("uid"));
					String result;
					if (from.equals("like")) {
						result = WebConnectUtil.getConnectionResult(
								"add_favorite.php", GsonUtil.objectToJson(obj),
								null);
					} else {
						result = WebConnectUtil.getConnectionResult(
								"del_favorite.php", GsonUtil.objectToJson(obj),
								null);
					}
					// Logs the response only when checkErrorCode reports no error.
					if (!ContactUtil
							.checkErrorCode(result, getApplicationContext())) {
						Log.e("result:", result);
					}
				}
			}
		}).start();
	}

	/**
	 * Adapter for the related-article list; it reads the outer related field on each call, so it
	 * reflects whatever list was last assigned.
	 */
	private class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return related.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Related object.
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
			// Inflates a row only when there is no recycled view, and keeps its child views in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				view = View
						.inflate(ArticleDetail_Activity.this,
								R.layout.item_subscribe_list, null);
				mHolder = new ViewHolder();
				mHolder.simage = (ImageView) view
						.findViewById(R.id.item_main_pic);
				mHolder.stitle = (TextView) view
						.findViewById(R.id.item_subscribe_title);
				mHolder.snum = (TextView) view
						.findViewById(R.id.item_subscribe_readnum);
				mHolder.zannum = (TextView) view
						.findViewById(R.id.item_subscribe_zannum);
				mHolder.sauthor = (TextView) view
						.findViewById(R.id.item_subscribe_author);
				view.setTag(mHolder);
			} else {
				view = convertView;
				mHolder = (ViewHolder) view.getTag();
			}
			// Image size code "1" is passed to getImgUrl for list thumbnails.
			ImageLoader
					.getInstance()
					.displayImage(
							WebConnectUtil.getImgUrl("get_image.php",
									"1", related.get(position).getImage_id()),
							mHolder.simage);
			mHolder.stitle.setText(related.get(position).getTitle());
			mHolder.snum.setText(related.get(position).getView_count() + "");
			mHolder.zannum
					.setText(related.get(position).getFavorite_count() + "");
			mHolder.sauthor.setText(related.get(position).getAuthor());

			return view;
		}

		class ViewHolder {
			TextView stitle, sauthor, snum, zannum;
			ImageView simage;
		}
	}

	/**
	 * Created on the main thread as a field initializer, so messages sent from worker threads are
	 * handled on the main thread where views may be touched.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ImageLoader.getInstance().displayImage(
						WebConnectUtil.getImgUrl("get_image.php",
								"3", content.getImage_id()),
						articledetail_iv_adscro);
				ImageLoader.getInstance().displayImage(
						WebConnectUtil.getImgUrl("get_image.php",
								"4", content.getAvatar_id()),
						articledetail_iv_photo);
				ImageLoader.getInstance().displayImage(
						WebConnectUtil.getImgUrl("get_image.php",
								"4", content.getAvatar_id()),
						articledetail_iv_authorpic);
				// Only the string "1" shows the active like icon; null or any other value shows
				// the plain one.
				if (content.getFavorite() != null
						&& content.getFavorite().equals("1"))
					articledetail_iv_like
							.setImageResource(R.drawable.ico_zan_on);
				else
					articledetail_iv_like.setImageResource(R.drawable.ico_zan);
				// With no related articles, the section is made invisible but keeps its space.
				if (related.size() == 0)
					articledetail_ll_aboutarticle.setVisibility(View.INVISIBLE);
				articledetail_tv_title.setText(content.getTitle());
				articledetail_tv_authorname.setText(content.getAuthor());
				articledetail_tv_discribe.setText(content.getJianjie());
				articledetail_iv_authordis.setText(content.getAuthor_jianjie());
				String contents = "<style>p{color:#444444;}</style>" + "<p>"
						+ content.getContent() + "</p>";
				if (!contents.contains("src=\"http://")) {
					contents = contents.replaceAll("src=\"",
							"src=\"http://parenting.example");
				}
				// Every img tag gets a width attribute of 320.
				contents = contents.replaceAll("<img", "<img width=\"320\"");

				// Runs only with all four markers present, since substring throws on a missing one.
				// The +8 skips "swf?vid=" and the +12 skips "auto=0</div>", so the whole videoBox
				// div becomes an iframe.
				if (contents.contains("swf?vid=") && contents.contains("&amp;auto=0")
						&& contents.contains("<div class=\"videoBox") && contents.contains("auto=0</div>")) {
					int startplace = contents.indexOf("swf?vid=");
					int endplace = contents.indexOf("&amp;auto=0");
					// Example: "swf?vid=abc&amp;auto=0" gives vid "abc".
					String vid = contents.substring(startplace + 8, endplace);
					int startdiv = contents.indexOf("<div class=\"videoBox");
					int enddiv = contents.indexOf("auto=0</div>");
					contents = contents.substring(0, startdiv)
							+ "<iframe frameborder=\"0\" width=\"320\""
							+ "src=\"http://v.qq.com/iframe/player.html?vid=" + vid 
							+ "&tiny=0&auto=0\" allowfullscreen></iframe>"
							+ contents.substring(enddiv + 12);
				}
				Log.e("contents:", contents);


				articledetail_tv_author.setText(content.getAuthor());
				// created is a seconds timestamp; TimeStamp2Date throws NumberFormatException if
				// it is not numeric.
				articledetail_tv_time.setText((TimeStamp2Date(
						content.getCreated(), "yyyy-MM-dd HH:mm:ss")));
				// Wraps the body a second time with font settings and appends the script that
				// borders and pads each blockquote.
				contents= "<style>p{font-size:18px;line-height:1.5;}</style>"+"<p>"
								+ contents
								+ "</p>"
								+ "<script>var as =document.getElementsByTagName('blockquote');"
								+ "for (var i=0; i<as.length;i++) { as[i].style.borderLeft='5px solid #eee';as[i].style.margin='0px 5px';as[i].style.padding='0px 10px';}</script>";
				// Given as text rather than a data: URL, so '#' and '%' in the page are kept.
				articledetail_wv_detail.loadDataWithBaseURL(null, contents,
						"text/html", "UTF-8", null);
				// Adds chips without clearing wordWrapView first, so each message 1 appends a full
				// set.
				for (int i = 0; i < tags.size(); i++) {
					final int t = i;
					final TextView textview = new TextView(
							ArticleDetail_Activity.this);
					textview.setTextColor(0xFFC62F39);
					textview.setText(tags.get(i).getTag_name());
					// The tag id is stored as an Integer, so a non-numeric id throws here. It is
					// turned back into a string for the intent.
					textview.setTag(Integer.valueOf(tags.get(i).getTag_id()));
					textview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							MobclickAgent.onEvent(ArticleDetail_Activity.this, "textTag", "button");
							
							startActivity(new Intent(getBaseContext(),
									Tags_Activity.class).putExtra("tag_id",
									textview.getTag().toString()).putExtra(
									"tag_name", tags.get(t).getTag_name()));
						}
					});
					wordWrapView.addView(textview);
				}
				// Setting the adapter now makes the list read the related list that was just
				// parsed.
				article_lv_relative.setAdapter(myAdapter);
				break;
			// Message 2, sent for a bad status, parse failure or empty cache, lands here and
			// changes nothing.
			default:
				break;
			}
		};
	};

	// ----------------------------------------------
	// 分享
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Shares the same size-"3" image used for the banner, together with the article URL and
		// title from content.
		String imgurl = WebConnectUtil.getImgUrl("get_image.php",
				"3", content.getImage_id());
		oks.setTitle(content.getTitle());
		oks.setTitleUrl(content.getUrl());
		oks.setText(content.getTitle() + "详情：" + content.getUrl());
		oks.setImageUrl(imgurl);
		oks.setUrl(content.getUrl());
		oks.setComment(content.getTitle()); // 我对此分享内容的评论
		oks.setSite(content.getTitle()); // 分享此内容的网站名称
		oks.setSiteUrl(content.getUrl());
		// 启动分享GUI
		oks.show(ArticleDetail_Activity.this);
	}

	// fills the content from the cached response
	private void setDefault() {

		try {
			// Uses the raw response that getContent stored after its last successful fetch of this
			// nid.
			if (mACache.getAsString("content" + nid) != null) {

				JSONObject json = new JSONObject(mACache.getAsString("content"
						+ nid));
				if (json.getString("status").equals("1")) {
					content.setNid(json.getString("nid"));
					content.setTitle(json.getString("title"));
					content.setAuthor(json.getString("author"));
					content.setCreated(json.getString("created"));
					content.setImage_id(json.getString("image_id"));
					content.setContent(json.getString("content"));
					content.setUrl(json.getString("url"));
					content.setJianjie(json.getString("jianjie"));
					content.setAuthor_jianjie(json.getString("author_jianjie"));
					content.setAvatar_id(json.getString("avatar_id"));
					// The cached path does not set author_id or favorite and leaves tags and
					// related unchanged, so on a first load there are no chips and the related
					// section is hidden.
					myHandler.sendEmptyMessage(1);
				} else {
					myHandler.sendEmptyMessage(2);// 数据不合法
				}
			} else {
				myHandler.sendEmptyMessage(2);// 数据为空
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 秒级时间戳转化为时间字符串:timestamp x 1000
	public String TimeStamp2Date(String timestampString, String formats) {
		// Seconds times 1000 gives milliseconds for Date: "1500000000" becomes 1500000000000L,
		// formatted in the device's default time zone.
		Long timestamp = Long.parseLong(timestampString) * 1000;
		String date = new SimpleDateFormat(formats)
				.format(new Date(timestamp));
		return date;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.articledetail_ll_author:
			MobclickAgent.onEvent(ArticleDetail_Activity.this, "AuthorClick", "button");
			startActivity(new Intent(this, AuthorPage_Activity.class).putExtra(
					"author_id", content.getAuthor_id()).putExtra("image_id",
					content.getAvatar_id()));
			break;
		case R.id.articledetail_ll_back:
			finish();
			break;
		case R.id.articledetail_iv_like:
			MobclickAgent.onEvent(ArticleDetail_Activity.this, "CollectText", "button");
			// A cached "mobile" value is the login check; without it the tap opens the login
			// screen instead.
			if (mACache.getAsString("mobile") == null)
				startActivity(new Intent(this, Login_Activity.class));
			else {

				// The icon and content.favorite flip at once, before the request finishes, so a
				// second tap sends the opposite request.
				if ("1".equals(content.getFavorite())) {
					favorite("nolike");
					articledetail_iv_like
							.setImageResource(R.drawable.ico_zan);
					content.setFavorite("0");
				} else {
					favorite("like");
					articledetail_iv_like
							.setImageResource(R.drawable.ico_zan_on);
					content.setFavorite("1");
				}
			}
			break;
		case R.id.articledetail_iv_share:
			MobclickAgent.onEvent(ArticleDetail_Activity.this, "ShareText", "button");
			showShare();
			break;
		default:
			break;
		}
	}
	/**
	 * Move counter shared with the scroll touch listener; it is zero at the start of each gesture.
	 */
	int i=0;

}
