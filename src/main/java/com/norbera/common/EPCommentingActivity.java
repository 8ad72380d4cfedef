package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Comment thread screen for a single record, picked by the "table" and "tid" intent extras. It
 * also supplies the cell view that heads the thread.
 */
public class EPCommentingActivity extends MessagingActivity implements DefinesCellViewHandler
{
    /**
     * The four fields start as "" and are never left null, so the string comparisons below can run
     * without null checks.
     */
    protected String table = "";
    protected String tid = "";
    protected String first = "";
    protected String last = "";
    
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState)
    {
        super.BeforeActivityCreated(savedInstanceState);

        // Set the tid and table
        Bundle extras = getIntent().getExtras();
        // With no extras at all, table and tid stay "" and the thread is empty.
        if (extras != null)
        {
            // Set the table name
            table = extras.getString("table");
            if (table == null)
                table = "";
            
            // Set the tid
            tid = extras.getString("tid");
            if (tid == null)
                tid = "";
        }
        
        // Finally set the title
        title = EPLocal.GetString(325);
        
        return true;
    }
    
    @Override
    public String GetTitle() { return title; }

    @Override
    public int GetMessages()
    {
        UserProfile up = ApplicationData.GetUserProfile();
        // Comments are read from the table that came in the extras, where the writes below go.
        int result = up.GetComments(this, table, tid, mapDataList);

        // Prefix any comments flagged as spam
        ArrayList<String> spamTsList = new ArrayList<String>();
        // Spam flags come back as a list of comment timestamps in spamTsList. Any comment whose
        // "ts" matches one of them gets the prefix added below.
        if (up.FindItemsByTableTypeAndId(table, "spam", tid, "idx", spamTsList) > 0)
        {
            for (int i = 0; i < spamTsList.size(); i++)
            {
                for (int j = 0; j < mapDataList.size(); j++)
                {
                    // The nested loop is O(spam x comments). It relies on GetComments rebuilding
                    // mapDataList each time, so a reload never stacks the prefix twice on the same
                    // comment.
                    if (spamTsList.get(i).equals(mapDataList.get(j).get("ts")))
                    {
                        String msg = "MARKED AS SPAM\n";
                        msg += mapDataList.get(j).get("val");
                        mapDataList.get(j).put("val", msg);
                    }
                }
            }
        }
        return result;
    }
    
    @Override
    public String MessageToDisplay(int row) { return mapDataList.get(row).get(valAdapterMap.get("msg")); }
    
    @Override
    public boolean ShowActionSheet() { return true; }

    @Override
    public void DefinesMessageBarKeyboardShow() {}

    @Override
    public void OnMessageBarButtonClick(String button, String text)
    { 
    	// An empty message bar sends nothing and shows nothing.
    	if (text.length() > 0)
    	{
	        UserProfile            up = ApplicationData.GetUserProfile(); 
	        UserData         myUserData = new UserData();
	        String message = "";
	        boolean                    bShowMessage = false;
	
	        // Make sure the user is allowed to send messages
	        if (up.GetUserDataFromId(up.GetMyId(), myUserData))
	        {
	            // Get the users name
	            String myName = myUserData.GetName();
	            String myState = myUserData.GetState();
	
	            // If the profile lookup fails, bShowMessage stays false and the send goes ahead
	            // anyway.
	            if (myName.trim().equals(""))
	            {
	                bShowMessage = true;
	                message = EPLocal.GetString(479);
	                message += " ";
	                message += EPLocal.GetString(283);
	            }
	            else if (myState.equals("hide"))
	            {
	                bShowMessage = true;
	                message = EPLocal.GetString(479);
	                message += " ";
	                message += EPLocal.GetString(459);
	            }
	        }
	        
	        // If not allowed, tell the user, otherwise send the message
	        if (bShowMessage)
	        {
	            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	            alertDialog.setTitle(EPLocal.GetString(41));
	            alertDialog.setMessage(message);
	            alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener()
	            {
	              public void onClick(DialogInterface dialog, int which) {}
	            });
	            alertDialog.show();
	        }
	        else
	        {
	            String ts = UserProfile.GetTime(this);
	            // The same ts is used for the stored permission record and the local comment, so
	            // RemoveMessage can later match both by that ts.
	            up.AddWithPermForUser(myId, "disc", table, "comment", tid, ts, "store", text);
	            up.AddComment(this, myId, table, tid, ts, text);
	            // Reload and redraw before the sync, so the new comment shows at once without
	            // waiting on the network.
	            GetMessages();
	            UpdateList();
	            up.Sync(this, "disc");
	        }
        }//end does the string contain a value
    }

	@Override
    public DefinesView CreateCellView()
    {
		// The header cell shows the record this thread is attached to.
		return NorbeRaViewFactory.CreateCellView(this, this.table, this.tid, this);
    }
    
    // Click the media view
    @Override
    public void OnCellViewClick() 
    {
        // Build a URN to show the content view activity
        String url = "urn:norbera:all:";
        url += table;
        url += ":id:";
        url += tid;
        
        Intent launchIntent = NorbeRaLaunchFactory.CreateIntent(this, url);
        launchIntent.putExtra("url", url);
        // The record id is passed under the "userid" key as well as in the URN.
        launchIntent.putExtra("userid", tid); 
        
        startActivityForResult(launchIntent, 0);
    }
    
    @Override
    public String NameToDisplay(int row)
    {
        String result = "";
        UserData pUserData = new UserData();
        UserProfile    up  = ApplicationData.GetUserProfile(); 
        
        // Side effect: first and last hold the names of this row's user ("" when the lookup fails).
        // FirstNameToDisplay and LastNameToDisplay return these values whatever row they are
        // given, so they are called right after this for the same row.
        first = "";
        last = "";
        if (up.GetUserDataFromId(mapDataList.get(row).get("userid"), pUserData))
        {
        	first = pUserData.GetFirst();
        	last = pUserData.GetLast();
            result += pUserData.GetFirst() + " "; 
            result += pUserData.GetLast(); 
        }//end have user data
        
        return result;
    }//end NameToDisplay Method
    
    @Override
    public String PhotoToDisplay(int row)
    {
        UserData pUserData = new UserData();
        String                 result = "";
        UserProfile                 up = ApplicationData.GetUserProfile(); 
        
        if (up.GetUserDataFromId(mapDataList.get(row).get("userid"), pUserData))
            result = pUserData.GetImage();
        
        return result;
    }
    
    @Override
    public boolean PhotoPositionLeft(int row) { return true; }
    
    @Override
    public boolean ItemIsMyMessage(int row)
    {
        String messageUserId = mapDataList.get(row).get(valAdapterMap.get("userid"));
        // myId comes first in equals, so a row with no userid gives false rather than throwing.
        return myId.equals(messageUserId);
    }
    
    @Override
    public boolean CanMarkAsSpam() { return true; }
    
    @Override
    public boolean CanDeleteMsg() { return true; }
    
    @Override
    public void RemoveMessage(int row)
    {
        // Get the userid associated with this message
        String userid = mapDataList.get(row).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(row).get(valAdapterMap.get("ts"));
        
        UserProfile up = ApplicationData.GetUserProfile();
        // The removal is recorded for sync before the local copy is dropped. Both steps use the
        // row's ts as the key.
        up.AddWithPerm("disc", table, "comment", tid, ts, "remove", "");
        up.RemoveComment(this, userid, table, tid, ts);
        GetMessages();
        UpdateList();
        up.Sync(this, "disc");        
    }

    @Override
    public void MarkAsSpam(int row)
    {
        // Get the userid associated with this message
        String userid = mapDataList.get(row).get(valAdapterMap.get("userid"));
        String ts = mapDataList.get(row).get(valAdapterMap.get("ts"));
        UserProfile up = ApplicationData.GetUserProfile();
        // The spam mark is stored with "privt" permission, and only the adapter is refreshed.
        // Unlike a delete, no sync is started.
        up.AddWithPerm("privt", table, "spam", tid, ts, "store", userid);
        GetMessages();
        GetListViewAdapter().notifyDataSetChanged();
    }//end markasAsSpam
    
	@Override
	public String TimeStamp(int row)
	{
		//Get the timestamp from the comment
		String ts = mapDataList.get(row).get(valAdapterMap.get("ts"));
		
		UserProfile up = ApplicationData.GetUserProfile();
        //Get the last ts the user has received
        int tsLast = Integer.valueOf(up.GetLastLocalTs());
        
        // If there is a ts for the message more than the last ts, then
        // set it to -1 which will show verifying
        // This assumes that anything over 1 hour is not a verifying message
        // it was something added after the message was last loged.
        if (Integer.valueOf(ts) > tsLast && tsLast > 0)
        {
            long currentTime = EPTime.GetTimeSec(this, EPTime.LOC_UTC);
            // One hour is 60*60 = 3600 seconds.
            int lastNumHoursCutOff = 60 * 60; //the cutoff to check the timestamp against, in seconds
            long diff = Math.abs((currentTime - tsLast));
            
        	if(diff < lastNumHoursCutOff && ItemIsMyMessage(row))
        		ts = "-1";
        }//end
        return ts;
	}
	
	@Override
	public boolean MessageBarSingleLine(){return false;}
	
	/**
	 * The message bar takes at most 500 characters.
	 */
	@Override
	public int MessageMaxCharacters(){return 500;}
	
	//Override the UserProfileUpdate method go get updates
    @Override
    public void UserProfileUpdate(Context context, UserProfileItem item)
    {
    	//if its for this comment thread
        if (item.GetTable().equals(table) &&
          	item.GetType().equals("comment") && item.GetTid().equals(tid)) 
        {
        	//Get new messages
        	GetMessages();
            GetListViewAdapter().notifyDataSetChanged();
            DefinesListView definesLv = definesListView.GetDefinesListView();
            definesLv.ScrollToBottom();
        }
        
        // Always pass the update to the parent, even when it did not belong to this thread.
        super.UserProfileUpdate(context, item);
    }
    
    @Override
    public String FirstNameToDisplay(int row){return first;}
    
    @Override
    public String LastNameToDisplay(int row){return last;}
    
	@Override
	public void OnProfileImageClick(int row)
	{		
		String messageUserId = mapDataList.get(row).get(valAdapterMap.get("userid"));
		String urn = "urn:norbera:all:messaging:id:"+messageUserId;
		
		NorbeRaLaunchFactory.LaunchURN(this, urn);
	}//end on photo click
}//end the class
