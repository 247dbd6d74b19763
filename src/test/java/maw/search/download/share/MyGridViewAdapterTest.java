/*
 * Checks the rows that MyGridViewAdapter builds for the grid. Titles are numbered from 1 with HTML
 * tags removed, the first two rows get different background colours, getItem gives the url, and
 * changeModelList replaces the list shown, with a reused row view rebuilt for its new position.
 */
package maw.search.download.share;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGridViewAdapterTest
{
	private static ArrayList<FoundItem> items(String... titles)
	{
		ArrayList<FoundItem> list = new ArrayList<FoundItem>();
		for (int i = 0; i < titles.length; i++)
		{
			list.add(new FoundItem(null, "http://host/" + (i + 1), titles[i]));
		}
		return list;
	}

	private static String title(View row)
	{
		return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
	}

	private static int tint(View row)
	{
		// Relies on the row background being a plain ColorDrawable.
		return ((ColorDrawable) row.findViewById(R.id.row).getBackground()).getColor();
	}

	// numbered HTML titles, rows tinted in turn, a new list shown, the url given
	@Test
	public void showsNumberedTitlesInTintedRowsAndRefreshes()
	{
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		MyGridViewAdapter adapter = new MyGridViewAdapter(context, items("First <b>one</b>", "Second"));

		View first = adapter.getView(0, null, parent);
		View second = adapter.getView(1, null, parent);
		assertEquals("1. First one", title(first));
		assertEquals("2. Second", title(second));
		// Position 0 gets white and position 1 gets the light tint 0xFFf1f1ff.
		assertEquals(0xFFffffff, tint(first));
		assertEquals(0xFFf1f1ff, tint(second));
		assertEquals("http://host/2", adapter.getItem(1));

		adapter.changeModelList(items("Third"));
		assertEquals(1, adapter.getCount());
		// Passing second back as convertView reuses that view; its title and tint are reset for
		// position 0.
		assertEquals("1. Third", title(adapter.getView(0, second, parent)));
		assertEquals(0xFFffffff, tint(second));
	}
}
