package com.eldano.jraven.dao.metadata;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.brinorel.cart.dao.dt.Answer;
import org.brinorel.cart.exception.ExceptionHandler;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Model;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.hibernate.HibernateException;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.util.LogUtils;

/**
 * Defines an abstract class that all assessment pojo meta data classes will use
 * in order to capture the changes to fields/form for template mapping to a 
 * given dynamic form field id.
 *
 */
public abstract class AbstractAssessmentDataPojoMetaData extends AbstractPojoMetaData {

    /**
     * Contains the form field ids that weren't matched to an answer pojo
     * (used by subclasses).
     */
    protected Set<String> leftOverFormFieldIds = new TreeSet<String>();

    /**
     * Constructs this object with the runtime objects of 
     * the diamond model and PropertyEditor objects.
     * 
     * @param   model               The diamond model object containing the 
     *                              current data for the form template.
     * @param   propertyEditors     The map collection containing the list of
     *                              property editors for each and every field
     *                              in the form.
     */
    public AbstractAssessmentDataPojoMetaData(
            Model model,
            Map <String, PropertyEditor> propertyEditors
            ) {
        // Every editor key starts out as left over, so a form with no matching answer pojos still
        // lists all its fields for the fallback pass.
        super(model, propertyEditors);

        // the leftover form field id's need to be initialized whether
        // there aren't any fields mapped here!
        for (Map.Entry mapItem: propertyEditors.entrySet()) {
            // The cast assumes the editor map keys are Strings; any other key type throws
            // ClassCastException while the object is being built.
            this.leftOverFormFieldIds.add((String) mapItem.getKey());
        }
    }

    /**
     * Overrides the base class in order to set the form field values.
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
    protected void getChangedData(
            final SingleTableEntityPersister singleTableEntityPersister,
            final Object pojo,
            final SortedMap <String, String[]> formChanges)
                throws HibernateException {

        // here is the value we are going to set if the property edit is
        // true and the property value is not null for the given instance.
        String originalPropertyValue;
        // holds the data we are going to put into the collection set for
        // there is a change.
        String[] valuesToAdd;
        // The builder always ends up holding "getName", the only getter read from the answer pojo.
        StringBuilder methodSb = new StringBuilder();

        Class thisClass = pojo.getClass();

        // determine the pojo type.
        boolean isAnswerType = (pojo instanceof Answer);
        
        // cast to a variable if we know the static type, otherwise keep it null.
        Answer answerPojo = 
            (isAnswerType) ? (Answer) pojo : null;

        // Results of invoking worker method of the pojo.
        Object pojoPropertyValue;
        Method worker;
        
        // here is where i can pass in the value here -- we only need this
        // for the entity properties/fields that are mapped to class properties and columns.
        String pojoItemId = (isAnswerType == true &&
                answerPojo != null) ? answerPojo.getQuestionCode() : null;

        PropertyEditor pe = null;
        // A pojo that is not an Answer gives a null id; the lookup then finds no editor unless the
        // map holds a null key.
        pe = this.propertyEditors.get(pojoItemId);
        
        if (pe != null) {
            
            try {
                methodSb.delete (0, methodSb.length());
                methodSb.append("get").append("Name");
                worker = thisClass.getMethod(methodSb.toString());
                pojoPropertyValue = (isAnswerType == true) ? worker.invoke (answerPojo) : null;
                // Set the value here from the name attribute/field of the model object.
                originalPropertyValue = getAnswerDisplayText(pojoItemId, pojoPropertyValue, null);

                String afterValue = null;
                // Grid questions take their after value from the question's answer, resolved
                // against the stored value, rather than from the input widget.
                Boolean isGridFieldType = BooleanUtils.toBooleanObject (
                        Display.GRID == pe.getQuestion().getDisplayType()
                );
                // check the grid type, if it matches, get the display value of the ones referenced against
                // the grid field id, otherwise, just go with the value from the input field!
                if (isGridFieldType == true) {
                    afterValue = getAnswerDisplayGridFieldValue(
                        pe.getQuestion().getAnswer(), originalPropertyValue
                    );
                } else {
                    afterValue = getAnswerDisplayText(pojoItemId, pe.getInput().getValue(), null);
                }

                // Set the before and after values depending on the type of form field element
                // this is -- for a form field we should have an original value and the new value as well
                // stored as well.
                // if they don't match then we have to track what was done
                if (StringUtils.equals(originalPropertyValue, afterValue) != true) {
                    // here is what we are going to retrieve from the form and save
                    // using getAnswerDisplayText()
                    valuesToAdd = new String[]{
                            originalPropertyValue,
                            afterValue,
                            pojoItemId + ". " + this.getFieldDisplayName(pojoItemId),
                            afterValue
                    };

                    // The key is the question code, the same one used to find the editor, so each
                    // question has at most one entry.
                    String originalValue = ((answerPojo != null) && isAnswerType == true) 
                        ? answerPojo.getQuestionCode() : "";
                    formChanges.put (originalValue, valuesToAdd);

                }

                // remove this pe name from the list even if it didn't match
                this.leftOverFormFieldIds.remove(pe.getQuestion().getName());
            } catch (Exception e) {
                // Failures here are only logged, not rethrown, so one bad answer does not stop the
                // rest of the save; the field stays in the left-over set.
                String errorMessage = MessageFormat.format (
                    "Unable to get the value for the object {0} with with item id = {1}.", 
                    thisClass.getName(),
                    pojoItemId
                );
                LogUtils.log(errorMessage,
                        this.getClass().getName(),
                        e);
            }
        }

    }

    /**
     * Gets the list of changes made to the form.  The collection SortedSet
     * must not be null. This method is called only after the getChangeData 
     * method is called in a form object.  The reason why is because then check
     * which fields are left alone and process them accordingly.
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
     * @param birthSubmitCd                 The birth submit code -- will be
     *                                      null in this case.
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
               
        PropertyEditor propertyEditor = null;
        
        // This walks every field not removed by the first pass, so calling it before that pass
        // would log every selected answer on the form as new.
        for (String formItemId: this.leftOverFormFieldIds) {
            // Let's get the value of the field value as well, or the model
            // value which is exactly what we want
            propertyEditor = this.propertyEditors.get(formItemId);
            if (propertyEditor != null) {
                try {
                    Question qModel = propertyEditor.getQuestion();
                    String qModelName = qModel.getName();
                    // Every selected answer is put under the same question name, so for a
                    // multi-select question the answers are joined into one map entry.
                    for (org.brinorel.qms.datamodel.Answer selAnsModel : qModel.getSelected()) {
                        if (selAnsModel != null) {
                            if (selAnsModel.isSelected() == true) {
                                String strAnswer = selAnsModel.getName();
                                String strDisplay = getAnswerDisplayText(qModelName, strAnswer, birthSubmitCd);
                                String[] priorEntry = formChanges.get(qModelName);
                                if (priorEntry != null) {
                                    strAnswer = priorEntry[1] + ", " + strAnswer;
                                    strDisplay = priorEntry[3] + ", " + strDisplay;
                                }

                                formChanges.put (qModelName,
                                        new String[] {
                                                "",
                                                strAnswer,
                                                qModelName + ". " + this.getFieldDisplayName(qModelName),
                                                strDisplay
                                        });
                            }
                        }
                    }
                } catch (ParseException ex) {
                    // Only ParseException is caught, and the false flag is passed to the handler;
                    // other runtime exceptions end the loop and reach the caller.
                    ExceptionHandler.handleException(ex, this.getClass().getName(), false);
                }

            }
        }
        
    }

}
