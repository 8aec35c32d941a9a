/*
 * Loads the MDS2 validation spec collections from a fixed JSON path, and a public static flag
 * skips later calls once a load has returned normally.
 */
package com.eldano.importexport.util;

import MDS2.basMDS2Validation;

public class MDS2SpecCollections {
    static public boolean specsLoaded = false;
    static public void loadMDS2SpecCollections () {
        if (!specsLoaded)
        {
            String json_path = "\\vut\\";
            basMDS2Validation.LoadMDS2SpecCollections(json_path);
            specsLoaded = true;
        }
    }
}
