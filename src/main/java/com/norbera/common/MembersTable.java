package com.norbera.common;

/**
 * The members table: the member directory, same layout as speakers.
 */
public class MembersTable extends SpeakerTable
{
	/**
	 * tblName is passed through unchanged; the layout is the speaker table's.
	 */
	MembersTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
	}
}
