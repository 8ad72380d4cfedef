package com.norbera.common;

import java.util.Arrays;

/**
 * The exhibitor categories manifest item (exhcategories_&lt;vers&gt;.xml): the exhibitor groups, each
 * a type name (the exhibitors' "type") and a display style ("preview" = image rows):
 * &lt;ExhCategories&gt;&lt;Category id="" s="Gold Sponsors" type="preview"/&gt;&lt;/ExhCategories&gt;.
 */
public class ExhCategoriesXml extends NorbeRaXml {
    private final static String elemNameArray = "Category";

    public ExhCategoriesXml(String url, String name) {
        // The comma list holds one name, so the element list is just "Category".
        super(url, name, "ExhCategories", Arrays.asList(elemNameArray.split(",")), false);
    }

    public int GetNumCategories() {
        return GetNumSubItems(0);
    }

    public String GetTypeName(int idx) {
        // An idx at or past the number of categories yields "" instead of reading an element.
        return (idx < GetNumSubItems(0)) ? GetElement(0, idx).GetAttribute("s") : "";
    }

    public String GetType(int idx) {
        return (idx < GetNumSubItems(0)) ? GetElement(0, idx).GetAttribute("type") : "";
    }
}
