package com.eldano.jraven.commons.vut;

import java.io.File;

/**
 * I am the interface that all spec collections should implement. Each spec
 * collection is responsible for providing the validation and update tools that 
 * are needed to ensure the record is properly compiled for the standard that is 
 * being implemented. I am used to define the constants and methods that are 
 * needed to support this activity. 
 *  
 * 
 */
public interface ISpecCollections {
	
	/**
	 * Relative fragment with separators on both sides, meant to be appended to a base directory
	 * and then followed by a file name.
	 */
	public static final String VUT_DIRECTORY = File.separator + "vut" + File.separator;
	
	/**
	 * Loads the spec collections.
	 */
	public void loadSpecCollections();
	
	/**
	 * Unloads the spec collections.
	 */
	public void unloadSpecCollections();

}
