/*
 * Builds and posts Android status-bar notifications in basic, inbox-list, big-picture and progress
 * styles. Each style method gets a builder from BuildBasicNotification, adjusts it, then hands it
 * to Notify. Notify skips posting while the user must log in or authenticate, honors URN
 * suppression, attaches click and delete intents, and posts under the hash of the click id. Inbox
 * items pile up in static lists shared by every instance until ClearInboxNotifications resets
 * them. OnReceiveBroadcast does that reset when a notification is opened or dismissed. Subclasses
 * supply MarkAsViewed, which runs after every post attempt made for a logged-in user.
 */
package com.norbera.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

public abstract class EPNotificationManager extends EPManager 
{
	/**
	 * Passed as the count before it is incremented, so the first inbox notification (1) gets no
	 * number badge and the second shows 2.
	 */
	protected int notificationCount = 1;
	/**
	 * Static, so shared by every instance and subclass; both lists are always added to and cleared
	 * together, which keeps titles and texts paired by index.
	 */
	protected static ArrayList<String> itemTitleList = new ArrayList<String>( );
	protected static ArrayList<String> itemTextList = new ArrayList<String>( );
	protected String lastItemTitle;
	private boolean bSuppress = false;
	/**
	 * Activity URNs for which Notify posts nothing, matched with equals through contains.
	 */
	private ArrayList<String> suppressUrnList = new ArrayList<String>();
	/**
	 * Turns false once two different item titles arrive, and stays false until
	 * ClearInboxNotifications resets it.
	 */
	protected boolean bSingleSource = true;
	
	/**
	 * Each id's hashCode becomes a PendingIntent request code or the notification id in Notify, so
	 * distinct ids keep their intents and notifications apart.
	 */
	protected final String AGENDA_CLICK_UNIQUE_ID   = "id:agenda_click";
	protected final String AGENDA_DELETE_UNIQUE_ID  = "id:agenda_delete";
	protected final String MESSAGE_CLICK_UNIQUE_ID  = "id:message_click";
	protected final String MESSAGE_DELETE_UNIQUE_ID = "id_message_delete";
	protected final String MANIFEST_CLICK_UNIQUE_ID = "id:manifest_click";
	protected final String MANIFEST_DELETE_UNIQUE_ID= "id:manifest_delete";	
	
 	@Override
 	protected void Run( Context cntx )
 	{
 		
 	}
 	
	public void SuppressUrn(String urn)
	{
		suppressUrnList.add(urn);
	}	
	
	public void UnSuppressUrn(String urn)
	{
		// remove drops only the first match, so a URN added twice stays suppressed until it is
		// removed twice.
		suppressUrnList.remove(urn);
	}	
	
	protected void BasicNotification( Context context, 
			String uniqueClickId,   
			String uniqueDeleteId,			
			String icon, 
			String title, 
			String text, 
			String activityUrn )
	{	
		// Count 0 means no number badge.
		NotificationCompat.Builder currBuilder = BuildBasicNotification(context, icon, title, text, 0);
		Notify( context, uniqueClickId, uniqueDeleteId, currBuilder, false, activityUrn);
	}
	
	protected void InboxStyleNotification( Context context, 
									  String uniqueClickId, 
									  String uniqueDeleteId, 
									  String icon, 
									  String title, 
									  String text, 
									  String itemTitle,
									  String itemText ,
									  Bitmap largeIcon,
									  String activityUrn )
	{
		itemTitleList.add( itemTitle );
		itemTextList.add( itemText );
		// Counts every item since the last clear, e.g. 2 after two calls.
		int notMsgCount = itemTitleList.size( );

		// if we get two notifications from different sources, don't show the large icon
		if ( ( !itemTitle.equals( lastItemTitle ) ) && ( notMsgCount != 1 ) )
			bSingleSource = false;
		lastItemTitle = itemTitle;		
		
		NotificationCompat.Builder currBuilder = BuildBasicNotification(context, icon, title, text, notificationCount);
		
		if ( bSingleSource )
		{		
			// The large icon goes in only while all items share one source.
			currBuilder.setLargeIcon( AdjustBitmap(largeIcon) );
			String appName = ApplicationData.GetDefine( context, "EP_APP_NAME" );
				
			currBuilder.setContentTitle( appName );
		}
		// one message displays on a standard size notification; 2+ on an expanded notification
		if ( notMsgCount == 1 )
		{
			// With one item, the content text becomes that item's title with its HTML markup
			// stripped.
			currBuilder.setContentText( Html.fromHtml( itemTitleList.get( 0 ).toString( ) ).toString( ) );
		}
		else
		{		
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();					
			for ( int i = 0; i < notMsgCount; i++ )
			{
				if ( bSingleSource )
					inboxStyle.addLine( Html.fromHtml(  itemTextList.get( i ).toString( ) )  );	// just show the message without prepending the title
				else
					inboxStyle.addLine( Html.fromHtml( "<font color='#FFFFFF'>" + Html.fromHtml( itemTitleList.get( i ) ).toString( ) + "</font> " + Html.fromHtml(  itemTextList.get( i ) ).toString( ) ) );
			}		
			currBuilder.setStyle(inboxStyle );
		}		
		// Reusing the same click id replaces the earlier inbox notification instead of adding
		// another.
		Notify( context, uniqueClickId, uniqueDeleteId, currBuilder, false, activityUrn);
		
		// Incremented after posting, so the next inbox call shows the higher badge number.
		notificationCount++;
	}

	protected void BigPictureStyleNotification( Context context, 
		  String uniqueClickId, 
		  String uniqueDeleteId, 		  
		  String icon, 
		  String title, 
		  String text, 
		  Bitmap bigImageBMP,
		  String activityUrn )
	{
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		NotificationCompat.Builder currBuilder = BuildBasicNotification(context, icon, title, text, 0);
		
		// The style is attached only when a bitmap is given, and that bitmap becomes the square,
		// density-scaled large icon; without one the result is a plain notification.
		if ( bigImageBMP != null )
		{
			currBuilder.setStyle( bigPictureStyle );
			currBuilder.setLargeIcon( AdjustBitmap(bigImageBMP) );
		}
		Notify( context, uniqueClickId, uniqueDeleteId, currBuilder, false, activityUrn );
	}

	
	protected void UpdateProgressStyleNotification( Context context, 
											   String uniqueClickId, 
											   String icon, 
											   int percentComplete, 
											   String title, 
											   String text )
	{
		NotificationCompat.Builder currBuilder = BuildBasicNotification(context, icon, title, text, 0);
		
		// A percent outside 0..100 leaves the notification without a progress bar.
		currBuilder = UpdateProgressBuilder( currBuilder, percentComplete, title, text );
		currBuilder.setOngoing( true );
		
		currBuilder.setSound( null );
		currBuilder.setVibrate( null );
		// Passing bSilent keeps Notify from adding the default sound and vibration. The null
		// delete id and URN mean no delete or click intent is attached.
		Notify( context, uniqueClickId, null, currBuilder, true /* bSilent */, null );
	}
	
	protected void CompleteProgressStyleNotification( Context context, 
			String uniqueClickId, 
			String icon, 
			String title, 
			String text,
			String activityUrn )
	{	
		NotificationCompat.Builder currBuilder = BuildBasicNotification(context, icon, title, text, 0);
		
		// The notification stays ongoing, so the user cannot swipe it away.
		currBuilder.setProgress( 0, 0, false ); // remove the progress bar, but leave the notification
		currBuilder.setOngoing( true );
		Notify( context, uniqueClickId, null, currBuilder, false, activityUrn );
	}
	
	
	/**
	 * Overrides the title and text only when they are non-empty. For example, title "Download" and
	 * text "50%" replace the app-name title and the title-as-text set by BuildBasicNotification.
	 */
	private NotificationCompat.Builder UpdateProgressBuilder( NotificationCompat.Builder currBuilder, int completed, String title, String text )
	{
		if ( ( completed >= 0 ) && ( completed <= 100 ) )
			currBuilder.setProgress( 100, completed, false );
		
		if ( ( title != null ) && ( !title.equals( "" ) ) )
			currBuilder.setContentTitle( title );
		
		if ( ( text != null ) && ( !text.equals( "" ) ) )
			currBuilder.setContentText( Html.fromHtml( text ).toString( ) );
		
		return currBuilder;
	}
	
	/**
	 * The content title is always the app name and the content text is the title argument. Below 2
	 * the markup is stripped to plain text; from 2 up the styled text is kept and the count is
	 * shown as the number, e.g. 3.
	 */
	private NotificationCompat.Builder BuildBasicNotification( Context context, String icon, String title, String text, int count )
	{
		NotificationCompat.Builder currBuilder = new NotificationCompat.Builder( context );
		int smallIconDrawable = ApplicationData.GetDrawableResource( icon, context );
		
		currBuilder.setSmallIcon( smallIconDrawable );
		
		String appName = ApplicationData.GetDefine( context, "EP_APP_NAME" );		
		currBuilder.setContentTitle( appName );
		
		if ( count < 2 )
		{
			currBuilder.setContentText( Html.fromHtml( title ).toString( ) );	
		}
		else
		{
			currBuilder.setContentText( Html.fromHtml( title ) ).setNumber( count );
		}
		return currBuilder;
	}
	
	/*
	 * Set a pending intent on field of the NotificationCompat builder to "PendingIntent"
	 * field on the Notification object, then notify
	 */
	private void Notify( Context context, 
						 String uniqueClickId, 
						 String uniqueDeleteId,
						 NotificationCompat.Builder builder, 
						 boolean bSilent,  
						 String activityUrn )
	{
        // While login or authentication is still required nothing is posted and MarkAsViewed is
        // not called.
        boolean bOSO = NorbeRaActivity.UserMustLogin(context);
    	boolean bAuth = NorbeRaActivity.UserMustAuthenticate(context);
    	if( bOSO || bAuth)
    	{
    		if(ApplicationData.EP_DEBUG)
    			Log.i(this.getClass().getSimpleName(), "Notifications cannot be created until user is logged in/authenticated");
    	}
    	else
    	{
			if ( !bSuppress && !suppressUrnList.contains(activityUrn))
			{
				// A click intent is added only for a non-empty URN.
				if ( ( activityUrn != null ) && ( !activityUrn.equals( "" ) ) )
				{
					if(ApplicationData.EP_DEBUG)
						Log.i(this.getClass().getSimpleName(), "Creating Notification: urn: "+ activityUrn);	
					Intent resultIntent;
					// The manifest-update URN becomes an implicit action intent. Every other URN
					// opens NorbeRaMain in this package with event and urn extras.
					if ( activityUrn.equals("ativ.software.custom.intent.action.MANIFEST_UPDATE"))
					{
						resultIntent = new Intent( "ativ.software.custom.intent.action.MANIFEST_UPDATE" );
					}
					else
					{
						String packageName = context.getPackageName();
	
						resultIntent = new Intent();
						resultIntent.setClassName( packageName, packageName + ".NorbeRaMain");
	
						// CLEAR_TOP with SINGLE_TOP reuses an existing main activity on the stack
						// instead of stacking a new one.
						resultIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
						resultIntent.putExtra( "event", "NotificationPressed" );
						resultIntent.putExtra( "urn", activityUrn );
					}
					
					// FLAG_UPDATE_CURRENT rewrites the extras of a matching pending intent, so the
					// latest URN is what a tap delivers.
					PendingIntent pResultPendingIntent = PendingIntent.getActivity( context, uniqueClickId.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT );
					
					builder.setContentIntent( pResultPendingIntent );
				}
				
				
				if ( ( uniqueDeleteId != null ) && ( !uniqueDeleteId.equals( "" ) ) )
				{
					// Sent as a broadcast to this class. Its action extra matches the
					// ClearNotifications branch of OnReceiveBroadcast, so dismissing resets the
					// inbox.
					Intent deleteIntent = new Intent( context, this.getClass( ) );
					Bundle deleteIntentExtras = new Bundle();
					deleteIntentExtras.putString( "action", "ClearNotifications" );
					deleteIntent.putExtras( deleteIntentExtras );
					
					PendingIntent pDeletePendingIntent = PendingIntent.getBroadcast( context, uniqueDeleteId.hashCode(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT );
					
					builder.setDeleteIntent( pDeletePendingIntent );
				}
				
				// Unless silent, the system default sound, vibration and lights are used.
				// Auto-cancel removes any notification once it is tapped, progress ones included.
				if ( !bSilent )
					builder.setDefaults( Notification.DEFAULT_ALL );
				builder.setAutoCancel( true );
				
				NotificationManager notificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
				
				// The same click id always maps to the same notification id, which lets a new post
				// replace the old one and DeleteNotification cancel it.
				notificationManager.notify( uniqueClickId.hashCode(), builder.build( ) );
			}
			// Runs even when the notification was suppressed.
			MarkAsViewed(uniqueClickId);
    	}
	}
	
	public void DeleteNotification( Context context, String uniqueClickId )
	{
		NotificationManager notificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
		notificationManager.cancel( uniqueClickId.hashCode( ) );
	}
	
	public void ClearInboxNotifications(  )
	{
		itemTitleList.clear();
		itemTextList.clear();
		// Back to 1, so the next inbox notification again shows no badge.
		notificationCount = 1;
		bSingleSource = true;
	}
	
	/**
	 * Returns null for a null bitmap. Otherwise it centers the image on a transparent square and
	 * scales that to 72 dp on both sides. For example, 100x50 gives max 100 and is drawn into
	 * (0,25)-(100,75).
	 */
	private Bitmap AdjustBitmap(Bitmap orig)
	{
		Bitmap output = null;
        if (orig != null) 
        {
        	// Make notification icon square (using original shape, if possible)
			if(orig.getHeight() != orig.getWidth())
			{
	        	int max = Math.max( orig.getHeight(), orig.getWidth() );
				
	        	output = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_8888);
	        	Canvas canvas = new Canvas( output );
	        	canvas.drawColor( Color.TRANSPARENT );
	        	Rect srcRect = new Rect( 0, 0, orig.getWidth(), orig.getHeight() );
	        	Rect dstRect;
	        	if (orig.getWidth() < orig.getHeight())
	        	{
	        		// Portrait
	        		dstRect = new Rect( (max - orig.getWidth()) / 2, 
	        				0, 
	        				(max + orig.getWidth()) / 2, 
	        				max );
	        	}
	        	else
	        	{
	        		// Landscape
	        		dstRect = new Rect( 0, 
	        				(max - orig.getHeight()) / 2,
	        				max, 
	        				(max + orig.getHeight()) / 2 );
	        	}
	        	canvas.drawBitmap( orig, srcRect, dstRect, null );
	        	// The padded square becomes the source for scaling.
	        	orig = output;
	        	output = null;			
			}
        	
        	// Scale based on density
        	int targetSize = EPUtility.DP( 72 );

        	output = Bitmap.createScaledBitmap( orig, targetSize, targetSize, false);
        }
        return output;
	}	
	
	@Override
	protected void OnReceiveBroadcast( Context context, Bundle bundle )
	{
		String urn = bundle.getString( "urn" );
		String clear = bundle.getString( "action" );
		
		if ( ( urn != null ) && ( !urn.equals( "" ) ) )
		{
			// The inbox is cleared only when the factory yields an intent.
			Intent intent = NorbeRaLaunchFactory.CreateIntent( context,  urn );
			
			if(intent != null)
			{
				intent.addFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ); 
				// NEW_TASK is needed to start an activity from a context that may not be an
				// activity.
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				intent.putExtra( "resultCode", 11 );
				context.startActivity( intent );
				
				ClearInboxNotifications();
			}
		}
		else if ( ( clear != null ) && (clear.equals( "ClearNotifications" ) ) )
		{
			ClearInboxNotifications();
		}
	}
	
	/**
	 * Called by Notify after every post attempt made once the user is logged in.
	 */
	public abstract void MarkAsViewed(String uniqueClickId);
}
