/*
 * Keeps selector values for filtering and search, one SelectorVal per field name in a single map,
 * so a name appears at most once. initWithURN rebuilds the set from name=value pairs in a URN,
 * keeping only allowed names. Add goes through Set, which updates an existing entry in place, and
 * inserts only when the name is new. Index-based reads such as GetField follow HashMap iteration
 * order, not the order fields were added.
 */
package com.norbera.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * SelectorFields for applying selectors to search and filtering
 */
public class SelectorSet {

	HashMap<String, SelectorVal> selectorMap = new HashMap<String, SelectorVal>();

	boolean debug;

	/**
	 * Shares the source's map instead of copying it, so later changes through either set show in
	 * both; debug is left false here.
	 */
	public SelectorSet(SelectorSet srcSelectorSet) {
		selectorMap = srcSelectorSet.selectorMap;
	}

	public SelectorSet() {
		debug = true;
	}

	/**
	 * Clears the set, then adds each URN pair whose name is in validSelectorNamesList, returning
	 * true if any was added. Example: "a=1;2" with "a" allowed adds a with value "1;2"; "a=" and
	 * "a=b=c" do not split into two parts and are skipped.
	 */
	public boolean initWithURN(String urn,
			ArrayList<String> validSelectorNamesList) {

		boolean result = false;

		Clear();

		if (urn.length() > 0) {
			String[] table = new String[1];
			String[] type = new String[1];

			ArrayList<String> fieldList = new ArrayList<String>();

			if (EPUtility.ParseURNForTypeAndActivity(urn, table, type,
					fieldList)) {

				// set any selector fields supplied in the URL
				for (int idx = 0; idx < fieldList.size(); idx++) {
					String[] partsList = fieldList.get(idx).split("=");
					if (partsList.length == 2) {
						String[] valList = partsList[1].split(";");
						if (valList.length > 0) {
							String field = partsList[0];
							String val = partsList[1];
							boolean bFound = false;
							for (int x = 0; x < validSelectorNamesList.size(); x++) {
								if (validSelectorNamesList.get(x).equals(field)) {
									bFound = true;
									break;
								}
							}
							if (bFound) {
								Add(field, val);
								result = true;
							}
						}
					}
				}

			}
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	public void Print() {
		if (ApplicationData.EP_DEBUG) Log.i("SelectorSet", "SelectorSet");

		Iterator it = selectorMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			if (ApplicationData.EP_DEBUG) {
				System.out.println(pairs.getKey() + " = " + ((SelectorVal)pairs.getValue()).GetValue());
			}
		}
	}

	public boolean Empty() {
		return selectorMap.size() == 0 ? true : false;
	}

	public int Num() {
		return selectorMap.size();
	}

	public boolean IsSet(String field) {
		SelectorVal selectorVal = selectorMap.get(field);
		return (selectorVal != null) ? true : false;
	}

	/**
	 * Appends, in input order, the names of input fields that have a selector; fieldListOut is not
	 * cleared first.
	 */
	void SetMatchingFieldList(ArrayList<String> fieldListIn,
			ArrayList<String> fieldListOut) {

		for (int idx = 0; idx < fieldListIn.size(); idx++) {
			SelectorVal selectorVal = selectorMap.get(fieldListIn.get(idx));
			if (selectorVal != null) {
				fieldListOut.add(selectorVal.GetName());
			}
		}
	}

	/**
	 * Appends every selector name in map order without clearing fieldList.
	 */
	void SetSelectorFieldList(ArrayList<String> fieldList) {
		
		for (HashMap.Entry<String, SelectorVal> entry : selectorMap.entrySet())
		{
			fieldList.add(entry.getKey());
		}
	}

	/**
	 * Walks the map to the idx-th entry, so cost grows with idx; an out-of-range idx returns an
	 * empty string.
	 */
	@SuppressWarnings("rawtypes")
	public String GetField(int idx) {
		
		int cnt = 0;
		Iterator it = selectorMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			if (cnt == idx) {
				return ((SelectorVal)pairs.getValue()).GetName();
			}
			cnt++;
		}
		return "";
	}

	public void Clear() {
		selectorMap.clear();
	}

	/**
	 * Always returns true: an existing name is updated through Set, a new one gets a fresh
	 * SelectorVal.
	 */
	boolean Add(String field_name, String field_val, String wrapper) {

		if (!Set(field_name, field_val, wrapper)) {

			SelectorVal selectorVal = new SelectorVal();
			selectorVal.SetName(field_name);
			selectorVal.SetValue(field_val);
			selectorVal.SetWrapper(wrapper);
			selectorMap.put(field_name, selectorVal);
		}

		return true;
	}

	boolean Add(String field_name, String field_val) {

		return Add(field_name, field_val, "");
	}

	/**
	 * Returns whether a selector with that name was present.
	 */
	boolean Remove(String field_name) {

		return selectorMap.remove(field_name) != null;
	}
	
	boolean Clear(String field_name) {

		return Remove(field_name);
	}

	/**
	 * Changes only an existing entry; when the name is absent it returns false and inserts
	 * nothing.
	 */
	boolean Set(String field_name, String field_val, String wrapper) {

		boolean result = false;
		SelectorVal selectorVal = selectorMap.get(field_name);
		if (selectorVal != null) {
			selectorVal.SetValue(field_val);
			// The wrapper is written only when one is given. An empty wrapper passed to Set
			// leaves the stored one unchanged.
			if (!wrapper.equals("")) {
				selectorVal.SetWrapper(wrapper);
			}
			result = true;
		}

		return result;
	}

	boolean Set(String field_name, String field_val) {
		return Set(field_name, field_val, "");
	}

	/**
	 * An unset field and one set to an empty value both return an empty string; IsSet tells them
	 * apart.
	 */
	String GetValue(String field_name) {

		String value = "";

		SelectorVal selectorVal = selectorMap.get(field_name);
		if (selectorVal != null) {
			value = selectorVal.GetValue();
		}

		return value;
	}
	
	String GetWrapper(String field_name) {

		String value = "";

		SelectorVal selectorVal = selectorMap.get(field_name);
		if (selectorVal != null) {
			value = selectorVal.GetWrapper();
		}

		return value;
	}
}
