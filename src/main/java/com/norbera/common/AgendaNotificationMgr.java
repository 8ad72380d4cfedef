package com.norbera.common;

import android.content.Context;

/**
 * Reminder notification for a scheduled session, raised by the session alarm EPConnectDataMgr
 * sets; tapping it opens the session.
 */
public class AgendaNotificationMgr extends EPNotificationManager {

	public static final String AGENDA_ICON = "ic_notification_agenda";

	public AgendaNotificationMgr() {
	}

	/**
	 * title and desc are the session's; urn is urn:norbera:all:agenda:id:<id>.
	 */
	public void AgendaNotification(Context cntx, String title, String desc, String urn) {
		// The agenda click and delete ids are passed in place of other notification kinds' ids,
		// with the agenda icon.
		BasicNotification(	cntx,
							AGENDA_CLICK_UNIQUE_ID,
							AGENDA_DELETE_UNIQUE_ID,
							AGENDA_ICON,
							title,
							desc,
							urn);
	}

	/**
	 * Session reminders are not recorded; each alarm fires once.
	 */
	@Override
	public void MarkAsViewed(String uniqueClickId) {
	}
}
