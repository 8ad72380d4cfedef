package com.norbera.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One-to-one chat with theirId. Rows come from the parallel lists valList, typeList, tsList and
 * permList, which share the same index.
 */
public class EPMessagingActivity extends MessagingActivity
{
	private UserProfile up = null;
	
	@Override
	public void OnMessageBarButtonClick(String button, String text)
	{ 
		if (text.length() > 0)
		{
	        up = ApplicationData.GetUserProfile(); 
	        
	        UserData         myUserData = new UserData();
	        String message = "";
	        boolean                    bShowMessage = false;
	        
	        // Make sure the user is allowed to send messages
	        if (up.GetUserDataFromId(up.GetMyId(), myUserData))
	        {
	            // Get the users name
	            String myName = myUserData.GetName();
	            myFirst = myUserData.GetFirst();
	            myLast = myUserData.GetLast();
	            
	            String myState = myUserData.GetState();
	
	            // If the profile lookup fails, the message is sent anyway.
	            if (myName.trim().equals(""))
	            {
	                bShowMessage = true;
	                message = "Unable to send message. Please contact organization management. Your account may have been blocked";
	            }
	            else if (myState.equals("hide"))
	            {
	                bShowMessage = true;
	                message = "Unable to post message. You cannot send messages when set to invisible, please update your user profile by going to settings.";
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
	            // Send the message
	            up.AddWithPermForUser(theirId, "nfrom", "message", "from", myId, String.valueOf(EPTime.GetTimeSec(this, EPTime.LOC_UTC)), "store", text);
	            // Each side gets its own record, "from" for them and "to" for this user. The time
	            // is read separately for each call, so the two ts values can differ by a second.
	            up.AddWithPerm("oto", "message", "to", theirId, String.valueOf(EPTime.GetTimeSec(this, EPTime.LOC_UTC)), "store", text);
	
	            // Reload the whole list
	            valList.clear();
	            // permList is not cleared here.
	            typeList.clear();
	            tsList.clear();       
	            
	            // Sync the user profile
	            up.Sync(this, "normal");
	            
	            //Get all messages
	            up.GetMessages(theirId, valList, typeList, tsList, permList);
	            
	            //Clear the value on the message bar
	            messageBar.GetTextView().setText("");
	            
	            //Update the list
	            UpdateList();
	            definesListView.ScrollToBottom();
	        }//end should send message
		}//end the string does not contain a message, so dont even try to send.
	}//end OnMessageBarButtonClick

    @Override
    public int GetMessages()
    {
    	UserProfile up = ApplicationData.GetUserProfile();        
        return up.GetMessages(theirId, valList, typeList, tsList, permList);
    }
    
    // Override resume so that we can suppress local notifications
    @Override
    public void onResume() 
    {
       // Notifications for this conversation are suppressed while it is on screen, and allowed again on
       // pause.
       ApplicationData.GetMessageNotificationMgr(this).SuppressUrn("urn:norbera:all:messaging:id:" + theirId);
       super.onResume();
    }//end on resume method
    
	//Pause the activity and mark the messages as read
    @Override
    public void onPause() 
    {
        ApplicationData.GetMessageNotificationMgr(this).UnSuppressUrn("urn:norbera:all:messaging:id:" + theirId);
        messageBar.onPause(this);
        // Leaving the screen marks the whole conversation as read.
        ApplicationData.GetUserProfile().MarkMessagesAsRead(theirId, this);
        super.onPause();
    }

    
    @Override
    public String GetTitle() { return theirName; }
    
    @Override
    public String NameToDisplay(int row)
    {
        return ItemIsMyMessage(row) ? myName : theirName;
    }
    
    @Override
    public String FirstNameToDisplay(int row)
    {
        return ItemIsMyMessage(row) ? myFirst : theirFirst;
    }
    
    @Override
    public String LastNameToDisplay(int row)
    {
        return ItemIsMyMessage(row) ? myLast : theirLast;
    }
    
    @Override
	public String TimeStamp(int row)
	{
		//Get the timestamp from the message
		String ts = tsList.get(row);
		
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
            int lastNumHoursCutOff = 60 * 60; //the cutoff to check the timestamp against, in seconds
            long diff = Math.abs((currentTime - tsLast));
            
        	if(diff < lastNumHoursCutOff && ItemIsMyMessage(row))
        		ts = "-1";
        }//end
        return ts;
	}//end TimeStamp method

	@Override
	public String MessageToDisplay(int row)
	{
        return valList.get(row);
	}

    @Override
    public String PhotoToDisplay(int row)
    {
        UserData pUserData = new UserData();
        UserProfile up = ApplicationData.GetUserProfile();
        
        if (ItemIsMyMessage(row))
        {
            if (up.GetUserDataFromId(myId, pUserData))
                return pUserData.GetImage();
        }
        else
        {
            if (up.GetUserDataFromId(theirId, pUserData))
                return pUserData.GetImage();
        }
        
		return "";
	}
    
    @Override
    public boolean PhotoPositionLeft(int row)
    {
        // This user's own messages ("to" rows) put the photo on the left.
        return ItemIsMyMessage(row);
    }
    
    @Override
    public boolean ItemIsMyMessage(int row)
    {
        // Rows of type "to" were sent by this user.
        return typeList.get(row).equals("to");
    }
    
    @Override
    public int GetNumberOfRows() { return GetMessages(); }
    
    
    
    @Override
    public void UserProfileUpdate(Context ctx, UserProfileItem itemDetails)
    {
         
        // Message update
        if (itemDetails.GetTable().equals("message") && 
           (itemDetails.GetUser().equals(myId) || itemDetails.GetUser().equals(theirId)))
        {
            
            // Reload all the messages
            UserProfile up = ApplicationData.GetUserProfile();        
            // The lists are not cleared before this reload, unlike the send path.
            up.GetMessages(theirId, valList, typeList, tsList, permList);
 
            // Tell the adapter that the data changed (and refresh the list)
            GetListViewAdapter().notifyDataSetChanged();
			
            //Scroll to bottom as well
            DefinesListView definesLv = definesListView.GetDefinesListView();
            definesLv.ScrollToBottom();
        }//end message update to read state
        
        super.UserProfileUpdate(ctx, itemDetails);
    }//End UserProfileUpdate


	
}//end EPMessagingActivity class
