/*
 * Serializable search result pairing a link url with the description text shown for it.
 */
package maw.search.download.share;

import java.io.Serializable;

public class FoundItem implements Serializable 
{	
	private static final long serialVersionUID = -108734985712346123L;
	
	public String desc;
	public String url;
	
	public FoundItem(String _aband, String _url, String _desc) 
	{
		url = _url;
		desc = _desc;
	}
}
