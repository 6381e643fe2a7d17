/*
 * Base class for the app's Robolectric tests. Each test's @Before starts or reuses one AppServer
 * and sets the ddup.server property to its port. It also records the live threads so that @After
 * can require every new worker to have ended. Tests drive screens on the main looper and use
 * waitFor, passTime and workers so that the app's background threads can answer and the results
 * they post can run. post and logIn call the server directly, signing each call with a secure_time
 * and a secure_key from ContactUtil, and logIn leaves a logged-in user in ACache for the screens
 * to read.
 */
package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bellenor.ddup.R;

import com.bellenor.util.ACache;
import com.bellenor.util.ContactUtil;
import com.bellenor.util.MyMd5;
import com.bellenor.web.WebConnectUtil;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * Starts the server replacement once and points the app at it; helpers that wait for the app's
 * workers, follow the screens it starts and make accounts on the server.
 */
public abstract class AppTestSupport {

	/**
	 * Created by the first test that runs and kept for every later test in the JVM. Port 0 lets
	 * the system pick a free port, so the property set below always carries the real one.
	 */
	protected static AppServer server;
	/**
	 * Phone numbers for new accounts, moved by run so that two runs rarely start on the same
	 * number. For example, nanoTime % 1000000 = 123456 gives 13800000000 + 12345600 = 13812345600,
	 * and each call then adds 1.
	 */
	private static long nextPhone = 13800000000L + System.nanoTime() % 1000000L * 100;
	/**
	 * Threads alive when the test began; a thread named Thread- that is not in this set was
	 * started during the test.
	 */
	private Set<Thread> threadsBefore;

	@Before
	public void startServer() throws IOException {
		// The lock keeps two tests that start at once in one JVM from each creating a server.
		synchronized (AppTestSupport.class) {
			if (server == null)
				server = new AppServer(0);
		}
		// Set before every test because offline and some tests point the property at port 1; this
		// puts it back.
		System.setProperty("ddup.server", "http://localhost:" + server.getPort() + "/");
		threadsBefore = Thread.getAllStackTraces().keySet();
	}

	/** Each worker that the test's jobs started ends once its answer is handled. */
	@After
	public void workersEnded() throws InterruptedException {
		// Compared as lists so that a failure prints the threads still running.
		assertEquals(new ArrayList<Thread>(), unended(threadsBefore, "Thread-"));
	}

	/** Waits up to 15 s for each thread of that name started since then; answers those still running. */
	protected static List<Thread> unended(Set<Thread> before, String name) throws InterruptedException {
		List<Thread> running = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread) && thread.getName().startsWith(name)) {
				// join waits up to 15 s per thread, so several stuck threads cost 15 s each.
				thread.join(15000);
				if (thread.isAlive())
					running.add(thread);
			}
		return running;
	}

	/** Runs the main looper until the condition holds; the app's workers post their answers there. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Polls on wall-clock time every 20 ms. Each pass runs what the workers have posted to the
		// main looper so far, so a condition set by a posted answer becomes visible here.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Checks once more after the deadline so that the failure message names what was awaited.
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	protected static void waitForToast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitForRequests(int count) {
		// Waits for at least count requests, because the app may send requests the test does not
		// count.
		waitFor(count + " requests", () -> server.getRequests().size() >= count);
	}

	/**
	 * A request is recorded as the page, a space, then the rest. This answers the last one for the
	 * page, or null when there is none; callers wrap it in String.valueOf so that a missing
	 * request reads as the text null.
	 */
	protected static String lastRequest(String page) {
		String last = null;
		for (String request : server.getRequests())
			if (request.startsWith(page + " "))
				last = request;
		return last;
	}

	/** Runs what the app posted with a delay, such as the pull's one second. */
	protected static void passTime(long millis) {
		// Advances the main looper's clock, so runnables posted with a delay of up to millis run
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The app as the launcher leaves it: MainActivity, its article list and banner shown. */
	protected static MainActivity startMain() {
		// setup runs create, start and resume. The banner title's text is taken as the sign that
		// the article list has loaded.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView bannerTitle = (TextView) main.findViewById(R.id.subscribe_tv_title);
		waitFor("the article list", () -> bannerTitle.length() > 0);
		return main;
	}

	/**
	 * Runs what starts the app's workers and waits for them to end, without running what they
	 * posted. Fails with a worker still running or with what one threw, which on a device ends the
	 * app.
	 */
	protected static void workers(Runnable action) throws InterruptedException {
		// The snapshot comes first so that only threads started by the action are joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		// Collects what workers throw instead of letting it pass unseen. The list must be safe to
		// add to from several worker threads at once.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		action.run();
		List<Thread> running = unended(before, "Thread-");
		// Reset before the assertions so that a failure does not leave the handler in place for
		// later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(new ArrayList<Throwable>(), thrown);
		assertEquals(new ArrayList<Thread>(), running);
	}

	/** Runs the workers that the action starts while the server can't be reached, then what they posted. */
	protected static void offline(Runnable action) throws InterruptedException {
		// Nothing listens on port 1 of localhost, so every connection the workers try fails.
		System.setProperty("ddup.server", "http://localhost:1/");
		try {
			workers(action);
		} finally {
			// In finally so that a failing assertion inside workers still restores the real server
			// address.
			System.setProperty("ddup.server", "http://localhost:" + server.getPort() + "/");
		}
		// Only now runs what the failed workers posted, such as their error toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen that the app started last, which must be of the given class. */
	protected static <T extends Activity> T follow(Class<T> expected) {
		// getNextStartedActivity removes the intent it answers, so each started screen can be
		// followed once. With none started it answers null and the next line throws.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	protected static void assertStarted(Class<?> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
	}

	/** A drag on the view from one height to another, as a finger makes it. */
	protected static void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		// All events share one timestamp and x = 50. The ten moves step evenly; from 100 to 400
		// they land at 130, 160, … 400.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	protected static String newPhone() {
		return String.valueOf(nextPhone++);
	}

	/** Posts fields with a fresh key to a page of the server and answers its JSON. */
	protected static JSONObject post(String page, String... fields) throws Exception {
		// Seconds since the epoch, which ContactUtil.getEncoded turns into secure_key.
		int time = (int) (System.currentTimeMillis() / 1000);
		// Two slots for the signing fields plus one per name/value pair. An odd last field is
		// dropped by the integer division.
		String[] keys = new String[fields.length / 2 + 2], values = new String[keys.length];
		keys[0] = "secure_time";
		values[0] = time + "";
		keys[1] = "secure_key";
		values[1] = ContactUtil.getEncoded(time);
		for (int i = 0; i < fields.length / 2; i++) {
			keys[i + 2] = fields[2 * i];
			values[i + 2] = fields[2 * i + 1];
		}
		return new JSONObject(WebConnectUtil.getConnectionResult(page, ContactUtil.getJsonString(keys, values), null));
	}

	/** A new account, logged in: the cache holds what Login_Activity keeps of user_login.php's answer. */
	protected static String logIn() throws Exception {
		String mobile = newPhone();
		// The register answer is ignored; the user fields come from the login answer.
		post("user_register.php", "type", "1", "mobile", mobile, "password", MyMd5.MD5("secret"));
		JSONObject user = post("user_login.php", "type", "1", "mobile", mobile, "password", MyMd5.MD5("secret"));
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		// Each of these keys must be in the login answer, or getString throws and the test fails.
		for (String key : new String[] { "uid", "nickname", "avatar", "mobile", "profession" })
			cache.put(key, user.getString(key));
		// gender is set to a fixed value, not taken from the answer.
		cache.put("gender", "男");
		return mobile;
	}
}
