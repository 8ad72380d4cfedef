package com.norbera.common;

/**
 * One member of the member directory (speaker layout).
 */
public class MembersData extends SpeakerData
{
	/**
	 * No fields of its own; every value comes from SpeakerData.
	 */
	public MembersData()
	{
		super();
	}
}
