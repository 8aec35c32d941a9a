package com.eldano.importexport.code;

import com.eldano.qutf.admin.text.birthdate.BirthdateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;

public class Formatter {
	static final BirthdateFormat bdFormat = new BirthdateFormat();

	/**
	 * Expects strDate in yyyy-MM-dd form; if it cannot be parsed, the result is an empty string.
	 */
	static String getBirthdateFormatted(String strDate, String birthSubCode) {
		String result = "";
		try {
			SimpleDateFormat srcDtFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date srcDt = srcDtFormatter.parse(strDate);
			result = new SimpleDateFormat(bdFormat.getSubmissionDatePattern(birthSubCode)).format(srcDt);
		} catch (ParseException e) {
			// Note: Returning the empty string should be okay here.
		}
		try {
			// A year-only code keeps the first 4 characters and year-month keeps the first 6, for
			// example "19450312" becomes "1945" or "194503".
			if (StringUtils.equals(BirthdateSubmitCode.YEAR_ONLY.getValue(), birthSubCode)) {
				result = StringUtils.substring(result, 0, 4);
			} else if (StringUtils.equals(BirthdateSubmitCode.YEAR_MONTH.getValue(), birthSubCode)) {
				result = StringUtils.substring(result, 0, 6);
			}
		} catch (Exception e) {
			// Note: Returning the un-truncated result should be okay here.
		}
		return result;
	}

	/**
	 * Overwrites original from spos up to epos with value, padded with spaces or cut to epos - spos
	 * characters, so the string keeps its length.
	 */
	public static String replaceCharAt(String original, int spos, int epos, String value) {
		//%-10s,value
		int len = epos - spos;
		// Requires epos > spos, because a width of 0 or less makes the format string invalid and
		// it throws.
		String padded = String.format("%-" + len + "s", value).substring(0, len);
		return original.substring(0, spos) + padded + original.substring(epos, original.length());
	}
}
