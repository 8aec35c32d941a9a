/*
 * Cuts fixed-width MDS 2.0 assessment records into named item values. Classpath layout resources
 * drive the cutting; each line reads "itemId#start#end", with 1-based inclusive positions. A
 * static initializer loads the item IDs whose values need zero padding. assessmentStringToMap
 * returns a new map, zero-padding listed items and stripping "&" and "*" from the rest.
 * populateCollectionFromAssessmentData fills a caller's map with all spaces removed, and lets
 * failures reach the caller.
 */
package com.eldano.jraven.commons.mds2.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.DuplicateFormatFlagsException;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.cart.resources.ResourcesPlugin;
import org.brinorel.qms.exception.ExceptionHandler;

public class DataFileConverter {
	/**
	 * Filled once when the class loads. If reading the resource fails, the handler is called and
	 * the list keeps whatever lines were read, so the missing items are never padded.
	 */
	private static final List<String> leadingZeroItems = new ArrayList<String>();

	static{
		try(BufferedReader br = new BufferedReader(new InputStreamReader(ResourcesPlugin.class.getResourceAsStream("/JRAVEN/2.0/MDS2.0_EXPORT_LOCATIONS/MDS2_leadingZeros.txt")))){
			String line = null;
			while((line=br.readLine())!=null){
				leadingZeroItems.add(line);
			}
		}catch(IOException ioex){
			ExceptionHandler.handleException(ioex, DataFileConverter.class.getName(), false);
		}
	}
	/**
	 * @param fileLocation path of the text file
	 * @return the lines of the file
	 */
	public List<String> textFileToList(final String fileLocation) {
		Assert.isNotNull(fileLocation);
		List<String> list = new ArrayList<String>();
		Path fixedFlatFile = FileSystems.getDefault().getPath(fileLocation);
		// Decodes with the platform default charset. On an I/O error the handler is called and the
		// lines read so far are returned.
		try (BufferedReader fixedFlatFileReader = Files.newBufferedReader(fixedFlatFile, Charset.defaultCharset())) {
			String aLine = null;
			while ((aLine = fixedFlatFileReader.readLine()) != null) {
				list.add(aLine);
			}
		} catch (IOException e) {
			ExceptionHandler.handleException(e, getClass().getName(), false);
		}
		return list;
	}
	
	public Map<String, String> assessmentStringToMap(final String assessment, final String fileName){
		Assert.isNotNull(assessment);
		Assert.isNotNull(fileName);
		Map<String, String> map = new HashMap<String, String>();
		// The layout resource name is resolved from the classpath root by prefixing "/".
		try(BufferedReader br = new BufferedReader(new InputStreamReader(DataFileConverter.class.getResourceAsStream(new StringBuilder("/").append(fileName).toString())))){
			String line = null;
			String itemId = null;
			String val = "";
			String[] parts = null;
			int start = 0, end = 0, valLen = 0, rLen = 0;
			while((line = br.readLine())!= null){
				parts = StringUtils.split(line, "#");
				itemId = parts[0];
				// NumberUtils.toInt turns a non-numeric position into 0 rather than throwing.
				start = NumberUtils.toInt(parts[1]);
				end = NumberUtils.toInt(parts[2]);
				
				// Passing start-1 and end turns 1-based inclusive positions into substring bounds.
				// For example, start 5 and end 7 give substring(4, 7), which is characters 5 to 7.
				// Trailing whitespace is then trimmed.
				val = mid(assessment, start-1, end).replaceAll("\\s+$","");
				
				valLen = end - start + 1;
				
				// rLen is how far the trimmed value falls short of the field width. For example,
				// width 3 and value "7" give rLen 2, and "%03d" turns the value into "007". A
				// non-numeric value becomes 0 through toInt, so it formats as "000". Blank values
				// are stored unpadded.
				if(leadingZeroItems.contains(itemId)){
					rLen = valLen - StringUtils.length(val);
					try{
						if(rLen >0 && !StringUtils.isBlank(val)){
							val = String.format(new StringBuilder("%0").append(valLen).append("d").toString(), NumberUtils.toInt(val));
						}
						// The put sits inside the try, so if formatting throws, this item is left
						// out of the map entirely.
						map.put(itemId, val);
					}catch(IllegalFormatConversionException ifce){
						ExceptionHandler.handleException(ifce, getClass().getName(), false);
					}catch(DuplicateFormatFlagsException dffe){
						ExceptionHandler.handleException(dffe, getClass().getName(), false);
					}
				}else{
					// Removes every "&" and "*" anywhere in the value. An empty result is still
					// stored, as "".
					val = StringUtils.replace(val, "&", "");
					val = StringUtils.replace(val, "*", "");
					if(StringUtils.length(val)>0){
						map.put(itemId, val.replaceAll("\\s+$","").replaceAll("\\*+$","") );
					}else{
						map.put(itemId, "");
					}
				}
			}
		}catch(IOException ioex){
			ExceptionHandler.handleException(ioex, getClass().getName(), false);
		}
		return map;
	}
	
	/**
	 * Returns "" when the field ends beyond the record. A record shorter than a field's end
	 * therefore yields an empty value, not a partial one. Callers assert that text is not null
	 * before calling.
	 */
	private String mid(final String text, final int start, final int end){		
		//validate args
		if(end>text.length()){
			return "";
		}
		// Reachable only when end equals the text length, and then the value runs to the end of the text.
		if(StringUtils.length(text)<end+1){
			return StringUtils.substring(text, start, StringUtils.length(text));
		}
		return StringUtils.substring(text, start, end);
	}
	/**
	 * @param flatData : flattened data
	 * @param assessment : Assessment string	
	 * @param fileName : file name
	 * @throws Exception
	 */
	public void populateCollectionFromAssessmentData(Map<String, String> flatData, String assessment, String fileName) throws Exception {
		Assert.isNotNull(flatData);
		Assert.isNotNull(assessment);
		Assert.isNotNull(fileName);
		try (BufferedReader locationBufferedReader = new BufferedReader(
				new InputStreamReader(DataFileConverter.class
						.getResourceAsStream(new StringBuilder("/").append(fileName).toString())))) {
			// instantiate variables
			String line = null;
			String tagName = null;
			String val = "";
			String[] parts = null;
			int start = 0;
			int end = 0;
			while ((line = locationBufferedReader.readLine()) != null) {
				parts = StringUtils.split(line, "#");
				// Unlike assessmentStringToMap, Integer.parseInt throws NumberFormatException on a
				// malformed position, and that exception propagates to the caller.
				start = Integer.parseInt(parts[1]);
				end = Integer.parseInt(parts[2]);
				tagName = parts[0];
				val = mid(assessment, start - 1, end).replaceAll("\\s+$", "");

				// Removes every space, including inner ones, so "A B " becomes "AB". Existing keys
				// in flatData are overwritten.
				val = StringUtils.replace(val, " ", "");
				if (StringUtils.length(val) > 0) {
					flatData.put(tagName, val);
				} else {
					flatData.put(tagName, "");
				}
			}
		} catch (Exception ex) {
			// Rethrows unchanged. By then flatData may already hold the entries from earlier
			// layout lines.
			throw ex;
		}
	}
}
