package com.norbera.common;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The maps manifest item (maps_&lt;vers&gt;.xml), read deep: one Map element per map (attribute "s" =
 * map image URL) holding its Location elements (attribute "s" = location name, as used by sessions):
 * &lt;Maps&gt;&lt;Map id="" s=""&gt;&lt;Location id="" s=""/&gt;&lt;/Map&gt;&lt;/Maps&gt;.
 */
public class MapsXml extends NorbeRaXml {
    private final static String elemNameArray = "Map,Location";

    public MapsXml(String url, String name) {
        // true reads Location elements under each Map, which GetNumSubItems and GetElement(map, l)
        // rely on.
        super(url, name, "Maps", Arrays.asList(elemNameArray.split(",")), true);
    }

    /**
     * Finds the map that holds location loc and lists the other locations on that map.
     * 
     * @param loc location name
     * @param mapIndex [0] receives the index of the map holding loc
     * @param locList receives the names of the other locations on the same map
     * @return number of names added, 0 when loc is on no map
     */
    public int GetLocationsNearby(String loc, Integer[] mapIndex, ArrayList<String> locList) {
        if (loc == null || loc.equals("")) {
            return 0;
        }
        final int numMaps = GetNumItems();
        for (int map = 0; map < numMaps; map++) {
            final int numLoc = GetNumSubItems(map);
            boolean bFound = false;
            // Only the first map that names loc is used; later maps are not searched.
            for (int l = 0; l < numLoc && !bFound; l++) {
                bFound = loc.equals(GetElement(map, l).GetAttribute("s"));
            }
            if (bFound) {
                // mapIndex must have at least one slot.
                mapIndex[0] = map;
                int count = 0;
                for (int l = 0; l < numLoc; l++) {
                    final String name = GetElement(map, l).GetAttribute("s");
                    // Empty names, loc itself and names already in locList are skipped, so count
                    // covers only the names added. locList may already hold entries from earlier
                    // calls.
                    if (!name.equals("") && !name.equals(loc) && !locList.contains(name)) {
                        locList.add(name);
                        count++;
                    }
                }
                return count;
            }
        }
        return 0;
    }
}
