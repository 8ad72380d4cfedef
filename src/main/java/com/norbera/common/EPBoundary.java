/*
 * Describes a circular GPS alert region read from a location URN and decides whether the device
 * currently meets it. The constructor fills latitude, longitude, a radius in metres, an inside or
 * outside rule and an optional throttle duration, and keeps the default for any part that is
 * missing or malformed. InRegion compares the freshest last-known device fix with the region.
 * IsActive adds a check on the time since the user was last notified for this id.
 */
package com.norbera.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;

public class EPBoundary {

private String      id    	  = null;
private String		type	  = null;
/**
 * 999.0 marks a coordinate that was never parsed; GetLocation skips such a value when it builds
 * the Location.
 */
private double		latitude  = 999.0;
private double		longitude = 999.0;
private float       radius	  = 1.0f;
private boolean	    inside    = true;
/**
 * Held in milliseconds; -1 means no throttle.
 */
private int         duration  = -1;

private final String TYPE_GPS = "gps";

public EPBoundary(final String urn, final String id) {

	if (urn.startsWith("urn:norbera:all:location:")) {

		if (id != null)
			this.id = id;
		
		ArrayList<String> valueList = new ArrayList<String>();

		if (EPUtility.ParseURN(urn, "location", TYPE_GPS, valueList)) {
			type = TYPE_GPS;

			// The first value holds latitude and longitude separated by a comma, the second the
			// radius, the third inside or outside, and an optional fourth a duration in minutes. A
			// malformed number leaves its field at the default.
			if (valueList.size() >= 3) {
				if (valueList.get(0) != null) {
					// Split the value
					String[] split = valueList.get(0).split(",");
					try {
						latitude = Double.valueOf(split[0]);
					} catch (NumberFormatException nfe) {
						if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "Invalid latitude: "+latitude);
					}
					try {
						// A first value with no comma has no split[1], so the longitude stays at
						// 999.0.
						longitude = Double.valueOf(split[1]);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
						if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "Invalid longitude: "+longitude);
					}

					if (valueList.get(1) != null) {
						try {
							radius = Float.valueOf(valueList.get(1));
						} catch (NumberFormatException nfe) {
							if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "Invalid radius: "+radius);
						}
					}

					// Any word other than inside or outside keeps the default inside rule.
					if (valueList.get(2) != null) {
						if (valueList.get(2).equals("inside")) {
							inside = true;
						} else if (valueList.get(2).equals("outside")) {
							inside = false;
						} else {
							if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "Invalid inside/outside: "+valueList.get(2)+"("+urn);
						}

					}
				}					
				if (valueList.size() > 3) {
					if (valueList.get(3) != null) {
						try {
							// Minutes become milliseconds, e.g. 5 gives 300000.
							duration = Integer.valueOf(valueList.get(3)) * 1000 * 60;
						} catch (NumberFormatException nfe) {
							if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "Invalid duration: "+duration);
						}							
					}
				}
			} else {
				if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "URN is not a location type URN: "+urn);
			}					
		} 
		
	}
	

}

public double  GetLatitude() {
	return latitude;
}
public double  GetLongitude() {
	return longitude;
}
public Location  GetLocation() {
	Location location = new Location("");
	if (latitude != 999.0) location.setLatitude(latitude);
	if (longitude != 999.0) location.setLongitude(longitude);
	return location;
}
public float   GetRadius() {
	return radius;
}
public boolean GetInside() {
	return inside;
}
public int GetDuration() {
	return duration;
}

	
/**
 * Returns false whenever there is no fresh fix with an accuracy or anything throws, so a failed
 * lookup never counts as meeting the region.
 */
public boolean InRegion(final Context context) {

	try {
		// Determine the most accurate location based on its (time-wise) freshness. We do this
		// by acquiring the most recent location from both the GPS and Network Location Providers
		// and using the one with the most recent timestamp.
 
		// Get the most recent device location
	    LocationManager locMgr = (LocationManager) context.getSystemService(
			    								Context.LOCATION_SERVICE);                

		Location gpsLoc = locMgr.          getLastKnownLocation(LocationManager.GPS_PROVIDER);                                                                                                             
	    Location netLoc = locMgr.          getLastKnownLocation(LocationManager.NETWORK_PROVIDER);                                  
		
	    long gpsLocTime = 0;
	    long netLocTime = 0;
	    
        if (gpsLoc != null) gpsLocTime = gpsLoc.getTime();
        if (netLoc != null) netLocTime = netLoc.getTime();


	    // When the timestamps are equal, as when neither provider has a fix and both stay 0, the
	    // network location is chosen.
	    Location mostRecentLoc = (gpsLocTime > netLocTime) ? gpsLoc : netLoc;


	    if (mostRecentLoc != null) {
	    	if (mostRecentLoc.hasAccuracy()) {
	    		// A fix with no accuracy, or with an accuracy of 0, is not used.
	    		if (mostRecentLoc.getAccuracy() != 0) {
	    			// determine the age of the device's last known location
	    			long locAge = (System.currentTimeMillis() - mostRecentLoc.getTime()) / 1000;

		    		if (ApplicationData.EP_DEBUG) Log.i("EPBoundary", "Location Age = "+locAge);
		    		
		    		// Fixes 120 seconds old or older are ignored.
		    		if (locAge < 120) {

		    			// Determine the distance to the alert location
			    		float distance = mostRecentLoc.distanceTo(GetLocation());
			    		float accuracy = mostRecentLoc.getAccuracy();

			    		if (ApplicationData.EP_DEBUG) Log.i("EPBoundary", "Alert Radius =      " + radius                                + " m");
			    		if (ApplicationData.EP_DEBUG) Log.i("EPBoundary", "Alert Type Inside = " + GetInside());
			    		if (ApplicationData.EP_DEBUG) Log.i("EPBoundary", "Location Distance = " + distance                              + " m");
			    		if (ApplicationData.EP_DEBUG) Log.i("EPBoundary", "Location Accuracy = " + accuracy                              + " m");

			    		// Accuracy acts as a margin of error. For inside, radius 100 m, distance
			    		// 40 m and accuracy 30 m give 70 < 100, so true. For outside, a distance
			    		// of 150 m must exceed 100 + 30 = 130, so true.
			    		if ((inside && ( distance + accuracy      < radius)) ||
			    			(!inside && (distance > (radius + accuracy)))) {
			    			if (ApplicationData.EP_DEBUG) Log.i("EPBoundary", "Alert Determined to be inside boundary");	
			    			return true;
			    		} else {
			    			if (ApplicationData.EP_DEBUG) Log.i("EPBoundary", "Alert Determined to be outside boundary");	
			    		}
		    		}
	    		}
	    	}
	    	
	    }
		    
	    
	} catch (Exception e) {
		String s = (e.getLocalizedMessage() == null) ? "" : e.getLocalizedMessage();
	    if (ApplicationData.EP_DEBUG) Log.e("EPBoundary", "Error: Unable to determine distance: "+s);
	}
	
	return false;	
}

/**
 * Active only for a GPS boundary whose region test passes and, when a duration is set, only if at
 * least that long has passed since the last notification for this id.
 */
public boolean IsActive(final Context context) {
	
	boolean rval = false;
	if (InRegion(context)) {		
		rval = true;		
		if (type.equals(TYPE_GPS)) {
			if (duration > 0) {
				//if now - lastSent(urn) <= duration skip, ie dont send
				
				UserProfile up = ApplicationData.GetUserProfile();
				long secSinceLastNofity = UserProfileHelper.NotifiedSecAgo(context, up, id);
				// Seconds are scaled to milliseconds to match duration. E.g. duration 300000 with
				// a notice 200 s ago gives 300000 > 200000, so the boundary is not active; a
				// notice 400 s ago makes it active.
				if (duration <= (1000L * secSinceLastNofity)) {
					//enough time is elapsed, so this is active to process
				} else {
					rval = false;
				}
			}
		} else {
			rval = false;
		}
	}
	return rval;
}

}
