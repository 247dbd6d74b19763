/*
 * Feeds a list of FoundItem objects to an AdapterView, inflating R.layout.itm rows and showing
 * each description as numbered HTML text on alternating row tints. Rows are recycled through a
 * holder kept in each view's tag. getItem yields an item's url, not the object, and
 * changeModelList swaps the whole list and refreshes the view.
 */
package maw.search.download.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class MyGridViewAdapter extends BaseAdapter 
{
	ArrayList<FoundItem> arrItems;
	
    private final Context context;
    private LayoutInflater inflater;
    private MyViewHolder mViewHolder;

    public MyGridViewAdapter(Context context, ArrayList<FoundItem> arrItems) 
    {
        this.context = context;
        this.arrItems = arrItems;
        inflater = LayoutInflater.from(this.context);
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{    	
        // A new row is inflated only when no recycled view is offered; its holder is stored in the
        // tag so recycled rows skip the findViewById lookups.
        if (convertView == null) 
        {
            convertView = inflater.inflate(R.layout.itm, parent, false);
            
            mViewHolder = new MyViewHolder(convertView);
            
            convertView.setTag(mViewHolder);
		} 
        else 
        {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
        
        // Even positions are white and odd ones light blue, so position 0 is white and position 1
        // tinted.
        convertView.findViewById(R.id.row).setBackgroundColor((position & 1) == 0 ? Color.WHITE : 0xFFf1f1ff);	// alternate rows tinted
        
        getItem(position);
        
        String nm = arrItems.get(position).desc;
        // Numbering is 1-based: position 0 with desc "Foo" shows "1. Foo". desc is parsed as HTML,
        // so its tags render, and the ImageGetter returns null, so no image is fetched for img
        // tags.
        mViewHolder.tvTitle.setText(Html.fromHtml("<body>" + (position + 1) + ". " + nm + "</body>", new Html.ImageGetter()
        {
        	@Override
        	public Drawable getDrawable(String source)
        	{
        		return null;
        	}
        }, null));

		return convertView;
	}

	@Override
	public int getCount() 
	{
		return arrItems.size();
	}

	@Override
	public String getItem(int position) 
	{
		return arrItems.get(position).url;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void changeModelList(ArrayList<FoundItem> models)
	{
		// The list is taken by reference; notifyDataSetChanged makes the view query count and rows
		// again.
		arrItems = models;
		
		notifyDataSetChanged();
	}
	
	private class MyViewHolder 
	{
		TextView tvTitle, tvDesc;
		
		public MyViewHolder(View item)
		{
			tvTitle = item.findViewById(R.id.tvTitle);
			tvDesc = item.findViewById(R.id.tvDesc);
		}
	}
}
