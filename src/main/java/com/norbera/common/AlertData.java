/*
 * Loads alert XML and turns the alerts that apply right now into an HTML fragment. ReadAlertData
 * parses the stored alert.xml when a stream for it is returned and otherwise falls back to the
 * bundled data/alert.xml asset. UrlFileUpdate reparses the stored file after a URL download, and a
 * failed download falls back to ReadAlertData. Each successful parse ends with setChanged and
 * notifyObservers. GetAlertItemsAsHtmlFragment filters the parsed alerts by conference-local date,
 * time of day and, for location icons, an active boundary, and emits one div for each alert of
 * type alert.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AlertData extends XmlData implements UrlFileStoreHandler {

	/**
	 * Created lazily by GetAlertXml; GetNumItems reads the field directly and throws if nothing
	 * has created it yet.
	 */
	private AlertXml alertXml = null;
	
	public AlertXml GetAlertXml() {
		if (alertXml == null)
			alertXml = new AlertXml(null,"alert");
	    return alertXml;
	}
	
	public int GetNumItems() {
		return alertXml.GetNumItems();
	}
	
	public AlertData () {}

	// Access methods
	
	public boolean ReadAlertData(final Context context) {
		boolean bSuccess = true;
		InputStream inputStream = null;
		

		alertXml = GetAlertXml();
		inputStream = this.OpenFileInputStream(context, "alert.xml");
		// When no stream comes back for the stored file, the copy packaged in the app's assets is
		// read instead.
		if (inputStream != null) {
			if (ApplicationData.EP_DEBUG) {
	            Log.d("AlertData","ReadAlertData - attempting to retrieve stored alert.xml");
			}
		    alertXml.parseXmlFile(inputStream,true);		    		    
		    NotifyObservers();
			if (ApplicationData.EP_DEBUG) {
	            Log.d("AlertData","ReadAlertData - notified observers");
			}
		} else {
		    AssetManager assetManager = context.getAssets();
		    InputStream istr;
		    try {
				istr = assetManager.open("data/alert.xml");
			    if (istr != null) {
					if (ApplicationData.EP_DEBUG) {
			            Log.d("AlertData","ReadAlertData - attempting to retrieve stored alert.xml");
					}
		            alertXml.parseXmlFile(istr,true);		    		    
		            this.NotifyObservers();
			    } else {
					if (ApplicationData.EP_DEBUG) {
			            Log.d("AlertData","ReadAlertData - no stored alert.xml");
					}
					
					if (ApplicationData.EP_DEBUG) {
			            Log.d("AlertData","AlertData Update Failed");
					}
				    bSuccess = false;			    
			    }			    
			} catch (IOException e) {
				if (ApplicationData.EP_DEBUG)
				    Log.e("ManifestDownload", "Unable to get manifest.xml from assets");
			    // A missing or unreadable asset lands here, so the method returns false with
			    // nothing parsed and no observers notified.
			    bSuccess = false;
			}
		}
		return bSuccess;
	}
	
	String GetAlertItemsAsHtmlFragment(final Context context) {
		int internalId, alertInternalId;
		NorbeRaElement epelement;
		String start = "", stop = "", startDate = "", stopDate = "";
		int startTime = 0, stopTime = 0;
		String s = "";
		int sysLocalTimeMinutes=0;
		String sysLocalTimeDate = "";
		int count = 0;
		
		// Current conference-local minute of day and date in FORMAT_YYYY_MM_DD form, compared
		// against each alert's start and stop.
		sysLocalTimeMinutes = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
		sysLocalTimeDate = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

	    alertXml = GetAlertXml();
	    if (alertXml != null) {	   
			s+= "<div class='alerts'>";
	    	int numAlerts = alertXml.GetNumSubItems(0);
			for (internalId=0;internalId<numAlerts;internalId++)
			{
				start = alertXml.GetStart(internalId);
				stop = alertXml.GetStop(internalId);
				
				 // An alert with an empty start or stop is skipped before any date parsing.
				 if (start.equals("") || stop.equals("")) {
						if (ApplicationData.EP_DEBUG)
		                    Log.d("AlertFeed","Alert " + internalId + " missing start/stop time");
						continue;
					} else {
						startTime = EPUtility.GetTimeInMinutesFromDateTime(start);
						stopTime = EPUtility.GetTimeInMinutesFromDateTime(stop);
						startDate = EPUtility.GetDateFromDateTime(start);
						stopDate = EPUtility.GetDateFromDateTime(stop);					
					}
					// An alert survives only if CompareDate2 gives today against start >= 0 and
					// today against stop <= 0. When either result is 0, the minute-of-day bound
					// for that side applies too; for example, startTime 540 with the clock at 510
					// skips the alert.
					int dateCompStart = EPUtility.CompareDate2(sysLocalTimeDate, startDate);
			        int dateCompStop = EPUtility.CompareDate2(sysLocalTimeDate, stopDate);					
					if (!(dateCompStart >= 0 && dateCompStop <= 0)) {
						continue;
					}
				
				String strIcon = alertXml.GetIcon(internalId).trim();
				// An icon holding a location URN ties the alert to an EPBoundary built from that
				// URN and the alert id, and the alert is skipped while that boundary is inactive.
				boolean bLoc = strIcon.startsWith("urn:norbera:all:location:");
				EPBoundary boundary = null;
				if (bLoc) {					
					boundary = new EPBoundary(strIcon, alertXml.GetId(internalId));
					if (boundary==null) {
						continue;
					}
				}
				
				if (bLoc) {
					if (!boundary.IsActive(context))
						continue;					
				}
				if (dateCompStart == 0 && startTime > sysLocalTimeMinutes) {
					continue;
				}
				if (dateCompStop == 0 && stopTime < sysLocalTimeMinutes) {
					continue;
				}
				
				
				epelement = alertXml.GetElement(0,internalId);
				NorbeRaElement typeElement = epelement.GetSubElement("Type");
				
				// Only elements whose Type sub-element has s equal to alert produce HTML; other
				// types pass every filter but add nothing to s.
				if (typeElement.GetAttribute("s").equals("alert")) {
					alertInternalId = internalId;
					String title = alertXml.GetName(alertInternalId);
					String alert = "";
					NorbeRaElement element = alertXml.GetElement(alertInternalId);
					NorbeRaElement descEl = element.GetSubElement("Desc");
					alert = descEl.GetText();
    		
    		
    				s += "<div class='alert' data-id='";
    				s += alertXml.GetId(alertInternalId);
    				s += "'>";
						
    				s += "<div class='alert_title'>";
					s += title;
					s += "</div>";
					s += "<div class='alert_desc'>";
					s += alert;
					s += "</div>";
					s += "</div>";
				}
			}
			s += "</div>";
	    } 
	    if (count == 0) {
			if (ApplicationData.EP_DEBUG)
	            Log.i("AlertData","No alert items found");					
	    }
		return(s);
	}
	
    /**
     * Parses the stored alert.xml and notifies observers once a URL download of the file has
     * finished.
     */
    public void UrlFileUpdate(final Context context, final String urlName, final String filePath, final String fileName) {
    	alertXml = GetAlertXml();
		InputStream inputStream = this.OpenFileInputStream(context, "alert.xml");
	    alertXml.parseXmlFile(inputStream,true);
	    NotifyObservers();
    }
    
    public void UrlFileUpdateFailed(final Context context,final String urlName,final int respCode) {
  		ReadAlertData(context);	// Rely on local most recent file in case of error
    }
	
	// Helper Functions
	public void	NotifyObservers()
	{ 
		setChanged(); 
		notifyObservers(); 
	}

}
