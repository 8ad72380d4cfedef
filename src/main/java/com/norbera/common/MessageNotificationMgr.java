package com.norbera.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Notifications for new incoming messages, collected in one inbox-style notification; none is
 * shown for a conversation that is open (its URN is suppressed).
 */
public class MessageNotificationMgr extends EPNotificationManager {

	/**
	 * Icon name for the notification.
	 */
	public static final String MESSAGE_ICON = "ic_notification_message";

	public MessageNotificationMgr() {
	}

	/**
	 * title is the sender's name, body the message; icon (the sender's photo) may be null. urn
	 * opens the conversation.
	 */
	public void MessageNotification(Context cntx, String title, String body, Bitmap icon, String urn) {
		// title and body go in twice, once for each of the two text slots InboxStyleNotification
		// takes.
		InboxStyleNotification(	cntx,
								MESSAGE_CLICK_UNIQUE_ID,
								MESSAGE_DELETE_UNIQUE_ID,
								MESSAGE_ICON,
								title,
								body,
								title,
								body,
								icon,
								urn);
	}

	/**
	 * Message notifications are recorded in the user profile by EPConnectDataMgr, so there is
	 * nothing to store here.
	 */
	@Override
	public void MarkAsViewed(String uniqueClickId) {
	}
}
