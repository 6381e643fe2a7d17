/*
 * Tests the reading screens against the stub server: the feed and banner in MainActivity, the
 * topic list and SpecialItem_Activity, ArticleDetail_Activity, Tags_Activity, AuthorPage_Activity
 * and Favorite_Activity. Most tests open a screen, wait with list for an exact row count, then tap
 * rows and read the nid of the next started intent. Pulls are made with drag on a PullDownView
 * plus passTime for its delay, and pulling up asks for the page after the last id shown. The
 * offline tests check that each screen falls back to its own ACache copy, or shows nothing,
 * without crashing. loadHeld holds the server to catch a list whose data changes without its
 * ListView being told.
 */
package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;
import com.bellenor.widget.PullDownView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 10: feed, topics, article, tags, author, like, share and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest extends AppTestSupport {

	/**
	 * Waits for exactly count rows, not at least. The view is looked up on every poll because a
	 * tab or fragment may not have created it yet.
	 */
	private static ListView list(Activity screen, int id, int count) {
		waitFor(count + " rows", () -> {
			ListView list = (ListView) screen.findViewById(id);
			return list != null && list.getCount() == count;
		});
		return (ListView) screen.findViewById(id);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Pulls the view's content up from its bottom and waits for the page it loads. */
	private static void pullUp(PullDownView pull) {
		// Child 0 is the header a pull shows, and child 1 the content. The large scroll moves the
		// content to its end, so the upward drag counts as a pull from the bottom.
		View content = pull.getChildAt(1);
		content.scrollBy(0, 100000);
		drag(pull, 400, 100);
		// The load starts only after the pull's one-second delay has passed.
		passTime(1000);
	}

	@Test
	public void feedShowsTheGuideOnceTheListTheBannerAndPages() {
		MainActivity main = startMain();
		// On the first launch a guide dialog covers the feed; tapping lliv closes it.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.lliv).performClick();
		assertFalse(guide.isShowing());

		ListView list = list(main, R.id.subscribe_lv_list, 10);
		// The first page asks for number 10 and carries no from_nid.
		assertTrue(lastRequest("get_content_list.php").contains("\"number\":\"10\""));
		assertFalse(lastRequest("get_content_list.php").contains("from_nid"));
		ViewPager banner = (ViewPager) main.findViewById(R.id.subscribe_vp_adscro);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals("早起的第一杯水", text(main, R.id.subscribe_tv_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.v_dot2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.v_dot3).getVisibility());
		// The first banner page opens nid 1; the banner then moves to page 1 by itself.
		banner.getChildAt(0).performClick();
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("nid"));
		waitFor("the banner to turn", () -> banner.getCurrentItem() == 1);
		assertEquals("整理书包的小游戏", text(main, R.id.subscribe_tv_title));

		PullDownView pull = (PullDownView) main.findViewById(R.id.activity_friendshare_pdv);
		// A pull down refreshes: it makes one more request, again from the start without from_nid.
		int requests = server.getRequests().size();
		drag(pull, 100, 400);
		passTime(1000);
		waitForRequests(requests + 1);
		assertFalse(lastRequest("get_content_list.php").contains("from_nid"));
		// A pull up asks for the page after the last row shown, so from_nid is 10 and the list
		// grows to 14.
		pullUp(pull);
		list(main, R.id.subscribe_lv_list, 14);
		assertTrue(lastRequest("get_content_list.php").contains("\"from_nid\":\"10\""));

		// Row 11 is the twelfth article, nid 12.
		list.performItemClick(null, 11, 11);
		assertEquals("12", shadowOf(main).getNextStartedActivity().getStringExtra("nid"));

		// A second launch does not show the guide again: the only dialog ever shown is still the
		// first.
		startMain();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void feedOfflineShowsItsCopyWithItsBannerOrNothingWithoutACrash() throws Exception {
		// Called while the server is reachable, before the first visit runs offline.
		ContactUtil.getTime(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> firstVisit = Robolectric.buildActivity(MainActivity.class);
		// setup runs offline, so the feed's workers fail and their toasts come from what they
		// posted.
		offline(firstVisit::setup);
		MainActivity main = firstVisit.get();
		// Both toasts show, and the connection-failure one comes last.
		assertTrue(ShadowToast.showedToast("网络异常,请检查网络"));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) main.findViewById(R.id.subscribe_lv_list)).getCount());

		PullDownView pull = (PullDownView) main.findViewById(R.id.activity_friendshare_pdv);
		// Back online, a pull fills the list. The offline pull after it keeps those 10 rows and
		// the 3-page banner from the copy that load left.
		drag(pull, 100, 400);
		passTime(1000);
		list(main, R.id.subscribe_lv_list, 10);
		offline(() -> {
			drag(pull, 100, 400);
			passTime(1000);
		});
		list(main, R.id.subscribe_lv_list, 10);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.subscribe_vp_adscro)).getAdapter().getCount());

		// A copy with more promos than the banner's five dots shows the first five.
		JSONArray promos = new JSONArray();
		for (int nid = 1; nid <= 6; nid++)
			promos.put(new JSONObject().put("nid", nid + "").put("title", "第" + nid + "篇").put("image_id", "p1")
					.put("view_count", 1).put("favorite_count", 0).put("author", "林小满").put("promo", "1"));
		// The feed's offline copy lives in ACache under subscribe, so replacing it changes what
		// the next offline pull shows.
		ACache.get(RuntimeEnvironment.getApplication()).put("subscribe", new JSONObject().put("status", "1").put("list", promos).toString());
		offline(() -> {
			drag(pull, 100, 400);
			passTime(1000);
		});
		list(main, R.id.subscribe_lv_list, 6);
		assertEquals(5, ((ViewPager) main.findViewById(R.id.subscribe_vp_adscro)).getAdapter().getCount());
	}

	/**
	 * A topic screen for the given nid, built but not yet set up, so the caller decides whether it
	 * opens online or offline.
	 */
	private static ActivityController<SpecialItem_Activity> topic(String nid) {
		return Robolectric.buildActivity(SpecialItem_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpecialItem_Activity.class).putExtra("nid", nid));
	}

	/**
	 * An author screen for the given id, built but not set up, for the same reason as topic.
	 */
	private static ActivityController<AuthorPage_Activity> author(String id) {
		return Robolectric.buildActivity(AuthorPage_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), AuthorPage_Activity.class).putExtra("author_id", id));
	}

	@Test
	public void topicsAndAuthorsOfflineShowTheirOwnCopyOrNothingWithoutACrash() throws Exception {
		startMain();
		// Opening topics 101 and 102 online leaves a copy of each; 103 is never opened.
		list(topic("101").setup().get(), R.id.specialitem_lv_item, 10);
		list(topic("102").setup().get(), R.id.specialitem_lv_item, 3);
		ActivityController<SpecialItem_Activity> opened = topic("101"), never = topic("103");
		// Offline, 101 shows its own 10 rows rather than 102's 3, and 103 shows none.
		offline(opened::setup);
		list(opened.get(), R.id.specialitem_lv_item, 10);
		offline(never::setup);
		list(never.get(), R.id.specialitem_lv_item, 0);

		// Both authors are opened online first, each waited for until its name shows.
		for (String[] each : new String[][] { { "1", "林小满" }, { "2", "周医生" } }) {
			AuthorPage_Activity online = author(each[0]).setup().get();
			waitFor("the author", () -> text(online, R.id.author_tv_name).equals(each[1]));
		}
		ActivityController<AuthorPage_Activity> openedAuthor = author("1"), neverAuthor = author("3");
		offline(openedAuthor::setup);
		assertEquals("林小满", text(openedAuthor.get(), R.id.author_tv_name));
		offline(neverAuthor::setup);
		// An author never opened has no copy, so the name stays empty.
		assertEquals("", text(neverAuthor.get(), R.id.author_tv_name));
		// author9 is the ACache key that the screen for author 9 falls back to.
		ACache.get(RuntimeEnvironment.getApplication()).put("author9", "{\"status\":\"1\",\"list\":[]}");
		ActivityController<AuthorPage_Activity> noArticles = author("9");
		offline(noArticles::setup);
		assertEquals("", text(noArticles.get(), R.id.author_tv_name));
	}

	@Test
	public void topicsListAndATopicWithItsArticles() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.main_ll_special).performClick();
		ListView topics = list(main, R.id.special_lv_list, 3);
		// A pull that gets no time and no answer still closes.
		ACache.get(RuntimeEnvironment.getApplication()).put("time", null);
		PullDownView pull = (PullDownView) main.findViewById(R.id.activity_special_pdv);
		offline(() -> {
			drag(pull, 100, 400);
			passTime(1000);
		});
		// Child 0 is the pull header; GONE means the pull has closed.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		topics.performItemClick(null, 0, 0);
		SpecialItem_Activity topic = follow(SpecialItem_Activity.class);
		assertEquals("好习惯养成计划", text(topic, R.id.specialitem_tv_title2));
		assertEquals("二十一天，和孩子一起养成一个好习惯。", text(topic, R.id.specialitem_tv_describe));
		list(topic, R.id.specialitem_lv_item, 10);
		// The topic's request carries the tapped topic's id as tid.
		assertTrue(lastRequest("get_topic.php").contains("\"tid\":\"101\""));
		pullUp((PullDownView) topic.findViewById(R.id.activity_specialitem_pdv));
		// The pull up adds the topic's last two articles, and its last row is nid 6.
		list(topic, R.id.specialitem_lv_item, 12).performItemClick(null, 11, 11);
		assertEquals("6", shadowOf(topic).getNextStartedActivity().getStringExtra("nid"));
	}

	/** The feed's article at the given row, opened as a tap on it opens it. */
	private static ArticleDetail_Activity openArticle(int row, String title) {
		// Each call launches a fresh MainActivity and waits for the feed's 10 rows before tapping.
		list(startMain(), R.id.subscribe_lv_list, 10).performItemClick(null, row, row);
		ArticleDetail_Activity article = follow(ArticleDetail_Activity.class);
		waitFor("the article", () -> text(article, R.id.articledetail_tv_title).equals(title));
		return article;
	}

	@Test
	public void articleShowsItsPartsOpensRelatedAndHidesItsBar() {
		ArticleDetail_Activity article = openArticle(2, "整理书包的小游戏");
		assertEquals("林小满", text(article, R.id.articledetail_tv_author));
		// The expected text is the same instant formatted in the default zone, so the test passes
		// in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1760172800000L)),
				text(article, R.id.articledetail_tv_time));
		WebView body = (WebView) article.findViewById(R.id.articledetail_wv_detail);
		// The body reaches the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("把整理书包变成比赛"));
		ViewGroup tags = (ViewGroup) article.findViewById(R.id.articledetail_wwv_tag);
		assertEquals(2, tags.getChildCount());
		assertEquals("习惯", ((TextView) tags.getChildAt(0)).getText().toString());

		// Tapping a related article opens another ArticleDetail_Activity, here for nid 1.
		list(article, R.id.article_lv_relative, 3).performItemClick(null, 0, 0);
		assertEquals("1", follow(ArticleDetail_Activity.class).getIntent().getStringExtra("nid"));

		View bar = article.findViewById(R.id.articledetail_ll_float);
		ScrollView scroll = (ScrollView) article.findViewById(R.id.scrollview);
		// A finger moving up (scrolling down) hides the floating bar. After a return to the top, a
		// finger moving down shows it again.
		drag(scroll, 180, 20);
		assertEquals(View.GONE, bar.getVisibility());
		scroll.scrollTo(0, 0);
		drag(scroll, 20, 180);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void tagListsItsArticles() throws Exception {
		ArticleDetail_Activity article = openArticle(2, "整理书包的小游戏");
		((ViewGroup) article.findViewById(R.id.articledetail_wwv_tag)).getChildAt(0).performClick();
		Tags_Activity tag = follow(Tags_Activity.class);
		assertEquals("习惯", text(tag, R.id.tags_tv_back_tv_title));
		// The tag screen lists 6 articles for tag_id 1, and row 5 is nid 14.
		list(tag, R.id.tags_lv_favorite, 6).performItemClick(null, 5, 5);
		assertTrue(lastRequest("get_tag_content_list.php").contains("\"tag_id\":\"1\""));
		assertEquals("14", shadowOf(tag).getNextStartedActivity().getStringExtra("nid"));

		PullDownView pull = (PullDownView) tag.findViewById(R.id.activity_tags_pdv);
		// An offline pull on the tag list still closes its header.
		offline(() -> {
			drag(pull, 100, 400);
			passTime(1000);
		});
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	@Test
	public void authorPageShowsTheAuthorAndTheirArticles() {
		ArticleDetail_Activity article = openArticle(2, "整理书包的小游戏");
		article.findViewById(R.id.articledetail_ll_author).performClick();
		AuthorPage_Activity author = follow(AuthorPage_Activity.class);
		list(author, R.id.author_lv_list, 7);
		assertEquals("林小满", text(author, R.id.author_tv_name));
		TextView introduction = (TextView) author.findViewById(R.id.description_view);
		assertTrue(introduction.getText().toString().startsWith("林小满，两个孩子的妈妈"));
		// Tapping the description area starts an animation on the text; only its presence is
		// checked.
		author.findViewById(R.id.description_layout).performClick();
		assertNotNull(introduction.getAnimation());
		list(author, R.id.author_lv_list, 7).performItemClick(null, 6, 6);
		assertEquals("12", shadowOf(author).getNextStartedActivity().getStringExtra("nid"));
	}

	@Test
	public void likeNeedsLoginThenToggles() throws Exception {
		ArticleDetail_Activity article = openArticle(0, "早起的第一杯水");
		ImageView like = (ImageView) article.findViewById(R.id.articledetail_iv_like);
		// Without a logged-in user the tap opens Login_Activity instead of liking.
		like.performClick();
		assertStarted(Login_Activity.class);

		// logIn fills ACache, so the same open screen now likes without being reopened.
		logIn();
		like.performClick();
		// The icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.ico_zan_on, shadowOf(like.getDrawable()).getCreatedFromResId());
		String uid = ACache.get(RuntimeEnvironment.getApplication()).getAsString("uid");
		waitFor("add_favorite.php", () -> String.valueOf(lastRequest("add_favorite.php")).contains("\"uid\":\"" + uid + "\""));
		// The server now lists nid 1 first among this user's favourites.
		assertEquals("1", post("get_favorite.php", "uid", uid, "number", "10").getJSONArray("list")
				.getJSONObject(0).getString("nid"));
		// A second tap undoes the like and sends del_favorite.php.
		like.performClick();
		assertEquals(R.drawable.ico_zan, shadowOf(like.getDrawable()).getCreatedFromResId());
		waitFor("del_favorite.php", () -> String.valueOf(lastRequest("del_favorite.php")).contains("\"uid\":\"" + uid + "\""));
	}

	@Test
	public void shareHandsTheArticleToTheChooser() {
		ArticleDetail_Activity article = openArticle(0, "早起的第一杯水");
		article.findViewById(R.id.articledetail_iv_share).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		// The article is shared as text: its title as the subject and a link ending in
		// article.php?nid=1.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("早起的第一杯水", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("早起的第一杯水详情：http://"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("article.php?nid=1"));
	}

	@Test
	public void favouritesListPagesAndOpenTheArticle() throws Exception {
		MainActivity main = startMain();
		logIn();
		String uid = ACache.get(RuntimeEnvironment.getApplication()).getAsString("uid");
		// Twelve favourites, two more than a first page of 10, so the pull up has a second page to
		// load.
		for (int nid = 1; nid <= 12; nid++)
			post("add_favorite.php", "uid", uid, "nid", String.valueOf(nid));
		main.findViewById(R.id.main_ll_my).performClick();
		// The my tab builds its views only once the click has been run.
		waitFor("the my tab", () -> main.findViewById(R.id.my_ll_favorite) != null);
		main.findViewById(R.id.my_ll_favorite).performClick();
		Favorite_Activity favorites = follow(Favorite_Activity.class);
		list(favorites, R.id.favorite_lv_favorite, 10);
		pullUp((PullDownView) favorites.findViewById(R.id.activity_favorite_pdv));
		ListView list = list(favorites, R.id.favorite_lv_favorite, 12);
		// The second page is asked for from an id given as from_id.
		assertTrue(lastRequest("get_favorite.php").contains("\"from_id\""));
		list.performItemClick(null, 11, 11);
		assertEquals("12", shadowOf(favorites).getNextStartedActivity().getStringExtra("nid"));
	}

	@Test
	public void articleErrorsToastWithoutACrashAndTheCacheShowsOffline() throws Exception {
		startMain();
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		String time = cache.getAsString("time");

		// The server does not know nid 99. The error shows as a toast and the screen stays open.
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ArticleDetail_Activity.class).putExtra("nid", "99");
		ArticleDetail_Activity missing = Robolectric.buildActivity(ArticleDetail_Activity.class, unknown).setup().get();
		waitForToast("对象ID不存在");
		assertFalse(missing.isFinishing());

		// An old time kept in ACache makes the signed request fail with the toast below.
		cache.put("time", String.valueOf(Integer.parseInt(time) - 7200), 1500);
		Intent stale = new Intent(RuntimeEnvironment.getApplication(), ArticleDetail_Activity.class).putExtra("nid", "2");
		Robolectric.buildActivity(ArticleDetail_Activity.class, stale).setup();
		waitForToast("加密验证失败");

		// Restoring the kept time lets nid 4 load, and the screen keeps it in ACache as content4.
		cache.put("time", time, 1500);
		Intent read = new Intent(RuntimeEnvironment.getApplication(), ArticleDetail_Activity.class).putExtra("nid", "4");
		Robolectric.buildActivity(ArticleDetail_Activity.class, read).setup();
		waitFor("the article", () -> cache.getAsString("content4") != null);
		// Left pointing at port 1 for the rest of this test; the next test's @Before sets it back.
		System.setProperty("ddup.server", "http://localhost:1/");
		ArticleDetail_Activity offline = Robolectric.buildActivity(ArticleDetail_Activity.class, read).setup().get();
		waitForToast("网络异常,请检查网络");
		// The network toast shows and the title comes from content4.
		waitFor("the cached article", () -> text(offline, R.id.articledetail_tv_title).equals("用扑克牌学加法"));
		assertNotNull(offline);

		// A video link without the video box shows as it is.
		cache.put("content77", new JSONObject().put("status", "1").put("nid", "77").put("title", "看视频学画画")
				.put("author", "林小满").put("created", "1760000000").put("image_id", "p1").put("avatar_id", "a1")
				.put("content", "<embed src=\"http://v.example/player.swf?vid=v1\">").put("url", "").put("jianjie", "")
				.put("author_jianjie", "").toString());
		// The app is still offline, so the screen can show only the copy put under content77.
		Intent video = new Intent(RuntimeEnvironment.getApplication(), ArticleDetail_Activity.class).putExtra("nid", "77");
		ArticleDetail_Activity videoArticle = Robolectric.buildActivity(ArticleDetail_Activity.class, video).setup().get();
		waitFor("the cached video article", () -> text(videoArticle, R.id.articledetail_tv_title).equals("看视频学画画"));
	}

	/** Runs a load while the server holds its answer, then waits for the workers without running what they posted. */
	private static void loadHeld(Runnable load) throws InterruptedException {
		// The lock is released when load returns, and only then can the server answer. workers
		// waits for the workers to end but does not idle the looper, so what they posted is still
		// pending.
		workers(() -> {
			synchronized (server) {
				load.run();
			}
		});
	}

	private static void toldOfEachChange(Activity screen, int id) {
		// The ListView's count is the one it last took from its adapter. It equals the adapter's
		// count only if the data has not changed without the list being told.
		ListView list = (ListView) screen.findViewById(id);
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	@Test
	public void eachListChangesOnlyAsItsListViewIsTold() throws Exception {
		MainActivity main = startMain();
		list(main, R.id.subscribe_lv_list, 10);
		// Each step loads with the server held, checks that the list was not changed behind its
		// back, then lets the posted answers run and waits for the new count.
		loadHeld(() -> pullUp((PullDownView) main.findViewById(R.id.activity_friendshare_pdv)));
		toldOfEachChange(main, R.id.subscribe_lv_list);
		list(main, R.id.subscribe_lv_list, 14);

		loadHeld(() -> {
			main.findViewById(R.id.main_ll_special).performClick();
			// Idling runs the tab switch, so the topics fragment starts its load while the server
			// is still held.
			shadowOf(Looper.getMainLooper()).idle();
		});
		toldOfEachChange(main, R.id.special_lv_list);
		list(main, R.id.special_lv_list, 3);

		ActivityController<SpecialItem_Activity> topic = topic("101");
		loadHeld(topic::setup);
		toldOfEachChange(topic.get(), R.id.specialitem_lv_item);
		list(topic.get(), R.id.specialitem_lv_item, 10);

		ActivityController<AuthorPage_Activity> author = author("1");
		loadHeld(author::setup);
		toldOfEachChange(author.get(), R.id.author_lv_list);
		list(author.get(), R.id.author_lv_list, 7);

		ActivityController<Tags_Activity> tag = Robolectric.buildActivity(Tags_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Tags_Activity.class).putExtra("tag_id", "1"));
		loadHeld(tag::setup);
		toldOfEachChange(tag.get(), R.id.tags_lv_favorite);
		list(tag.get(), R.id.tags_lv_favorite, 6);

		// Favourites need a user and at least one favourite to list.
		logIn();
		post("add_favorite.php", "uid", ACache.get(RuntimeEnvironment.getApplication()).getAsString("uid"), "nid", "3");
		ActivityController<Favorite_Activity> favorites = Robolectric.buildActivity(Favorite_Activity.class);
		loadHeld(favorites::setup);
		toldOfEachChange(favorites.get(), R.id.favorite_lv_favorite);
		list(favorites.get(), R.id.favorite_lv_favorite, 1);
	}
}
