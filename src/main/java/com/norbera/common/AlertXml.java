/*
 * Reads alert items from media XML with indexing turned off. Each getter takes an item index and
 * returns either an attribute or the text of a named sub-element, or an empty string when that
 * sub-element is absent.
 */
package com.norbera.common;

public class AlertXml extends MediaXml 
{
    @Override
	protected boolean UsesIndex() { return false; }

    protected AlertXml(String urn, String filename) { super(urn, filename); }
	
    /**
     * Returns the item's "id" attribute, or an empty string when there is no element at that
     * index.
     */
    String GetId(int index) {
    	if (bUseIndex)
    	{
    		NorbeRaElement e = GetElement(index);
    		if (e != null) return(e.GetAttribute("id"));
    	}
    	else
    	{
    		NorbeRaElement e = GetElement(index);
    		if (e != null) return(e.GetAttribute("id"));
    	}
    	return("");
    }
    
    public String GetURL(int index) {
    	NorbeRaElement s = GetElement(index).GetSubElement("URL");
    	return(s != null ? s.GetAttribute("s") : "");
    }

    public String GetIcon(int index) {
    	NorbeRaElement s = GetElement(index).GetSubElement("Icon");
    	return(s != null ? s.GetAttribute("s") : "");
    }

    public String GetDesc(int index) {
    	NorbeRaElement s = GetElement(index).GetSubElement("Desc");
    	return(s != null ? s.GetText() : "");
    }
	
}
