package com.norbera.common;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

/**
 * Defines the BucketObject for a list of DateTimeItems for related Items
 * with a common parent(related by parent numeric index)
 *              
 */
public class BucketSchedule implements BucketObject {
	
	private ArrayList<DateTimeItem> dateTimeList; 		//list of date/time info. indexed by relatedParent index
	private CategoriesXml categoriesXml   = null;

	public BucketSchedule(	ArrayList<DateTimeItem> dateTimeList,	// the list of all DateTimeItems for the relatedParent at 'index'
							CategoriesXml categoriesXml) {

		this.dateTimeList = dateTimeList;
		this.categoriesXml = categoriesXml;
	}

	@Override
	public int GetIndex(String idStr) {
		// Linear search. The first item with a matching id wins, and -1 means no match.
		for(int idx = 0; idx < dateTimeList.size(); idx++ ) {
			if( dateTimeList.get(idx).GetId().equals(idStr) ){
				return idx; // We have found the index in the DateTimeItem list(indexed to RelatedParents) that corrisponds to this relatedparent id
			}
		}
		return -1;
	}

	@Override
	public String GetName(int idx) {
		return dateTimeList.get(idx).GetTitle();
	}

	@Override
	public String GetSubName( int idx ) {
		return dateTimeList.get(idx).GetAdditional2();
	}

	@Override
	public String GetPersonal( int idx ) {
		return dateTimeList.get(idx).GetAdditional3();
	}

	/**
	 * The color comes from the category named in Additional2. An unknown category gives "", which
	 * parseColor rejects, so gray is used.
	 */
	@Override
	public int GetColor(int idx) {
		// Get the string that defines the color associated with the index 'idx'
		String color = categoriesXml.GetCategoryColor(dateTimeList.get(idx).GetAdditional2());
		int clr = Color.GRAY; 
		
		try{
			// parse the string into integer color to be used
			clr = Color.parseColor(color);
		} catch( Exception e )
		{
			if(ApplicationData.EP_DEBUG )Log.e("BucketSchedule","Unable to parse color: "+color);
		}
		
		return clr;
	}


	@Override
	public int GetStart(int idx) {
		return dateTimeList.get(idx).GetStartInt();
	}

	@Override
	public int GetEnd(int idx) {
		return dateTimeList.get(idx).GetStopInt();
	}

	/* Checks whether the date of the entry at 'idx' in the dateTimeList
	 * matches the given date.
	 */
	@Override
	public boolean SetIndex(int idx, String additional) {
		// Nothing is stored. The result is true only when the entry's date equals 'additional',
		// and false for a null date.
		boolean result = false;
		String date;

		//Get the DateTimeItem date into which the event will be placed
		date = dateTimeList.get(idx).GetDate();

		if( date == null ){
			if( ApplicationData.EP_DEBUG )
				Log.e("BucketShcedule","Null date value at index "+idx);
		} else if( date.equals(additional)) {
			// The index given matches the entry in the idx'th position of the dateTimeList
			result =  true;
		}

		return result;
	}

	@Override
	public String GetId(int idx) {
		return dateTimeList.get(idx).GetId();
	}

	@Override
	public int GetNumBucketItems() {
		return dateTimeList.size();
	}

	@Override
	public boolean Gradient() {
		// Buckets from this source are always drawn without a gradient.
		return false;
	}

}
