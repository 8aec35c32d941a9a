package com.eldano.jraven.commons.mds3.vut;

import MDS3.basMDS3Validation;
import MDS3.beelucid.Err;
import MDS3.beelucid.SystemBridge;
import MDS3.beelucid.plugin.VisualBasic.CollectionOfclsValidationErrors;

import com.eldano.jraven.commons.mds3.i18n.internal.Messages;
import com.eldano.jraven.commons.vut.ISpecCollections;
import com.eldano.jraven.commons.vut.impl.AbstractVUT;
import com.eldano.jraven.topic.state.AssessmentStatus;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.brinorel.qms.util.LogUtils;

/**
 * Handles loading and unloading of the MDS3 specification collections and validates assessments against them.
 *
 */
public final class SpecCollections extends AbstractVUT implements ISpecCollections {

	/** Flag to denote if the collections have been loaded. */
	private static boolean isLoaded = false;

	/**
	 * (non-Javadoc).
	 *
	 * @see com.eldano.jraven.commons.vut.ISpecCollections#loadSpecCollections()
	 */
	@Override
	public void loadSpecCollections() {
		// The flag is static and shared by every instance, so the specification collections are
		// loaded only once per class until unloaded.
		if (!isLoaded) {
			basMDS3Validation.LoadMDS3SpecCollections(VUT_DIRECTORY);
			isLoaded = true;
		}
	}

	/**
	 * (non-Javadoc).
	 *
	 * @see com.eldano.jraven.commons.vut.ISpecCollections#unloadSpecCollections()
	 */
	@Override
	public void unloadSpecCollections() {
		if (isLoaded) {
			basMDS3Validation.UnloadMDS3Spec();
			isLoaded = false;
		}
	}

	/**
	 * (non-Javadoc).
	 *
	 * @see com.eldano.jraven.commons.vut.ISpecCollections#appendEW(java.io.InputStream,
	 *      java.lang.String, boolean, boolean, java.util.List)
	 */
	public boolean appendEW(final InputStream assessment,
			final String patientName,
			final boolean doNotDisplayWarnings,
			final boolean justErrorCheck,
			final List<String> vutResults) {
		Assert.isNotNull(assessment);
		Assert.isNotNull(patientName);
		Assert.isNotNull(vutResults);
		boolean editErrors = false;
		List<String> collection = validateAsmtIS(assessment,
				doNotDisplayWarnings, justErrorCheck);

		vutResults.add(MessageFormat.format(Messages.SpecCollections_validationResults_report_message, patientName));
		if (!collection.isEmpty()) {
			String tmp = MessageFormat.format(Messages.fatalErrorsSettingStatustoX_report_message,
					AssessmentStatus.EDIT_ERRORS);
			// The status line added by writeResultsToArray only appears when an error was counted;
			// in a pure error check it is dropped from the report but still makes this method
			// return true.
			if (collection.contains(tmp)) {
				if (justErrorCheck) {
					collection.remove(tmp);
				}
				editErrors = true;
			}
			vutResults.addAll(collection);
		} else {
			vutResults.add(Messages.SpecCollections_validationResultsPassed_report_message);
		}
		// A blank line separates this patient's block from the next in the shared results list.
		vutResults.add("");
		return editErrors;
	}

	/**
	 * Validate assessment file.
	 *
	 * @param asmtIS
	 *            the assessment input stream
	 * @param noWarnings
	 *            set true to suppress warnings, otherwise warnings are also
	 *            returned in results
	 * @param justErrorCheck
	 *            set true to check errors only, ignoring error -3702 on FAC_ID
	 * @return the list
	 */
	public List<String> validateAsmtIS(final InputStream asmtIS, final boolean noWarnings,
			final boolean justErrorCheck) {

		List<String> errorArray = new ArrayList<String>();
		CollectionOfclsValidationErrors errorsCollection = null;

		try {
			// Loading first ensures the specifications are present before the assessment data is
			// read; repeated calls do nothing once loaded.
			loadSpecCollections();
			basMDS3Validation.LoadAssessmentDataFromIS(asmtIS);

			// Now validate the assessment
			CollectionOfclsValidationErrors[] byRef = new CollectionOfclsValidationErrors[1];
			byRef[0] = errorsCollection;
			basMDS3Validation.ValidateMDS3Data(byRef);
			errorsCollection = byRef[0];

			// now write them to the finished list.
			writeResultsToArray(errorsCollection, errorArray, noWarnings,
					justErrorCheck);

		} catch (Exception e) {
			LogUtils.log("Unable to validate assessment.", getClass().getSimpleName(), e);
			errorArray.add("Unable to validate assessment.");
			errorArray.add(MessageFormat.format(Messages.fatalErrorsSettingStatustoX_report_message,
					AssessmentStatus.EDIT_ERRORS));
		}
		errorsCollection = null;
		return errorArray;
	}

	/**
	 * Returns validation results and messages.
	 *
	 * @param errorsCollection
	 *            the validation error message collection from the MDS3 DLL
	 * @param errorArray
	 *            the array to write results to
	 * @param noWarnings
	 *            set true to suppress warnings, otherwise warnings are also
	 *            returned in results
	 * @param justErrorCheck
	 *            set true to check errors only, ignoring error -3702 on FAC_ID
	 */
	private void writeResultsToArray(final CollectionOfclsValidationErrors errorsCollection,
			final List<String> errorArray, final boolean noWarnings, final boolean justErrorCheck) {
		int i = 0;
		boolean fatalErrors = false;
		try {
			// The validation collection is indexed from 1 through Count inclusive.
			for (i = 1; i <= errorsCollection.Count(); i++) {
				// FATAL is matched ignoring case but ERROR only in upper case, so a lower case
				// "error" entry is neither an error nor a warning and is silently skipped.
				if (StringUtils.equalsIgnoreCase(errorsCollection.get_Item(i).Type, "FATAL")
						|| StringUtils.equals(errorsCollection.get_Item(i).Type, "ERROR")) {
					if (justErrorCheck) {
						// In an error check only, an entry is dropped only when both id is -3702
						// and the item is FAC_ID; any other error is still reported and counted.
						if (!StringUtils.equals(errorsCollection.get_Item(i).id, "-3702")
								|| !StringUtils
										.equalsIgnoreCase(errorsCollection.get_Item(i).itemID, "FAC_ID")) {
									errorArray
											.add(MessageFormat
														.format(Messages.SpecCollections_ErrorItemValueIDText_report_message,
															errorsCollection.get_Item(i).itemID,
															errorsCollection.get_Item(i).itemvalue,
															errorsCollection.get_Item(i).id,
															errorsCollection.get_Item(i).Text));
										fatalErrors = true;
									}
					} else {
						errorArray
								.add(MessageFormat.format(Messages.SpecCollections_ErrorItemValueIDText_report_message,
										errorsCollection.get_Item(i).itemID,
										errorsCollection.get_Item(i).itemvalue,
										errorsCollection.get_Item(i).id,
										errorsCollection.get_Item(i).Text));
						fatalErrors = true;
					}

				} else if (StringUtils.equalsIgnoreCase(errorsCollection.get_Item(i).Type, "WARNING")) {
					if (!noWarnings) {
						errorArray
								.add(MessageFormat.format(Messages.SpecCollections_WarningItemValueIDText_report_message,
										errorsCollection.get_Item(i).itemID,
										errorsCollection.get_Item(i).itemvalue,
										errorsCollection.get_Item(i).id,
										errorsCollection.get_Item(i).Text));
					}
				}
			}

			// The status line is added once, after all entries, only when at least one error was
			// reported.
			if (fatalErrors) {
				errorArray.add(MessageFormat.format(Messages.fatalErrorsSettingStatustoX_report_message,
						AssessmentStatus.EDIT_ERRORS));
			}
		} catch (Exception e) {
			// A failure part way through keeps the lines already written and skips the final
			// status line.
			SystemBridge.MsgBox(MessageFormat.format("Error in WriteResultsToArray:  {0}", Err.Description));
		}
	}
}
