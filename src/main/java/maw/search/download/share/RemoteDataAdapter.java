/*
 * Builds search-request URLs, fetches and parses result pages or JSON into FoundItem lists, and
 * keeps in max_cnt the result total that paging should reach. The constructor takes mode from the
 * "ForceMode" preference, or from SlaX.b1mg49m2 when that is unset, and starts the cap at 100 for
 * mode 1 and 61 otherwise. Each fetch lowers the cap to the running total once a duplicate link
 * appears or a page returns too few results, and shouldGetMore compares a caller's total with that
 * cap.
 */
package maw.search.download.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.jayschwa.android.preference.Sla2;
import net.jayschwa.android.preference.SlaX;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RemoteDataAdapter 
{	
	private int max_cnt;
	private int mode;
	
	public RemoteDataAdapter(Context context)
	{
		super();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// -1 marks the preference as unset; any other stored value is used as the mode unchanged.
		mode = prefs.getInt("ForceMode", -1);
		
		if (mode == -1)
		{
			mode = 1;
			
			if (SlaX.b1mg49m2(context))
			{
				mode = 0;
			}
		}
		
		if (mode == 1)
		{
			max_cnt = 100;
		}
		else 
		{
			max_cnt = 61;
	 	}
	}
		
	public String constructSearchUrl(String keyword, int resultCount, boolean flag) throws UnsupportedEncodingException
	{
		final StringBuilder url = new StringBuilder(Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""));
		
		// The keyword is form-encoded as UTF-8, so "a b" becomes "a+b".
		url.append(URLEncoder.encode(keyword, "UTF-8"));
		url.append(Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""));

		// The count segment is added only for a positive count, so 0 builds a URL without it.
		if (resultCount > 0)
		{
			url.append(Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""));
			url.append(resultCount);
		}
		
		// Added to every URL built here.
		url.append("&filter=0");
		url.append(Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""));
		
		return url.toString();
	}
	
	public ArrayList<FoundItem> alternative(int mode, String searchTerm, int resultCount, boolean flag) throws UnsupportedEncodingException, IOException
	{
		ArrayList<FoundItem> ri = new ArrayList<FoundItem>();
			
		String baseURL = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");

		String charset = "UTF-8";
		
		String userAgent = Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "");
		
		// The number appended is one past resultCount, e.g. 10 gives "11".
		String URL = baseURL + URLEncoder.encode(searchTerm, charset) + Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "") + (resultCount + 1);

		System.out.println(URLEncoder.encode(searchTerm, charset));
		
		// Network or HTTP failures surface as IOException from get and propagate to the caller.
		Document document = Jsoup.connect(URL).userAgent(userAgent).get();
		
		Elements links = document.select(Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""));

		int newcount = 0;
		for (Element link : links) 
		{
			String temp_desc = link.text();

			String linkHref = link.absUrl(Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, ""));
			
			int hrefStart = linkHref.indexOf('=')+1;
			int hrefEnd = linkHref.indexOf('&', hrefStart);
			linkHref = linkHref.substring(hrefStart, hrefEnd < 0 ? linkHref.length() : hrefEnd);
			
			linkHref = URLDecoder.decode(linkHref, "UTF-8");	

			if (linkHref.startsWith(Sla2.ovgbubev(Sla2.sg08krcb9744eu6tclr8s6ifb81, "") + Sla2.ovgbubev(null, "")))	
			{
				// A link already taken from this page ends the scan and caps the total, e.g.
				// resultCount 20 with 4 new links then a repeat sets max_cnt to 24.
				if (ri_Contains(ri, linkHref))
				{
					max_cnt = resultCount + newcount;

					break;
				}

				ri.add(new FoundItem(null, linkHref, temp_desc));

				newcount++;
			}
		}
		
		// A page with fewer than 10 kept links is treated as the last one: resultCount 30 plus 7
		// new sets the cap to 37, so shouldGetMore(37) returns false.
		if (newcount < 10)
		{
			max_cnt = resultCount + newcount;
		}

		return ri;
	}
	
	public boolean shouldGetMore(int retitems)
	{
		// True only while the caller's total is below the cap; with the starting cap of 100, a
		// total of 100 returns false.
		if (retitems < max_cnt)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Linear scan comparing url strings with equals.
	 */
	private boolean ri_Contains(ArrayList<FoundItem> ri, String str)
	{
		boolean contains = false;
		
		for (int rr = 0; rr < ri.size(); rr++)
		{
			if (ri.get(rr).url.equals(str))
			{
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
	public int getMode()
	{
		return mode;
	}

	/**
	 * Gson maps the JSON by field name, responseData then results then url and title. A null
	 * responseData returns an empty list and leaves the cap unchanged.
	 */
	public ArrayList<FoundItem> parseResponse(InputStream src, int resultCount) 
	{
		ArrayList<FoundItem> ri = new ArrayList<FoundItem>();
		
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(src);

		GoogleResults resultData = gson.fromJson(reader, GoogleResults.class);

		int newcount = 0;

		if(resultData.responseData != null)
		{
			for(GoogleResults.Result r: resultData.responseData.results)
			{
				if (ri_Contains(ri, r.url))
				{
					max_cnt = resultCount + newcount;
					
					break;
				}
				
				ri.add(new FoundItem(null, r.url, r.getTitle()));
				
				newcount++;
			}
			
			// The short-page threshold here is 8, against 10 in alternative.
			if (newcount < 8)
			{
				max_cnt = resultCount + newcount;
			}
			
			return ri;
		}
		
		return ri;
	}
	
	/**
	 * Shape that Gson fills from the JSON response; Gson sets the private fields directly, so no
	 * setters are needed.
	 */
	class GoogleResults
	{
		private ResponseData responseData;
		
		public ResponseData getResponseData()
		{
			return responseData;
		}
	
		public void setResponseData(ResponseData responseData)
		{
			this.responseData = responseData;
		}
	
		public String toString()
		{
			return "ResponseData[" + responseData + "]";
		}
	
		class ResponseData
		{
			private List<Result> results;
		
			public List<Result> getResults()
			{
				return results;
			}
		
			public void setResults(List<Result> results)
			{
				this.results = results;
			}
		
			public String toString()
			{
				return "Results[" + results + "]";
			}
		}
		
		/**
		 * title has no setter but is still filled, because Gson writes fields without going
		 * through setters.
		 */
		class Result
		{
			private String url;
			private String imageId;
			private String title;
	
			public String getUrl()
			{
				return url;
			}
			
			public String getImageId()
			{
				return imageId;
			}
			
			public String getTitle()
			{
				return title;
			}
	
			public void setUrl(String url)
			{
				this.url = url;
			}
			
			public void setImageId(String imageId)
			{
				this.imageId = imageId;
			}
	
			public String toString()
			{
				return "Result[url:" + url + ",imageId:" + imageId + "]";
			}
	
		}
	}

}
