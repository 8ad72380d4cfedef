package com.norbera.common;

/*
 * Base class for detail page activities. 
 * It increments the viewed field for the given item.
 */
abstract public class BaseDetailActivity extends NorbeRaActivity {

	/*
	 * Mark viewed every time the detail page is resumed.
	 */
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, so coming back to this page counts another view.
    	MarkViewed();
    }    	
    /*
     * Mark the item viewed in the database.
     */    
    public void MarkViewed() {
    	UserProfile u = ApplicationData.GetUserProfile();
    	// Skips items with an empty table or uid. Neither may be null.
    	if(!GetTable().equals("") && !GetUid().equals(""))
    		UserProfileHelper.IncrementViewed(u, "priv", GetTable(), GetUid());
    }    	
    
    abstract protected String GetTable(); // The database table for this item.
    abstract protected String GetUid(); // The UID for this item.
}
