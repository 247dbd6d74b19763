/*
 * Drives FinalActivity under Robolectric with a url extra and checks what its WebView does. File
 * links go to the system download manager, intercepted requests get an empty answer, Back walks
 * the WebView history before finishing, and a launch count is kept in the default shared
 * preferences. open builds the activity through its whole start-up, and webView takes the first
 * child of the content frame as the page view.
 */
package maw.search.download.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds the activity through create, start and resume with the url extra, the same extra
	 * MainActivity sends.
	 */
	private FinalActivity open(String url)
	{
		Intent intent = new Intent(context, FinalActivity.class).putExtra("url", url);
		return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
	}

	private static WebView webView(FinalActivity activity)
	{
		// The activity's view is taken to be a WebView set directly as the content, so it is child
		// 0 of android.R.id.content.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	// each file link becomes one DownloadManager request into Downloads
	@Test
	public void fileLinksAreEnqueuedAsDownloads()
	{
		FinalActivity activity = open("http://host/page");
		WebView web = webView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// true means the client took the link over instead of loading it in the page; the %20 in
		// the path comes out as a space in the title and file name.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://host/files/My%20Report.pdf"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://host/files/song.mp3"));

		ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		// Two links give two queued requests, in the order they were handled.
		assertEquals(2, manager.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
		assertEquals("My Report.pdf", request.getTitle());
		assertEquals("application/pdf", request.getMimeType());
		// The destination is the public Download directory plus the decoded file name.
		assertTrue(request.getDestination().toString().endsWith("/Download/My Report.pdf"));
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
		assertEquals("song.mp3", shadowOf(manager.getRequest(1)).getTitle());
	}

	// a listed request is answered with an empty response
	@Test
	public void listedRequestGetsEmptyResponse() throws Exception
	{
		WebView web = webView(open("http://host/page"));
		WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://host/script.js");
		// read returning -1 means the response body is empty, so the page gets no content for that
		// url.
		assertEquals(-1, response.getData().read());
	}

	// Back goes back in the WebView's history, then leaves the activity
	@Test
	public void backGoesBackInHistoryThenLeaves()
	{
		FinalActivity activity = open("http://host/a");
		WebView web = webView(activity);
		// History holds a and then b, so one Back has a page to return to.
		shadowOf(web).pushEntryToHistory("http://host/a");
		shadowOf(web).pushEntryToHistory("http://host/b");

		// Both a down and an up event are sent, as a real key press would be.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("http://host/a", web.getUrl());
		assertFalse(activity.isFinishing());

		// With a now first in history there is no page to go back to, so this Back finishes the
		// activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	// each open adds one to the launch count that picks every third page
	@Test
	public void eachOpenAddsToLaunchCount()
	{
		for (int i = 1; i <= 3; i++)
		{
			open("http://host/" + i);
			// Preferences persist across opens within the test, so after the i-th open the count
			// reads i: 1, then 2, then 3.
			assertEquals(i, PreferenceManager.getDefaultSharedPreferences(context).getInt("", 0));
		}
	}
}
