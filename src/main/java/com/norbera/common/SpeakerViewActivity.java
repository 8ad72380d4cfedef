/*
 * Shows one person record from the speakers table, or from another table named in the launch
 * intent, as a single list: a speaker header, a row of handout buttons, a description, a labelled
 * block of that person's sessions and a labelled block of their media. BeforeActivityCreated loads
 * the record and fills the session and media lists and their counts. DefinesListViewItemView,
 * DefinesListViewOnItemClick and NumDefinesListViewItems all map list positions through that same
 * layout, so those counts must be set before the list is drawn. Like and note buttons read and
 * write the user profile under the current table name and speaker id. Image and resume callbacks
 * refresh the adapter so rows are rebuilt.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;

public class SpeakerViewActivity 	extends BaseDetailActivity
									implements 	DefinesListViewHandler,
												DefinesHandoutViewHandler,
												DefinesSpeakerViewHandler,
												DefinesImageViewHandler
{
	int	requestCode;
													
	AgendaTable		agendaTable = null;
	SpeakerTable 	speakerTable = null;
	MediaTable 		mediaTable = null;
	/**
	 * Filled from the table in BeforeActivityCreated; the url, email, names and media id list are
	 * all read from it.
	 */
	SpeakerData 	speakerData = new SpeakerData();
	/**
	 * Number of session rows including the label row: 0 when no sessions were found, otherwise
	 * sessions found plus one.
	 */
	int 			numSessions = 0;
	boolean 		foundXpub = false;
	boolean 		foundBuyMedia = false;
	ArrayList<TableData> sessionDataList = new ArrayList <TableData>();
	ArrayList<TableData> mediaDataList = new ArrayList <TableData>();
	/**
	 * Number of media rows including the Media label row: 0 when none were found, otherwise items
	 * found plus one.
	 */
	int	numMedia = 0;
	String 			speakerId = "";
	int				speakerIndex = 0;
	String			url = "";
	String			email = "";
	/**
	 * Defaults to speakers and may be replaced by the "table" extra. It also keys note and like
	 * entries in the user profile, picks the header title and the filter flag checked in onResume.
	 */
	String			table = "speakers";
													
	protected DefinesListView 	definesListView = null;
	private BaseAdapter			listViewAdapter = null;
	DefinesAdView				adView = null;
	DefinesTitleView			titleView = null;
	DefinesTimeLocCellView		locationView = null;
	DefinesSpeakerView			speakerView = null;
	DefinesHandoutView			handoutView = null;
	DefinesDescriptionView		descriptionView = null;
									
	/**
	 * Both lists are pre-filled with this many empty records before the lookups fill them, and the
	 * session lookups pass the same limit.
	 */
	static final int			MAX_NUM_SPEAKER_SESSIONS = 30; 
	static final int			MAX_NUM_SPEAKER_MEDIA = 30; 

	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		boolean retval = false;

		Context context = getBaseContext();
		
		sessionDataList = new ArrayList <TableData>();
		
		// The do/while(false) block runs once and only gives break a way to jump to the return;
		// the same pattern is used in the methods below.
		do
		{
			// Get the selected speaker
			
			try
			{
				// A missing extras bundle throws here and is only logged, leaving speakerId and
				// table at their defaults for the lookups below.
				Bundle extras = getIntent().getExtras(); 
				speakerId = extras.getString("speakerId");
				requestCode = extras.getInt("requestCode");
				// table is only replaced when the extra is present, so callers that omit it get
				// the speakers table.
				if (extras.getString("table") != null)
					table = extras.getString("table");
			}
			catch(Exception e)
			{
				if (ApplicationData.EP_DEBUG)
					Log.e("SessionViewActivity","BeforeActivityCreated: " + e.getLocalizedMessage()); 
			}
			
			// Pre-fills the media list with empty records, and GetListFromIds below is given this
			// list to fill.
			for (int j=0;j<MAX_NUM_SPEAKER_MEDIA;j++)
				mediaDataList.add(new MediaData());

			mediaTable = (MediaTable)ApplicationData.GetTable(this,"media");
			
			agendaTable = (AgendaTable)ApplicationData.GetTable(this,"agenda");
	
			speakerTable = (SpeakerTable) ApplicationData.GetTable(this,table);
			
			// An id the table does not know shows a short toast and finishes the activity.
			if (!speakerTable.GetTableData(speakerId, speakerData))
			{
				Toast.makeText(this, "Invalid Speaker", Toast.LENGTH_SHORT).show();
				this.finish();
			}

			url = speakerData.GetURL();
			
			email = speakerData.GetEmail();
			
			//
			// create the speaker view
			//
			
			String title = speakerData.GetTitle();
			String org   = speakerData.GetOrg();
			String imgUrl = speakerData.GetImage(); 
			String fname = speakerData.GetFirstName(); 
			String lname = speakerData.GetLastName(); 
			
			// The view is given this activity, which implements the speaker and image view
			// callbacks below.
			speakerView = new DefinesSpeakerView(context,this);
			speakerView.SetStoreImages(this,true);

			speakerView.SetIconImage(imgUrl);
			speakerView.SetParameters(fname, lname, title, org, false, false, false);
	
			//
			// create the description view
			//
			
			descriptionView = new DefinesDescriptionView(context);
			
			descriptionView.SetDescription(speakerData.GetDescription());
			
			//
			// get the other session for this speaker
			//
			
			if (table.equals("speakers"))
			{
				// Sessions are only looked up for the speakers table; for any other table
				// numSessions stays 0, so no session rows appear.
				AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(this,"agenda");
				
				for (int j=0;j<MAX_NUM_SPEAKER_SESSIONS;j++)
					sessionDataList.add(new AgendaData());
				
				// Fetches up to MAX_NUM_SPEAKER_SESSIONS agenda items whose personid matches the
				// speaker. The extra 1 makes room for the label row, e.g. 2 sessions give
				// numSessions 3, covering rows 3, 4 and 5.
				numSessions = agendaTable.GetItemFromId(0,MAX_NUM_SPEAKER_SESSIONS,"personid",speakerData.GetId(),sessionDataList);
				if (numSessions > 0)
					numSessions++;
			}
			
			//
			// get the media for this speaker
			//

			String mediaIdList = speakerData.GetMedia();
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this,"media");
			// Fills mediaDataList from the speaker's media id list; as with sessions, a non-zero
			// count is raised by one for the label row.
			numMedia = mediaTable.GetListFromIds(mediaIdList, mediaDataList, false);
			
			if (numMedia > 0)
				numMedia++;
			
			// Runs the personid lookup again on the same list, also passing date, start and
			// sessnum. Its count is not stored, so numSessions keeps the value from the first
			// lookup.
			agendaTable.GetItemFromId(0,MAX_NUM_SPEAKER_SESSIONS,"personid",speakerData.GetId(),sessionDataList,"date","start","sessnum");

			retval = true;
			
		} while(false);

	 	return(retval);
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated()
	{
		return(true);
	}
	
	@Override
	public void CallDidYouKnow(Context context, int detailViewType)
	{
		return;
	}
	
	//
	// methods that override the BaseDetailActivity
	//
	
	@Override
	protected boolean HasHandler()
	{
		return(true);
	}
	
	@Override
	protected DefinesView SetHandler(DefinesView definesView)
	{
		// Wraps the list view in a vertical layout under a title header, keeps it in
		// definesListView and registers this activity as its item handler. The wrapper is returned
		// in place of the list.
		Context context = getBaseContext();
		
		definesListView = ((DefinesListView)definesView);
		((DefinesListView)definesView).SetHandler(this);
		
		DefinesLinearView verLayout = new DefinesLinearView(context,false);
		
		verLayout.SetWidthWrap(false);
		
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, this.IsRoot());
		
		// The header title follows the table: speakers and members get their activity titles, any
		// other table gets an empty title.
		if (table.equals("speakers"))
			resultsHeaderView.SetTitle(ApplicationData.GetActivityTitle(context, "Speakers"));
		else if (table.equals("members"))
			resultsHeaderView.SetTitle(ApplicationData.GetActivityTitle(context, "Members"));
		else
			resultsHeaderView.SetTitle("");
		
		verLayout.AddDefinesView(resultsHeaderView,context);
		
		verLayout.AddDefinesView(definesListView,context);
		
		return verLayout;
	}

	@Override
	public View DefinesListViewItemView(View v, int position)
	{
		// Builds one row using the layout: 0 speaker, 1 handouts, 2 description, then the session
		// block from row 3, then the media block. A position past every block returns null.
		View retval = null;
		
		do
		{
			Context context = getBaseContext();
			
			if (position == 0)
			{
				v = speakerView.BuildView(context);
				retval = speakerView.BuildViewFromTags(context, v);			
				break;
			}
			
			if (position == 1)
			{
				// A new handout view is made each time row 1 is requested, so the like and note
				// states are read again from the user profile after a refresh.
				handoutView = new DefinesHandoutView(context,this);
				
				String note = NoteGet(speakerId);

				if (! ApplicationData.Get(context).EP_HIDE_ALL_LIKE_HANDOUTS)
				{
					if (LikeExists(speakerId))
						handoutView.AddLike(context,true,1);
					else
						handoutView.AddLike(context,true,0);
				}
				
				if (! ApplicationData.Get(context).EP_HIDE_ALL_NOTE_HANDOUTS)
				{
					// The notes button gets state 0 only for an empty note; a null note also gives
					// state 1.
					if (  (note != null) && (note.equals("")) )
						handoutView.AddNotes(context,true,0);
					else
						handoutView.AddNotes(context,true,1);
				}
				
				//
				// if the url is empty then show an inactive URL or hide the URL based on the define
				//
				
				if ( (url == null) || url.equals("") )
				{
					if (! ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
						handoutView.AddUrl(context,false,0);
				}
				else
				{
					handoutView.AddUrl(context,true,0);
				}
				
				//
				// if the email is empty then show an inactive email or hide the email based on the define
				//
				
				if ( (email == null) || email.equals("") )
				{
					if (! ApplicationData.Get(context).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE)
						handoutView.AddEmail(context,false);
				}
				else
				{
					handoutView.AddEmail(context,true);
				}
				
				retval = handoutView.BuildView(context);
				break;
			}	
			
			// Rows below startpos are the three fixed speaker rows, and row startpos-1 is the
			// description.
			int startpos = 3; // where the items will be added 
		
			//
			// add the description
			//
			
			if (position == (startpos-1))
			{
				retval = descriptionView.BuildView(context);
				break;
			}
			else if (position < startpos || position >= (numSessions + startpos))
			{
				//
				// do nothing for non session items
				//
			}
			else
			{
				//0-2 are speaker info
				//3 session label 
				//4 session 1
				//5 session 2
				position = position - startpos; //1-n is sessions 0 is group label
				
				// Every path in this branch breaks, so the shifted position never reaches the
				// media check below.
				if (position == 0) //session group label, 1-n is sessions
				{
					String caption = EPUtility.CaptionOverride(context,"EP_CAPTION_SESSIONS",EPLocal.GetString(107));
			        retval = NorbeRaViewFactory.CreateIconBannerCellView(context,"nav_clock",caption);
					break;
				}
				else
				{
					// Row 4 maps to sessionDataList index 0, because row 3 is the label.
					AgendaData ad = (AgendaData)sessionDataList.get(position-1);
					retval = NorbeRaViewFactory.CreateSessionCellView(this, ad);
					break;
				}
			}
			
			// The media block starts right after the sessions. With numSessions 3, the Media label
			// is row 6 and row 7 shows mediaDataList entry 0.
			startpos = startpos + numSessions;
		
			// With no media numMedia is 0, so this range is empty and any remaining position
			// returns null.
			if (position < startpos || position >= startpos + numMedia)
			{
				// do nothing
			}
			else
			{
				if (position == startpos) //Media label
				{
					String caption = ApplicationData.GetActivityTitle(this, "Media");
					retval = NorbeRaViewFactory.CreateIconBannerCellView(context,"nav_media",caption);
					break;
				}
				else
				{
					MediaData md = (MediaData)mediaDataList.get(position - startpos - 1);
					retval = NorbeRaViewFactory.CreateMediaCell(this, md,true,this);
					break;
				}
			}
			
		} while(false);
		
		return(retval);
	}

	@Override
	public void DefinesListViewOnItemClick(View v, int position)
	{
		
		do
		{
			// Uses the same row layout as DefinesListViewItemView; clicks on the fixed rows and
			// the two label rows do nothing.
			int startpos = 3; // where the items will be added 
			
			//
			// do nothing for the initial 0 - 2 speaker items 
			//
			
			if (position < startpos || position >= (numSessions+startpos))
			{
				//
				// do nothing for non session items
				//
			}
			else
			{
				position = position - startpos; //1-n is sessions 0 is group label
				
				if (position == 0) //group label
				{
					// do nothing
					break;
				}
				else
				{
					AgendaData ad = (AgendaData)sessionDataList.get(position-1);
					// Opens the session screen for the clicked agenda item's id.
					NorbeRaLaunchFactory.LaunchSessionViewActivity(this, ad.GetId());
					break;
				}
			}

			startpos = startpos + numSessions;
		
			if (position < startpos || position >= startpos + numMedia)
			{
				// do nothing
			}
			else
			{
				if (position == startpos) //Media label
				{
					break;
				}
				else
				{
					MediaData md = (MediaData)mediaDataList.get(position - startpos - 1);
					// The CURRENTID launch code holds this speaker only around the media launch
					// and is cleared right after it.
					NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID",speakerId);
					NorbeRaLaunchFactory.LaunchMediaItem(this, md);
					NorbeRaLaunchFactory.ClearLaunchHashCodes();
					break;
				}
			}
				
		} while(false);
	}
	
	@Override
	public BaseAdapter GetListViewAdapter()
	{
		// Created on first request and then reused, so every notifyDataSetChanged call reaches the
		// same adapter.
		if (listViewAdapter == null)
			listViewAdapter = new CustomViewAdapter(this);
		
		return(listViewAdapter);
	}
	
	@Override
	public int NumDefinesListViewItems()
	{		
		// Must agree with the row layout: 3 fixed rows plus both block sizes, which already
		// include their label rows.
		return(3 + numSessions + numMedia); //0-2 for speaker info 
	}
	
	
	@Override
	public int OnHandoutButtonClick(Context context, String label, int state,int position)
	{
		// Only the like label returns a new button state; every other label returns 0, and unknown
		// labels do nothing.
		int retval = 0;
		
		do
		{
			if (label.equals("notes"))
			{
				NorbeRaLaunchFactory.LaunchNotesActivity(this,context,table,"note",speakerId);
				break;
			}
			
			if (label.equals("url"))
			{
				NorbeRaLaunchFactory.LaunchWebViewActivity(this,url);
				break;
			}
			
			// invoke the email dialog
			if (label.equals("email"))
			{
				// reroute emails to the global address when enabled
				if(ApplicationData.GetDefine(context, "REROUTE_GLOBAL_EMAILS_ENABLED").equals("true"))
				{
					// With rerouting on, the mail goes to the GLOBAL_EMAIL_ADDRESS define instead
					// of the speaker's address. It carries the speaker's full name only when both
					// name parts are non-empty.
					String fName = speakerData.GetFirstName();
					String lName = speakerData.GetLastName();
					
					// if speaker name not set then use default
					if(fName.equals("") || lName.equals(""))
					{
						if (ApplicationData.EP_DEBUG)
							Log.i("SpeakerViewActivity", "Either the speaker first or the last name is not defined");

						NorbeRaLaunchFactory.LaunchEmailActivity(this,context,ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"),"","");
						break;
					}
					
					String emailName = fName+" "+lName;
					NorbeRaLaunchFactory.LaunchEmailActivity(this,this,ApplicationData.GetDefine(context, "GLOBAL_EMAIL_ADDRESS"),emailName,"");
					break;
				}
				
				// Without rerouting, the speaker's own email address is used.
				NorbeRaLaunchFactory.LaunchEmailActivity(this,context,email,"","");
				break;
			}
			
			if (label.equals("like"))
			{
				retval = OnHandoutButtonClickLike(state,position);
				break;
			}
			
		}while(false);
		
		return(retval);
	}
	
	public int OnHandoutButtonClickLike(int state,int position)
	{
		// State 0 adds a like and returns 1, and any other state removes it and returns 0. The
		// like or unlike operation is launched only when the profile change succeeded, but the
		// returned state flips either way.
		int retval = 0;
		
		do
		{
			if (state == 0) //turning on like, exit with state 1
			{
				
				if (LikeAdd(speakerId))
				{
					NorbeRaLaunchFactory.LaunchLikeOperation(this,this.getBaseContext(), speakerId);
				}
				
				retval = 1;
			}
			else
			{
				if (LikeRemove(speakerId))
				{
					NorbeRaLaunchFactory.LaunchUnLikeOperation(this,this.getBaseContext(), speakerId);
				}
				
				retval = 0;
			}
			
		}while(false);
		
		return(retval);
	}
	
	//
	// overridden base class methods
	//
	
	@Override
	protected String GetTable()
	{
		// These two give the base class the table name and speaker id this screen shows.
		return(table);
	}
	
	@Override
	protected String GetUid()
	{
		return(speakerId);
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();

		Context context = this.getBaseContext();
	    
	    // Rebuilds the rows on return, so like and note states changed on other screens show up.
	    GetListViewAdapter().notifyDataSetChanged();
	    
	    // The header's right button changes only when filtering is on for this table: plain filter
	    // icon when both metaid1 and metaid2 selectors are empty, filter-on icon otherwise.
	    if ((table.equals("speakers") && ApplicationData.Get(context).EP_ENABLE_SPEAKERS_FILTERING) || (table.equals("members") && ApplicationData.Get(context).EP_ENABLE_MEMBERS_FILTERING))
	    {
			//CHANGE FILTER ICON IF FILTERING IS ON
		    if(speakerTable.GetSelectorValue("metaid1").equals("") && speakerTable.GetSelectorValue("metaid2").equals(""))
		    {
		    	if(resultsHeaderView != null)
		    		resultsHeaderView.SetImg(context, "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		    }else
		    {
		    	if(resultsHeaderView != null)
		    		resultsHeaderView.SetImg(context, "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
		    }
	    }
	}
	
	/**
	 * Note and like entries live in the user profile under this activity's table, a type of note
	 * or like, and the given uid.
	 */
	public boolean NoteAdd(String uid)
	{
		Boolean retval = false;
		
		do
		{
			UserProfileTable userProfileTable = ApplicationData.GetUserProfile();
			retval = userProfileTable.Add(table,"note",uid,"0","store",uid);
		
		}while(false);
		
		return(retval);
	}
	
	public boolean NoteRemove(String uid)
	{
		boolean retval = false;
		
		do
		{
			UserProfileTable userProfileTable = ApplicationData.GetUserProfile();
			retval = userProfileTable.Remove(table,"note",uid);
			
		}while(false);

		return(retval);
	}

	/**
	 * Returns an empty string when the profile holds no note for uid, which the handout row shows
	 * as no note.
	 */
	public String NoteGet(String uid)
	{
		String retval = "";
		
		do
		{
			UserProfileTable userProfileTable = ApplicationData.GetUserProfile();
			UserProfileItem upi = userProfileTable.GetItem(table,"note",uid);
			
			if (upi != null)
				retval = upi.GetVal();
			
		}while(false);
		
		return(retval);
	}

	public boolean LikeAdd(String uid)
	{
		Boolean retval = false;
		
		do
		{
			UserProfileTable userProfileTable = ApplicationData.GetUserProfile();
			retval = userProfileTable.Add(table,"like",uid,"0","store",uid);
		
		}while(false);
		
		return(retval);
	}
	
	public boolean LikeRemove(String uid)
	{
		boolean retval = false;
		
		do
		{
			UserProfileTable userProfileTable = ApplicationData.GetUserProfile();
			retval = userProfileTable.Remove(table,"like",uid);
			
		}while(false);

		return(retval);
	}

	/**
	 * Decides whether row 1 shows the like button as on.
	 */
	public boolean LikeExists(String uid)
	{
		boolean retval = false;
		
		do
		{
			UserProfileTable userProfileTable = ApplicationData.GetUserProfile();
			retval = userProfileTable.ItemExists(table,"like",uid);
			
		}while(false);
		
		return(retval);
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdate(String updateUrl)
	{
		// A finished speaker image load refreshes the list so row 0 is rebuilt; failed loads below
		// leave the list as it is.
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String updateUrl)
	{
	}
	
	@Override
	public void OnDefinesImageViewUpdate(String uri)
	{
		GetListViewAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void OnDefinesImageViewUpdateFailed(String uri)
	{
	}
	
	@Override
	public void OnDefinesSpeakerImageClick()
	{
	}
}
