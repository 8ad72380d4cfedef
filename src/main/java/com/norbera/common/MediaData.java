/*
 * Holds one media record, filled either from a database cursor row or from explicit values, and
 * exposes it through package-private getters. Width and height are kept as text and parsed into
 * ints on first request, with -1 marking "not parsed yet". GetMetaId1 can also split the first
 * meta id field into a list.
 */
package com.norbera.common;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class MediaData extends TableData
{
	protected String idVal;
	protected String name;
	protected String start;
	protected String stop;
	protected String desc;
	protected String type;
	protected String url;
	protected String img;
	protected String icon;
	protected String color;
	protected String pos;
	protected String widthStr;
	protected int width;  // calculated when needed.
	protected String heightStr;
	protected int height;  // calculated when needed.
	protected String metaid1;
	protected String metaid2;
	protected String metaid3;

	public MediaData ()
	{
		idVal = "";
		name = "";
		start = "";
		stop = "";
		desc = "";
		type = "";
		url = "";
		img = "";
		icon = "";
		color = "";
		pos = "";
		widthStr = "";
		width = -1;  // calculated when needed.
		heightStr = "";
		height = -1;  // calculated when needed.
		metaid1 = "";
		metaid2 = "";
		metaid3 = "";
	}
	
	/**
	 * Reads fixed column indexes 1–9, 12–14 and 17–19, leaving pos at its previous value. Returns
	 * false when the id column is null or empty, though every field read is still assigned.
	 */
	public boolean Init (Cursor cur)
	{
		boolean result = true;
		
		idVal = cur.getString(1);
		name = cur.getString(2);
		start = cur.getString(3);
		stop = cur.getString(4);
		desc = cur.getString(5);
		type = cur.getString(6);
		url = cur.getString(7);
		img = cur.getString(8);
		icon = cur.getString(9);
		color = cur.getString(12);
		widthStr = cur.getString(13);
		heightStr = cur.getString(14);
		metaid1 = cur.getString(17);
		metaid2 = cur.getString(18);
		metaid3 = cur.getString(19);
		
		if (idVal == null || idVal.equals(""))
		{
			result=false;
		}
		
		return result;
	}
	
	/**
	 * Sets only these five fields, and all the others keep their current values.
	 */
	public void Init (String _id, String _name, String _stop, String _url, String _metaid3)
	{
		idVal = _id;
		name = _name;
		stop = _stop;
		url = _url;
		metaid3 = _metaid3;
	}

	/**
	 * Always returns true. widthStr, heightStr and the meta ids are left untouched.
	 */
	public boolean Init (String _mediaid, String _title, String _start, String _stop, 
			String _desc, String _type, String _url, String _img, String _icon,
			String _color, String _pos)
	{
		boolean success = true;
		
		idVal = _mediaid;
		name = _title;
		start = _start;
		stop = _stop;
		desc = _desc;
		type = _type;
		url = _url;
		img = _img;
		icon = _icon;
		color = _color;
		pos = _pos;

		return success;
	}
	
	/**
	 * The parsed width and height are not carried over, so the copy starts at -1 and parses its
	 * strings again on first use.
	 */
	public MediaData copy ()
	{
		MediaData tmpMediaData = new MediaData ();
		
		tmpMediaData.idVal = this.idVal;
		tmpMediaData.name = this.name;
		tmpMediaData.start = this.start;
		tmpMediaData.stop = this.stop;
		tmpMediaData.desc = this.desc;
		tmpMediaData.type = this.type;
		tmpMediaData.url = this.url;
		tmpMediaData.img = this.img;
		tmpMediaData.icon = this.icon;
		tmpMediaData.color = this.color;
		tmpMediaData.widthStr = this.widthStr;
		tmpMediaData.heightStr = this.heightStr;
		tmpMediaData.metaid1 = this.metaid1;
		tmpMediaData.metaid2 = this.metaid2;
		tmpMediaData.metaid3 = this.metaid3;
		
		return tmpMediaData;
	}
	
	String GetId()
	{
		return idVal;
	}

	String GetName()
	{
		return name;
	}
	
	String GetStart()
	{
		return start;
	}

	String GetStop()
	{
		return stop;
	}
	
	String GetDesc()
	{
		return desc;
	}
	
	String GetType()
	{
		return type;
	}
	
	String GetURL()
	{
		return url;
	}
	
	String GetImg()
	{
		return img;
	}
	
	/**
	 * A null icon comes back as "", and as a side effect a null idVal is replaced by "" before
	 * logging.
	 */
	String GetIcon()
	{
		String icon = "";
		if(this.icon != null)
		{
			icon = this.icon;
		}
		else
		{
			if(idVal == null)
				idVal = "";
			if(ApplicationData.EP_DEBUG) Log.i("MediaData","Media Item has null Icon. Id = " + idVal);
		}
		return icon;
	}
	
	String GetColor()
	{
		return color;
	}
	
	String GetPos()
	{
		return pos;
	}
	
	/**
	 * Parses widthStr once: null or empty caches 0, and "120" caches 120. A value such as "12px"
	 * leaves width at -1, so 0 is returned and the parse is tried again on every call.
	 */
	int GetWidth()
	{
		if (width == -1)
		{
			try
			{
				if (widthStr != null && !widthStr.equals(""))
				{
					width = Integer.parseInt(widthStr);
				}
				else
				{
					width = 0;
				}
			}
			catch (NumberFormatException e)
			{
				if(ApplicationData.EP_DEBUG) Log.e("MediaData", "NumberFormatException: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				if(ApplicationData.EP_DEBUG) Log.e("MediaData", "Exception: " + e.getLocalizedMessage());
			}
		}
		
		return width == -1 ? 0 : width;
	}
	
	/**
	 * Same lazy parsing as GetWidth, applied to heightStr.
	 */
	int GetHeight()
	{
		if (height == -1)
		{
			try
			{
				if (heightStr != null && !heightStr.equals(""))
				{
					height = Integer.parseInt(heightStr);
				}
				else
				{
					height = 0;
				}
			}
			catch (NumberFormatException e)
			{
				if(ApplicationData.EP_DEBUG) Log.e("MediaData", "NumberFormatException: " + e.getLocalizedMessage());
			}
			catch (Exception e)
			{
				if(ApplicationData.EP_DEBUG) Log.e("MediaData", "Exception: " + e.getLocalizedMessage());
			}
		}
		
		return height == -1 ? 0 : height;
	}
	
	String GetMetaId1()
	{
		return metaid1;
	}
	
	/**
	 * Splits metaid1 on commas without trimming, so "a, b" gives "a" and " b". When metaid1 is
	 * null or empty, the list is left untouched and false is returned. A value of "," clears the
	 * list and returns false, because split drops trailing empty strings.
	 */
	boolean GetMetaId1(ArrayList<String> idList)
	{
		if(metaid1 != null && metaid1.length()>0)
		{
			String[] idList1 = metaid1.split(",");
			idList.clear(); //reset the list
			for(int idx = 0; idx  < idList1.length; idx++)
			{
				idList.add(idList1[idx]);
			}
		}
		else
			return false;
		
		if(idList.size() > 0)
			return true;
		return false;
	}
	
	String GetMetaId2()
	{
		return metaid2;
	}
	
	String GetMetaId3()
	{
		return metaid3;
	}
}
