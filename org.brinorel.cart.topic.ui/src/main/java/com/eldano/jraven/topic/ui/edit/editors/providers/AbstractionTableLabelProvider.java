/*
 * Renders each row of the abstraction search table from a TopicLT element, picking the cell text
 * by column position and a separate font for rows that have a ReabCompleteDate. Patient names,
 * provider details and formatted dates come from the shared assessment manager. The editor's
 * search table form supplies the column headings that decide what the trailing columns show. Every
 * method that reads the element asserts that it is non-null and casts it to TopicLT.
 */
package com.eldano.jraven.topic.ui.edit.editors.providers;

import com.eldano.jraven.topic.IAssessmentManager;
import com.eldano.jraven.topic.impl.AssessmentManager;
import com.eldano.jraven.topic.ui.edit.editors.AbstractionSearchTableForm;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.brinorel.cart.dao.dt.TopicLT;
import org.brinorel.cart.topic.ui.edit.editors.AbstractionEditor;

public class AbstractionTableLabelProvider
    extends LabelProvider
    implements ITableLabelProvider, ITableFontProvider {

    /**
     * Editor that owns the search table form; getColumnText reads the current column headings
     * through it on every call.
     */
    private AbstractionEditor assessmentEditor = null;
    private final IAssessmentManager am = AssessmentManager.getInstance();
    /**
     * Created empty for each provider; getFont looks up LOCKED_FONT in it, and JFace's
     * FontRegistry answers an unknown name with its default font.
     */
    private FontRegistry fRegistry = null;
    private final String LOCKED_FONT = "locked-abstraction-font"; //$NON-NLS-1$
    
    public AbstractionTableLabelProvider(final AbstractionEditor absEd) {
        assessmentEditor = absEd;
        fRegistry = new FontRegistry();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableFontProvider#getFont(java.lang.Object, int)
     */
    public Font getFont(Object element, int columnIndex) {
        
        Assert.isNotNull(element);
        
        TopicLT topic = (TopicLT)element;
        // A set date switches every column of that row to the LOCKED_FONT entry, while a null
        // return leaves the viewer's default font in place.
        Date date = topic.getReabCompleteDate();
        if (date != null){
            return fRegistry.get(LOCKED_FONT);
        }
        
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        
        return null;
    }

    /**
     * @see ITableLabelProvider#getColumnText(Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        
        Assert.isNotNull(element);
    
        String result = null;
        TopicLT topicLt  = (TopicLT)element;        
        String id = null;
        // Fetched on each call, although only columns 11 and 12 read it; the list index matches
        // columnIndex.
        List<String> columns =
        assessmentEditor.getSearchTableForm().getTableViewerColumnHeadings();
        
        //columnIndex refers to the column being processed by JFace; for the
        //trailing columns the heading decides which value is shown.
        
        switch (columnIndex){
            case 0:
                id = topicLt.getId();
                result = am.getPatientLastNameWithTopicId(id);
                break;
            case 1:
                id = topicLt.getId();
                result = am.getPatientFirstNameWithTopicId(id);
                break;
            case 2:
                result = am.getFormattedDate(topicLt.getAdmitDate());
                break;
            case 3:
                result = topicLt.getCorrectionNumber();
                break;
            case 4:
                result = topicLt.getName();
                break;
            case 5:
                result = topicLt.getStatus();
                break;
            case 6:
                result = am.getProviderInfoByTopicLt(topicLt);
                break;
            case 7:
                result = topicLt.getAbstractor();
                break;
            case 8:
                result = am.getFormattedDate(topicLt.getAbstractionDate());
                break;
            case 9:
                result = am.getFormattedDate(topicLt.getExportDate());
                break;
            case 10:
                result = am.getFormattedDate(topicLt.getTargetDate());
                break;
            // Column 11 shows the row lock when its heading equals ROW_LOCKED and the version when
            // it equals VERSION, both compared ignoring case; any other heading leaves the cell
            // empty.
            case 11:
                     if (StringUtils.equalsIgnoreCase(columns.get(columnIndex),
                     AbstractionSearchTableForm.ROW_LOCKED)){
                     result = topicLt.getRowLocked();
                     }
                     if (StringUtils.equalsIgnoreCase(columns.get(columnIndex),
                     AbstractionSearchTableForm.VERSION)){
                     result = topicLt.getVersion();
                     }
                     break;
            // Column 12 works the same way with RECORD_TYPE and ROW_LOCKED, so a heading of
            // ROW_LOCKED here puts the row lock value in the thirteenth column.
            case 12:
                     if (StringUtils.equalsIgnoreCase(columns.get(columnIndex),
                     AbstractionSearchTableForm.RECORD_TYPE)){
                     result = topicLt.getRecordType();
                     }
                     if (StringUtils.equalsIgnoreCase(columns.get(columnIndex),
                     AbstractionSearchTableForm.ROW_LOCKED)){
                     result = topicLt.getRowLocked();
                     }
                     break;
            // Column 13 always shows the row lock, with no heading check.
            case 13:
                result = topicLt.getRowLocked();
                break;
        }

        // Null values, and column indexes outside 0 to 13, end up here as an empty string, so this
        // method never returns null.
        return (result != null ? result : "");   //$NON-NLS-1$
    }

}
