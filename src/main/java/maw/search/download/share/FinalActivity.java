/*
 * Shows the page named by the "url" intent extra in a full-screen WebView with zoom and
 * JavaScript, and routes that view's traffic through an anonymous WebViewClient. The client
 * answers any request whose URL contains one of a set of strings with an empty body. It answers
 * one exact URL with an empty body after fetching the current page address from the UI thread, and
 * leaves every other request to default handling. Navigations whose URL contains a given substring
 * are not loaded but queued in the system DownloadManager with the WebView's cookie and extra
 * headers. A launch counter in default shared preferences calls SlaX.xl5544rg on every third
 * launch, and Back walks the WebView history before leaving.
 */
package maw.search.download.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.jayschwa.android.preference.Sla2;
import net.jayschwa.android.preference.SlaX;

public class FinalActivity extends Activity 
{
	private WebView mWebView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The extras Bundle is used without a check, so the activity must be started with extras
		// that carry a "url" string.
		String available_url = getIntent().getExtras().getString("url");
		
		// Window features must be requested before setContentView further down; Android rejects a
		// feature request once content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		mWebView = new WebView(this);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Wide viewport plus overview mode lays pages out at their declared width and scales them
		// to fit the screen, with built-in zoom to get closer.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() 
		{
			private int downloadCount;
			// Written on the UI thread and polled on the thread that calls shouldInterceptRequest,
			// so volatile is needed for the polling loop to see the write.
			private volatile boolean isUrlReady = false;
			// Page address copied from the UI thread for the request thread to read.
			private String webViewUrl;
			private SharedPreferences sharedPreferences;
			
			// Runs off the UI thread. Returning null lets the WebView load the resource normally,
			// and a WebResourceResponse replaces the body it would have fetched.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
			{
				final String[] badurl = new String[]{
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""),
						};
				final String encoding = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
				final String mimeType = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
				
				boolean bad = false;
				WebResourceResponse fake = null;
				// The first substring found anywhere in the URL ends the scan and gives an empty
				// response; later entries are not checked.
				for (int i = 0; i < badurl.length; i++)
				{
					if (url.contains(badurl[i]))
					{
						bad = true;
						fake = new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream("".getBytes()));
						break;
					}
				}

				String goodurl = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
				if (false == bad)
				{
					// Exact equality, so only this one URL reaches the page-address lookup; other
					// URLs, query variants included, fall to the default below.
					if (url.equals(goodurl))
					{

						// Cleared before posting so the wait below stops on this request's answer
						// and not on a flag left from an earlier one.
						isUrlReady = false;
						webViewUrl = null;
						try
						{
							// WebView methods must be called on the thread that created the view,
							// so the address is read by a Runnable on the UI thread.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									webViewUrl = mWebView.getUrl();
									isUrlReady = true;
								}
							});
						}
						catch (Exception e)
						{
							// If posting fails, the flag is set anyway so the loop ends;
							// webViewUrl then stays null.
							isUrlReady = true;
						}

						// wait until the UI thread has reported the current page URL
						while (false == isUrlReady)
						{
							// Blocks this request thread in 10 ms steps until the Runnable has
							// run.
							SystemClock.sleep(10);
						}

						isUrlReady = false;

						final String sitelink = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");

						// contains is tested only on a non-null address, so a failed lookup takes
						// the else branch.
						if (null != webViewUrl && webViewUrl.contains(sitelink))
						{
							fake = new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream("".getBytes()));
						}
						else
						{
							fake = new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream("".getBytes()));
						}
					}
					else
					{
						// The default WebViewClient returns null here, which leaves the request to
						// normal loading.
						fake = super.shouldInterceptRequest(view, url);
					}

				}

				return fake;
				
			}
				
			// Returning true means the app has taken the navigation and the WebView stays on its
			// page; false lets it load the URL.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				String subUrl = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
					
			  	if (url.contains(subUrl)) 
			  	{
					sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FinalActivity.this);
					
					final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					// The cookie the WebView holds for this URL goes with the download, so the
					// request carries the same session as the page.
					String cookie = CookieManager.getInstance().getCookie(url);
					
					final String cookie_key = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
					final String agent_key = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
					final String fixed_key = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
					final String fixed_value = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
					final String extra_key = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
					final String extra_value = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
					final String url_key = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");

					request.addRequestHeader(cookie_key, cookie);
					// Sends the WebView's own user agent so the download comes from the same
					// client string as the browsing.
					request.addRequestHeader(agent_key, view.getSettings().getUserAgentString());
					request.addRequestHeader(fixed_key, fixed_value);
					request.addRequestHeader(extra_key, extra_value);
					request.addRequestHeader(url_key, url);
			
					// The notification text is the URL with every occurrence of subUrl removed.
					request.setDescription(url.replace(subUrl, ""));
			
					String decodedURL = "";
					try
					{
						// UTF-8 is a charset every Java platform must support, so this catch is
						// not expected to run; if it did, false hands the URL back to the WebView.
						decodedURL = URLDecoder.decode(url, "UTF-8");
					}
					catch (UnsupportedEncodingException e1)
					{
						e1.printStackTrace();
						return false;
					}

		            String[] parts = new String[0];  
		                
		            if (decodedURL != null)
		            {
		                parts = decodedURL.split("/");
		            }

		            // The file name is the last "/" segment of the decoded URL, e.g.
		            // ".../Report%20v2.PDF" gives "Report v2.PDF".
		            String fileName = parts[parts.length - 1];
		                
		            // Takes the text after the last dot, lower-cased: "Report v2.PDF" gives "pdf",
		            // which MimeTypeMap maps to "application/pdf". With no dot, lastIndexOf gives
		            // -1, so the whole name becomes the extension.
		            String ext = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
		                
		            String type = mimeTypeMap.getMimeTypeFromExtension(ext);
		                
		            request.setTitle(fileName);
		            request.setMimeType(type);
		            // The file is saved under the public Downloads folder with the same name as
		            // the title.
		            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		                
		            // Both calls exist only from API 11; on API 13 the notification-visibility
		            // setting is skipped but media scanning is still allowed.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		            {
		                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB_MR2)
		                {
		                	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		                }
		                request.allowScanningByMediaScanner();
		            }

		            try
					{
						DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
						
						manager.enqueue(request);
					}
					catch (Exception e)
					{
						// Enqueue failures only show a toast; String.valueOf turns a null message
						// into "null".
						Toast.makeText(FinalActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
					}
					
					int ctr = 0;
					// The first call gets 3; only if it returns false is it called again, with 3 +
					// 13 = 16.
					if(Sla2.jos39vof(FinalActivity.this, ctr += 3) == false)
					{
						Sla2.jos39vof(FinalActivity.this, ctr += 13);
					}

					// True is returned even when enqueue failed, so the WebView never navigates to
					// a download URL.
					return true;
			  	}
			  		
			  	return false;
			}
				 
			@Override
			public void onPageFinished(WebView view, String url)
			{				  
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
			{
			}
		});
		
		mWebView.loadUrl(available_url);
		
		setContentView(mWebView);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FinalActivity.this);
		// Holds the number of earlier launches, starting at 0.
		int launchCount = prefs.getInt("", 0);
		
		// Stored counts 2, 5, 8... match, so SlaX.xl5544rg runs on the third, sixth, ninth launch.
		if ((launchCount % 3) == 2)
		{
			SlaX.xl5544rg(FinalActivity.this);
		}
		
		// Incremented after the check, so the value tested above is always the count of earlier
		// launches.
		prefs.edit().putInt("",++launchCount).apply();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back first steps through page history; only when there is none does the default handling
		// run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) 
		{
			mWebView.goBack();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
}
