/*
 * Loads the native RUG library through JNA when the class initialises, and wraps its grouper entry
 * points in static methods that return results as Properties. Each wrapper packs an assessment
 * flat-file string into a zero-padded heap ByteBuffer and the rehab, model and CMI inputs into
 * further buffers. It then allocates one small output buffer for each value the native function
 * fills, calls that function, and passes each output buffer to setProp, which stores it as a
 * string property named after the native parameter. No state is kept between calls; every buffer
 * is allocated per call.
 */
package com.eldano.grouper.code;

import com.sun.jna.Native;

import java.io.File;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.util.LogUtils;
import org.brinorel.qms.util.ProjectUtils;

public class CallRugDll {

	static {

		String dir = ProjectUtils.getWorkspacePath();

		// The library folder is a sibling of the workspace folder.
		String rugPath = dir + ".." + File.separator + "rug";

		File dll = new File(rugPath);
		// If getCanonicalPath fails, the stack trace is printed and dllDir keeps its initial
		// value; the library path property is still set and registration is still attempted.
		String dllDir = "";

		try {

			dllDir = dll.getCanonicalPath();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This has to run before Native.register, because registration looks the library up while
		// binding the native methods declared below.
		System.setProperty("jna.library.path", dllDir);

		// Binds each native method in this class to the same-named function in the RUG library
		// using JNA direct mapping. If this fails during class initialisation, none of the
		// wrappers can be used.
		Native.register("RUG");
	}

	/* CALL IMPORT THE RUG DLLs */

	public static native int CalcRugIII(ByteBuffer m0100_Mds_InRec, ByteBuffer rehabFlag_str,
			ByteBuffer facModel_str, int QuarterlyFlag, DoubleBuffer in_cmi, ByteBuffer sRugHier,
			ByteBuffer sRugMax, IntBuffer nRugHier, IntBuffer nRugMax, DoubleBuffer RugCmiHier,
			DoubleBuffer RugCmiMax, IntBuffer RugAdlSum, IntBuffer RugCpsCode, ByteBuffer RugVer,
			ByteBuffer RugDllVer, IntBuffer errCode);

	/**
	 * Same parameter list as CalcRugIII; getMDS2RugIII passes it a 1815-byte record, where
	 * getRugIII passes a 3690-byte one.
	 */
	public static native int CalcMDS2RugIII(ByteBuffer m0100_Mds_InRec, ByteBuffer rehabFlag_str,
			ByteBuffer facModel_str, int QuarterlyFlag, DoubleBuffer in_cmi, ByteBuffer sRugHier,
			ByteBuffer sRugMax, IntBuffer nRugHier, IntBuffer nRugMax, DoubleBuffer RugCmiHier,
			DoubleBuffer RugCmiMax, IntBuffer RugAdlSum, IntBuffer RugCpsCode, ByteBuffer RugVer,
			ByteBuffer RugDllVer, IntBuffer errCode);

	/**
	 * Same as CalcMDS2RugIII except that no quarterly flag argument is passed.
	 */
	public static native int CalcMDS2RugIIISWB(ByteBuffer m0100_Mds_InRec,
			ByteBuffer rehabFlag_str, ByteBuffer facModel_str, DoubleBuffer in_cmi,
			ByteBuffer sRugHier, ByteBuffer sRugMax, IntBuffer nRugHier, IntBuffer nRugMax,
			DoubleBuffer RugCmiHier, DoubleBuffer RugCmiMax, IntBuffer RugAdlSum,
			IntBuffer RugCpsCode, ByteBuffer RugVer, ByteBuffer RugDllVer, IntBuffer errCode);

	/**
	 * Only getRugIV calls this. Each Int or Double buffer of capacity 1 receives one value, and
	 * the parameters ending in _NT form a second set of hierarchical and max RUG outputs.
	 */
	public static native int CalcRugIV(ByteBuffer m0100_in_assmt, ByteBuffer rehabFlag_str,
			ByteBuffer facModel_str, DoubleBuffer n_cmi, IntBuffer l_Mcare_short_stay,
			ByteBuffer sAI_code, IntBuffer i_adl_tot, IntBuffer l_depression,
			IntBuffer i_rnursing_cnt, IntBuffer i_ext_serv_level, IntBuffer l_sp_high_cond,
			IntBuffer l_sp_low_cond, IntBuffer l_cog_impair, IntBuffer l_beh_sympt,
			IntBuffer l_ext_serv, DoubleBuffer n_tot_rehab_min, IntBuffer i_tot_rehab_days,
			IntBuffer i_rehab_type_5days, IntBuffer i_rehab_type_3days,
			DoubleBuffer n_avg_rehab_min, IntBuffer l_rehab_ultra, IntBuffer l_rehab_very,
			IntBuffer l_rehab_high, IntBuffer l_rehab_medium, IntBuffer l_rehab_low,
			IntBuffer l_special_high, IntBuffer l_special_low, IntBuffer l_clin_complex,
			IntBuffer l_beh_cog, ByteBuffer sRugHier, ByteBuffer sRugMax, IntBuffer nRugHier,
			IntBuffer nRugMax, DoubleBuffer nCmiValueHier, DoubleBuffer nCmiValueMax,
			ByteBuffer sRugHier_NT, ByteBuffer sRugMax_NT, IntBuffer nRugHier_NT,
			IntBuffer nRugMax_NT, DoubleBuffer nCmiValueHier_NT, DoubleBuffer nCmiValueMax_NT,
			ByteBuffer sRugsVersion, ByteBuffer sDllVersion, IntBuffer nError);

	/**
	 * Called by getPDPMGrouper; it fills a 6-byte output record, one error int and a 7-byte
	 * version string.
	 */
	public static native int CalcMdsGrouper(ByteBuffer inTransferRec, ByteBuffer outHIPPSRec,
			IntBuffer iError, ByteBuffer sHIPPSVersion);

	/**
	 * Writes into the caller's rugResults and returns that same object, so existing entries under
	 * the four keys are overwritten. The native return value is not read; only the error buffer is
	 * stored, under the key errorcode.
	 */
	public static Properties getPDPMGrouper(String assToFlat, Properties rugResults)
			throws Exception {

		ByteBuffer pdpmRec = ByteBuffer.allocate(3690);

		try {

			// A string of up to 3690 bytes leaves the rest of the buffer zero. A longer one makes
			// put throw before writing anything, and the catch replaces the buffer with one of
			// exactly the string's byte length.
			pdpmRec.put(assToFlat.getBytes());

		} catch (BufferOverflowException e) {

			pdpmRec = ByteBuffer.allocate(assToFlat.getBytes().length);
			pdpmRec.put(assToFlat.getBytes());
		}

		ByteBuffer inTransferRec = pdpmRec;
		ByteBuffer outHIPPSRec = ByteBuffer.allocate(6);
		IntBuffer iError = IntBuffer.allocate(1);
		ByteBuffer sHIPPSVersion = ByteBuffer.allocate(7);

		// put left the position at the end of the written data; rewind sets it back to 0 before
		// the buffer is passed to the native call.
		CalcMdsGrouper(inTransferRec.rewind(), outHIPPSRec, iError, sHIPPSVersion);

		// Stored through toString, so pdpmRecord is the whole buffer minus its last byte,
		// including trailing zero padding: 3689 characters for the default 3690-byte record.
		setProp(3, "pdpmRecord", inTransferRec, rugResults);
		setProp(3, "HIPPSCode", outHIPPSRec, rugResults);
		setProp(2, "errorcode", iError, rugResults);
		setProp(3, "HIPPSVersionCode", sHIPPSVersion, rugResults);

		return rugResults;
	}

	/**
	 * Null arguments are rejected first. Unlike getRugIII, a CMI entry that Double.parseDouble
	 * rejects propagates as NumberFormatException. The native return value is ignored and nError
	 * is reported instead.
	 */
	public static Properties getRugIV(String assessmentFlatFile, String modelStr, String rehabStr,
			List<String> cmiVals) throws Exception {

		if (assessmentFlatFile == null) {

			throw new NullArgumentException("assessmentFlatFile");
		}

		if (modelStr == null) {

			throw new NullArgumentException("modelStr");
		}

		if (rehabStr == null) {

			throw new NullArgumentException("rehabStr");
		}

		if (cmiVals == null) {

			throw new NullArgumentException("cmiVals");
		}

		String debug = MessageFormat
				.format("getRugIV() lengths passed in: FLATFILE[{0}]  MODEL[{1}]  REHAB[{2}]  cmiVals[{3}].",
						StringUtils.length(assessmentFlatFile), StringUtils.length(modelStr),
						StringUtils.length(rehabStr), cmiVals.size());

		LogUtils.log(debug, CallRugDll.class.getName());

		Properties ret = new Properties();

		ByteBuffer mdsRec = ByteBuffer.allocate(3690);

		try {

			mdsRec.put(assessmentFlatFile.getBytes());

		} catch (BufferOverflowException e) {

			mdsRec = ByteBuffer.allocate(assessmentFlatFile.getBytes().length);
			mdsRec.put(assessmentFlatFile.getBytes());
		}

		// For single-byte text the buffer is one byte longer than the original string, so at least
		// one zero byte follows the stripped text; stripping can only shorten it and leave more
		// zeros.
		ByteBuffer rehab = ByteBuffer.allocate(StringUtils.length(rehabStr) + 1);
		String rehabTmp = StringUtils.stripToEmpty(rehabStr);

		rehab.put(rehabTmp.getBytes());

		// A stripped model string longer than 3 bytes makes put throw BufferOverflowException out
		// of the method; shorter ones are zero-padded.
		ByteBuffer model = ByteBuffer.allocate(3);
		String modelTmp = StringUtils.stripToEmpty(modelStr);

		model.put(modelTmp.getBytes());

		// Capacity 73 holds slot 0 plus at most 72 CMI values; with 73 values the zeroing loop's
		// put at index 73 throws IndexOutOfBoundsException. Absolute puts leave the position at 0,
		// so cmi needs no rewind.
		DoubleBuffer cmi = DoubleBuffer.allocate(73);

		// index 0 stays 0.0; the CMI values start at index 1
		for (int i = 0; i < cmiVals.size() + 1; i++) {

			cmi.put(i, 0.00);

		}
		// Example: cmiVals ["1.2", "0.9"] gives cmi[0]=0.0, cmi[1]=1.2 and cmi[2]=0.9, and every
		// later slot stays 0.0.
		for (int i = 0; i < cmiVals.size(); i++) {

			double aDouble = Double.parseDouble(cmiVals.get(i));

			cmi.put(i + 1, aDouble);
		}

		// Output slots for the native call. Each capacity-1 buffer receives one value. Each byte
		// buffer's capacity sets how many characters survive toString, which drops the last byte:
		// sRugHier 6 gives 5 characters, sRugMax 4 gives 3, and sAI_code 3 gives 2.
		IntBuffer l_Mcare_short_stay = IntBuffer.allocate(1);
		ByteBuffer sAI_code = ByteBuffer.allocate(3);
		IntBuffer i_adl_tot = IntBuffer.allocate(1);
		IntBuffer l_depression = IntBuffer.allocate(1);
		IntBuffer i_rnursing_cnt = IntBuffer.allocate(1);
		IntBuffer i_ext_serv_level = IntBuffer.allocate(1);
		IntBuffer l_sp_high_cond = IntBuffer.allocate(1);
		IntBuffer l_sp_low_cond = IntBuffer.allocate(1);
		IntBuffer l_cog_impair = IntBuffer.allocate(1);
		IntBuffer l_beh_sympt = IntBuffer.allocate(1);
		IntBuffer l_ext_serv = IntBuffer.allocate(1);
		DoubleBuffer n_tot_rehab_min = DoubleBuffer.allocate(1);
		IntBuffer i_tot_rehab_days = IntBuffer.allocate(1);
		IntBuffer i_rehab_type_5days = IntBuffer.allocate(1);
		IntBuffer i_rehab_type_3days = IntBuffer.allocate(1);
		DoubleBuffer n_avg_rehab_min = DoubleBuffer.allocate(1);
		IntBuffer l_rehab_ultra = IntBuffer.allocate(1);
		IntBuffer l_rehab_very = IntBuffer.allocate(1);
		IntBuffer l_rehab_high = IntBuffer.allocate(1);
		IntBuffer l_rehab_medium = IntBuffer.allocate(1);
		IntBuffer l_rehab_low = IntBuffer.allocate(1);
		IntBuffer l_special_high = IntBuffer.allocate(1);
		IntBuffer l_special_low = IntBuffer.allocate(1);
		IntBuffer l_clin_complex = IntBuffer.allocate(1);
		IntBuffer l_beh_cog = IntBuffer.allocate(1);
		ByteBuffer sRugHier = ByteBuffer.allocate(6);
		ByteBuffer sRugMax = ByteBuffer.allocate(4);
		IntBuffer nRugHier = IntBuffer.allocate(1);
		IntBuffer nRugMax = IntBuffer.allocate(1);
		DoubleBuffer nCmiValueHier = DoubleBuffer.allocate(1);
		DoubleBuffer nCmiValueMax = DoubleBuffer.allocate(1);
		ByteBuffer sRugHier_NT = ByteBuffer.allocate(6);
		ByteBuffer sRugMax_NT = ByteBuffer.allocate(4);
		IntBuffer nRugHier_NT = IntBuffer.allocate(1);
		IntBuffer nRugMax_NT = IntBuffer.allocate(1);
		DoubleBuffer nCmiValueHier_NT = DoubleBuffer.allocate(1);
		DoubleBuffer nCmiValueMax_NT = DoubleBuffer.allocate(1);
		ByteBuffer sRugsVersion = ByteBuffer.allocate(7);
		ByteBuffer sDllVersion = ByteBuffer.allocate(7);
		IntBuffer nError = IntBuffer.allocate(1);

		CalcRugIV(mdsRec.rewind(), rehab.rewind(), model.rewind(), cmi, l_Mcare_short_stay, sAI_code, i_adl_tot,
				l_depression, i_rnursing_cnt, i_ext_serv_level, l_sp_high_cond, l_sp_low_cond,
				l_cog_impair, l_beh_sympt, l_ext_serv, n_tot_rehab_min, i_tot_rehab_days,
				i_rehab_type_5days, i_rehab_type_3days, n_avg_rehab_min, l_rehab_ultra,
				l_rehab_very, l_rehab_high, l_rehab_medium, l_rehab_low, l_special_high,
				l_special_low, l_clin_complex, l_beh_cog, sRugHier, sRugMax, nRugHier, nRugMax,
				nCmiValueHier, nCmiValueMax, sRugHier_NT, sRugMax_NT, nRugHier_NT, nRugMax_NT,
				nCmiValueHier_NT, nCmiValueMax_NT, sRugsVersion, sDllVersion, nError);

		// setProp reads each numeric buffer with a relative get from position 0, so each buffer is
		// reported once; a second read of a capacity-1 buffer would underflow and store an empty
		// string.
		setProp(2, "nError", nError, ret);
		setProp(2, "i_rnursing_cnt", i_rnursing_cnt, ret);
		setProp(2, "i_ext_serv_level", i_ext_serv_level, ret);
		setProp(2, "l_Mcare_short_stay", l_Mcare_short_stay, ret);
		setProp(2, "l_depression", l_depression, ret);
		setProp(2, "i_adl_tot", i_adl_tot, ret);
		setProp(2, "l_sp_high_cond", l_sp_high_cond, ret);
		setProp(2, "l_sp_low_cond", l_sp_low_cond, ret);
		setProp(2, "l_cog_impair", l_cog_impair, ret);
		setProp(2, "l_beh_sympt", l_beh_sympt, ret);
		setProp(2, "l_ext_serv", l_ext_serv, ret);
		setProp(2, "i_tot_rehab_days", i_tot_rehab_days, ret);
		setProp(2, "i_rehab_type_5days", i_rehab_type_5days, ret);
		setProp(2, "i_rehab_type_3days", i_rehab_type_3days, ret);
		setProp(2, "l_rehab_ultra", l_rehab_ultra, ret);
		setProp(2, "l_rehab_very", l_rehab_very, ret);
		setProp(2, "l_rehab_high", l_rehab_high, ret);
		setProp(2, "l_rehab_medium", l_rehab_medium, ret);
		setProp(2, "l_rehab_low", l_rehab_low, ret);
		setProp(2, "l_special_high", l_special_high, ret);
		setProp(2, "l_special_low", l_special_low, ret);
		setProp(2, "l_clin_complex", l_clin_complex, ret);
		setProp(2, "l_beh_cog", l_beh_cog, ret);
		setProp(2, "nRugHier", nRugHier, ret);
		setProp(2, "nRugMax", nRugMax, ret);
		setProp(2, "nRugHier_NT", nRugHier_NT, ret);
		setProp(2, "nRugMax_NT", nRugMax_NT, ret);
		setProp(1, "nCmiValueHier", nCmiValueHier, ret);
		setProp(1, "nCmiValueMax", nCmiValueMax, ret);
		setProp(1, "nCmiValueHier_NT", nCmiValueHier_NT, ret);
		setProp(1, "nCmiValueMax_NT", nCmiValueMax_NT, ret);
		setProp(1, "n_tot_rehab_min", n_tot_rehab_min, ret);
		setProp(1, "n_avg_rehab_min", n_avg_rehab_min, ret);
		setProp(3, "sRugMax_NT", sRugMax_NT, ret);
		setProp(3, "sDllVersion", sDllVersion, ret);
		setProp(3, "sAI_code", sAI_code, ret);
		setProp(3, "sRugHier", sRugHier, ret);
		setProp(3, "sRugHier_NT", sRugHier_NT, ret);
		setProp(3, "sRugMax", sRugMax, ret);
		setProp(3, "sRugsVersion", sRugsVersion, ret);

		return ret;
	}

	/**
	 * Differs from getRugIV in its buffer sizes, in passing the unstripped rehab and model
	 * strings, in a fixed quarterly flag of 0, and in tolerating unparseable CMI entries.
	 */
	public static Properties getRugIII(String assessmentFlatFile, String modelStr, String rehabStr,
			List<String> cmiVals) throws Exception {

		if (assessmentFlatFile == null) {

			throw new NullArgumentException("assessmentFlatFile");
		}

		if (modelStr == null) {

			throw new NullArgumentException("modelStr");
		}

		if (rehabStr == null) {

			throw new NullArgumentException("rehabStr");
		}

		if (cmiVals == null) {

			throw new NullArgumentException("cmiVals");
		}

		String debug = MessageFormat.format(
				"getRugIII lengths passed in: FLATFILE[{0}]  MODEL[{1}]  REHAB[{2}]  cmiVals[{3}]",
				StringUtils.length(assessmentFlatFile), StringUtils.length(modelStr),
				StringUtils.length(rehabStr), cmiVals.size());

		LogUtils.log(debug, CallRugDll.class.getName());

		Properties ret = new Properties();

		ByteBuffer mdsRec = ByteBuffer.allocate(3690);

		// Encoded once and reused, so the fallback buffer is sized from the same bytes that
		// overflowed.
		byte[] b = assessmentFlatFile.getBytes();

		try {

			mdsRec.put(b);

		} catch (BufferOverflowException e) {

			mdsRec = ByteBuffer.allocate(b.length);
			mdsRec.put(b);
		}

		// rehabStr is not stripped here: more than 6 bytes throws BufferOverflowException, and
		// fewer are zero-padded. The same holds for model with 3 bytes.
		ByteBuffer rehab = ByteBuffer.allocate(6);
		rehab.put(rehabStr.getBytes());

		ByteBuffer model = ByteBuffer.allocate(3);
		model.put(modelStr.getBytes());

		int iQuarterlyFlag = 0;

		// Room for slot 0 plus at most 58 CMI values.
		DoubleBuffer n_cmi = DoubleBuffer.allocate(59);

		for (int i = 0; i < cmiVals.size() + 1; i++) {

			n_cmi.put(i, 0.00);
		}

		for (int i = 0; i < cmiVals.size(); i++) {

			// Every space is removed before parsing, so " 1 .5" parses as 1.5. An entry that still
			// fails becomes 0.0 and its space-free text is logged, so the call goes ahead.
			try {

				double aDouble =
						Double.parseDouble(StringUtils.replace(cmiVals.get(i), " ", ""));

				n_cmi.put(i + 1, aDouble);

			} catch (Exception e) {

				n_cmi.put(i + 1, 0.00);
				LogUtils.log(StringUtils.replace(cmiVals.get(i), " ", ""),
						CallRugDll.class.getName());
			}
		}

		ByteBuffer sRugHier = ByteBuffer.allocate(6);
		ByteBuffer sRugMax = ByteBuffer.allocate(6);
		IntBuffer iRugHier = IntBuffer.allocate(1);
		IntBuffer iRugMax = IntBuffer.allocate(1);
		DoubleBuffer nCmiValueHier = DoubleBuffer.allocate(1);
		DoubleBuffer nCmiValueMax = DoubleBuffer.allocate(1);
		IntBuffer iAdlSum = IntBuffer.allocate(1);
		IntBuffer iCpsCode = IntBuffer.allocate(1);
		ByteBuffer sRugsVersion = ByteBuffer.allocate(7);
		// sDllVersion is 5 bytes, so its property holds 4 characters; sRugHier and sRugMax hold 5
		// each.
		ByteBuffer sDllVersion = ByteBuffer.allocate(5);
		IntBuffer iError = IntBuffer.allocate(1);

		CalcRugIII(mdsRec.rewind(), rehab.rewind(), model.rewind(), iQuarterlyFlag, n_cmi, sRugHier, sRugMax,
				iRugHier, iRugMax, nCmiValueHier, nCmiValueMax, iAdlSum, iCpsCode, sRugsVersion,
				sDllVersion, iError);

		setProp(1, "nCmiValueHier", nCmiValueHier, ret);
		setProp(1, "nCmiValueMax", nCmiValueMax, ret);
		setProp(3, "sRugHier", sRugHier, ret);
		setProp(3, "sRugMax", sRugMax, ret);
		setProp(3, "sRugsVersion", sRugsVersion, ret);
		setProp(3, "sDllVersion", sDllVersion, ret);
		setProp(2, "iError", iError, ret);
		setProp(2, "iRugHier", iRugHier, ret);
		setProp(2, "iRugMax", iRugMax, ret);
		setProp(2, "iAdlSum", iAdlSum, ret);
		setProp(2, "iCpsCode", iCpsCode, ret);

		return ret;
	}

	/**
	 * No null checks are made. Only a problem with the flat file is caught and logged; a null
	 * rehab, model or CMI list, or an unparseable CMI entry, throws out of the method.
	 */
	public static Properties getMDS2RugIII(String assessmentFlatFile, String modelStr,
			String rehabStr, ArrayList<String> cmiVals) throws Exception {

		Properties ret = new Properties();

		ByteBuffer mdsRec = ByteBuffer.allocate(1815);

		try {

			// Truncation counts characters. If the encoded bytes still exceed 1815, put throws
			// before writing, the catch logs it, and the native call receives 1815 zero bytes. A
			// null flat file takes the same path through NullPointerException.
			if (assessmentFlatFile.length() > 1815) {

				assessmentFlatFile = assessmentFlatFile.substring(0, 1815);
			}

			byte[] b = assessmentFlatFile.getBytes();

			mdsRec.put(b);

		} catch (Exception e) {

			LogUtils.log(e.getMessage() + " - exported text: " + assessmentFlatFile, "KH");
		}

		ByteBuffer rehab = ByteBuffer.allocate(6);
		rehab.put(rehabStr.getBytes());

		ByteBuffer model = ByteBuffer.allocate(3);
		model.put(modelStr.getBytes());

		int iQuarterlyFlag = 0;

		// Room for slot 0 plus at most 158 CMI values.
		DoubleBuffer n_cmi = DoubleBuffer.allocate(159);

		for (int i = 0; i < cmiVals.size() + 1; i++) {

			n_cmi.put(i, 0.00);
		}

		for (int i = 0; i < cmiVals.size(); i++) {

			double aDouble = Double.parseDouble(cmiVals.get(i));
			n_cmi.put(i + 1, aDouble);
		}

		// These outputs are smaller than in getRugIII: sRugHier and sRugMax give 3 characters,
		// sRugsVersion 2 and sDllVersion 4.
		ByteBuffer sRugHier = ByteBuffer.allocate(4);
		ByteBuffer sRugMax = ByteBuffer.allocate(4);
		IntBuffer iRugHier = IntBuffer.allocate(1);
		IntBuffer iRugMax = IntBuffer.allocate(1);
		DoubleBuffer nCmiValueHier = DoubleBuffer.allocate(1);
		DoubleBuffer nCmiValueMax = DoubleBuffer.allocate(1);
		IntBuffer iAdlSum = IntBuffer.allocate(1);
		IntBuffer iCpsCode = IntBuffer.allocate(1);
		ByteBuffer sRugsVersion = ByteBuffer.allocate(3);
		ByteBuffer sDllVersion = ByteBuffer.allocate(5);
		IntBuffer iError = IntBuffer.allocate(1);

		int rc = CalcMDS2RugIII(mdsRec.rewind(), rehab.rewind(), model.rewind(), iQuarterlyFlag, n_cmi, sRugHier, sRugMax,
				iRugHier, iRugMax, nCmiValueHier, nCmiValueMax, iAdlSum, iCpsCode, sRugsVersion,
				sDllVersion, iError);

		// A non-zero return code or a non-zero error slot triggers the diagnostic dump.
		// iError.get(0) is an absolute read that leaves the position at 0, so setProp can still
		// read the value. toString reads the backing array, so the byte buffers are unaffected as
		// well.
		if (rc != 0 || iError.get(0) != 0) {

			LogUtils.log("rehab: " + toString(rehab), "KH");
			LogUtils.log("model: " + toString(model), "KH");
			LogUtils.log("sRugHier: " + toString(sRugHier), "KH");
			LogUtils.log("sRugMax: " + toString(sRugMax), "KH");
			LogUtils.log("sRugsVersion: " + toString(sRugsVersion), "KH");
			LogUtils.log("sDllVersion: " + toString(sDllVersion), "KH");
			LogUtils.log("rc: " + rc, "KH");
			LogUtils.log("iError: " + iError.get(0), "KH");
		}

		setProp(1, "nCmiValueHier", nCmiValueHier, ret);
		setProp(1, "nCmiValueMax", nCmiValueMax, ret);
		setProp(3, "sRugHier", sRugHier, ret);
		setProp(3, "sRugMax", sRugMax, ret);
		setProp(3, "sRugsVersion", sRugsVersion, ret);
		setProp(3, "sDllVersion", sDllVersion, ret);
		setProp(2, "iError", iError, ret);
		setProp(2, "iRugHier", iRugHier, ret);
		setProp(2, "iRugMax", iRugMax, ret);
		setProp(2, "iAdlSum", iAdlSum, ret);
		setProp(2, "iCpsCode", iCpsCode, ret);

		return ret;
	}

	/**
	 * Same flow as getMDS2RugIII, including its truncation, logging and output sizes, but the
	 * native function takes no quarterly flag.
	 */
	public static Properties getMDS2RugIIISWB(String assessmentFlatFile, String modelStr,
			String rehabStr, ArrayList<String> cmiVals) throws Exception {

		Properties ret = new Properties();

		ByteBuffer mdsRec = ByteBuffer.allocate(1815);

		try {

			if (assessmentFlatFile.length() > 1815) {

				assessmentFlatFile = assessmentFlatFile.substring(0, 1815);
			}

			byte[] b = assessmentFlatFile.getBytes();

			mdsRec.put(b);

		} catch (Exception e) {

			LogUtils.log(e.getMessage() + " - exported text: " + assessmentFlatFile, "KH");
		}

		ByteBuffer rehab = ByteBuffer.allocate(6);
		rehab.put(rehabStr.getBytes());

		ByteBuffer model = ByteBuffer.allocate(3);
		model.put(modelStr.getBytes());

		DoubleBuffer n_cmi = DoubleBuffer.allocate(159);

		for (int i = 0; i < cmiVals.size() + 1; i++) {

			n_cmi.put(i, 0.00);
		}

		for (int i = 0; i < cmiVals.size(); i++) {

			double aDouble = Double.parseDouble(cmiVals.get(i));
			n_cmi.put(i + 1, aDouble);
		}

		ByteBuffer sRugHier = ByteBuffer.allocate(4);
		ByteBuffer sRugMax = ByteBuffer.allocate(4);
		IntBuffer iRugHier = IntBuffer.allocate(1);
		IntBuffer iRugMax = IntBuffer.allocate(1);
		DoubleBuffer nCmiValueHier = DoubleBuffer.allocate(1);
		DoubleBuffer nCmiValueMax = DoubleBuffer.allocate(1);
		IntBuffer iAdlSum = IntBuffer.allocate(1);
		IntBuffer iCpsCode = IntBuffer.allocate(1);
		ByteBuffer sRugsVersion = ByteBuffer.allocate(3);
		ByteBuffer sDllVersion = ByteBuffer.allocate(5);
		IntBuffer iError = IntBuffer.allocate(1);

		int rc = CalcMDS2RugIIISWB(mdsRec.rewind(), rehab.rewind(), model.rewind(), n_cmi, sRugHier, sRugMax, iRugHier,
				iRugMax, nCmiValueHier, nCmiValueMax, iAdlSum, iCpsCode, sRugsVersion, sDllVersion,
				iError);

		if (rc != 0 || iError.get(0) != 0) {

			LogUtils.log("rehab: " + toString(rehab), "KH");
			LogUtils.log("model: " + toString(model), "KH");
			LogUtils.log("sRugHier: " + toString(sRugHier), "KH");
			LogUtils.log("sRugMax: " + toString(sRugMax), "KH");
			LogUtils.log("sRugsVersion: " + toString(sRugsVersion), "KH");
			LogUtils.log("sDllVersion: " + toString(sDllVersion), "KH");
			LogUtils.log("rc: " + rc, "KH");
			LogUtils.log("iError: " + iError.get(0), "KH");
		}

		setProp(1, "nCmiValueHier", nCmiValueHier, ret);
		setProp(1, "nCmiValueMax", nCmiValueMax, ret);
		setProp(3, "sRugHier", sRugHier, ret);
		setProp(3, "sRugMax", sRugMax, ret);
		setProp(3, "sRugsVersion", sRugsVersion, ret);
		setProp(3, "sDllVersion", sDllVersion, ret);
		setProp(2, "iError", iError, ret);
		setProp(2, "iRugHier", iRugHier, ret);
		setProp(2, "iRugMax", iRugMax, ret);
		setProp(2, "iAdlSum", iAdlSum, ret);
		setProp(2, "iCpsCode", iCpsCode, ret);

		return ret;
	}

	/**
	 * Decodes the whole backing array with the platform default charset, ignoring the position,
	 * and cuts the result at limit minus one. For these freshly allocated buffers the limit equals
	 * the capacity, so a 6-byte buffer yields 5 characters for single-byte text. Zero bytes before
	 * the cut stay in the string, and a zero-length buffer makes substring throw.
	 */
	private static String toString(ByteBuffer bb) {

		return new String(bb.array()).substring(0, bb.limit() - 1);
	}

	/**
	 * Stores one native output in prop under the key val. Type 1 reads valName as a DoubleBuffer,
	 * 2 as an IntBuffer and 3 as a ByteBuffer via toString; any other type stores nothing. A
	 * failed read stores an empty string, but the cast is outside the try, so a mismatched type
	 * throws ClassCastException to the caller.
	 */
	private static void setProp(int type, String val, Object valName, Properties prop) {

		if (type == 1) {

			DoubleBuffer d_vN = (DoubleBuffer) valName;

			try {

				// The relative get reads at the current position and advances it, so this uses up
				// the single value of a capacity-1 buffer.
				prop.setProperty(val, Double.toString(d_vN.get()));

			} catch (Exception e) {

				prop.setProperty(val, "");
			}

		} else if (type == 2) {

			IntBuffer i_vN = (IntBuffer) valName;

			try {

				prop.setProperty(val, Integer.toString(i_vN.get()));

			} catch (Exception e) {

				prop.setProperty(val, "");
			}

		} else if (type == 3) {

			ByteBuffer b_vN = (ByteBuffer) valName;

			try {

				prop.setProperty(val, toString(b_vN));

			} catch (Exception e) {

				prop.setProperty(val, "");
			}
		}

	}

}
