package com.norbera.common;

/**
 * Values of one message or comment row (text, sender, photo, time, unread count and display
 * flags), filled by Init and read by NorbeRaViewFactory.FillMessageItemView.
 */
public class MessageInfo
{
	/**
	 * Strings start empty rather than null, so a row read before Init shows blanks.
	 */
	private String text = "";
	private String from = "";
	private String firstName = "";
	private String lastName = "";
	private String imgFile = "";
	private int timeSec = 0;
	/**
	 * -1, the default, shows no unread badge; MessagingActivity passes -1 for every list row.
	 */
	private int unreadCount = -1;
	private boolean bMyMessage = false;
	private boolean bInvert = false;
	private boolean bCanDelete = false;
	private boolean bCanMarkAsSpam = false;

	public MessageInfo()
	{
	}

	/**
	 * timeSec is seconds since 1970 (0 = unknown); unreadCount -1 shows no unread badge; bInvert
	 * puts the photo on the other side of the row.
	 */
	public void Init( String text, String from, String firstName, String lastName, String imgFile, int timeSec,
					  int unreadCount, boolean bMyMessage, boolean bInvert, boolean bCanDelete, boolean bCanMarkAsSpam )
	{
		this.text = text;
		this.from = from;
		this.firstName = firstName;
		this.lastName = lastName;
		this.imgFile = imgFile;
		this.timeSec = timeSec;
		this.unreadCount = unreadCount;
		this.bMyMessage = bMyMessage;
		this.bInvert = bInvert;
		this.bCanDelete = bCanDelete;
		this.bCanMarkAsSpam = bCanMarkAsSpam;
	}

	public String GetText() { return text; }
	public String GetFrom() { return from; }
	public String GetFirstName() { return firstName; }
	public String GetLastName() { return lastName; }
	public String GetImgFile() { return imgFile; }
	public int GetTimeSec() { return timeSec; }
	public int GetUnreadCount() { return unreadCount; }
	public boolean IsInverted() { return bInvert; }
}
