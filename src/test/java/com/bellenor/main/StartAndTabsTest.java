/*
 * Drives the app under Robolectric, from the launcher's splash into MainActivity and across its
 * tab bar, against the server replacement that AppTestSupport provides as server. The first test
 * reaches MainActivity through the intent the splash started, while the others build it directly
 * or through startMain. Each test waits for asynchronous results with the inherited waitFor, which
 * is given a label and a condition.
 */
package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.main.fragment.AimFragment;
import com.bellenor.main.fragment.MyFragment;
import com.bellenor.main.fragment.SpecialFragment;
import com.bellenor.main.fragment.SubscribeFragment;
import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;

import java.util.ArrayList;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the launcher's splash opens MainActivity, whose tabs switch the fragment. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest extends AppTestSupport {

	@Test
	public void launcherFadesIntoTheArticleTab() {
		ADActivity splash = Robolectric.buildActivity(ADActivity.class).setup().get();
		waitFor("get_version.php", () -> lastRequest("get_version.php") != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.id_content) instanceof SubscribeFragment);
		ListView list = (ListView) main.findViewById(R.id.subscribe_lv_list);
		// Ten rows make a full first page: a list request without a number field gets at most 10
		// items from the server replacement's page().
		waitFor("the seed's first page", () -> list.getCount() == 10);
	}

	@Test
	public void tabsSwitchTheFragmentAndBackTwiceClosesAll() {
		MainActivity main = startMain();
		int[] tabs = { R.id.main_ll_special, R.id.main_ll_aim, R.id.main_ll_my, R.id.main_ll_subscribe };
		Class<?>[] fragments = { SpecialFragment.class, AimFragment.class, MyFragment.class, SubscribeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitFor("the tab's fragment", () -> true);
			assertEquals(fragments[i], main.getFragmentManager().findFragmentById(R.id.id_content).getClass());
			assertTrue(main.findViewById(tabs[i]).isSelected());
			// (i + 3) % 4 is the tab clicked just before this one, wrapping around: for i = 0 it
			// is index 3, the last tab in the array.
			assertFalse(main.findViewById(tabs[(i + 3) % 4]).isSelected());
		}

		// The first back press only shows the toast and keeps the activity open. The second press
		// follows at once, and it finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theBannerTurnsOnlyWhileTheFeedIsShown() throws Exception {
		// These are the threads alive before MainActivity starts. unended gets them with the
		// prefix pool-, and while the topics tab is shown it must give an empty list.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MainActivity main = startMain();
		main.findViewById(R.id.main_ll_special).performClick();
		waitFor("the topics tab", () -> true);
		assertEquals(new ArrayList<Thread>(), unended(before, "pool-"));

		main.findViewById(R.id.main_ll_subscribe).performClick();
		waitFor("the article tab", () -> main.findViewById(R.id.subscribe_vp_adscro) != null);
		ViewPager banner = (ViewPager) main.findViewById(R.id.subscribe_vp_adscro);
		// The page shown now is remembered, so the wait ends only once the banner has moved to
		// another page on its own.
		int shown = banner.getCurrentItem();
		waitFor("the banner to turn", () -> banner.getCurrentItem() != shown);
	}

	@Test
	public void aTabTappedBeforeTheFeedAnswersLeavesTheFeedToFinishLoading() {
		// The time and the phone's IMEI are kept from an earlier run, as on a phone.
		ContactUtil.getTime(RuntimeEnvironment.getApplication());
		ACache.get(RuntimeEnvironment.getApplication()).put("imei", "860000000000001");
		MainActivity main;
		TextView bannerTitle;
		// The server answers one request at a time, so holding it holds the feed's answer until
		// the tab has switched.
		synchronized (server) {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			bannerTitle = (TextView) main.findViewById(R.id.subscribe_tv_title);
			main.findViewById(R.id.main_ll_my).performClick();
			// Running the main looper's queued work makes the tab click take effect while the
			// feed's answer is still held back.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(MyFragment.class, main.getFragmentManager().findFragmentById(R.id.id_content).getClass());
		// bannerTitle was looked up before the switch, so this checks the article tab's own view,
		// which must still be filled once the held answer arrives.
		waitFor("the feed's answer", () -> bannerTitle.length() > 0);
	}
}
