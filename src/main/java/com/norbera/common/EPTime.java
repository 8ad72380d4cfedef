/*
 * Reads the current time for one of three reference zones (UTC, the TIMEZONE define, or the device
 * zone) and returns it as milliseconds, seconds, second-of-day or minute-of-day, or as formatted
 * text. Format strings are either literal SimpleDateFormat patterns or EP_ tokens that GetFormat
 * replaces with app-configured patterns. Every method starts from GetTimeMs.
 */
package com.norbera.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EPTime 
{
	 /**
	  * Location selectors accepted by every method here; any other value is treated like LOC_UTC
	  * by GetTimezone.
	  */
	 public static int LOC_UTC = 0;
	 public static int LOC_CONF = 1;
	 public static int LOC_DEVICE = 2;
	 
	 /**
	  * "h" gives a 12-hour clock with no am/pm marker, while the patterns with seconds use "HH", a
	  * 24-hour clock.
	  */
	 public static String 		FORMAT_HH_MM = 			 "h:mm";
	 public static String 		FORMAT_MM_DD_YYYY = 	 "MM/dd/yyyy";
	 public static String 		FORMAT_MM_DD_YYYY_HH_MM ="MM/dd/yyyy h:mm";
	 public static String 		FORMAT_YYYY_MM_DD = 	 "yyyy-MM-dd";
	 public static String 		FORMAT_YYYY_MM_DD_HH_MM ="yyyy-MM-dd h:mm";
	 public static String		FORMAT_MM_DD_YYYY_HH_MM_SS = "MM/dd/yyyy HH:mm:ss";
	 public static String		FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	 /**
	  * These are tokens rather than patterns; GetFormat swaps them for the application's
	  * configured formats.
	  */
	 public static String		FORMAT_EP_TIME = "EP_TIME";
	 public static String		FORMAT_EP_DATE = "EP_DATE";
	 public static String		FORMAT_EP_DATE_LONG = "EP_DATE_LONG";
	 
	 private static TimeZone GetTimezone(Context context, int location)
	    {
	    	String tz;
	    	if(location == LOC_CONF)
	    		 tz = ApplicationData.GetDefine(context, "TIMEZONE");
	    	else if(location == LOC_DEVICE)
	    		return TimeZone.getDefault();
	    	else 
	    		tz = "GMT";
	    	
	    	// An ID that TimeZone does not recognize, such as a malformed TIMEZONE define, falls
	    	// back to GMT.
	    	return TimeZone.getTimeZone(tz);
	    }
	 
	 private static String GetFormat(Context context, String format)
	    {
	    	if(format.equals(FORMAT_EP_TIME))
	    	{	
	    		format = ApplicationData.Get(context).GetTimeFormat();
	    	}
	    	else if(format.equals(FORMAT_EP_DATE))
	    	{
	    		format = ApplicationData.Get(context).GetDateFormat();
	    	}
	    	else if(format.equals(FORMAT_EP_DATE_LONG))
	    	{
	    		format = ApplicationData.Get(context).GetLongDateFormat();
	    	}
	    	
	    	// Any string that is not a token passes through unchanged and is used as the pattern
	    	// itself.
	    	return format;
	    }
	 
	 public static long GetTimeMs(Context context, int location)
	    {
	    	long t;
	    	// get UTC time in milliseconds from system
	    	t = System.currentTimeMillis();
	    	// create a calendar object which we can use to get the offset to UTC for the requested location
	       	TimeZone offsetTz = GetTimezone(context, location);
	       	Calendar offsetCal = Calendar.getInstance(offsetTz);
	       	// Uses the location's standard and daylight offsets at the current instant. For a
	       	// location at +2h, the result is the system time minus 7,200,000 ms; LOC_UTC has
	       	// offset 0, so it is left unchanged.
	       	long offsetMs = offsetCal.get(Calendar.ZONE_OFFSET) + offsetCal.get(Calendar.DST_OFFSET);
	        return t - (offsetMs);
	    }
	    
	    public static long GetTimeSec(Context context, int location)
	    {
	    	long t = GetTimeMs(context, location);
	    	// Integer division drops the leftover milliseconds.
	    	t /= 1000;
	    	return t;
	    }
	    
	    public static int GetSecondOfDay(Context context, int location)
	    {
	    	// Passing LOC_UTC means no offset shift is applied; the calendar's zone then supplies
	    	// the location's wall-clock fields.
	    	long ms = GetTimeMs(context, LOC_UTC);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeZone(GetTimezone(context, location));
	    	cal.setTimeInMillis(ms);
	    	int hour = cal.get(Calendar.HOUR_OF_DAY);
	    	int min = cal.get(Calendar.MINUTE);
	    	int sec = cal.get(Calendar.SECOND);
	    	// Ranges from 0 to 86399; for example, 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
	    	return hour*60*60 + min*60 + sec;
	    }
	    
	    public static int GetMinuteOfDay(Context context, int location)
	    {
	    	long ms = GetTimeMs(context, LOC_UTC);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeZone(GetTimezone(context, location));
	    	cal.setTimeInMillis(ms);
	    	int hour = cal.get(Calendar.HOUR_OF_DAY);
	    	int min = cal.get(Calendar.MINUTE);
	    	// Ranges from 0 to 1439; for example, 14:05 gives 845.
	    	return hour*60 + min;
	    }
	    
	    
	    public static String GetDateTime(Context context, int location, String format)
	    {
	    	String s = GetFormat(context, format);
	    	long ms = GetTimeMs(context, EPTime.LOC_UTC);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeZone(GetTimezone(context, location));
	    	cal.setTimeInMillis(ms);
	    	// Locale.US keeps month and day names and digits independent of the device language.
	    	SimpleDateFormat sdf = new SimpleDateFormat(s, Locale.US);
	    	// Without this, SimpleDateFormat would use the device zone instead of the requested
	    	// location.
	    	sdf.setTimeZone(cal.getTimeZone());
	    	return sdf.format(cal.getTime());
	    }
	    
	    public static String GetDateTimePlus(Context context, int location, String format, int millis)
	    {
	    	String s = GetFormat(context, format);
	    	long ms = GetTimeMs(context, EPTime.LOC_UTC);
	    	// millis is an int, so the added span is limited to about 24.8 days either way;
	    	// 3,600,000 moves the result one hour later.
	    	ms += millis;
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeZone(GetTimezone(context, location));
	    	cal.setTimeInMillis(ms);
	    	SimpleDateFormat sdf = new SimpleDateFormat(s, Locale.US);
	    	sdf.setTimeZone(cal.getTimeZone());
	    	return sdf.format(cal.getTime());
	    }
	    
}
