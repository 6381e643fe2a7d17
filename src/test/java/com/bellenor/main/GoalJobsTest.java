/*
 * Drives the goal tab of MainActivity through creating a goal, checking in, giving up, sharing and
 * listing completed goals. Each test checks the views and what lands in ACache, the firstaim
 * preferences and the server. Every test sets the clock with clockAt before the tab reads it,
 * because check-in opens by time of day. After any change the test re-shows the tab with
 * showGoalTab so that it reads the new state. haveGoal seeds a goal directly so that a test can
 * skip the creation screen.
 */
package com.bellenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.ddup.R;
import com.bellenor.util.ACache;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 19 and 20: the goal check-in and the completed goals. The goal's code reads the time of day,
 * so its package runs on Robolectric's clock, which each test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bellenor.main.fragment")
public class GoalJobsTest extends AppTestSupport {

	/**
	 * The same ACache the app's screens read, reached through the application context.
	 */
	private static ACache cache() {
		return ACache.get(RuntimeEnvironment.getApplication());
	}

	/** Sets Robolectric's clock to the given time of a fixed day, and answers that day's key. */
	private static String clockAt(int hour, int minute) {
		// Starts from the current instant, so only the date and the time down to the second are
		// fixed.
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.MARCH, 2, hour, minute, 0);
		// Must run before the tab reads the time, so tests call it before startMain or
		// showGoalTab.
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		// The check-in stores that day's count in ACache under this string, as the first test
		// asserts.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	private static View view(Activity screen, int id) {
		return screen.findViewById(id);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	/** The goal tab, shown afresh so that it reads the goal and the clock again. */
	private static void showGoalTab(MainActivity main) {
		// Leaving the tab and coming back makes the goal fragment show again, and that is when it
		// reads the goal and the clock.
		view(main, R.id.main_ll_subscribe).performClick();
		// The condition is always true, so this only idles the main looper once to let the tab
		// switch finish.
		waitFor("the article tab", () -> true);
		view(main, R.id.main_ll_aim).performClick();
		// The goal layout is in place once aim_ll_first can be found.
		waitFor("the goal tab", () -> view(main, R.id.aim_ll_first) != null);
	}

	/** A goal as CreateAim_Activity saves it. */
	private static void haveGoal(String aim, String days) {
		// firststart false makes the tab show the check-in panel rather than the create-goal
		// panel. commit writes at once, so the tab sees the value when it is next shown.
		RuntimeEnvironment.getApplication().getSharedPreferences("firstaim", Context.MODE_PRIVATE).edit()
				.putBoolean("firststart", false).commit();
		// alldays is the goal's length in days, kept as text.
		cache().put("aim", aim);
		cache().put("alldays", days);
	}

	private static void checkIn(MainActivity main, String days) {
		view(main, R.id.doaim_bt_start).performClick();
		// The check-in picture shows at once on the click; the day count changes only after the
		// looper runs what the click set off.
		assertEquals(View.VISIBLE, view(main, R.id.doaim_iv_show).getVisibility());
		waitFor("the check-in", () -> text(main, R.id.doaim_tv_days).equals(days));
	}

	@Test
	public void goalIsCreatedThenCheckedInAfterNine() throws Exception {
		// 10:30 is past the nine o'clock opening, so the start button will show once a goal
		// exists.
		String today = clockAt(10, 30);
		MainActivity main = startMain();
		showGoalTab(main);
		assertEquals(View.VISIBLE, view(main, R.id.aim_ll_first).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.aim_ll_doaim).getVisibility());

		view(main, R.id.aim_bt_certain).performClick();
		CreateAim_Activity create = follow(CreateAim_Activity.class);
		view(create, R.id.createaim_bt_certain).performClick();
		// An empty goal text is refused with a toast before the days are checked.
		assertEquals("请输入您的目标", ShadowToast.getTextOfLatestToast());
		((EditText) view(create, R.id.createaim_et_aim)).setText("每天跑步");
		((EditText) view(create, R.id.createaim_et_day)).setText("00");
		view(create, R.id.createaim_bt_certain).performClick();
		// "00" parses to 0, which is outside 1 to 99, so it is refused.
		assertEquals("请输入1-99", ShadowToast.getTextOfLatestToast());
		((EditText) view(create, R.id.createaim_et_day)).setText("");
		// An empty day count is accepted, and the goal gets 7 days, as the next assertion shows.
		view(create, R.id.createaim_bt_certain).performClick();
		assertTrue(create.isFinishing());
		assertEquals("7", cache().getAsString("alldays"));

		showGoalTab(main);
		assertEquals(View.VISIBLE, view(main, R.id.aim_ll_doaim).getVisibility());
		assertEquals("每天跑步", text(main, R.id.doaim_tv_aim));
		assertEquals("0", text(main, R.id.doaim_tv_days));
		assertEquals(View.VISIBLE, view(main, R.id.doaim_bt_start).getVisibility());
		checkIn(main, "1");
		GridView grid = (GridView) view(main, R.id.doaim_gv_map);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, view(main, R.id.doaim_bt_start).getVisibility());
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("1", cache().getAsString(today));
		// The upload runs on a worker, so it may arrive after the day count has changed on screen.
		waitFor("post_target.php", () -> String.valueOf(lastRequest("post_target.php")).contains("每天跑步"));
		assertEquals("1", server.getGoals().get(server.getGoals().size() - 1).get("day"));
	}

	@Test
	public void completedGoalsListWhatTheCheckInRecorded() {
		// With nothing completed yet, the done list's divider line is hidden.
		clockAt(10, 30);
		MainActivity main = startMain();
		showGoalTab(main);
		view(main, R.id.aim_tv_done).performClick();
		DoneTarget_Activity none = follow(DoneTarget_Activity.class);
		assertEquals(View.INVISIBLE, view(none, R.id.donetarget_tv_line).getVisibility());

		// A one-day goal, so the first check-in completes it.
		haveGoal("读完一本书", "1");
		showGoalTab(main);
		// With no time kept, the check-in's worker asks the server for one, which the test holds
		// until the goal has been reset.
		cache().put("time", null);
		// The toast is awaited inside the lock, so it must appear before the worker is given its
		// time. The goal upload follows only once the lock is released.
		synchronized (server) {
			view(main, R.id.doaim_bt_start).performClick();
			waitForToast("恭喜！您完成了您的目标！");
		}
		waitFor("post_target.php", () -> String.valueOf(lastRequest("post_target.php")).contains("读完一本书"));
		// The upload carries the final count: day 1 of a one-day goal.
		assertEquals("1", server.getGoals().get(server.getGoals().size() - 1).get("day"));
		assertEquals(View.VISIBLE, view(main, R.id.aim_ll_first).getVisibility());
		// Completion leaves aim as an empty string rather than removing it.
		assertEquals("", cache().getAsString("aim"));

		view(main, R.id.aim_tv_done).performClick();
		DoneTarget_Activity done = follow(DoneTarget_Activity.class);
		assertEquals(View.VISIBLE, view(done, R.id.donetarget_tv_line).getVisibility());
		ListView list = (ListView) view(done, R.id.donetarget_lv_doneitem);
		// One row, for the goal just completed.
		assertEquals(1, list.getAdapter().getCount());
		// An array so that the anonymous observer can change the count.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("读完一本书", ((TextView) row.findViewById(R.id.item_donetarget_aim)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.item_donetarget_days)).getText().toString());
		// Showing a row changes no data, so it asks the list for no further layout and redraw.
		assertEquals(0, changes[0]);
	}

	@Test
	public void checkInOpensAfterNineAndOncePerDay() {
		// At 8:00, before nine, the start button is hidden but the day grid still shows.
		clockAt(8, 0);
		haveGoal("早睡早起", "7");
		MainActivity main = startMain();
		showGoalTab(main);
		assertEquals(View.GONE, view(main, R.id.doaim_bt_start).getVisibility());
		assertEquals(View.VISIBLE, view(main, R.id.doaim_gv_map).getVisibility());

		// On the same day at 9:30, check-in is open.
		clockAt(9, 30);
		showGoalTab(main);
		assertEquals(View.VISIBLE, view(main, R.id.doaim_bt_start).getVisibility());
		checkIn(main, "1");
		// Re-shown after the check-in, the button stays hidden for the rest of that day.
		showGoalTab(main);
		assertEquals(View.GONE, view(main, R.id.doaim_bt_start).getVisibility());
		assertEquals("1", text(main, R.id.doaim_tv_days));
	}

	@Test
	public void giveUpClearsTheGoalInsistKeepsItAndShareSendsTheScreenshot() {
		clockAt(10, 30);
		haveGoal("学英语", "30");
		MainActivity main = startMain();
		showGoalTab(main);

		// Give-up opens a dialog; insist closes it and leaves the goal in ACache.
		view(main, R.id.doaim_tv_giveup).performClick();
		Dialog insist = ShadowDialog.getLatestDialog();
		insist.findViewById(R.id.dialoggiveup_bt_insist).performClick();
		assertFalse(insist.isShowing());
		assertEquals("学英语", cache().getAsString("aim"));

		view(main, R.id.doaim_tv_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog already holds a picture of the goal before anything is sent.
		assertNotNull(((ImageView) share.findViewById(R.id.aimfragment_dialogpic)).getDrawable());
		share.findViewById(R.id.aimfragment_dialogshare).performClick();
		// The share goes through a chooser that wraps an ACTION_SEND of a JPEG file whose path
		// ends in temp_cropped.jpg.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_STREAM).endsWith("temp_cropped.jpg"));

		view(main, R.id.doaim_tv_giveup).performClick();
		// Confirming give-up resets all that a new goal starts from: the create panel, an empty
		// aim, zero done days and firststart set back to true.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialoggiveup_bt_giveup).performClick();
		assertEquals(View.VISIBLE, view(main, R.id.aim_ll_first).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.aim_ll_doaim).getVisibility());
		assertEquals("", cache().getAsString("aim"));
		assertEquals("0", cache().getAsString("donedays"));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("firstaim", Context.MODE_PRIVATE)
				.getBoolean("firststart", false));
	}
}
