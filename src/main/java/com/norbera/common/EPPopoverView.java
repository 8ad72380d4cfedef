/*
 * Shows a table's filter toggles and turns each toggle into a change on that table: like, note,
 * schedule, msg, newmsg and credit become id restrictions through SetWhereIn, while the other
 * names, read as triples from a define URN, launch selector URNs. The inherited nameList and
 * stateList are parallel lists indexed together, and their first numPrimaryFilters entries count
 * as primary filters. The static FillFilters builds these lists before a popover exists, and
 * UpdateFilterState later re-reads them. The static bStoreSettings decides whether filter state
 * comes from user profile "filter" items or from the table's selector values.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class EPPopoverView extends PopoverView
{
	/**
	 * Static, so it is shared by every popover and by the static FillFilters; SetStoreSettings on
	 * any instance switches all of them between profile-stored state and selector-derived state.
	 */
	static boolean bStoreSettings = true;
	protected String tableName;
	
	
	public EPPopoverView( Context context, Activity activity,
			ArrayList<String> nameList,
			ArrayList<String> labelList,
			ArrayList<String> iconList,
			ArrayList<Boolean> stateList,
			int 			  numPrimaryFilters,
			int heightOffset, String tableName, PopoverViewHandler handler)
			{
				super(context, activity, nameList, labelList, iconList, stateList, EPLocal.GetString(164), numPrimaryFilters, 
				heightOffset,handler);
				// Every profile item, define name and table lookup made later by this popover is
				// keyed by this name.
				this.tableName = tableName;
			}
	
	public void SetStoreSettings(boolean val)
	{
		bStoreSettings = val;
	}
	
	/**
	 * Builds the define name from the table name, with "agenda" mapped to SESSION: "agenda" gives
	 * EP_SESSION_FILTER_URN and "speaker" gives EP_SPEAKER_FILTER_URN. The value is written to
	 * urn[0], so urn needs at least one slot. The method returns true only for a non-empty value;
	 * a missing or empty value writes "" and returns false.
	 */
	public static boolean FILTER_URN(Context context, String tableName, String [] urn)
	{
		boolean result = false;
		String filterUrnDefineName = "EP_";
		
		if(tableName.equals("agenda"))
			filterUrnDefineName += "SESSION";
		else
			filterUrnDefineName += tableName.toUpperCase();
		
		filterUrnDefineName += "_FILTER_URN";
		
		String val = ApplicationData.GetDefine(context, filterUrnDefineName);
		
		if(val == null || val.equals(""))
		{
			urn[0] = "";
		}
		else
		{
			urn[0] = val;
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Uses the same naming rule as FILTER_URN, so "agenda" reads EP_ENABLE_SESSION_FILTERING. Only
	 * the exact string "true" enables filtering; "TRUE", "1" or a missing define all give false.
	 */
	public static boolean FILTERING_ENABLED(Context context, String tableName)
	{
		String filterUrnDefineName = "EP_ENABLE_";
		
		if(tableName.equals("agenda"))
			filterUrnDefineName += "SESSION";
		else
			filterUrnDefineName += tableName.toUpperCase();
		
		filterUrnDefineName += "_FILTERING";
		
		String val = ApplicationData.GetDefine(context, filterUrnDefineName);
		
		if(val != null && val.equals("true"))
			return true;
		else
			return false;
	}
	
	public static void FillFilters(Context context, String table,ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList)
	{
		FillFilters(context, table, nameList, labelList, iconList, stateList, true);
	}
	
	/**
	 * The caller passes the primary names in nameList and an empty stateList. States are appended
	 * one per name and then read back by the same indexes, so any entries already in stateList
	 * would shift every pairing.
	 */
	public static void FillFilters(Context context, String table,ArrayList<String> nameList, ArrayList<String> labelList, ArrayList<String> iconList, ArrayList<Boolean> stateList, boolean showSecondaryFilters)
	{
		NorbeRaTable epTable = ApplicationData.GetTable(context, table);
		
		for(int idx = 0; idx < nameList.size(); idx++)
		{
			boolean bFilter = false;
			
			if(bStoreSettings)
			{
				if(ApplicationData.GetUserProfile().ItemExists(table, "filter", nameList.get(idx)) == true)
					bFilter = true;
			}
			else
			{
				// Without stored settings, a filter is on when its table selector holds a value.
				if(epTable != null)
				{
					bFilter = !epTable.GetSelectorValue(nameList.get(idx)).equals("");
				}
			}
			
			stateList.add(bFilter);
		}
		
		// Second pass: the first active like, note or schedule filter whose profile id list is
		// non-empty restricts the table and ends the loop. An active one with an empty list clears
		// the restriction and the loop goes on to the next entry.
		for(int idx = 0; idx < nameList.size(); idx++)
		{	
			if(stateList.get(idx))
			{
				String name = nameList.get(idx);
				if(
						name.equals("like") ||
						name.equals("note") ||
						name.equals("schedule")
				)
				{
					ArrayList<String> idList = new ArrayList<String>();
					ApplicationData.GetUserProfile().GetFieldArrayFromType(table, nameList.get(idx), idList);	
					
					if(epTable != null)
					{
						if(idList.size() != 0)
						{
							epTable.SetWhereIn(idList);
							break;
						}
						epTable.ClearWhereIn();
					}
				}
			}
		}
		
		// Secondary filters are appended after the primary ones, so their indexes start at the
		// caller's original nameList size.
		if(FILTERING_ENABLED(context, table) && showSecondaryFilters == true)
		{
			ArrayList<String> filterList = new ArrayList<String>();
			String[] urn = new String[1];
			if(FILTER_URN(context, table, urn) == true)
			{
				
				// ParseURN fills filterList with flat triples of label, name and value; only the
				// label and name are used here.
				EPUtility.ParseURN(urn[0], "selections", table, filterList);
				
				// A count of 6 yields two secondary filters, while 7 or 0 adds none; a count that
				// is not a multiple of 3 is only logged, and only in debug builds.
				if (((filterList.size() % 3) == 0) && filterList.size() > 0 )
				{
		            for(int idx = 0; idx < filterList.size(); idx += 3)
		            {
		            	nameList.add(filterList.get(idx+1));
		    			iconList.add("menu_filter");
		    			labelList.add(filterList.get(idx));
		    			boolean bFilter = false;
		    			// Secondary states always come from the profile, even when bStoreSettings
		    			// is false.
		    			if(ApplicationData.GetUserProfile().ItemExists(table, "filter", filterList.get(idx+1)) == true)
		    				bFilter = true;
		    			stateList.add(bFilter);
		            }
				}
				else
				{
					if(ApplicationData.EP_DEBUG)
						Log.e("EPPopoverView", "Invalid URN, incorrect number of values should be mulitple of 3");
				}
			}
		}	
	}
	
	/**
	 * Scans only the primary range and reports the first active entry; name[0] is left untouched
	 * when none is found.
	 */
	boolean GetActivePrimaryFilter(String[] name)
	{
		boolean bFound = false;
		
		for(int idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++)
		{
			if(stateList.get(idx))
			{
				bFound = true;
				name[0] = nameList.get(idx);
				break;
			}
		}
		
		return bFound;
	}
	boolean PrimaryFilterActive()
	{
		boolean bFound = false;
		
		for(int idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++)
		{
			if(stateList.get(idx))
			{
				bFound = true;
				break;
			}
		}
		
		return bFound;
	}
	
	/**
	 * Unlike PrimaryFilterActive, this also counts secondary filters.
	 */
	boolean FilterActive()
	{
		boolean bFound = false;
		
		for(int idx = 0; idx < nameList.size(); idx++)
		{
			if(stateList.get(idx))
			{
				bFound = true;
				break;
			}
		}
		
		return bFound;
	}
	
	/**
	 * Appends to the given prefix a comma-joined summary of the active filters. Fixed names add
	 * localized captions, and every other name is delegated to GetCurrentTableFilterString. The
	 * addComma flag carries over between entries, so the separator appears only after something
	 * has been written.
	 */
	protected String GetCurrentFilterString(String filterString)
	{
		ApplicationData.GetTable(context, tableName);
		
		boolean addComma = false;
		
		for(int idx = 0; idx < nameList.size(); idx++)
		{		
			String name = nameList.get(idx);
			
			if(stateList.get(idx))
			{
				if(name.equals("like"))
				{
					if(stateList.get(idx))
					{
						filterString += EPLocal.GetString(310);
						addComma = true;
					}
				}
				else if (name.equals("note"))
				{
					if(stateList.get(idx))
					{
						if(addComma)
							filterString += ", ";
						filterString += EPLocal.GetString(145);
						addComma = true;
					}
				}
				else if (name.equals("schedule"))
				{
					if(stateList.get(idx))
					{
						if(addComma)
							filterString += ", ";
						filterString += EPLocal.GetString(98);
						addComma = true;
					}
				}
				else if (name.equals("credit"))
				{
					if(stateList.get(idx))
					{
						if(addComma)
							filterString += ", ";
						filterString += EPLocal.GetString(312) + " ";
						filterString += ApplicationData.GetDefine(context,"EP_CREDIT_TRACKING_CAPTION");
						addComma = true;
					}
				}
				else if (name.equals("msg"))
				{
					if(stateList.get(idx))
					{
						if(addComma)
							filterString += ", ";
						filterString += EPLocal.GetString(292);
						addComma = true;
					}
				}
				else if (name.equals("newmsg"))
				{
					if(stateList.get(idx))
					{
						if(addComma)
							filterString += ", ";
						filterString += EPLocal.GetString(293);
						addComma = true;
					}
				}
				else
				{
					// A one-slot array lets the helper both extend the text and return the updated
					// comma flag.
					String[] tmpStr = {filterString};
					addComma = GetCurrentTableFilterString(tmpStr, idx, addComma);
					filterString = tmpStr[0];
				}
			}
		}
		
		// The length limit counts the prefix too; a 50-character result becomes its first 42
		// characters plus " ...", 46 in all.
		if(filterString.length() > 42)
		{
			filterString = filterString.substring(0, 42);
			filterString += " ...";
		}
		
		return filterString;
	}
	
	/**
	 * Splits the selector value for this filter name on ';' and appends each element,
	 * comma-separated. It returns the comma flag so later entries continue the list; for example,
	 * "a;b" with addComma false appends "a, b". For "date", it also lists the "start" selector
	 * values as agenda-day display texts and shows the date elements as day-of-week plus short
	 * date.
	 */
	boolean GetCurrentTableFilterString(String text[], int idx, boolean addComma)
	{
		NorbeRaTable epTable = ApplicationData.GetTable(context, tableName);
		
		if(epTable != null )
		{
			ArrayList<String> displayList = new ArrayList<String>();
			// The display list is read by index alongside the agenda-day value list filled below,
			// so both must hold the same days in the same order.
			ApplicationData.GetAgendaDayDisplayList(displayList);
			
			String name = nameList.get(idx);
			
			 String[] elemList = null;
			 String fieldVal = epTable.GetSelectorValue(name);
			 
	         if(fieldVal != null)
	         	elemList = fieldVal.split(";");
	         
	         if(name.equals("date"))
	         {
	        	 ArrayList<String> valueList = new ArrayList<String>();
	     		 ApplicationData.GetAgendaDayValueList(valueList);
	        	 
	     		 fieldVal = epTable.GetSelectorValue("start");
	     		 
			     if(fieldVal != null)
			     {
			    	String[] startElemList = fieldVal.split(";");
			    		
			    	for(int j = 0; j < startElemList.length; j++)
			    	{
			     			if(j != 0 || addComma)
			           			 text[0] += ", "; 
			     			
			           		 for(int k = 0; k < valueList.size(); k++)
			      			 {
			      				 if(valueList.get(k).equals(startElemList[j]))
			      				 {
			      					 text[0] +=  displayList.get(k);
			      					 addComma = true;
			      				 }
			      			 }
			     	}
			     }
	         }
	         
	         if(elemList != null)
	         {
		         for(int i = 0; i < elemList.length; i++)
		         {
		        	if(i != 0 || addComma)
		        		text[0] += ", "; 
		        	
		        	if(name.equals("date"))
		        	{
		        		text[0] += EPUtility.ConvertDateToDayOfWeekPlusShortDate(context, elemList[i]);
		        	}
		        	else
		        		text[0] += elemList[i];
		        	
		        	addComma = true;
		         }
	         }
		}
		
		return addComma;
	}
	
	/**
	 * Re-syncs stateList, then applies the id restriction of each active primary filter through
	 * ProcessIdList. It returns true if any filter, primary or secondary, ends up active.
	 */
	boolean UpdateFilterState(Activity activity)
	{	
		boolean result = false;
		   
        NorbeRaTable epTable = ApplicationData.GetTable(activity, tableName);
        
		for(int idx = 0; idx < nameList.size(); idx++)
		{
			// see if we have a filter entry for this category
	               
	            boolean bFilter = false;
	            if(bStoreSettings)
	            {
		            bFilter = ApplicationData.GetUserProfile().ItemExists(tableName, "filter", nameList.get(idx));
		            SetStateByIndex(context, idx, bFilter);
	            }
	            else
	            {
	            	// Without stored settings, primary states are kept as they are, because the
	            	// table's selectors carry values only for the other filters.
	            	if(!IsPrimaryFilter(nameList.get(idx)))
	            	{
		            	String value = epTable.GetSelectorValue(nameList.get(idx));
		            	
		            	if(value.equals("") == false)
		            		bFilter = true;
		            	else
		            		bFilter = false;
		            	
		            	SetStateByIndex(context, idx, bFilter);
	            	}
	            }
		          
		           
	        	if(stateList.get(idx))
	        	{
	        		result = true;
	        		
	        		if(IsPrimaryFilter(nameList.get(idx)))
	        		{
	        			ArrayList<String> idList = new ArrayList<String>();
	        			String name = nameList.get(idx);
	        			
	        			// msg uses the distinct "from" values of profile "message" items, newmsg
	        			// limits those to perm "nfrom", and the remaining primaries use the
	        			// profile items of this table with their own name as type.
	        			if(nameList.get(idx).equals("msg"))
	        			{
	        				ApplicationData.GetUserProfile(activity).GetDistinctFieldArrayFromType("message", "from", idList);
	        			}
	        			else if(nameList.get(idx).equals("newmsg"))
	        				ApplicationData.GetUserProfile().GetDistinctFieldArrayFromTypeAndPerm("message", "from", "nfrom", idList);
	        			else
	        				ApplicationData.GetUserProfile(activity).GetFieldArrayFromType(tableName, name, idList);
	        			ProcessIdList(activity, idList, epTable, "filter", name);
	        		}
	        	}
		}
		
		return result;
	}
	
	/**
	 * The first occurrence of the name decides; a name that is absent from the list gives false.
	 */
	boolean IsPrimaryFilter(String name)
	{
		boolean result = false;
		for(int idx = 0; idx < nameList.size(); idx++)
		{
			if(nameList.get(idx).equals(name))
			{
				if(idx < numPrimaryFilters)
					result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Non-cancelable, so the back key does not close it; only the positive button, which has no
	 * listener, dismisses it.
	 */
	public void NoMatchingItemsDialog(Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(EPLocal.GetString(236))
		       .setCancelable(false)
		       .setTitle(EPLocal.GetString(235))
		       .setPositiveButton(EPLocal.GetString(82), null); 

		AlertDialog alert = builder.create();

		alert.show();
		
	}
	
	/**
	 * With stored settings, an on state is saved as a profile item with perm "priv" and an off
	 * state removes it. In both cases the name and state are then passed to the three-argument
	 * SetState.
	 */
	void SetState(Activity activity, String type, String name, boolean state)
	{
		if(bStoreSettings)
		{
			if(state)
			{
				ApplicationData.GetUserProfile().AddWithPerm("priv", tableName, type, name, "0", "store", "true");
			}
			else
				ApplicationData.GetUserProfile().Remove(tableName, type, name);
		}
		
		SetState(activity, name, state);
		
	}
	
	/**
	 * With stored settings, only primaries that have a stored profile item are turned off, have
	 * their selector cleared and lose the item; the return value tells whether any were removed.
	 * Without a table, that loop skips every entry. Without stored settings, all primary states go
	 * off and the method returns false.
	 */
	boolean ClearPrimaryFilters(Activity activity)
	{
		NorbeRaTable epTable = ApplicationData.GetTable(activity, tableName);
		boolean bFound = false;
		
		for(int idx = 0; idx < nameList.size() && idx < numPrimaryFilters; idx++)
		{
			if(bStoreSettings)
			{
				if(epTable == null)
					continue;
				boolean bPrimaryFilter = ApplicationData.GetUserProfile(activity).ItemExists(tableName, "filter", nameList.get(idx));
				if(bPrimaryFilter == true)
				{
					stateList.set(idx, false);
					epTable.ClearSelector(nameList.get(idx));
					ApplicationData.GetUserProfile(activity).Remove(tableName, "filter", nameList.get(idx));
					bFound = true;
				}
			}
			else
			{
				stateList.set(idx, false);
			}
		}
		
		if(epTable != null)
			epTable.ClearWhereIn();
		
		return bFound;
	}
	
	/**
	 * An empty list clears the restriction, turns the filter off and shows the no-match dialog,
	 * but only when a table exists. A non-empty list sets the restriction and returns true even
	 * when epTable is null.
	 */
	public boolean ProcessIdList(Activity activity, ArrayList<String> idList, NorbeRaTable epTable, String type, String name)
	{
		boolean result = false;
		if(idList.size() == 0)
		{
			if(epTable != null)
			{
				epTable.ClearWhereIn();
				SetState(activity, name, false);
				
				// show dialog
				NoMatchingItemsDialog(activity);
			}
			
		}
		else
		{
			if(epTable != null)
			{
				epTable.SetWhereIn(idList);
				SetState(activity, name, true);
			}
			result = true;
		}
		
		return result;
	}
	
	
	protected void GetFilteredList(Activity activity, String tableName, String name, ArrayList<String> idList)
	{
		ApplicationData.GetUserProfile(activity).GetFieldArrayFromType(tableName, name, idList);
	}
	
	protected void GetFilteredList(Activity activity, String tableName, String name, String perm, ArrayList<String> idList)
	{
		ApplicationData.GetUserProfile(activity).GetDistinctFieldArrayFromTypeAndPerm(tableName, name, perm, idList);
	}
	
	/**
	 * like, note, schedule, msg, newmsg and credit are applied here as id filters. Any other name
	 * is looked up among the URN selections and opened as a selector URN in the form
	 * urn:norbera:all:selector:table:label|name|value. Returns true if the press was handled.
	 */
	boolean ButtonPress (Activity activity, String name, boolean state)
	{
		NorbeRaTable epTable = ApplicationData.GetTable(activity, tableName);
		 
		 if(name != null)
		 {
			ArrayList<String> idList = new ArrayList<String>();
		
        	// Each id-filter branch first clears the primary filters, so at most one of them stays
        	// active. The stored state is ProcessIdList's result, so turning a filter on with no
        	// matching ids leaves it off.
        	if( 
        			name.equals("like") ||
        			name.equals("note") ||
        			name.equals("schedule")
        		)
        	{
        		ClearPrimaryFilters(activity);
        		if(state)
        		{
        			GetFilteredList(activity, tableName, name, idList);
        			SetState(activity, "filter", name, ProcessIdList(activity, idList, epTable, "filter", name));
        		}
        		else
        		{
        			if(epTable != null)
        				epTable.ClearWhereIn();
        			SetState(activity, "filter", name, false);
        		}	
        		return true;
        	}
        	else if (name.equals("msg"))
        	{
        		ClearPrimaryFilters(activity);
        		if(state)
        		{
        			GetFilteredList(activity, "message", "from", idList);
        			ApplicationData.GetUserProfile().GetDistinctFieldArrayFromType("message", "from", idList);
        			SetState(activity, "filter", name, ProcessIdList(activity, idList, epTable, "filter", name));
        		}	
        		else
        		{
        			if(epTable != null)
        				epTable.ClearWhereIn();
        			SetState(activity, "filter", name, false);
        		}	
        		return true;
        	}
        	else if (name.equals("newmsg"))
        	{
        		ClearPrimaryFilters(activity);
        		if(state)
        		{
        			GetFilteredList(activity, "message", "from", "nfrom", idList);
        			SetState(activity, "filter", name, ProcessIdList(activity, idList, epTable, "filter", name));
        		}	
        		else
        		{
        			if(epTable != null)
        				epTable.ClearWhereIn();
        			SetState(activity, "filter", name, false);
        		}
        		return true;
        	}
        	else if (name.equals("credit"))
        	{
        		ClearPrimaryFilters(activity);
        		if(state)
        		{
        			GetFilteredList(activity, tableName, "credit", "privt", idList);
        			SetState(activity, "filter", name, ProcessIdList(activity, idList, epTable, "filter", name));
        		}	
        		else
        		{
        			if(epTable != null)
        				epTable.ClearWhereIn();
        			SetState(activity, "filter", name, false);
        		}
        		return true;
        	}
        	else
        	{
        		// Secondary names are resolved through the same define URN as FILTER_URN. With the
        		// triple Track, track, Mobile on table agenda, the URN launched is
        		// urn:norbera:all:selector:agenda:Track|track|Mobile.
        		ArrayList<String> filterList = new ArrayList<String>();
        		
        		String filterUrnDefineName = "EP_";
        		
        		if(tableName.equals("agenda"))
        			filterUrnDefineName += "SESSION";
        		else
        			filterUrnDefineName += tableName.toUpperCase();
        		
        		filterUrnDefineName += "_FILTER_URN";
        		
        		String urn = ApplicationData.GetDefine(activity, filterUrnDefineName);
        				
        		EPUtility.ParseURN(urn, "selections", tableName, filterList);
        				
        		// Unlike FillFilters, an empty list passes this check; it simply matches nothing,
        		// and the method returns false.
        		if (((filterList.size() % 3) == 0))
        		{
        			for(int idx = 0; idx < filterList.size(); idx+=3)
        			{
        				if(filterList.get(idx+1).equals(name))
        				{
        					String selectorUrn = "urn:norbera:all:selector:";
        					selectorUrn += tableName;
        					selectorUrn += ":";
        					selectorUrn += filterList.get(idx);
        					selectorUrn += "|";
        					selectorUrn += filterList.get(idx+1);
        					selectorUrn += "|";
        					selectorUrn += filterList.get(idx+2);
        					NorbeRaLaunchFactory.LaunchURN(activity, selectorUrn);
        					return true;
        				}
        						
        			}
        		}
        		else
        		{
        			if(ApplicationData.EP_DEBUG)
        				Log.e("EPPopoverView", "Invalid URN, incorrect number of values should be mulitple of 3");
        		}
        	}   	
		}
		 
		// Reached for a null name or for a secondary name that has no matching triple.
		return false;
	}
	
	/**
	 * Clears every filter's selector, turns its state off and removes stored profile items. For
	 * "date", the "start" selector is cleared too, because the date summary also reads it. The
	 * method returns true only if a stored item was removed.
	 */
	boolean ClearAllFilters(Context context)
	{
		NorbeRaTable epTable = ApplicationData.GetTable(context, tableName);
		boolean bFound = false;
		
		for(int idx = 0; idx < nameList.size(); idx++)
		{
			if(epTable != null)
			{
				epTable.ClearSelector(nameList.get(idx));
				if(nameList.get(idx).equals("date"))
				{
					epTable.ClearSelector("start");
				}
			}
			
			SetStateByIndex(context, idx, false);
			
			if(bStoreSettings)
			{
				boolean bFilter = ApplicationData.GetUserProfile().ItemExists(tableName, "filter", nameList.get(idx));
				if(bFilter == true)
				{
					ApplicationData.GetUserProfile().Remove(tableName, "filter", nameList.get(idx));
					bFound = true;
				}
			}
		}
		
		if(epTable != null)
			epTable.ClearWhereIn();
		
		return bFound;
	}
}
