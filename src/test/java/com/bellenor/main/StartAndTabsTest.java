package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bellenor.ddup.R;
import com.bellenor.main.fragment.AimFragment;
import com.bellenor.main.fragment.MyFragment;
import com.bellenor.main.fragment.SpecialFragment;
import com.bellenor.main.fragment.SubscribeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		waitFor("the seed's first page", () -> list.getAdapter().getCount() == 10);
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
			assertFalse(main.findViewById(tabs[(i + 3) % 4]).isSelected());
		}

		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
