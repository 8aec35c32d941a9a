package com.eldano.jraven.dao.metadata;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.brinorel.cart.dao.dt.Patient;
import org.brinorel.cart.dao.dt.Provider;
import org.brinorel.cart.dao.dt.User;
import com.eldano.qutf.admin.text.birthdate.BirthdateSubmitCode;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.LogUtils;

/**
 * Defines an abstract class that all patient pojos meta data classes must
 * extend.  The {@link #pojoPropertyToFormFieldMapping} must be populated with
 * the name of the pojo property to the name of the form field.  The key is
 * the pojo's attribute name in its java bean notation and the value is 
 * the name of the form field.
 * 
 */
public abstract class AbstractAdminDataPojoMetaData extends AbstractPojoMetaData {

    /**
     * Contains a list of hibernate class property names that weren't mapped
     * to the patient demographic form field id
     * (used by subclasses).
     */
    protected Set<String> leftOverClassPropertyNames = new TreeSet<String>();

    /**
     * This map contains the pojo property name as the key, and Diamond Property Editor key as the value
     */
    protected final Map <String, String> pojoPropertyToFormFieldMapping = 
        new HashMap <String, String>();

    /**
     * Initialize the property fields to get the pojo property names 
     * to and diamond object properties mapping.
     * 
     * @param model  The model object of the diamond document model.
     * @param propertyEditors Uses the property editor name as the key.
     */
    public AbstractAdminDataPojoMetaData(
            Model model,
            Map<String, PropertyEditor> propertyEditors
            ) {
        super(model, propertyEditors);
    }

    /**
     * Gets the named list of changes that were made to the assessment form
     * and maintains an audit record of those changes.  This overrides the
     * base class.
     * 
     * @param singleTableEntityPersister    The entity data persister object
     *                                      associated with the pojo
     * @param pojo                          The pojo when it was loaded
     * @param formChanges                   Holds a list of changes that 
     *                                      were made to the form.  This is
     *                                      an internal data structure that
     *                                      holds the entire representation
     *                                      of the changes for the form before
     *                                      they are written into the audit
     *                                      record entry.
     * 
     * @throws HibernateException Thrown if an unexpected error happens.
     */
    @Override
    protected final void getChangedData(
            final SingleTableEntityPersister singleTableEntityPersister,
            final Object pojo,
            final SortedMap<String, String[]> formChanges)
                throws HibernateException {

        // here is the value we are going to set if the property edit is
        // true and the property value is not null for the given instance.
        String originalPropertyValue;
        // holds the data we are going to put into the collection set for
        // there is a change.
        String[] valuesToAdd;
        StringBuilder methodSb = new StringBuilder();

        // This array is read in step with the column name array by index, so position i in one
        // must describe position i in the other.
        String[] classPropertyNames = singleTableEntityPersister.getPropertyNames();

        // get the columns that are mapped to these columns.
        // use this list if one of the field mapping wasn't caught
        // by default
        String[] propertyDbColumnNames = getPropertyColumnNames(singleTableEntityPersister);
        // since we are traversing this list then lets initialize
        // the property name holder and only add the properties we
        // are interested in.

        for (int index = 0; index < propertyDbColumnNames.length; index++) {
            // if we are mapped to the database column then we want to get
            // a list of property names that aren't mapped to a database column.
            if (isInIt(this.ignoreTheseDbColumnNames, propertyDbColumnNames[index]) 
                    ==  false) {
                // Every property whose column is not ignored starts out as left over; the loops
                // below strike off the ones they handle.
                if (classPropertyNames[index] != null) {
                    this.leftOverClassPropertyNames.add(classPropertyNames[index]);
                }
            }
        }
        // This check comes after the loop above has already read the array by index, so a null
        // array fails in that loop before getting here.
        if (classPropertyNames == null || classPropertyNames.length == 0) {
            return;
        }

        Class thisClass = pojo.getClass();

        // determine the pojo type.  We know when its a patient and a provider
        boolean isPatientType = (pojo instanceof Patient);
        boolean isProviderType = (pojo instanceof Provider);
        boolean isUserType = (pojo instanceof User);

        // cast to a variable if we know the static type, otherwise keep it null.
        Provider providerPojo = 
            (isProviderType) ? (Provider) pojo : null;
        Patient patientPojo = 
            (isPatientType) ? (Patient) pojo : null;
        User userPojo = 
            (isUserType) ? (User) pojo : null;

        // Results of invoking worker method of the pojo.
        Object pojoPropertyValue;
        Method worker = null;

        // Form model item value
        String formFieldValue;
        String formFieldItemId;
    
       // Since we have a class that is annotated and we don't know which of the classPropertyNames 
       // are a patient object then we will just have to create some objects
       // and it may be null but let's go with the best we can do.
        String birthSubmitCd = BirthdateSubmitCode.FULL_DATE.getValue();
    
        // have to set it here as we don't have enough logic to process it thru when we don't know the class type
        // as the method is defined in the parent class so, just do it here.
        if (isPatientType == true) {
            // This pass has to run before the comparison loop, because every display text below is
            // formatted with the birth submit code it finds.
            for (int index = 0; index < propertyDbColumnNames.length && index < classPropertyNames.length; index++) {
                // set the variable in the abstract method so for anything that needs it will have that available.
                if (StringUtils.equalsIgnoreCase (classPropertyNames [index], 
                        "birthSubmitCode") == true) {
                    try {
                        methodSb.delete(0, methodSb.length());
                        methodSb.append ("get").append(StringUtils.capitalize(classPropertyNames[index]));
                        worker = thisClass.getMethod(methodSb.toString()); 
                        // A getter that returns null keeps the default full-date code.
                        Object birthSubmitValue = worker.invoke (patientPojo);
                        if (birthSubmitValue != null) {
                            birthSubmitCd = birthSubmitValue.toString();
                        }
                        // Only the first property matching birthSubmitCode, ignoring case, is
                        // used.
                        break;
                    } catch (Exception exc) {
                        String errorMessage = MessageFormat.format (
                            "Unable to get the birth submit code for the object {0} with property name {1} and its corresponding database column of {2}.",
                            thisClass.getName(),
                            classPropertyNames[index],
                            propertyDbColumnNames[index]
                        );
                        LogUtils.log(errorMessage,
                                this.getClass().getName(),
                                exc);
                        throw new HibernateException (errorMessage);
                    }
                }
            }        
        }

        // Bounding by both lengths keeps a shorter property name array from being read past its
        // end.
        for (int index = 0; 
                index < propertyDbColumnNames.length && index < classPropertyNames.length; index++) {
            if (isInIt(this.ignoreTheseDbColumnNames, propertyDbColumnNames[index]) 
                    ==  true) {
                continue;
            }

            // The format is required to compare to the database which so far is just data strings
            PropertyEditor pe = null;
            // Mapping keys are capitalized property names, so a property "lastName" is looked up
            // as "LastName".
            pe = propertyEditors.get ( 
                this.pojoPropertyToFormFieldMapping.get(
                    StringUtils.capitalize(classPropertyNames[index])
                )
            );
            
            if (pe != null) {
                try {

                    // Get the value from the form and return that back.  If its something we want to do 
                    // something special with we can
                    formFieldItemId = this.pojoPropertyToFormFieldMapping.get(
                        StringUtils.capitalize(classPropertyNames[index])
                    );
                    // The form value and the pojo value both go through getAnswerDisplayText with
                    // the same code, so they are compared as display strings, not raw values.
                    formFieldValue = getAnswerDisplayText(formFieldItemId, pe.getInput().getValue(), birthSubmitCd);

                    methodSb.delete(0, methodSb.length());
                    
                    // Now get the value from the pojo and return the same back.
                    methodSb.append ("get").append(StringUtils.capitalize(classPropertyNames[index]));
                    worker = thisClass.getMethod(methodSb.toString());
                    if (isPatientType == true) {
                        pojoPropertyValue = worker.invoke (patientPojo);
                    } else if (isProviderType == true) {
                        pojoPropertyValue = worker.invoke (providerPojo);
                    } else if (isUserType == true) {
                        pojoPropertyValue = worker.invoke (userPojo);
                    } else {
                        // A pojo that is not a Patient, Provider or User gives null here, and the
                        // field counts as changed if the form has a value.
                        pojoPropertyValue = null;
                    }
                    originalPropertyValue = getAnswerDisplayText(formFieldItemId, pojoPropertyValue, birthSubmitCd);

                    // if they don't match then we have to track what was done
                    if (StringUtils.equals(originalPropertyValue, formFieldValue) != true) {
                        // here is what we are going to retrieve from the form and save
                        // using getAnswerDisplayText()
                        valuesToAdd = new String[]{
                                originalPropertyValue,
                                formFieldValue,
                                this.getFieldDisplayName(formFieldItemId),
                                formFieldValue };

                        // The four entries are before value, after value, field label, and after
                        // value again; entries are keyed by property name, so a later put for the
                        // same name replaces an earlier one.
                        formChanges.put (classPropertyNames[index], valuesToAdd);
                    }

                    // A property whose editor was found is removed whether or not it changed, so
                    // the fallback pass never records it twice.
                    this.leftOverClassPropertyNames.remove(classPropertyNames[index]);
                } catch (Exception e) {
                    String errorMessage = MessageFormat.format (
                        "Unable to get the value for the object {0} with property name {1} and its corresponding database column of {2}.",
                        thisClass.getName(),
                        classPropertyNames[index],
                        propertyDbColumnNames[index]
                    );
                    LogUtils.log(errorMessage,
                            this.getClass().getName(),
                            e);
                    // Any reflection or formatting failure stops the whole change scan; the
                    // changes gathered so far stay in the caller's map.
                    throw new HibernateException (errorMessage);
                }
            } else {
                // A property with no mapped editor is removed as well, so the fallback pass only
                // sees properties whose column was not ignored and that this loop did not reach.
                this.leftOverClassPropertyNames.remove(classPropertyNames[index]);
            }
        }

        // now compare the leftover class property names against all the form
        // field items we know are not mapped by default and call the abstract
        // method to pick up where we left off!
        if (this.leftOverClassPropertyNames.isEmpty() == false) {
            // just give it a null birth submit code
            getChangedData (formChanges, pojo, classPropertyNames, propertyDbColumnNames, null);
        }
    }

    /**
     * Gets the list of changes made to the form.  The collection SortedSet
     * must not be null.
     * 
     * @param formChanges                   Holds a list of changes that 
     *                                      were made to the form.  This is
     *                                      an internal data structure that
     *                                      holds the entire representation
     *                                      of the changes for the form before
     *                                      they are written into the audit
     *                                      record entry.
     * @param pojo                          The object instance associated with
     *                                      the pojo.
     * @param classPropertyNames            An array of pojo property names.
     * @param propertyDbColumnNames         An array of database column names 
     *                                      relative to the pojo.
     * @param birthSubmitCd                 The birth submit code to use for
     *                                      nicely formatting out fields.
     * 
     * @throws HibernateException Thrown if an unexpected error happens.
     */
    @Override
    protected final void getChangedData(
            final SortedMap<String, String[]> formChanges,
            final Object pojo,
            final String[] classPropertyNames, 
            final String[] propertyDbColumnNames, 
            final String birthSubmitCd)
                throws HibernateException {
        
        // Nothing is left to report, so the map is not touched.
        if (this.leftOverClassPropertyNames == null) return;

        if (this.leftOverClassPropertyNames.isEmpty() == true) {
            return;
        }

        // holds the data we are going to put into the collection set for
        // there is a change.
        String[] valuesToAdd;
        StringBuilder methodSb = new StringBuilder();

        // Getters are looked up on the runtime class, so a subclass of Patient or Provider is
        // still read through its own public getters.
        Class thisClass = pojo.getClass();

        // determine the pojo type.  We know when its a patient and a provider
        boolean isPatientType = (pojo instanceof Patient);
        boolean isProviderType = (pojo instanceof Provider);
        boolean isUserType = (pojo instanceof User); // probably don't care about this but watch out

        // cast to a variable if we know the static type, otherwise keep it null.
        Provider providerPojo = 
            (isProviderType) ? (Provider) pojo : null;
        Patient patientPojo = 
            (isPatientType) ? (Patient) pojo : null;
        User userPojo = 
            (isUserType) ? (User) pojo : null;

        // Results of invoking worker method of the pojo.
        Object pojoPropertyValue;
        Method worker;

        String formFieldItemId;
        
        // Each property name is matched against the left-over set ignoring case, and at most one
        // set entry is handled per name.
        for (int index = 0; index < classPropertyNames.length; index++) {
            for (String classPropName: this.leftOverClassPropertyNames) {
                
                // A property name in the array can differ in case from the set entry; the set
                // entry is used as the map key below.
                if (StringUtils.equalsIgnoreCase(classPropertyNames[index], classPropName) != true) {
                    continue;                
                }
                
                try {
                    
                    methodSb.delete(0, methodSb.length());
                    
                    // Now get the value from the pojo and return the same back.
                    methodSb.append ("get").append(StringUtils.capitalize(classPropertyNames[index]));
                    worker = thisClass.getMethod(methodSb.toString());
                    if (isPatientType == true) {
                        pojoPropertyValue = worker.invoke (patientPojo);
                    } else if (isProviderType == true) {
                        pojoPropertyValue = worker.invoke (providerPojo);
                    } else if (isUserType == true) {
                        pojoPropertyValue = worker.invoke (userPojo);
                    } else {
                        pojoPropertyValue = null;
                    }
                    
                    // only non-blank values are tracked as changes
                    if (pojoPropertyValue != null) {
                        // A null or blank value records nothing, but the property is still removed
                        // from the set below.
                        if (StringUtils.isNotBlank(pojoPropertyValue.toString()) == true) {

                            // This can be null when the property has no mapping entry; the null id
                            // is then passed on for the label and display text.
                            formFieldItemId = this.pojoPropertyToFormFieldMapping.get(
                                StringUtils.capitalize(classPropertyNames[index])
                            );

                            // here is what we are going to retrieve from the form and save
                            // using getAnswerDisplayText()
                            valuesToAdd = new String[]{
                                    "",
                                    pojoPropertyValue.toString(),
                                    this.getFieldDisplayName(formFieldItemId),
                                    getAnswerDisplayText(formFieldItemId, pojoPropertyValue.toString(), birthSubmitCd)};

                            // The before value is always empty here, so each left-over field is
                            // logged as newly set with its current pojo value.
                            formChanges.put (classPropName, valuesToAdd);

                        }
                    }

                    // Removing from the TreeSet while the for-each loop walks it would make the
                    // next step fail, which is why the loop breaks right after this.
                    this.leftOverClassPropertyNames.remove(classPropertyNames[index]);

                } catch (Exception e) {
                    String errorMessage = MessageFormat.format (
                        "Unable to compare the field value to the object {0} with property name {1} and its corresponding column of {2}.",
                        thisClass.getName(),
                        classPropertyNames[index],
                        propertyDbColumnNames[index]
                    );
                    // This log passes the package name where the other paths pass the class name.
                    LogUtils.log(errorMessage,
                            this.getClass().getPackage().getName(),
                            e);
                    throw new HibernateException (errorMessage);
                }
                // the set was modified above, so stop iterating over it
                break;
            }
            // Clearing here is not needed for correctness since the builder is cleared before each
            // use.
            methodSb.delete(0, methodSb.length());
        }
        
    }

}
