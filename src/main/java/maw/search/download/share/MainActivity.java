/*
 * Runs a paged search screen: the search button resets the result list and fetches the first page,
 * and scrolling to the end of the grid fetches the next page from the current item count. Tapping
 * a result opens its url in FinalActivity. Each fetch runs on a background thread and hands its
 * result back on the UI thread, where the shared list and the loading flag are updated. While
 * loading is set, no new search or further page is started.
 */
package maw.search.download.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends Activity 
{
	/**
	 * The one list shared with the grid adapter; it is changed only on the UI thread, so its size
	 * doubles as the offset of the next page.
	 */
	private final ArrayList<FoundItem> items = new ArrayList<FoundItem>();
	private MyGridViewAdapter gridAdapter;
	private RemoteDataAdapter remoteAdapter;
	private String keyword;
	/**
	 * Set before a fetch starts and cleared on the UI thread when it ends; it guards both the
	 * button and the scroll trigger so only one fetch runs at a time.
	 */
	private boolean loading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		final EditText etKeyword = findViewById(R.id.etKeyword);
		GridView grid = findViewById(R.id.grid);
		
		gridAdapter = new MyGridViewAdapter(this, items);
		grid.setAdapter(gridAdapter);
		
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (false == loading)
				{
					keyword = etKeyword.getText().toString();
					// A new RemoteDataAdapter for each search, so shouldGetMore judges only the
					// pages of this search.
					remoteAdapter = new RemoteDataAdapter(MainActivity.this);
					items.clear();
					gridAdapter.changeModelList(items);
					
					load(0);
				}
			}
		});
		
		grid.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Fires when the last visible cell reaches the end of a non-empty grid; e.g. 20
				// items with cells 12 to 19 visible gives 12 + 8 >= 20, so the next page is
				// fetched from offset 20. Without totalItemCount > 0, an empty grid would pass as
				// 0 + 0 >= 0.
				if (null != remoteAdapter && false == loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && remoteAdapter.shouldGetMore(items.size()))
				{
					load(items.size());
				}
			}
		});
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(MainActivity.this, FinalActivity.class);
				intent.putExtra("url", gridAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}
	
	private void load(final int count)
	{
		loading = true;
		
		// Copied into finals so the thread uses the adapter and term this fetch started with, even
		// if the fields change later.
		final RemoteDataAdapter remote = remoteAdapter;
		final String searchTerm = keyword;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<FoundItem> found = null;
				String error = null;
				
				try
				{
					if (remote.getMode() == 1)
					{
						// Mode 1 reads the search url's response directly; the stream is closed in
						// finally even when parsing throws.
						InputStream in = new URL(remote.constructSearchUrl(searchTerm, count, false)).openStream();
						try
						{
							found = remote.parseResponse(in, count);
						}
						finally
						{
							in.close();
						}
					}
					else
					{
						found = remote.alternative(remote.getMode(), searchTerm, count, false);
					}
				}
				catch (Exception e)
				{
					// Any failure becomes the toast text; String.valueOf turns a null message into
					// the text "null".
					error = String.valueOf(e.getMessage());
				}
				
				final ArrayList<FoundItem> newItems = found;
				final String message = error;
				
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Cleared first so a later scroll or search can start again even after a
						// failure.
						loading = false;
						
						if (null != newItems)
						{
							items.addAll(newItems);
							gridAdapter.changeModelList(items);
						}
						else
						{
							Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}
}
