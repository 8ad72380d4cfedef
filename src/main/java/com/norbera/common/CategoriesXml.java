/*
 * Looks up attributes of category elements read through NorbeRaXml: id, path, the "s" attribute
 * used as the name, and color. Lookups take either a position or a string matched against "s";
 * string lookups scan GetNumSubItems(0) elements and return the first match's attribute, or an
 * empty string when none matches.
 */
package com.norbera.common;

import java.util.Arrays;

public class CategoriesXml extends NorbeRaXml {
    /**
     * Split on commas into element names; with no comma it yields just "Category".
     */
    private final static String elemNameArray = "Category";

	public CategoriesXml( String pathAndName, String description ) {
		super(pathAndName, description, "Categories", Arrays.asList(elemNameArray.split(",")), false );
	}


    public String GetCategoryId( int idx ) {
        String id = "";
        // An idx at or past the item count gives an empty string.
        if( idx < GetNumSubItems(0) ) {
            id = GetElement(0,idx).GetAttribute("id");
        }
        return id;
    }
    
    public String GetCategoryPath( int idx ) {
        String path = "";
        if( idx < GetNumSubItems(0) ) {
        	path = GetElement(0,idx).GetAttribute("path");
        }
        return path;
    }
    
    public String GetCategoryId( String type ) {
    	String id = "";
        int num = GetNumSubItems(0);
        for( int idx = 0; idx < num; idx++) {
        	NorbeRaElement elem = GetElement(idx);
            if (type.equals(elem.GetAttribute("s"))) {
                id = elem.GetAttribute("id");
                break;
            }
        }
        return id;
    }

    /**
     * Returns the argument itself when some element's "s" equals it, or an empty string otherwise,
     * so it works as a membership test.
     */
    public String GetCategoryName(String category) {
        String name = "";
        int num = GetNumSubItems(0);

        for( int idx = 0; idx < num; idx++){
        	NorbeRaElement elem = GetElement(idx);
            if( category.equals(elem.GetAttribute("s"))) {
                name = elem.GetAttribute("s");
                break;
            }
        }

        return name;
    }
    
    public String GetCategoryName(int idx) {
    	String name = "";
    	NorbeRaElement elem = GetElement(idx);
    	if( elem != null )
    		name = elem.GetAttribute("s");
    	return name;
    }

    public String GetCategoryColor(String category ) {
    	String color = "";
        int num = GetNumSubItems(0);
        for( int idx = 0; idx < num; idx++){
        	NorbeRaElement elem = GetElement(idx);
            // A null category matches nothing and yields an empty string.
            if( (category != null) && category.equals(elem.GetAttribute("s")) ) {
                color = elem.GetAttribute("color");
                break;
            }
        }
        
        return color;
    }

    public String GetCategoryColor( int idx ) {
       String color = "";
       NorbeRaElement elem = GetElement(idx);
       // A null element gives an empty string.
       if( elem != null ) {
    	   color = elem.GetAttribute("color");
       }
       return color;
    }
}
