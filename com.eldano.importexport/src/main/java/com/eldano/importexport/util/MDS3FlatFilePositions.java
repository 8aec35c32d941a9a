package com.eldano.importexport.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.brinorel.cart.resources.ResourcesPlugin;
import org.brinorel.qms.util.LogUtils;

/**
 * This class contains the start and end positions for each mds 3 flat
 * file field. The file MDS3FlatFilePositions is simply parsed and placed 
 * into a properties object.
 */

public class MDS3FlatFilePositions {
    /**
     * Shared by all instances; the file is read at most once per class load, by whichever
     * constructor runs first.
     */
    private static Properties locProp;
    
    public MDS3FlatFilePositions() {
        loadLocations();
    }
    
    /**
     * Load the properties object
     */
    private void loadLocations() {
        // Not synchronized, so two threads constructing at once may both load.
        if (locProp == null) {
            locProp = new Properties();
            // A missing resource gives a null stream, which fails on the first readLine and is
            // caught below as a logged load failure.
            BufferedReader isTxt = new BufferedReader(new InputStreamReader(ResourcesPlugin.class
                    .getResourceAsStream("/JRAVEN/MDS3FlatFilePositions.txt")));
            try {
                
                String line;
                while ((line = isTxt.readLine()) != null) {
                    // Each line must be name#start#end, e.g. "A0100#12#20" stores "12#20" under
                    // "A0100"; a line with fewer parts throws and stops loading the rest.
                    String [] parts = line.split("#");
                    // Lines read before a failure stay in locProp, and since it is no longer null
                    // the file is never reread.
                    locProp.setProperty(parts[0], parts[1] + "#" + parts[2]);
                }
            } catch (Exception e1) {
                LogUtils.log("Unable to load flat file locations.",
                        getClass().getPackage().getName(), e1);
            } finally {
                
                if (isTxt != null) {
                    try {
                        isTxt.close();
                    } catch (IOException e) {
                        
                    }
                }
            }
        }
        
    }
    
    /**
     * Get the starting position of a given field name.
     */
    public int getStart(String name) {
        // Unknown names fall back to "0#0", so both start and end are 0.
        String locs = locProp.getProperty(name, "0#0");
        String [] parts = locs.split("#");
        // A non-numeric stored start throws NumberFormatException.
        return Integer.valueOf(parts[0]).intValue();
    }
    
    /**
     * Get the ending position of a given field name.
     */
    public int getEnd(String name) {
        String locs = locProp.getProperty(name, "0#0");
        String [] parts = locs.split("#");
        return Integer.valueOf(parts[1]).intValue();
    }
}
