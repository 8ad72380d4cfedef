/*
 * BuildActivityAfterViewsCreated picks a title, asks BuildEmail for the HTML body and the count of
 * listed items, and launches mail only when that count is above zero. It counts the view in the
 * user profile and finishes whether or not mail was launched. BuildEmail walks
 * FavoritesActivity.TABLES and merges each table's ids across the profile's item types. It then
 * writes them into an Email in strict order: InitEmail, then InitTable, PushTableRow and
 * FinishTable for each non-empty table, and FinishEmail last. ItemTitle turns one id into encoded
 * HTML by reading that table's data class.
 */
package com.norbera.common;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * "E-mail my notes": composes an HTML e-mail of the user's notes, favourites and scheduled sessions
 * (one table per kind of item, a star for favourites), hands it to the mail app and closes.
 */
public class EmailNotesActivity extends NorbeRaSimpleActivity {

	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		// One-element array used as an out parameter; when GetFavoritesTitle returns false, the
		// localized fallback string is used instead.
		String[] favTitle = new String[1];
		String title = ApplicationData.GetFavoritesTitle(this, favTitle) ? favTitle[0] : EPLocal.GetString(145);

		// Filled by BuildEmail with the total number of rows across all tables.
		int[] numItems = new int[1];
		String body = BuildEmail(appName + " - " + title, numItems);
		// With nothing listed, the user gets a toast and no mail screen opens.
		if (numItems[0] == 0) {
			Toast.makeText(this, EPLocal.GetString(78), Toast.LENGTH_LONG).show();
		} else {
			NorbeRaLaunchFactory.LaunchEmailActivity(this, this, "", appName + " " + title, body);
		}
		// Counted even when no e-mail was sent.
		UserProfileHelper.IncrementViewed(ApplicationData.GetUserProfile(), "privt", "emailnotes", "");
		finish();
		return true;
	}

	/** The e-mail body; numItems[0] receives the number of items listed. */
	String BuildEmail(String title, int[] numItems) {
		UserProfile up = ApplicationData.GetUserProfile();
		Email email = new Email();
		email.InitEmail(TextUtils.htmlEncode(title));
		numItems[0] = 0;

		// Each table gets one merged id list; agenda also includes scheduled sessions, read before
		// likes and notes.
		for (String table : FavoritesActivity.TABLES) {
			ArrayList<String> ids = new ArrayList<String>();
			String[] types = table.equals("agenda") ? new String[] { "schedule", "like", "note" } : new String[] { "like", "note" };
			for (String type : types) {
				ArrayList<String> typeIds = new ArrayList<String>();
				ArrayList<String> tsList = new ArrayList<String>();
				up.GetDistinctFieldArrayFromTypeOrderedByTs(table, type, typeIds, tsList);
				// Ids keep the position of their first appearance, so a session that is scheduled,
				// liked and noted is listed once, in its schedule position.
				for (String id : typeIds) {
					if (!ids.contains(id))
						ids.add(id);
				}
			}
			// A table with no ids adds no header and no empty table.
			if (ids.size() == 0)
				continue;

			email.InitTable(TextUtils.htmlEncode(FavoritesActivity.TableTitle(this, table)));
			for (String id : ids) {
				// Stays "" for every table except agenda, so those rows have a blank day column.
				String[] day = { "" };
				String itemTitle = ItemTitle(table, id, day);
				UserProfileItem note = up.GetItem(table, "note", id);
				// The note is HTML-encoded before newlines become <br/>, so the inserted tags are
				// not escaped; an empty note adds nothing.
				if (note != null && note.GetVal().length() > 0) {
					itemTitle += "<br/><i>" + TextUtils.htmlEncode(note.GetVal()).replace("\n", "<br/>") + "</i>";
				}
				// The last argument tells Email whether the item is also liked.
				email.PushTableRow(day[0], "", "", "", itemTitle, up.ItemExists(table, "like", id));
				// Counts every row of every table.
				numItems[0]++;
			}
			email.FinishTable();
		}
		return email.FinishEmail(this);
	}

	/** HTML title of one item; day[0] receives the localized day of a session. */
	private String ItemTitle(String table, String id, String[] day) {
		// Any table other than agenda, speakers, members or exhibitors falls through to the
		// MediaTable branch at the end.
		if (table.equals("agenda")) {
			AgendaData agendaData = new AgendaData();
			((AgendaTable) ApplicationData.GetTable(this, table)).GetTableData(id, agendaData);
			// Only the agenda branch fills day[0].
			day[0] = EPUtility.GetLocalizedShortDate2(this, agendaData.GetDate());
			String time = EPUtility.GetLocalizedTime2(this, agendaData.GetStart());
			return TextUtils.htmlEncode(time + " " + agendaData.GetTitle());
		}
		if (table.equals("speakers") || table.equals("members")) {
			SpeakerData speakerData = new SpeakerData();
			((SpeakerTable) ApplicationData.GetTable(this, table)).GetTableData(id, speakerData);
			return TextUtils.htmlEncode(speakerData.GetFirstName() + " " + speakerData.GetLastName());
		}
		if (table.equals("exhibitors")) {
			ExhibitorData exhibitorData = new ExhibitorData();
			((ExhibitorsTable) ApplicationData.GetTable(this, table)).GetTableData(id, exhibitorData);
			return TextUtils.htmlEncode(exhibitorData.GetTitle());
		}
		MediaData mediaData = new MediaData();
		((MediaTable) ApplicationData.GetTable(this, table)).GetTableData(id, mediaData);
		return TextUtils.htmlEncode(mediaData.GetName());
	}
}
