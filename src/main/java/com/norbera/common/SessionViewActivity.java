/*
 * Shows one agenda session as a scrolling list of cells: category banners, an ad, the title, time
 * and location, a row of handout buttons, speakers, exhibitors, the description, subsessions,
 * media and the latest comment. BeforeActivityCreated loads the session record and its linked
 * speakers, orgs, subsessions, media and comments into lists and counters. The positioning methods
 * turn those counters into back-to-back ranges of list positions, and DefinesListViewItemView and
 * DefinesListViewOnItemClick dispatch on those ranges. Handout button presses go through
 * OnHandoutButtonClick to static helpers that store notes, likes, credits and schedule entries in
 * the user profile. onResume reloads subsessions and comments, and download, ad and schedule
 * callbacks refresh the adapter.
 */
package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SessionViewActivity extends BaseDetailActivity implements
		                                                                                      DefinesListViewHandler,
                                                                                          DefinesHandoutViewHandler,
                                                                                          AdDataHandler,
                                                                                          DefinesSpeakerViewHandler,
                                                                                          DefinesImageViewHandler,
                                                                                          DownloadLibraryHandler,
                                                                                          IcsManagerHandler,
                                                                                          DefinesButtonPressHandler
{
    /**
     * Message codes for the static handler below. Each code selects its own localized toast text.
     */
    public static final int MSG_SCHEDULE_ADDED = 0; //individual schedule added
    public static final int MSG_SCHEDULE_REMOVED = 1; //individual schedule removed
    static ArrayList<String> uidList = null;

    /*
     * Shows a toast when a schedule item was added or removed
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what, and any other value reaches default and shows nothing.
            // Because the handler is static, the toast context comes from
            // ApplicationData.GetCurrentContext() rather than from an activity instance.
            switch (msg.what) {
                case MSG_SCHEDULE_ADDED:
                    Toast.makeText(ApplicationData.GetCurrentContext(), EPLocal.GetString(272), Toast.LENGTH_LONG).show();
                    break;
                case MSG_SCHEDULE_REMOVED:
                    Toast.makeText(ApplicationData.GetCurrentContext(), EPLocal.GetString(499), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

	/*==========================================================================================================================================
	 * 
	 * Instance Members
     *
	 *=========================================================================================================================================*/ 
	private AgendaData agendaData = new AgendaData();
	
	/**
	 * Shared agenda table, fetched at the start of BeforeActivityCreated. It must be set before
	 * LoadSubSessionData runs, because that method queries it. It is also read for credit index
	 * lists and filter selectors.
	 */
	private AgendaTable agendaTable = null;
    /**
     * Media records for the session. Media cell index 0 is the banner, so list entry i is shown at
     * media index i + 1.
     */
    private ArrayList<TableData> mediaDataList = new ArrayList<TableData>();
	/**
	 * Filled with empty SpeakerData placeholders sized from the record's declared speaker count,
	 * then filled in by the speaker table. Cells index it through GetSpeakerIndex.
	 */
	private ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
	/**
	 * Exhibitor records, filled the same way as the speaker list and indexed through
	 * GetExhibitorIndex.
	 */
	private ArrayList<TableData> orgDataList = new ArrayList<TableData>();
	/**
	 * For a main session this holds the child sessions. For a subsession, entry 0 holds the parent
	 * session. Cell index i reads entry i - 1 because index 0 is a banner.
	 */
	private ArrayList<TableData> subSessionDataList = new ArrayList<TableData>();

	/**
	 * These counters size every range in the position math below, so any change to them must be
	 * followed by an adapter refresh. Set to 1 for a main session and 2 for a subsession.
	 */
	private int numCategoryBanners = 0;
	private int numSpeakers = 0;
    private int numOrg = 0;
    /**
     * Both media and subsession counts include their banner cell whenever they are non-zero.
     */
    private int numMedia = 0;
    private int numSubSession = 0;
    /**
     * Number of comments returned by FetchComments. It is shown as the count on the comment banner
     * cell.
     */
    private int numComments = 0;
    /**
     * Set while the handouts cell is built, from the map XML's nearby-locations count. It keeps
     * its previous value when no map entry or map XML is found.
     */
    private boolean bNearMeAvailable = false;
    private String description = "";
	private boolean adUpdated = false;
	private AdData adData = null;
	/**
	 * Launched by the "slides" and "mic" handout buttons. Both are filled by MediaIdForSession in
	 * BeforeActivityCreated.
	 */
	private MediaData xpubMediaData = null;     //presentation slides
    private MediaData buyMediaData = null;      //purchase link
	/**
	 * Assigned only when the location cell is built, and empty until then. The handouts cell's map
	 * lookup, OnButtonPress and the map and near-me launches read whatever value it holds at that
	 * time.
	 */
	private String loc = "";
	private boolean foundMapLocation = false;
	private String uid = "";     //session uid
	/**
	 * -1 means no ad has been picked yet. CreateAdView picks an index once, and the ad click
	 * handler reuses it so the click matches the shown ad.
	 */
	private int adIndex = -1;
	/**
	 * When true, the list gains two cells at the comment position: a banner and the latest
	 * comment.
	 */
	private boolean bHasComment = false;
    /**
     * Latest comment as a key/value map. GetMessageInfo reads its "val", "userid" and "ts" keys.
     */
    private Map<String, String> commentData = new HashMap<String,String>();

    /**
     * Created only when the session record loads. Schedule button presses call Run on it, and
     * onCreate forwards the creation hook to it.
     */
    private RemoteScheduleManager icsManager = null;
	
	/**
	 * Values returned by GetRegion for a list position.
	 */
	private enum Region { AdRegion, BannerRegion, TitleRegion, LocationRegion, HandoutsRegion, SpeakerRegion, ExhibitorRegion, DescriptionRegion, SubSessionRegion, MediaRegion, UnknownRegion, NumRegions };
	private boolean foundXpub = false;

	/**
	 * Assigned in SetHandler from the root view passed in by the base class.
	 */
	protected DefinesListView definesListView = null;
	/**
	 * Created lazily by GetListViewAdapter and reused for every refresh.
	 */
	private BaseAdapter listViewAdapter = null;
	private DefinesCategoryBannerView bannerView = null;
	private DefinesTitleView titleView = null;
	private DefinesTimeLocCellView locationView = null;
	private DefinesHandoutView handoutView = null;
	private DefinesDescriptionView descriptionView = null;
	private DefinesMessageItemView messageItemView = null;
	
	/*==========================================================================================================================================
	 * 
	 * Postioning Operations
	 * 
	 * Category           : One per session, more if there are subsessions
     *
	 *=========================================================================================================================================*/ 
	public int GetCategoryPos(int index)        { return index; }     
    /**
     * Each range starts where the one before it ends, so the order here is the on-screen order.
     * Example for a main session with 1 banner, 2 speakers, 1 exhibitor, 3 subsessions
     * (numSubSession 4), 2 media (numMedia 3) and a comment: category 0, ad 1, title 2, location
     * 3, handouts 4, speakers 5–6, exhibitor 7, description 8, subsessions 9–12, media 13–15,
     * comment banner 16.
     */
    public int GetAdPos()				        { return GetCategoryPos(0) + numCategoryBanners; }
	public int GetTitlePos()					{ return GetAdPos() + 1; }
	public int GetLocationPos()			        { return GetTitlePos() + 1; }
	public int GetHandoutsPos()				    { return GetLocationPos() + 1; }
	public int GetSpeakerPos(int offset)	    { return GetHandoutsPos() + 1 + offset; }
	public int GetExhibitorPos(int offset)	    { return GetSpeakerPos(0) + numSpeakers + offset; }
	public int GetDescriptionPos()			    { return GetExhibitorPos(0) + numOrg; }
    public int GetSubSessionPos(int offset)     { return GetDescriptionPos() + 1 + offset; }
    public int GetMediaPos(int offset)          { return GetSubSessionPos(0) + numSubSession + offset; }
    public int GetCommentPos()                  { return GetMediaPos(0) + numMedia; }
	/**
	 * With a comment, two cells follow the comment position: the banner at index 0 and the latest
	 * comment at index 1. In the example above that gives 18 cells. Without a comment, the list
	 * ends right before the comment position.
	 */
	public int GetNumSessionCells()                   
	{
	    if ( bHasComment ) {
	        return GetCommentPos() + 2;
	    } else {
	        return GetCommentPos();
	    }
	}

	/**
	 * Converts an absolute list position to an offset within its range. For subsession, media and
	 * comment ranges, offset 0 is the banner cell.
	 */
	public int GetSpeakerIndex(int pos)			    { return pos - GetSpeakerPos(0); }
    public int GetSubSessionIndex(int pos)           { return pos - GetSubSessionPos(0); }
	public int GetExhibitorIndex(int pos)			{ return pos - GetExhibitorPos(0); }
    public int GetMediaIndex(int pos)			    { return pos - GetMediaPos(0); }
    public int GetCommentIndex(int pos)             { return pos - GetCommentPos(); }

	/**
	 * Ranges are half-open, from the range start up to the next range's start, so a range with a
	 * zero count matches no position. CommentPos has no upper bound: every position from the
	 * comment start onward counts as a comment cell.
	 */
	public boolean CategoryPos(int pos)	    { return ((pos >= GetCategoryPos(0)) && (pos < GetAdPos())) ? true : false; }
	public boolean AdPos(int pos)			{ return (pos == GetAdPos()) ? true : false; }
	public boolean TitlePos(int pos)	    { return (pos == GetTitlePos()) ? true : false; }
	public boolean LocationPos(int pos)		{ return (pos == GetLocationPos()) ? true : false; }
	public boolean HandoutsPos(int pos)		{ return (pos == GetHandoutsPos()) ? true : false; }
	public boolean SpeakerPos(int pos)	    { return ((pos >= GetSpeakerPos(0)) && (pos < GetExhibitorPos(0))) ? true : false; }
	public boolean ExhibitorPos(int pos)	{ return ((pos >= GetExhibitorPos(0)) && (pos < GetDescriptionPos())) ? true : false; }
	public boolean DescriptionPos(int pos)	{ return (pos == GetDescriptionPos()) ? true : false; }
    public boolean SubSessionPos(int pos)   { return ((pos >= GetSubSessionPos(0)) && (pos < GetMediaPos(0))) ? true : false; }
    public boolean MediaPos(int pos)        { return ((pos >= GetMediaPos(0)) && (pos < GetCommentPos())) ? true : false; }
    public boolean CommentPos(int pos)      { return (pos >= GetCommentPos()) ? true : false; }
	
	/**
	 * The ranges do not overlap, so the order of the checks does not change the result for the
	 * positions tested here. Comment positions are not tested, so they return UnknownRegion.
	 */
	public Region GetRegion(int pos)
	{	
		return (AdPos(pos) ? Region.AdRegion : 
				CategoryPos(pos) ? Region.BannerRegion :
				TitlePos(pos) ? Region.TitleRegion :
				LocationPos(pos) ? Region.LocationRegion :
				SpeakerPos(pos) ? Region.SpeakerRegion :
                SubSessionPos(pos) ? Region.SubSessionRegion :
				ExhibitorPos(pos) ? Region.ExhibitorRegion :
				HandoutsPos(pos) ? Region.HandoutsRegion :
				DescriptionPos(pos) ? Region.DescriptionRegion :
                MediaPos(pos) ? Region.MediaRegion :
				Region.UnknownRegion);	
	}
		
	/*==========================================================================================================================================
	 * 
	 * MediaIdForSession
	 * 
	 * Fills tmpMdata with this session's media of the given type, returns false if none is attached or in large data mode
	 *
	 *=========================================================================================================================================*/   
	boolean MediaIdForSession(String mediatype, MediaData tmpMdata)
	{
		boolean ret = false;	 
		boolean bMediaExists = true;
		if ( ApplicationData.GetDefine(getBaseContext(), "EP_LARGE_DATA_MODE").equals("true") ) {
			bMediaExists = false;
        }					
		if ( bMediaExists ) {
			// The caller's object is wrapped in a one-element list so that GetListFromIds fills it
			// in place. The return value is the count that the table reports.
			ArrayList<TableData> tmpMdataList = new ArrayList<TableData>();			
			tmpMdataList.add(tmpMdata);
			
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
			// The mediatype selector narrows only this query. It is cleared afterwards so the
			// shared media table does not keep the filter for later lookups.
			mediaTable.AddSelector("mediatype", mediatype);
			if ( mediaTable.GetListFromIds(agendaData.GetMedia(), tmpMdataList, true) > 0 ) {
				ret = true;	
			}								
			mediaTable.ClearSelector("mediatype");
		}
		
		return ret;
	}
	
    /**
     * Rebuilds the subsession list and the banner counts, depending on whether the record has a
     * parent id. It runs from BeforeActivityCreated and again on every onResume, so each branch
     * clears the list first to avoid duplicate entries.
     */
    protected void LoadSubSessionData()
    {
        if ( agendaData.GetParentId().equals("") ) {
	        /*==========================================================================================================================================
	   	     * 
	   	     * Main Session
	   	     *
	   	     *=========================================================================================================================================*/
            SelectorSet selectorSet[] = new SelectorSet[1];
	        subSessionDataList.clear();
	        // One category banner at position 0 for a main session.
	        numCategoryBanners = 1;
	        numSubSession = agendaData.GetNumSubSession();
            // The placeholder list gets one extra entry when children exist. The table's return
            // value then replaces numSubSession, and one is added again for the banner. Example: 3
            // declared children give 4 placeholders; if the table returns 3, numSubSession becomes
            // 4 (banner plus 3 cells).
            if ( numSubSession > 0 ) {
                numSubSession++;  //add a cell for the subsession category banner
            }
	   		for (int i = 0; i < numSubSession; i++) {
	   			subSessionDataList.add(new AgendaData());
   			}
            // Children are ordered by "sessnum" unless the EP_SUBSESSION_ORDERING define equals
            // "Title".
            String secondaryOrdering = "sessnum";
            if ( ApplicationData.GetDefine(this, "EP_SUBSESSION_ORDERING").equals("Title") ) { 
                secondaryOrdering = "title";
            }
	   		// The override selector set applies only around this one query. It is cleared right
	   		// after so it does not affect other queries on the shared agenda table.
	   		agendaTable.SetOverrideSelectorSet(selectorSet);
	   		numSubSession = agendaTable.GetSubSessionList(agendaData.GetId(), secondaryOrdering, subSessionDataList);
            agendaTable.ClearOverrideSelectorSet();
            if ( numSubSession > 0 ) {
                numSubSession++;  //add a cell for the subsession category banner
            }
        } else {
            /*==========================================================================================================================================
	   	     * 
	   	     * Subsesssion
             *
	   	     *=========================================================================================================================================*/
	        subSessionDataList.clear();
	        // Two category banners: position 0 shows the subsession title banner and position 1
	        // shows the category. Two subsession cells: the banner, and the parent session at cell
	        // index 1. Only list entry 0 is read for display.
	        numCategoryBanners = 2;
	        numSubSession = 2;
	   		subSessionDataList.add(new AgendaData());  //spot 0 holds the parent session
	   		subSessionDataList.add(new AgendaData());
	   		agendaTable.GetTableData(agendaData.GetParentId(), (AgendaData)subSessionDataList.get(0));	   		
        }
    }
	
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		// Loads the session and everything it links to. A false return means the agenda record
		// could not be read.
		agendaTable = (AgendaTable)ApplicationData.GetTable(this, "agenda");
		SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(this, "speakers");
		MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(this, "media");
        OrgTable orgTable = (OrgTable)ApplicationData.GetTable(this, "org");
        boolean bRet = true;
        String table = "agenda";   //used for comments
		/*
		 * Get Session Id
		 */       
        try {
            // When the intent has no extras, the exception is logged in debug builds, uid stays
            // empty and the agenda lookup below runs with it.
            Bundle extras = getIntent().getExtras();
            uid = extras.getString("uid");  
        } catch(Exception ex) {
            if ( ApplicationData.EP_DEBUG ) {
                Log.e("SessionViewActivity", "BeforeActivityCreated: " + ex.getLocalizedMessage());
            }
        }
        
		
		/*
		 * Agenda
		 */                
		bRet = agendaTable.GetTableData(uid, agendaData, true);
        // All linked data, and icsManager, are loaded only when the agenda record is found.
        // Otherwise the method just logs and returns false.
        if ( bRet ) {
        	description = agendaData.GetDesc();

        	/*
        	 * Speakers
        	 */
        	numSpeakers = agendaData.GetNumSpeaker();
        	// Placeholders are sized to the declared speaker count. The count returned by the
        	// table then replaces numSpeakers, so only filled entries get cells.
        	for (int i = 0; i < numSpeakers; i++) {
        		speakerDataList.add(new SpeakerData());
        	}
        	numSpeakers = speakerTable.GetListFromOrderedIds(agendaData.GetSpeaker(), speakerDataList, true);
            
            /*
             * Exhibitors/Booths
             */
            numOrg = agendaData.GetNumOrg();
            for (int i = 0; i < numOrg; i++) {
                orgDataList.add(new OrgData());
            }
            // Same placeholder-then-count pattern as the speakers, using GetListFromIds.
            numOrg = orgTable.GetListFromIds(agendaData.GetOrg(), orgDataList, false);
            
            /*
             * Sub Sessions
             */
            LoadSubSessionData();

            /*
             * Media 
             */
            numMedia = agendaData.GetNumMedia();
            // When any media is declared, the placeholder list gets one extra entry to match the
            // banner accounting.
            if ( numMedia > 0 ) {
                numMedia++;  //add a cell for the media banner
            }
            for (int i = 0; i < numMedia; i++) {
                mediaDataList.add(new MediaData());
            }
            // Only the items found get a cell, plus the banner when there is any.
            int numFound = mediaTable.GetListFromOrderedIds(agendaData.GetMedia(), mediaDataList, false);
            // Example: 3 media declared and 2 found gives numMedia 3 (banner plus 2 cells).
            // Finding none gives 0, which removes the banner too.
            numMedia = ( numFound > 0 ) ? numFound + 1 : 0;

            /*
             * Presentations
             */
            xpubMediaData = new MediaData();
            // foundXpub records whether a presentation media item is attached to the session.
            if ( MediaIdForSession("xpub", xpubMediaData) == true ) {
                foundXpub = true;
            }

            /*
             * Purchase link 
             */
            buyMediaData = new MediaData();
            if ( MediaIdForSession("ext/html", buyMediaData) == true ) {
            }
            
            /*
             * Get associated comments
             */
            numComments = FetchComments(table);

            // Created only on this success path. onCreate checks it for null before forwarding its
            // hook.
            icsManager = ApplicationData.GetRemoteScheduleManager(this, this, true);

        } else {
        	if ( ApplicationData.EP_DEBUG ) {
    	   		Log.e("SessionViewActivity", "Unable to get agenda data");
        	}
            bRet = false;
        }
		
        return bRet;
	}

    /**
     * Keeps only the last entry of the fetched list as commentData and returns the list size. When
     * commenting is disabled or no comments exist, it returns 0 and clears bHasComment, which
     * removes the two comment cells. It reads the uid field, so it must run after uid is set.
     */
    public int FetchComments(String table)
    {
        int count = 0;
        if ( ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true") ) {  
            ArrayList<Map<String,String>> commentList = new ArrayList<Map<String,String>>();
            UserProfile up = ApplicationData.GetUserProfile();
            up.GetComments(this, table, uid, commentList);
            if ( commentList.size() > 0 ) {
                commentData = commentList.get(commentList.size() - 1);
                bHasComment = true;
                count = commentList.size();
            } else {            
                bHasComment = false;
            }
        } else {
            bHasComment = false;
        }

        return count;
    }
	
	@Override
	protected boolean BuildActivityAfterViewsCreated() { return true; }

	@Override
	public void CallDidYouKnow(Context context, int tapCount) { }

	@Override
	protected boolean HasHandler() { return true; }
			
	@Override
	protected DefinesView SetHandler(DefinesView rootView) 
	{
		// Registers this activity as the list handler, so the list callbacks below supply the
		// cells. The list is then stacked under a title header in a vertical layout, and that
		// layout becomes the activity's view.
		definesListView = (DefinesListView)rootView;
		((DefinesListView)rootView).SetHandler(this);
		
		DefinesLinearView vertLayout = new DefinesLinearView(this, false);
		vertLayout.SetWidthWrap(false);
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		// The header title uses the EP_CAPTION_SESSION caption override, and falls back to a
		// localized string.
		String sessionTitle = EPUtility.CaptionOverride(this, "EP_CAPTION_SESSION", EPLocal.GetString(105));
		resultsHeaderView.SetTitle(sessionTitle);

		vertLayout.AddDefinesView(resultsHeaderView, this);
		vertLayout.AddDefinesView(definesListView, this);

		return vertLayout;
	}

	@Override 
	public void onClick(View view)
	{
		// Dispatches on the clicked view's tag. The filter tag shows a hint and opens the filter,
		// "HomeButton" goes to the base class, and other tags do nothing.
		Context context = getBaseContext();
		 
	    if ( view.getTag().equals("results:filter") ) {
	       	NorbeRaActivity.DidYouKnow(context, "FilterClick", EPLocal.GetString(207));
	        OnFilterClick();
	    } else if ( view.getTag().equals("HomeButton") ) {
			super.onClick(view);
		}   	    
	}
	
	public void OnFilterClick()
	{						
		// The date selector is cleared before the filter screen is launched, and the cached table
		// data is cleared after, so the next agenda query reloads.
		agendaTable.ClearSelector("date");
		String urn = ApplicationData.Get(this).EP_SESSION_FILTER_URN;
        NorbeRaLaunchFactory.LaunchURN(this, urn);
        agendaTable.ClearTableData();
	}	
	
	public View CreateAdView(Context context, AdXml adXml)
	{	
		// Builds the ad cell from the first group in the ad XML. If there is no XML, no ads or no
		// element, it returns an empty View instead, so the list never gets null.
		View adView = null;
		
		if ( adXml != null ) {
			int numAds = adXml.GetNumSubItems(0); 
	
			Random rand = new Random();				
			if ( numAds > 0 ) {
				/*
				 * Pick a random ad index once
				 */
				if ( adIndex == -1 ) {
					// Picked once per activity. Example: with 3 ads, nextInt(3) gives 0, 1 or 2,
					// and later rebuilds of the cell keep that index.
					if ( numAds > 1 ) {
						adIndex = rand.nextInt(numAds);
					} else {
						adIndex = 0;
					}
				}

				
				NorbeRaElement element = adXml.GetElement(0, adIndex);
				
				if ( element != null ) {
					String url = "";
					// The URL subelement is optional, and url stays empty when it is missing. The
					// Img subelement is read without a check.
					if ( element.GetSubElement("URL") != null ) {
						url = element.GetSubElement("URL").GetAttribute("s");
					} 					
					
					String id = element.GetAttribute("id");

					String img = element.GetSubElement("Img").GetAttribute("s");
					String color = element.GetSubElement("Img").GetAttribute("c");
					String strImgWidth = element.GetSubElement("Img").GetAttribute("w");
					String strImgHeight = element.GetSubElement("Img").GetAttribute("h");
					int colorInt = Color.WHITE;
					if ( ApplicationData.EP_DEBUG ) {
						Log.i("SessionViewActivity", "Color: " + color + "    Ad: " + element.GetSubElement("Img").GetAttribute("s"));
					}
					// The background color is parsed only when it starts with "#". A value that
					// still fails to parse falls back to white.
					if ( ( color != null ) && !color.equals("") && color.startsWith("#") ) {
						try {
							colorInt = Color.parseColor(color);
						} catch(IllegalArgumentException exc) {
							if ( ApplicationData.EP_DEBUG ) {
								Log.e("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage());
							}
							colorInt = Color.WHITE;
						}
					}
					
					/*
					 * Display
					 */
					int width = 320;
					// The default size of 320 by 80 is replaced only when both the w and h
					// attributes are non-empty.
					int height = 80;

					if ( ( strImgWidth != null ) && !strImgWidth.equals("") &&
					     ( strImgHeight != null ) && !strImgHeight.equals("") ) {
						width = Integer.parseInt(strImgWidth);
						height = Integer.parseInt(strImgHeight);
					}

					DownloadLibrary imageLibrary = (DownloadLibrary)ApplicationData.Get(context).GetImageLibrary(context);
					DownloadLibraryItem item = imageLibrary.GetItem(img);
					
					// If the ad image is already local, adUpdated is set. This makes AdDataUpdate
					// skip its refresh and download pass.
					if ( ( item != null ) && item.GetLocal() ) {
						adUpdated = true;
					}
         
					UserProfile up = ApplicationData.GetUserProfile();
                	// The view count is incremented each time the ad cell is built, not once per
                	// activity.
                	UserProfileHelper.IncrementViewed(up, "privt", "ad", id);
							
					adView = NorbeRaViewFactory.CreateAdCell(this, img, url, colorInt, width, height, true, this);
				}		
			}
		}
		
		if ( adView == null ) {
			adView = new View(context);
		}
					
		return adView;	
	}	

	@Override
	public View DefinesListViewItemView(View view, int pos) 
	{
		// Builds the view for one list position by testing each range in turn. Positions that
		// match no range get an empty View.
		if ( CategoryPos(pos) ) {
            // GetCategoryPos returns pos unchanged, so this condition means position 0 in
            // subsession mode. That cell shows the subsession title banner with fixed colors, and
            // position 1 falls to the category banner.
            if (( numCategoryBanners > 1 ) && ( GetCategoryPos(pos) == 0 )) {  //subsession banner
                String subsession_title = ApplicationData.Get(this).EP_SUBSESSION_TITLE;
    			DefinesCategoryBannerView subBannerView = new DefinesCategoryBannerView(this, subsession_title, "#1D2321", "#FFFFFF");  
    	        view = subBannerView.BuildView(this);
            } else {
			    if ( ApplicationData.EP_DEBUG ) {
				    Log.i("SessionViewActivity", "Category Cell: " + pos);
			    }
                String category = agendaData.GetCategory();			
			    // A session without a category gets an empty View instead of a banner.
			    if ( category == null || category.equals("") ) {
				    view = new View(this);
			    } else {
                    String color = ApplicationData.GetCategoriesXml(this).GetCategoryColor(category);
				    bannerView = new DefinesCategoryBannerView(this, category, color, "#FFFFFF");  
				    if ( ApplicationData.EP_DEBUG ) {
					    Log.i("SessionViewActivity", "    Banner     : " + category);
				    }
			    
				    view = bannerView.BuildView(this);
			    }
            }
		} else if ( AdPos(pos) ) {
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "Ad Cell: " + pos);
			}
			
			/*
			 * Request A New Ad Record
			 */
			AdData tmpAdData = new AdData(this, this);				
            // Each build of the ad cell requests a fresh ad record from the app domain followed by
            // the AD_URL define. The cell is then built from the ad file that AdData currently
            // holds.
            String AD_URL = ApplicationData.Get(this).GetDomain(this);			 
            AD_URL += ApplicationData.GetDefine(this, "AD_URL");			
			tmpAdData.Request(this, AD_URL);
			
			/*
			 * Get The Current Ad File
			 */
			AdXml adXml = AdData.GetAdXml(this, tmpAdData);
			
			/*
			 * Build Ad Cell
			 */
			view = CreateAdView(this, adXml);

		} else if ( TitlePos(pos) ) {
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "Title Cell: " + pos);
			}
			
			titleView = new DefinesTitleView(this);  
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "    Title     : " + agendaData.GetTitle());
			}
			titleView.SetTitle(agendaData.GetTitle());
			titleView.SetGravity(Gravity.LEFT);
			view = titleView.BuildView(this);
			
		} else if ( LocationPos(pos) ) {
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "Location Cell: " + pos);
			}
			
			locationView = new DefinesTimeLocCellView(this);
			
			String startTime = EPUtility.GetLocalizedTime2(this, agendaData.GetStart());
			String endTime = EPUtility.GetLocalizedTime2(this, agendaData.GetStop());
			String localizedDateShort = EPUtility.ConvertDateToDayOfWeekPlusShortDate(this, agendaData.GetDate());
			
			// This is where the loc field gets its value, which later map, near-me and
			// button-press code depends on.
			loc = agendaData.GetLocation();
			String session = agendaData.GetSessionNum();
			
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "    Time Start: " + startTime);
				Log.i("SessionViewActivity", "    Time End  : " + endTime);
				Log.i("SessionViewActivity", "    Date      : " + localizedDateShort);
				Log.i("SessionViewActivity", "    Location  : " + loc);
				Log.i("SessionViewActivity", "    Session   : " + session);
			}
			locationView.SetParameters(startTime, endTime, localizedDateShort, loc, session, SessionViewActivity.this);			
			view = locationView.BuildView(this);
			
		} else if ( SpeakerPos(pos) ) {
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "Speaker Cell: " + pos);
			}
			
			// The note flag is set only when a note item exists with a non-empty value. The like
			// flag comes from a separate profile lookup under the "speakers" store.
			int speakerIndex = GetSpeakerIndex(pos);
			SpeakerData speakerData = (SpeakerData)speakerDataList.get(speakerIndex);
			
			DefinesSpeakerView speakerView = new DefinesSpeakerView(this, this);
			
			String first = speakerData.GetFirstName();
			String last = speakerData.GetLastName();
			String title = speakerData.GetTitle();
			String org = speakerData.GetOrg();
			String img = speakerData.GetImage();
			boolean bNote = false;
			boolean bLike = false;
			
			
		    UserProfile up = ApplicationData.GetUserProfile();	
        		
		    /*
        	 * Gets the user profile item that has matching store type and id
        	 */
        	UserProfileItem upItem = up.GetItem("speakers", "note", speakerData.GetId());

			if ( upItem != null ) {
				if ( !upItem.GetVal().equals("") ) {
					bNote = true;
				} else {
					bNote = false;
				}
			}        		
			
			bLike = up.ItemExists("speakers", "like", speakerData.GetId());
			
			speakerView.SetIconImage(img);
			speakerView.SetParameters(first, last, title, org, bNote, bLike, false);									
			view = speakerView.BuildViewFromTags(this, speakerView.BuildView(this));
						
		} else if ( SubSessionPos(pos) ) {
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "SubSession Cell: " + pos);
			}
			
			// Index 0 is the banner. Its text is the pluralized subsession title for a main
			// session, or the main-session caption when this record is itself a subsession.
			if ( GetSubSessionIndex(pos) == 0 ) {
                String bannerMsg = "";
                if ( agendaData.GetParentId().equals("") ) {
                    bannerMsg = ApplicationData.Get(this).EP_SUBSESSION_TITLE + "s";
                } else {
                    bannerMsg = EPUtility.CaptionOverride(this, "EP_CAPTION_MAIN_SESSION", EPLocal.GetString(208));
                }
				view = NorbeRaViewFactory.CreateIconBannerCellView(this, "nav_clock", bannerMsg);
            } else {
                // The minus one skips the banner. In subsession mode, cell index 1 reads list
                // entry 0, the parent session.
                AgendaData subSession = (AgendaData)subSessionDataList.get(GetSubSessionIndex(pos)-1);
                view = NorbeRaViewFactory.CreateSessionCellView(this, subSession);
			}
        } else if ( ExhibitorPos(pos) ) {
            if ( ApplicationData.EP_DEBUG ) {
                Log.i("SessionViewActivity", "Exhibitor Cell: " + pos);
			}
			
			// Mirrors the speaker cell, using the "exhibitors" store for the note and like flags.
			int exhibitorIndex = GetExhibitorIndex(pos);
			OrgData orgData = (OrgData)orgDataList.get(exhibitorIndex);
			
			boolean bNote = false;
			boolean bLike = false;
			
			
		    UserProfile up = ApplicationData.GetUserProfile();	
        		
		    /*
        	 * Gets the user profile item that has matching store type and id
        	 */
        	UserProfileItem upItem = up.GetItem("exhibitors", "note", orgData.GetId());

			if ( upItem != null ) {
				if ( !upItem.GetVal().equals("") ) {
					bNote = true;
				} else {
					bNote = false;
				}
			}        		
			
			bLike = up.ItemExists("exhibitors", "like", orgData.GetId());
			
			view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, this, orgData.GetImage(), orgData.GetTitle(), orgData.GetLocation(), bNote, bLike);
			
		} else if ( HandoutsPos(pos) ) {
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "Handout Cell: " + pos);
			}
			
			// Buttons are added in order: credit, schedule, like, notes, map, near me, share,
			// comment. Each is gated by a define or app flag, and for each button 1 or 0 passes
			// the current profile state.
			handoutView = new DefinesHandoutView(this, this);
			
			if ( ApplicationData.GetDefine(this, "EP_CREDIT_TRACKING_ENABLED").equals("true") ) {
				ArrayList<String> metaid3List = new ArrayList<String>();
				agendaTable.GetIndexList(agendaData.GetId(), "metaid3", metaid3List);			
				// The credit button appears only when the session's first metaid3 index value is
				// non-empty.
				if ( ( metaid3List.size() > 0 ) && ( metaid3List.get(0).length() > 0 ) ) {				
					if ( CreditSessionExists(uid) ) {
						handoutView.AddCredit(this, true, 1);
					} else {
						handoutView.AddCredit(this, true, 0);
					}
				}
			}
			
			
		    if ( !ApplicationData.Get(this).EP_HIDE_SCHEDULE_BUTTON ) {
			    boolean bSchedule = false;
			    if ( ScheduleSessionExists(uid) ) {
				    bSchedule = true;
			    }
			
			    if ( bSchedule ) {
				    handoutView.AddSchedule(this, true, 1);
			    } else {  
				    handoutView.AddSchedule(this, true, 0);
			    }
		    }

        	
		    if ( !ApplicationData.Get(this).EP_HIDE_ALL_LIKE_HANDOUTS ) {		    
    	        boolean bLike = false;
    	        if ( LikeExists(uid) ) {
    	        	bLike = true;
    	        }
    	
    	        if ( bLike ) {
    		        handoutView.AddLike(this, true, 1);
    	        } else {  
    		        handoutView.AddLike(this, true, 0);
    	        }
  	        }
		    	        
		    if ( !ApplicationData.Get(this).EP_HIDE_ALL_NOTE_HANDOUTS ) {

			    // NoteGet returns an empty string when no note is stored, which selects state 0.
			    String val = NoteGet(uid);
			    if ( val.equals("") ) {
				    handoutView.AddNotes(this, true, 0);
			    } else {
				    handoutView.AddNotes(this, true, 1);
			    }
		    }
		    
		    /*
		     * Presentation?
		     */
		    if ( foundXpub ) {
		    }

		    /* 
		     * AR Map?
		     */
            MapsData mapsData = new MapsData();
            MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(this, "maps");
            // The map lookup uses the loc field, which is empty if the location cell has not been
            // built yet.
            foundMapLocation = mapsTable.GetTableData(loc, mapsData);  
            if ( !loc.equals("") && (foundMapLocation == true) ) {
		        handoutView.AddMap(this, true);

                /*
                 * Near Me?
                 */        
                Integer[] mapIndex = new Integer[1];
                // This local copy is re-read from the record and shadows the field with the same
                // value inside this block. At log time mapIndex[0] is still null.
                String loc = agendaData.GetLocation();
                ArrayList<String> locList = new ArrayList<String>();
                MapsXml mapXml = ApplicationData.GetMapsXml(this);
                									    
			    if ( mapXml != null ) {
                    if ( ApplicationData.EP_DEBUG ) {
                        Log.i("AgendaNearMeActivity", "loc=" + loc + " mapIndex=" + mapIndex[0] + "locList=" + locList);							
                    }
                    // A nearby count above 0 turns near-me on. A count of 0 or less turns it off.
                    int nearMe = mapXml.GetLocationsNearby(loc, mapIndex, locList);
                    if ( nearMe > 0 ) {
                        bNearMeAvailable = true;
                    } else {
                        bNearMeAvailable = false;
                    }
                }
            }
            // Near-me needs a non-empty location, a map entry and a positive nearby count, unless
            // the app flag hides it.
            if ( !ApplicationData.Get(this).EP_HIDE_NEAR_ME ) {
                if ( !loc.equals("") && (foundMapLocation == true) && bNearMeAvailable ) {
                    handoutView.AddNearMe(this, bNearMeAvailable);
                }
            }	
            
            /* 
             * Share Option?
             */        
            if ( ApplicationData.GetDefine(this, "SHARE_HANDOUT_OPTION_ENABLED").equals("true") ) {
		        handoutView.AddShare(this, true, 0);
		    }

            /* 
             * Commenting Option?
             */        
            
            if ( ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLE_COMMENTING").equals("true") ) {
		        // The comment button's state follows bHasComment, as set by the last FetchComments
		        // call.
		        handoutView.AddComment(this, true, bHasComment);
            }
		    view = handoutView.BuildView(this);

		} else if ( DescriptionPos(pos) ) {			
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "Description Cell: " + pos);
			}
			descriptionView = new DefinesDescriptionView(this);  
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "    Description : " + agendaData.GetDesc());
			}
			// Shows the description cached in BeforeActivityCreated rather than re-reading the
			// record.
			descriptionView.SetDescription(description);
			
			view = descriptionView.BuildView(this);
			
		} else if ( MediaPos(pos) ) {
			// Index 0 is the media banner, titled by the activity-title lookup. Other indexes read
			// mediaDataList at index - 1.
			if ( GetMediaIndex(pos) == 0 ) {
                String mediaTitle = ApplicationData.GetActivityTitle(this, EPLocal.GetString(59));
				view = NorbeRaViewFactory.CreateIconBannerCellView(this, "nav_media", mediaTitle);
            } else {
		    	MediaData mediaData = (MediaData)mediaDataList.get(GetMediaIndex(pos)-1);
			    if ( ApplicationData.EP_DEBUG ) {
				    Log.i("SessionViewActivity", "Media Cell: " + pos + " " + mediaData.GetName());
			    }
		    	view = NorbeRaViewFactory.CreateMediaCell(this, mediaData, true, null);
            }
        } else if ( CommentPos(pos) ) {
            // Index 0 is the comment banner showing numComments. Index 1 shows the single stored
            // latest comment.
            if ( GetCommentIndex(pos) == 0 ) {    
                view = NorbeRaViewFactory.CreateIconBannerCellView(this, "tab_comments_sta_w", EPLocal.GetString(469), String.valueOf(numComments) );                
            } else {                                                         
    		    if ( ApplicationData.EP_DEBUG ) {
    		        Log.i("SessionViewActivity", "User Comment Cell: " + pos);
                }
                messageItemView = new DefinesMessageItemView(this);
                MessageInfo messageInfo = GetMessageInfo();                
    	        view = NorbeRaViewFactory.FillMessageItemView(this, messageItemView.BuildView(this), messageInfo, null);
            }
        } else {			
			view = new View(this);
		}
		
		return view;
	}

    /**
     * Builds display data for the latest comment. Text longer than 80 characters is cut to its
     * first 80 plus " ...": for example, a 100-character comment shows 80 characters and the
     * ellipsis. Sender name and image are filled only when the profile lookup of userid succeeds.
     * The "ts" seconds are parsed when present.
     */
    private MessageInfo GetMessageInfo() {        
        MessageInfo messageInfo = new MessageInfo();
        String val = "";
        String from = "";
        String firstName = "";
        String lastName = "";
        String imgFile = "";
        int unreadMessages = -1;
        int timeSec = 0;
        boolean bInvert = false;

        String msg = commentData.get("val");
        if ( msg != null ) {
            if ( msg.length() > 80 ) {
                val = msg.substring(0, 80);
                val += " ...";
            } else {
                val = msg;
            }
        }
        UserData userData = new UserData();
        UserProfile up = ApplicationData.GetUserProfile();        
        String userid = commentData.get("userid");
        if ( userid != null ) {
            if ( up.GetUserDataFromId(userid, userData) ) {
                from = userData.GetName();
                firstName = userData.GetFirst();
                lastName = userData.GetLast();
                imgFile = userData.GetImage();
            }        
        }
        String ts = commentData.get("ts");
        if ( ts != null ) {
            timeSec = Integer.valueOf(ts);
        }
        
        messageInfo.Init(val, from, firstName, lastName, imgFile, timeSec, unreadMessages, false, bInvert, false, false);
        return messageInfo;
    }

	@Override
	public void DefinesListViewOnItemClick(View view, int pos) 
	{
		// Ad clicks reuse adIndex from CreateAdView. adData is created on first click. Http URLs
		// open a web view, URNs go to the launch factory, and anything else only counts the click.
		if ( AdPos(pos) ) {
			if ( adData == null ) {
				adData = new AdData(this, this);
			}
			AdXml adXml = AdData.GetAdXml(this, adData);
			
			/*
			 * Launch
			 */
			if ( adXml != null ) {
				NorbeRaElement element = adXml.GetElement(0, adIndex);
		        NorbeRaElement urlElement = element.GetSubElement("URL");
		        if ( urlElement != null ) {
					String url = element.GetSubElement("URL").GetAttribute("s");  
					String id = element.GetAttribute("id");
					
					/*
					 * Increment Clicked
					 */					
					UserProfile up = ApplicationData.GetUserProfile();
                	UserProfileHelper.IncrementClicked(up, "privt", "ad", id);
					
			        /*
			         * Launch
			         */
			        if ( EPUtility.IsHTTP(url) ) {
			            NorbeRaLaunchFactory.LaunchWebViewActivity(this, url);
			        } else if ( EPUtility.IsURN(url) ) {
			            NorbeRaLaunchFactory.LaunchURN(this, url);
			        }
		        }
			}
		} else if ( SpeakerPos(pos) ) {
			String speakerId = ((SpeakerData)speakerDataList.get(GetSpeakerIndex(pos))).GetId();
			NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, speakerId);
		} else if ( ExhibitorPos(pos) ) {
			String orgId = ((OrgData)orgDataList.get(GetExhibitorIndex(pos))).GetId();
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, orgId);
		} else if ( MediaPos(pos) ) {
            // Index 0 is the media banner and does nothing. The launch hash codes carry this
            // session's uid as CURRENTID during the launch, and are cleared right after.
            int mediaIndex = GetMediaIndex(pos);
            if ( mediaIndex != 0 ) {
                NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", uid);
			    NorbeRaLaunchFactory.LaunchMediaItem(this, ((MediaData)mediaDataList.get(GetMediaIndex(pos)-1)));
                NorbeRaLaunchFactory.ClearLaunchHashCodes();
            }
        } else if ( SubSessionPos(pos) ) {
			int subSessionIndex = GetSubSessionIndex(pos);
            // The banner does nothing. In subsession mode, index 1 opens the parent session.
            if ( subSessionIndex != 0 ) {
               	AgendaData subSession = ((AgendaData)subSessionDataList.get(subSessionIndex-1));
			    NorbeRaLaunchFactory.LaunchSessionViewActivity(this, subSession.GetId());
            }
        } else if ( CommentPos(pos) ) {
            int commentIndex = GetCommentIndex(pos);
            // The comment banner does nothing. The comment cell opens the commenting screen for
            // this session.
            if ( commentIndex != 0 ) {
                NorbeRaLaunchFactory.LaunchEPCommentingActivity(this, ApplicationData.GetUserProfile().GetMyId(), "agenda", uid);
            }
        } 
	}

	@Override
	public BaseAdapter GetListViewAdapter() 
	{
		// Created once, so every notifyDataSetChanged call in this class goes through the same
		// adapter.
		if ( listViewAdapter == null  ) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		
		return listViewAdapter;
	}
	
	@Override
	public int NumDefinesListViewItems() { return GetNumSessionCells(); }

	/**
	 * The returned state flips whether or not the profile update succeeds. The like or unlike
	 * operation is launched only when the profile Add or Remove returns true.
	 */
	public int OnHandoutButtonClickLike(int currentState, int callerState)
	{
		int state = 0;
    	if ( currentState == 0 ) {    		
    		if ( SessionViewActivity.LikeAdd(uid) ) {
    			NorbeRaLaunchFactory.LaunchLikeOperation(this, getBaseContext(), uid);
    		}
    		state = 1;    // new state is 1, 'remove tag'
    	} else {
    		if ( SessionViewActivity.LikeRemove(uid) ) {
    			NorbeRaLaunchFactory.LaunchUnLikeOperation(this, getBaseContext(), uid);
    		}
    		state = 0;    // New state is 0, 'add tag'
    	}
    	
    	return state;		        						
	}	

	//Yes-No Dialog to claim credit for this session
    public void ConfirmCreditAddDialog() 
    {	
    	// On confirm, the credit is stored, the profile is synced, and the credit URN for this
    	// session's id is launched. Cancel does nothing.
    	String title = ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_TRACKING_CAPTION"); 	
    	String msg = ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_TRACKING_DLG_DESC");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));   
	    builder.setMessage(msg) 
	    .setCancelable(true) 
	    .setTitle(title)
	    .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() { 
	       public void onClick(DialogInterface dialog, int id) { 
               CreditSessionAdd(uid);         	
               UserProfile up = ApplicationData.GetUserProfile(); 
               up.Sync(SessionViewActivity.this, "normal");   	
	           String urn = "urn:norbera:all:agenda:credit:";
	           urn += agendaData.GetId();
               NorbeRaLaunchFactory.LaunchURN(SessionViewActivity.this, urn);
            } 
        }) 
       .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() { 
           public void onClick(DialogInterface dialog, int id) { 
           } 
        }); 
       AlertDialog alert = builder.create(); 
       alert.show(); 
    }	
    
    //Yes-No Dialog to remove the credit for this session
    public void ConfirmCreditRemoveDialog() 
    {	
    	String title = ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_TRACKING_CAPTION"); 	
    	// The message wraps the credit caption define between two localized strings, each
    	// separated by a space.
    	String msg = EPLocal.GetString(490) + " ";
    	msg += ApplicationData.GetDefine(SessionViewActivity.this, "EP_CREDIT_TRACKING_CAPTION");
    	msg += " " + EPLocal.GetString(491);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));   
	    builder.setMessage(msg) 
	    .setCancelable(true) 
	    .setTitle(title)
	    .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() { 
	       public void onClick(DialogInterface dialog, int id) { 
               CreditSessionRemove(uid);         	
               UserProfile up = ApplicationData.GetUserProfile(); 
               up.Sync(SessionViewActivity.this, "normal");   	
	           String urn = "urn:norbera:all:agenda:credit:";
	           urn += agendaData.GetId();
               NorbeRaLaunchFactory.LaunchURN(SessionViewActivity.this, urn);
            } 
        }) 
       .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() { 
           public void onClick(DialogInterface dialog, int id) { 
           } 
        }); 
       AlertDialog alert = builder.create(); 
       alert.show(); 
    }	

	/**
	 * Returns the current state. The dialogs change credit only after the user confirms, so the
	 * button is not flipped here.
	 */
	private int OnHandoutButtonClickCredit(int currentState, int callerState)
	{
		// Not logged in: a toast is shown, and the login screen opens only when the user profile
		// feature is enabled.
		int state = currentState;
		UserProfile up = ApplicationData.GetUserProfile();
		
		if ( up.IsLoggedIn() == true ) {			
	    	if ( currentState == 0 ) {
    		    ConfirmCreditAddDialog();
    	    } else {
    		    ConfirmCreditRemoveDialog();
    	    }
		} else {			
            Toast.makeText(SessionViewActivity.this, "You must login to claim CME credits. See the Settings tab.", Toast.LENGTH_LONG).show();

            if ( ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true") ) {
                NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
            }    			
		}
		
	    return state;		
	}

	private int OnHandoutButtonClickSchedule(Context context, int currentState, int callerState)
	{
		// The state flips only when the add or remove succeeds, and otherwise stays as it was.
		// icsManager.Run follows either outcome. A login prompt follows when profiles are enabled
		// and the user is logged out.
		int state = 0;
    	
    	if ( currentState == 0 ) {
			if ( SessionViewActivity.ScheduleSessionAdd(context, uid) == false ) {
				if ( ApplicationData.EP_DEBUG ) {
					Log.i("SessionViewActivity", "Unable to schedule session: " + uid);
				}
				state = 0; // state stays 0, 'add tag'			
    		} else {
				state = 1; // new state is 1, 'remove tag'			
			}
    	} else {
    		if ( SessionViewActivity.ScheduleSessionRemove(context, uid) == false ) {
				if ( ApplicationData.EP_DEBUG ) {
					Log.i("SessionViewActivity", "Unable to un-schedule session: " + uid);
				}
    		    state = 1; // state stays 1, 'remove tag'			
    		} else {
    		    state = 0; // New state is 0, 'add tag'
            }
    	}		
		icsManager.Run();

        if ( ApplicationData.GetDefine(this, "EP_USERPROFILE_ENABLED").equals("true") && !ApplicationData.GetUserProfile().IsLoggedIn() ) {        
            NorbeRaLaunchFactory.LaunchUserProfileLogin(this);
   		}
		return state;		
	}	
	
	/**
	 * Always returns 0. When the profile lookup succeeds but the name is empty, a dialog is shown
	 * and nothing else happens.
	 */
	private int OnHandoutButtonClickComment()
    {
        /*
         * Require Username
         */
        UserProfile up = ApplicationData.GetUserProfile();
        UserData user = new UserData();
        String myName = "";
        String myId = up.GetMyId();

        if ( up.GetUserDataFromId(myId, user) ) {
            myName = user.GetName();
            if ( ( myName == null ) || myName.equals("") ) {
                AlertDialog alertDialog = (new AlertDialog.Builder(SessionViewActivity.this)).create();				
				alertDialog.setTitle(EPLocal.GetString(41)); 
                alertDialog.setMessage(EPLocal.GetString(283));
				alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} } ); 
				alertDialog.show();  
                return 0;
            }
        }

 		
		if ( ApplicationData.GetUserProfile().IsLoggedIn() == false ) {
	        //Require Login
	       	NorbeRaLaunchFactory.LaunchEPWebActivity(this, "urn:norbera:all:webview:link:login_login.html", "");
        }
			
		// IsLoggedIn is checked again after the login launch, and commenting opens only when it
		// reports true at this point.
		if ( ApplicationData.GetUserProfile().IsLoggedIn() == true ) {   
            NorbeRaLaunchFactory.LaunchEPCommentingActivity(this, ApplicationData.GetUserProfile().GetMyId(), "agenda", uid);
		}

	    return 0;		
    } 

	@Override
	public void OnButtonPress(String tag) 
	{
		// The "loc" tag comes from the location cell. The map opens only when a location is known
		// and a map entry was found.
		if ( tag.equals("loc") ) {
			if ( ( !loc.equals("") ) && ( foundMapLocation == true ) ) {
				NorbeRaLaunchFactory.LaunchMapActivity(this, getBaseContext(), loc);
			}
		}
	}

	@Override
	public int OnHandoutButtonClick(Context context, String caller, int currentState, int callerState) 
	{
		// Dispatches on the caller name. Schedule, credit, like and comment return their own new
		// state, and every other caller returns 0.
		int state = 0;
		
		if ( caller.equals("notes") ) {
			String[] favoritesTitle = new String[1];
	        if ( ApplicationData.GetFavoritesTitle(this, favoritesTitle) ) {      	
		        // The note hint is shown only when a favorites title is available, and the title
		        // is formatted into a localized message.
		        String findNotesMsg = String.format(EPLocal.GetString(500), favoritesTitle[0]);
		        String noteSavedMsg = String.format("%s %s", EPLocal.GetString(30), findNotesMsg);
        	    NorbeRaActivity.DidYouKnow(this, "LaunchNote", noteSavedMsg);
			}        	
			NorbeRaLaunchFactory.LaunchNotesActivity(this, getBaseContext(), "agenda", "note", uid);
        } else if ( caller.equals("slides") ) {

            NorbeRaLaunchFactory.LaunchMediaItem(this, xpubMediaData);
			
		} else if ( caller.equals("mic") ) {
            NorbeRaLaunchFactory.LaunchMediaItem(this, buyMediaData);
				
		} else if ( caller.equals("share") ) {           
		    String urn = "urn:norbera:all:";
		    urn += "share:session:";

		    // The uid field is overwritten with the record's id before it is appended to the share
		    // URN.
		    uid = agendaData.GetId();
		    
		    urn += uid;
			
			NorbeRaLaunchFactory.LaunchURN(this, urn, null);
			
		} else if ( caller.equals("schedule") ) {
            return OnHandoutButtonClickSchedule(context, currentState, callerState);        
			
		} else if ( caller.equals("credit") ) {
            return OnHandoutButtonClickCredit(currentState, callerState);        
			
		} else if ( caller.equals("like") ) {
            return OnHandoutButtonClickLike(currentState, callerState);
		
    	} else if ( caller.equals("map") ) {
			NorbeRaLaunchFactory.LaunchMapActivity(this, getBaseContext(), loc);
		
		} 
		else if ( caller.equals("nearme") ) {
			NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(this, getBaseContext(), agendaData.GetDate(), agendaData.GetStart(), agendaData.GetStop(), loc);
					
        } else if ( caller.equals("comment") ) {
            return OnHandoutButtonClickComment();
		} else {
			
			if ( ApplicationData.EP_DEBUG ) {
			Log.i("SessionViewActivity", "No handout button found");
		}
	}
		
		return state;
	}	
					
	public static boolean NoteAdd(String uid)
	{
    	// Profile entries for a session use the "agenda" store with the session uid as key. Notes
    	// and credits store the uid as their value, and likes store "true".
    	return ApplicationData.GetUserProfile().Add("agenda", "note", uid, "0", "store", uid);  
	}
		
	public static boolean NoteRemove(String uid) 
	{
		return ApplicationData.GetUserProfile().Remove("agenda", "note", uid);  
	}
		
	public static String NoteGet(String uid)
	{
		String ret = "";

    	/*
    	 * Gets the user profile item that has a matching store type and id
    	 */
		UserProfileItem upItem = ApplicationData.GetUserProfile().GetItem("agenda", "note", uid);

		if ( upItem != null ) {
			ret = upItem.GetVal();
		}
				
		return ret;
	}

	public static boolean LikeAdd(String uid)
	{
    	return ApplicationData.GetUserProfile().Add("agenda", "like", uid, "0", "store", "true");  
	}
	
	public static boolean LikeRemove(String uid)
	{
		return ApplicationData.GetUserProfile().Remove("agenda", "like", uid);  
	}
	
	public static boolean LikeExists(String uid) 
	{
		return ApplicationData.GetUserProfile().ItemExists("agenda", "like", uid);  
	}

	public static boolean NewComment(String uid)
    {
        // Checks the profile for a "comment" item under "nfrom" for this uid, using the
        // permission-aware lookup.
        return ApplicationData.GetUserProfile().ItemExistsWithPerm("nfrom", "comment", uid);
    }

	public static boolean CreditSessionAdd(String uid)
	{
    	return ApplicationData.GetUserProfile().Add("agenda", "credit", uid, "0", "store", uid);  
	}
	
	public static boolean CreditSessionRemove(String uid) 
	{
		return ApplicationData.GetUserProfile().Remove("agenda", "credit", uid);  
	}
	
	public static boolean CreditSessionExists(String uid)
	{
		return ApplicationData.GetUserProfile().ItemExists("agenda", "credit", uid);  
	}

    /**
     * Merges a batch of schedule entries in one profile call. Every entry gets the same current
     * UTC second as its value and the same merge operation. Example: three uids produce three
     * names, three identical timestamps and three operations. A null list shows an error toast and
     * returns false.
     */
    private static boolean ScheduleSessionSync(Context context, ArrayList<String> uidList, String mergeOperation)
    {
    	boolean ret = false;
        
        if ( uidList != null ) {
		    String[] nameList = new String[uidList.size()];
        	String[] valList = new String[uidList.size()];
        	String[] operationList = new String[uidList.size()];
        	
        	String seconds = String.valueOf(EPTime.GetTimeSec(context, EPTime.LOC_UTC));

            for (int i = 0; i < uidList.size(); i++) {
		        nameList[i] = uidList.get(i);
        	    valList[i] = seconds;
        	    operationList[i] = mergeOperation;
            }

    	    UserProfile up = ApplicationData.GetUserProfile();
            up.MergeItems("user", "privt", "agenda", "schedule", nameList, "0", valList, operationList);
            ret = true;
        } else {
             Toast.makeText(context, "Error: Invalid itinerary list.", Toast.LENGTH_SHORT).show();            
        }

        return ret;    	
    }	

    public static boolean ScheduleSessionAdd(Context context, ArrayList<String> uidList)
    {
        Toast.makeText(context, EPLocal.GetString(273), 2).show();
        // Shows a localized toast, then merges the list with the "store" operation. The remove
        // variant below uses "remove".
        return ScheduleSessionSync(context, uidList, "store");
    }

    public static boolean ScheduleSessionRemove(Context context, ArrayList<String> uidList)
    {
        Toast.makeText(context, EPLocal.GetString(274), 2).show();
        return ScheduleSessionSync(context, uidList, "remove");
    }
		
	/**
	 * Loads the session record fresh from the agenda table so the alarm gets its date, start time,
	 * title and description, and logs how long the load took. The alarm is requested before the
	 * profile entry is added, and the return value reflects only the profile Add.
	 */
	public static boolean ScheduleSessionAdd(Context context, String uid)
	{		
		/*
		 * Alarm
		 */
		{
			Long startMs = 0L;
			Long endMs = 0L;
			startMs = EPTime.GetTimeMs(context, EPTime.LOC_UTC);

			AgendaData agendaData = new AgendaData();
			AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(context, "agenda");
			agendaTable.GetTableData(uid, agendaData);

			endMs = EPTime.GetTimeMs(context, EPTime.LOC_UTC);
			if ( ApplicationData.EP_DEBUG ) {
				Log.i("SessionViewActivity", "Get Agenda Data " + (endMs-startMs) + " ms");
			}

			/*
			 * Notification
			 */			
            EPConnectDataMgr epConnectDataMgr = ApplicationData.GetEPConnectDataManager();            
			epConnectDataMgr.AgendaAlarm(context, agendaData.GetId(), agendaData.GetDate(), agendaData.GetStart(), agendaData.GetTitle(), agendaData.GetDesc());
		}		

		UserProfile up = ApplicationData.GetUserProfile();
		return up.Add("agenda", "schedule", uid, "0", "store", uid);
	} 
	
	public static boolean ScheduleSessionRemove(Context context, String uid)
	{
        /*
		 * Alarm
		 */
		EPConnectDataMgr epConnectDataMgr = ApplicationData.GetEPConnectDataManager();            
		// Removes the alarm first, then the profile entry. The result reflects only the profile
		// Remove.
		epConnectDataMgr.RemoveAlarm(context, uid);
		
		return ApplicationData.GetUserProfile().Remove("agenda", "schedule", uid);
	}			
		
	public static boolean ScheduleSessionExists(String uid)
	{
		return ApplicationData.GetUserProfile().ItemExists("agenda", "schedule", uid);  
	}

	@Override
	public void AdDataUpdate(Context context) 
	{			
		// Runs once unless adUpdated is already set, including when CreateAdView found the ad
		// image local. It refreshes the list, then adds and downloads any ad image missing from
		// the image library.
		if ( adUpdated == false ) {
			adUpdated = true;
			
            GetListViewAdapter().notifyDataSetChanged();
			
    		AdXml adXml = AdData.GetAdXml(context, adData);	
    		if ( adXml != null ) {
    			int numAds = adXml.GetNumSubItems(0);
    			for ( int i = 0; i < numAds; i++ ) {
            		NorbeRaElement element = adXml.GetElement(0, i);
            		String img = element.GetSubElement("Img").GetAttribute("s");
        			
    				/*
    				 * Construct and Launch Local Image Asynchronous Task
    				 */
    				DownloadLibrary imageLibrary = (DownloadLibrary)ApplicationData.Get(context).GetImageLibrary(context);
    				DownloadLibraryItem item = imageLibrary.GetItem(img);
    				if ( item == null ) {
    					if ( imageLibrary.AddItem(img) ) {
    						imageLibrary.GetItem(img).Download(context);
    					}
    				}
    			}			
    		}
		}
	}

	@Override
	public void AdDataUpdateFailed() { }

	@Override
	public void OnDefinesSpeakerViewUpdate(String filename) 
	{
		// Refreshes the list only when the finished file is one of the loaded speakers' images.
		boolean bFoundOne = false;
		int num = speakerDataList.size();
		for ( int i = 0; i < num; i++ ) {
			if ( filename.equals( ((SpeakerData)speakerDataList.get(i)).GetImage() ) ) {
				bFoundOne = true;
			}
		}
		
		if ( bFoundOne ) {
			GetListViewAdapter().notifyDataSetChanged();
        }		
	}

	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String filename) { }

	@Override
	public void DownloadLibraryUpdate(Context context, String filename) 
	{
		// Same check as the speaker update, extended to exhibitor images.
		boolean bFoundOne = false;
		int num = speakerDataList.size();
		for ( int i = 0; i < num; i++ ) {			
			if ( filename.equals( ((SpeakerData)speakerDataList.get(i)).GetImage() ) ) {
				bFoundOne = true;
			}
		}
		num = orgDataList.size();
		for ( int i = 0; i < num; i++ ) {			
			if ( filename.equals( ((OrgData)orgDataList.get(i)).GetImage() ) ) {
				bFoundOne = true;
			}
		}

		if ( bFoundOne ) {
			GetListViewAdapter().notifyDataSetChanged();
        }		
	}			

	@Override
	public void DownloadLibraryUpdatePercent(String filename, int percentage) { }

	@Override
	public void DownloadLibraryUpdateFailed(String filename, boolean bOutOfSpace) { }

	@Override
	public void DownloadLibraryAuthenticationError(String filename) { }		

	@Override
	public void DownloadLibraryPermissionError(String filename) { }        

	@Override
	public void IcsManagerUpdated(boolean bRemote) 
    {
        // Only remote schedule updates trigger a list refresh.
        if ( bRemote ) {
            GetListViewAdapter().notifyDataSetChanged();
        }
    }

    /*==========================================================================================================================================
	 * 
	 * onCreate
	 * 
	 * Lets the remote schedule manager hook into the activity creation.  
     *
	 *=========================================================================================================================================*/ 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState); 

	    // icsManager is non-null only if BeforeActivityCreated has already loaded the session.
	    if ( icsManager != null ) {
		    icsManager.onCreate();
	    }
	}       
    
    @Override
    public void onPause()
	{	
	    super.onPause();

		DownloadLibrary imageLibrary = (DownloadLibrary)ApplicationData.Get(this).GetImageLibrary(this);
		// Paired with Register in onResume, so download callbacks reach this activity only between
		// resume and pause.
		imageLibrary.UnRegister(this);
	}
	
	@Override
	public void onResume()
	{
	    super.onResume(); 
	    		
		DownloadLibrary imageLibrary = (DownloadLibrary)ApplicationData.Get(this).GetImageLibrary(this);
		imageLibrary.Register(this);

        // Subsessions are reloaded and the list refreshed on every resume, so changes made in
        // other screens show up here. The comment count is re-fetched after the refresh call.
        LoadSubSessionData();
        GetListViewAdapter().notifyDataSetChanged();

        /*
         * Get associated comments
         */
        numComments = FetchComments("agenda");
        
        // The filter icon shows the "on" state when either the metaid1 or the metaid2 agenda
        // selector is non-empty.
        if ( ApplicationData.Get(this).EP_ENABLE_SESSION_FILTERING == true ) {
			//If there is any filters set, apply highlight to the filter button
			if ( agendaTable.GetSelectorValue("metaid1").equals("") && agendaTable.GetSelectorValue("metaid2").equals("") ) {
				if ( resultsHeaderView != null ) {
					resultsHeaderView.SetImg(this, "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			} else {
				if ( resultsHeaderView != null ) {
					resultsHeaderView.SetImg(this, "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			}
		}			
		
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
        
		// Repeats the onResume filter-icon update on stop.
		if ( ApplicationData.Get(this).EP_ENABLE_SESSION_FILTERING == true ) {
			//If there is any filters set, apply highlight to the filter button
			if ( agendaTable.GetSelectorValue("metaid1").equals("") && agendaTable.GetSelectorValue("metaid2").equals("") ) {
				if ( resultsHeaderView != null ) {
					resultsHeaderView.SetImg(this, "menuab_filter_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			} else {
				if ( resultsHeaderView != null ) {
					resultsHeaderView.SetImg(this, "menuab_filteron_xml", DefinesTitleButtonHeaderView.BUTTON_RIGHT_1);
				}
			}
		}			
		
	}

	@Override
	public void OnDefinesImageViewUpdate(String filename) { GetListViewAdapter().notifyDataSetChanged(); }

	@Override
	public void OnDefinesImageViewUpdateFailed(String filename) { }

    public void OnDefinesMessageItemClick() {
        // Opens the same commenting screen as the comment cell and the comment button.
        NorbeRaLaunchFactory.LaunchEPCommentingActivity(this, ApplicationData.GetUserProfile().GetMyId(), "agenda", uid);
    }

    @Override
	public void OnDefinesSpeakerImageClick() { 
		
	}

    @Override
    protected String GetTable() { return "agenda"; }
    
    @Override
    protected String GetUid() { return uid; }
}
