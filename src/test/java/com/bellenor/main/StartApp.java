/*
 * Walks the launch path a user sees: it builds the splash and prints it, follows the intent the
 * splash started into MainActivity, waits for the article list to fill, and prints that screen
 * too. Printing walks each decor view's tree depth first and skips views that aren't visible, so
 * the output is the text on the screen in layout order.
 */
package com.bellenor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenor.ddup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: starts the server replacement and the app from its launcher screen, follows
 * the splash into MainActivity and prints each screen with the texts it shows. Run by the README's
 * start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		ADActivity splash = Robolectric.buildActivity(ADActivity.class).setup().get();
		show(splash);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView list = (ListView) main.findViewById(R.id.subscribe_lv_list);
		waitFor("the article list", () -> list.getCount() > 0);
		// Measuring with 0, 0 (MeasureSpec UNSPECIFIED) and laying out at that size makes the list
		// build its row views, which print then reaches through getChildAt.
		list.measure(0, 0);
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		show(main);
	}

	private static void show(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/** Prints the texts a view shows, one line a text, or one line a row of a list. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A child of a ListView is one row, so collect joins all its texts onto one line rather
		// than printing one line per text.
		if (view.getParent() instanceof ListView) {
			StringBuilder row = new StringBuilder();
			collect(view, row);
			System.out.println("   -" + row);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	/**
	 * Gathers every TextView under a row in child order, each after a space. Unlike print, it
	 * doesn't check visibility or skip empty texts.
	 */
	private static void collect(View view, StringBuilder row) {
		if (view instanceof TextView)
			row.append(' ').append(((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), row);
	}
}
