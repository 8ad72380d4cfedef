package com.norbera.common;

/**
 * Journal articles: the mediaext table (in norbera.db when EP_JOURNAL_SOURCE is "External", else in the course
 * database), same layout as media.
 */
public class MediaExtTable extends MediaTable
{
	MediaExtTable(NorbeRaDatabase pepd, String tblName)
	{
		super(pepd, tblName);
	}
}
