/*
 * Loads the MDS3 validation spec collections from a fixed JSON path, and a private static flag,
 * set only after the load call returns, skips later calls.
 */
package com.eldano.importexport.util;

import MDS3.basMDS3Validation;

public class MDS3SpecCollections {
    static private boolean specsLoaded = false;

    static public void loadMDS3SpecCollections () {
        if (!specsLoaded)
        {
            String json_path = "\\vut\\";
            basMDS3Validation.LoadMDS3SpecCollections (json_path);
            specsLoaded = true;
        }
    }
}
