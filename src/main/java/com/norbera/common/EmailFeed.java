package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmailFeed extends NowFeedClass implements NowFeedInterface {
	
	EmailFeed(Activity activity, NowFeedHandler nowFeedHandler) {
		super(activity, nowFeedHandler);		
	}
	
	@Override
 	public void Resume() {

		super.Resume();
	}
	
	@Override
	public void Pause() {

		super.Pause();
	}
	
	@Override
	protected void TimerUpdate(Context context) {
			// 	does nothing
 	}
	
	@Override
	public boolean RespondsToQueryType(NowFeedQueryType queryType) {
		boolean rc = false;
		
		if (queryType == NowFeedQueryType.NowFeedQueryDateTime) {
			rc = true;
		}
		
		return(rc);
	}
	
	public View GetView(Context c) {
		// not used
		return(null);
	}
	
	@Override
	public void setHandler(NowFeedHandler nowHandler) {

		this.nowFeedHandler = nowHandler;
	}
	
	@Override
	public int GetNumItems(Context context) {
		// one item on the stop date until it has been viewed
		int nNumItems=0;
		UserProfile userProfile = ApplicationData.GetUserProfile();
		if(!UserProfileHelper.HasBeenViewed(userProfile, "emailnotes", "")) {	
			String stopDate = ApplicationData.GetDefine(context, "EP_STOP_DATE");
			String todayDate = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);

			if (stopDate.equals(todayDate)) {
				nNumItems=1;
			}
		} 
		
		return(nNumItems);
	}
	
	@Override
	public void Selected(Activity activity, Context context, int pos, String id) {
		UserProfileHelper.IncrementViewed(ApplicationData.GetUserProfile(),
				"privt", "emailnotes", "");
		NorbeRaLaunchFactory.LaunchURN(activity, "urn:norbera:all:favorites::");
	}
	
	@Override
	public View GetView(NowActivity nowActivity, Context context, int nPos, String id) {
		LinearLayout horizontal = new LinearLayout(context);	// Create a linear layout (to add icon )
		horizontal.setId(1000);
		horizontal.setGravity(Gravity.CENTER);

		//
		// Add generic icon
		//
		int padding = EPUtility.DP(5);
		ImageView imageViewIcon = new ImageView(context);
	    imageViewIcon.setPadding(padding, padding, padding, padding);	
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(EPUtility.DP(40), EPUtility.DP(40));
		imageViewIcon.setLayoutParams(layoutParams);	
		Bitmap bitmap = ApplicationData.GetBitmapFromAssetImages("images/mini_email", context);
		imageViewIcon.setImageBitmap(bitmap);
		horizontal.addView(imageViewIcon);

		TextView price = new TextView(context);
		price.setPadding(padding, padding, padding, padding);	
		price.setBackgroundColor(Color.TRANSPARENT);
		price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28); // use px
		price.setTextColor(Color.BLACK);
		
		
		String priceText = EPLocal.GetString(37); 
		price.setText(priceText);
		
		horizontal.addView(price);
		
		return(horizontal);
	}
	
	@Override
	public void SetSearchTerm(Context context, String term) {
		// no search term
	}
}
