/*
 * Holds the strings of one scheduled entry, all set together through Init after construction, and
 * converts start and stop to minutes since midnight through EPUtility. equals and hashCode look
 * only at id, so in hash sets or maps two items with the same id count as one even when their
 * dates, times or titles differ.
 */
package com.norbera.common;

/**
 * One timed entry of the day schedule (an agenda session or a personal schedule entry). Two items are equal when their ids are.
 */
public class DateTimeItem {

	private String date = "";
	private String start = "";
	private String stop = "";
	private String title = "";
	private String id = "";
	private String additional1 = "";
	private String additional2 = "";
	private String additional3 = "";

	public DateTimeItem() {
	}

	/**
	 * Replaces every field at once; fields start as "", but Init can store null, which equals and
	 * hashCode both allow for.
	 */
	public void Init(String date, String start, String stop, String title, String id,
			String additional1, String additional2, String additional3) {
		this.date = date;
		this.start = start;
		this.stop = stop;
		this.title = title;
		this.id = id;
		this.additional1 = additional1;
		this.additional2 = additional2;
		this.additional3 = additional3;
	}

	public String GetDate() {
		return date;
	}

	public String GetStart() {
		return start;
	}

	public String GetStop() {
		return stop;
	}

	public String GetTitle() {
		return title;
	}

	public String GetId() {
		return id;
	}

	public String GetAdditional2() {
		return additional2;
	}

	public String GetAdditional3() {
		return additional3;
	}

	// minutes since midnight
	public int GetStartInt() {
		return EPUtility.GetTimeInMinutesFromTime(start);
	}

	// minutes since midnight
	public int GetStopInt() {
		return EPUtility.GetTimeInMinutesFromTime(stop);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DateTimeItem))
			return false;
		String otherId = ((DateTimeItem) obj).id;
		// Two null ids count as equal, matching hashCode, which gives 0 for both.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
