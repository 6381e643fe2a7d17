package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bellenor.ddup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void launcherFadesIntoTheArticleTab() {
		ADActivity splash = Robolectric.buildActivity(ADActivity.class).setup().get();
		waitFor("get_version.php", () -> server.getRequests().stream().anyMatch(r -> r.startsWith("get_version.php")));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = (ListView) main.findViewById(R.id.subscribe_lv_list);
		waitFor("the article list", () -> list.getAdapter().getCount() == 10);
	}
}
