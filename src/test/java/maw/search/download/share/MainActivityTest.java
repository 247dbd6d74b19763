/*
 * Tests the search flow and RemoteDataAdapter under Robolectric. It covers a real search from the
 * launcher in both modes, parsing of a JSON results page and the paging limit that follows, the
 * ForceMode preference, and a tap on a result reaching FinalActivity. Fetches run on a background
 * thread, so awaitToast polls while running the main looper to let the posted UI work land.
 * results builds the JSON shape that parseResponse reads.
 */
package maw.search.download.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	private static String awaitToast(int count) throws InterruptedException
	{
		// Waits up to 1000 rounds of 10 ms, about ten seconds, and idles the main looper each
		// round so runOnUiThread tasks run. It then requires exactly count toasts and returns the
		// latest text.
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() < count; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	private static ByteArrayInputStream results(String... urls)
	{
		// Builds responseData.results with url and title for each entry, the title being "T " plus
		// the url; e.g. results("x") gives {"responseData":{"results":[{"url":"x","title":"T
		// x"}]}}.
		StringBuilder json = new StringBuilder("{\"responseData\":{\"results\":[");
		for (int i = 0; i < urls.length; i++)
		{
			json.append(i > 0 ? "," : "").append("{\"url\":\"").append(urls[i]).append("\",\"title\":\"T ").append(urls[i]).append("\"}");
		}
		return new ByteArrayInputStream(json.append("]}}").toString().getBytes());
	}

	// from the launcher, a search in mode 1, then in mode 0, fails on the empty hidden
	// server; both send a space as '+', each failure is shown, the list stays empty and the screen
	// takes the next search
	@Test
	public void launcherSearchShowsFailureInEachMode() throws Exception
	{
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Starts whatever activity the launcher intent names, so the test follows the app's real
		// entry point.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		GridView grid = activity.findViewById(R.id.grid);
		((EditText) activity.findViewById(R.id.etKeyword)).setText("two words");

		activity.findViewById(R.id.btnSearch).performClick();
		// The toast count builds up across the test, so the first failure waits for 1 toast and
		// the second for 2.
		assertEquals("no protocol: two+words&filter=0", awaitToast(1));
		assertEquals(0, grid.getCount());

		// commit writes at once, so the RemoteDataAdapter that the next click creates reads mode
		// 0.
		prefs.edit().putInt("ForceMode", 0).commit();
		activity.findViewById(R.id.btnSearch).performClick();
		assertTrue(awaitToast(2).startsWith("The supplied URL, 'two+words1'"));
		assertEquals(0, grid.getCount());
	}

	// items in order, a repeated url ends the page, a short page ends the paging
	@Test
	public void parseResponseStopsAtRepeatedUrlAndShortPageEndsPaging()
	{
		RemoteDataAdapter remote = new RemoteDataAdapter(context);
		ArrayList<FoundItem> found = remote.parseResponse(results("http://a", "http://b", "http://a", "http://c"), 20);
		assertEquals(2, found.size());
		assertEquals("http://a", found.get(0).url);
		assertEquals("T http://b", found.get(1).desc);
		// Offset 20 plus 2 found makes 22: after this short page more is asked for below 22 items
		// and not at 22.
		assertTrue(remote.shouldGetMore(21));
		assertFalse(remote.shouldGetMore(22));

		RemoteDataAdapter full = new RemoteDataAdapter(context);
		// A full page of 8 from offset 0 leaves paging open until 100 items.
		assertEquals(8, full.parseResponse(results("1", "2", "3", "4", "5", "6", "7", "8"), 0).size());
		assertTrue(full.shouldGetMore(99));
		assertFalse(full.shouldGetMore(100));
	}

	// the ForceMode preference picks the mode, mode 1 by default
	@Test
	public void forceModePreferencePicksMode()
	{
		// With no ForceMode stored, the mode is 1.
		assertEquals(1, new RemoteDataAdapter(context).getMode());
		prefs.edit().putInt("ForceMode", 0).commit();
		assertEquals(0, new RemoteDataAdapter(context).getMode());
		prefs.edit().putInt("ForceMode", 1).commit();
		assertEquals(1, new RemoteDataAdapter(context).getMode());
	}

	// a tap on a listed item opens its url in FinalActivity's WebView
	@Test
	public void tapOpensResultInFinalActivity()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.grid);
		ArrayList<FoundItem> list = new ArrayList<FoundItem>();
		list.add(new FoundItem(null, "http://host/page", "Page"));
		((MyGridViewAdapter) grid.getAdapter()).changeModelList(list);

		// Clicking position 0 makes MainActivity put getItem(0), the url, into the intent extra.
		grid.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FinalActivity.class.getName(), started.getComponent().getClassName());

		// The started intent is replayed into FinalActivity to check that the url reaches the
		// WebView.
		FinalActivity page = Robolectric.buildActivity(FinalActivity.class, started).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://host/page", shadowOf(web).getLastLoadedUrl());
	}
}
