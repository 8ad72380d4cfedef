/*
 * Posts a big-picture notification for an alert only if the user profile shows it has not been
 * notified yet. MarkAsViewed writes that same profile record, so an alert viewed in the feed is
 * not notified afterwards.
 */
package com.norbera.common;

import android.content.Context;

public class AlertNotificationMgr extends EPNotificationManager {



	
	public void AlertNotification(Context cntx,String alertId,String pushicon,String title,String message,String imageUrl,String filterurn){
		if( !UserProfileHelper.HasBeenNotified(ApplicationData.GetUserProfile(), alertId) ){
			
			if( filterurn==null || filterurn.equals("") ){
				// With no filter URN supplied, one is built from the alert id.
				filterurn = "urn:norbera:all:alert:id:" + alertId;
			}
		
			BigPictureStyleNotification(	cntx ,
											alertId ,
											null ,
											pushicon , 
											title , 
											message ,
											null,
											filterurn);
		}
	}
	
	@Override
	public void MarkAsViewed(String alertId){
		UserProfileHelper.MarkNotified(ApplicationData.GetUserProfile(), alertId);
	}
	

}
