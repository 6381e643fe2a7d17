/*
 * Checks the utility layer directly, with no activity: ACache expiry, null values and clear, the
 * form of MyMd5's output, WebConnectUtil's error codes and URL building, and how
 * ContactUtil.getTime handles a failing server. Two tests point the app elsewhere through the
 * ddup.server system property, one at a port where nothing listens and one at a local HttpServer
 * that answers every request with 500.
 */
package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.MyMd5;
import com.bellenor.web.WebConnectUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The cache and the server connection that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest extends AppTestSupport {

	@Test
	public void cacheExpiresTakesNullAndClears() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// The third argument is a lifetime in seconds, and the 1100 ms sleep below outlasts it.
		cache.put("time", "1700000000", 1);
		cache.put("uid", "7");
		assertEquals("1700000000", cache.getAsString("time"));
		cache.put("imei", null);
		assertNull(cache.getAsString("imei"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("time"));
		// A fresh ACache.get for the same context still finds uid, because uid was stored without
		// a time limit.
		assertEquals("7", ACache.get(RuntimeEnvironment.getApplication()).getAsString("uid"));
		cache.clear();
		assertNull(cache.getAsString("uid"));
	}

	@Test
	public void passwordsAreLowerCaseMd5() {
		// This is the standard MD5 test value for abc, written as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MyMd5.MD5("abc"));
	}

	@Test
	public void connectionAnswersMinusOneUnreachedAndMinusTwoOnAServerError() {
		int time = (int) (System.currentTimeMillis() / 1000);
		String signed = ContactUtil.getJsonString(new String[] { "secure_time", "secure_key" },
				new String[] { time + "", ContactUtil.getEncoded(time) });
		// The key is valid but the page is unknown, so the server replacement's answer() gives
		// null and it replies 404, which getConnectionResult reports as -2.
		assertEquals("-2", WebConnectUtil.getConnectionResult("no_such_page.php", signed, null));
		System.setProperty("ddup.server", "http://localhost:1/");
		// Nothing listens on port 1, so the request fails with no answer at all and gives -1.
		assertEquals("-1", WebConnectUtil.getConnectionResult("get_time.php", null, null));
		assertEquals("http://localhost:1/get_image.php?type=4&id=a1", WebConnectUtil.getImgUrl("get_image.php", "4", "a1"));
	}

	@Test
	public void aServerErrorForTheTimeIsShownAndNotKept() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// Clearing the kept time forces getTime to ask the server.
		cache.put("time", null);
		// Port 0 lets the system pick a free port, which is read back below for ddup.server.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		System.setProperty("ddup.server", "http://localhost:" + failing.getAddress().getPort() + "/");
		assertEquals("-1", ContactUtil.getTime(RuntimeEnvironment.getApplication()));
		failing.stop(0);
		assertNull(cache.getAsString("time"));
		// The toast only appears once the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("服务器出错", ShadowToast.getTextOfLatestToast());
	}
}
