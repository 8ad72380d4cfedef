/*
 * Keeps one static parsed ad document shared by every AdData instance. It fills that document from
 * a stored ad.xml and requests a fresh copy from the configured URL. As a download handler it
 * reparses the stored file after a successful download, falls back to the stored copy after a
 * failure, and reports each outcome to its handler.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

public class AdData extends XmlData implements UrlFileStoreHandler {

    /**
     * Static, so all instances share one document; null means it has not been created yet.
     */
    static public AdXml adXml = null;
    private AdDataHandler handler = null;

    public AdData(Context context, AdDataHandler inHandler) {
        handler = inHandler;
    }

    /**
     * adXml is assigned before ReadAdData runs, so the nested GetAdXml call inside ReadAdData
     * finds it non-null and does not recurse. The request URL is the domain followed by the AD_URL
     * define.
     */
    static public AdXml GetAdXml(Context context, AdData adData) {
        if (adXml == null) {
            adXml = new AdXml(null, "ad");
            adData.ReadAdData(context);
            ApplicationData appData = ApplicationData.Get(context);
            String url = appData.GetDomain(context);
            url += ApplicationData.GetDefine(context, "AD_URL");
            if (ApplicationData.EP_DEBUG)
                Log.i("ApplicationData", "Ad URL = " + url);
            adData.Request(context, url);
        }
        return adXml;
    }

    int GetNumItems() {
        return adXml.GetNumItems();
    }

    /**
     * Returns true and reports AdDataUpdate when a stored ad.xml exists. Otherwise it reports
     * AdDataUpdateFailed and returns false.
     */
    public boolean ReadAdData(Context context) {
        adXml = GetAdXml(context, this);

        InputStream is = OpenFileInputStream(context, "ad.xml");
        if (is != null) {
            if (ApplicationData.EP_DEBUG)
                Log.d("AdData", "ReadAdData - attempting to retrieve stored ad.xml");
            adXml.parseXmlFile(is, true);
            handler.AdDataUpdate(context);
            return true;
        }
        if (ApplicationData.EP_DEBUG)
            Log.d("AdData", "ReadAdData - no stored ad.xml");
        handler.AdDataUpdateFailed();
        return false;
    }

    public void UrlFileUpdate(Context context, String url, String etag, String version) {
        adXml = GetAdXml(context, this);

        InputStream is = OpenFileInputStream(context, "ad.xml");
        adXml.parseXmlFile(is, true);
        handler.AdDataUpdate(context);

    }

    /**
     * A failed download falls back to the stored file, whose outcome is reported through
     * ReadAdData.
     */
    public void UrlFileUpdateFailed(Context context, String url, int httpStatus) {
        ReadAdData(context);
    }
}
