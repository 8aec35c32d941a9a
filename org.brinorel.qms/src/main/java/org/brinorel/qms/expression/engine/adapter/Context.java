package org.brinorel.qms.expression.engine.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.QMSTopic;
import org.brinorel.qms.expression.core.engine.Configuration;
import org.brinorel.qms.expression.core.engine.ExpressionService;
import org.brinorel.qms.expression.engine.data.DataTypes;
import org.brinorel.qms.expression.engine.data.InvalidData;
import org.brinorel.qms.measures.engine.ElementReferences;

/**
 * Shared state for one expression evaluation, a table of per-Type maps plus raw string keys added
 * through assign(String, Object); every Type map is a Hashtable, so null keys and values are
 * rejected.
 */
public class Context {
    private Mode mode;
    public final static String ENABLED = "ENABLED";
    public final static String DISABLED = "DISABLED";
    public final static String EDIT_ERRORS = "EDITERRORS";
    public final static String MEASURE_RESULTS = "MEASURERESULTS";
    public final static String TOPIC_NAME = "TOPIC_NAME";
    public final static String TOPIC_VERSION = "TOPIC_VERSION";
    public final static String CONFIG = "CONFIG";
    public final static String LOADED_MEASURES = "LOADED_MEASURES";
    public final static String MEASURESTMTREFS = "MEASURESTMTREFS";
    public final static String EXPRESSION_MODEL = "EXPRESSION_MODEL";
    public final static String SERVICE_CONTEXT = "SERVICE_CONTEXT";
    public final static String TOPIC_START_DATE = "TOPIC_START_DATE";
    public final static String TOPIC_END_DATE = "TOPIC_END_DATE";
    public final static String METHOD_RESULT_GRID_PARENT_PREFIX = "METHOD_RESULT_GRID_PARENT_PREFIX";

    public static enum Type {
        INPUT, OUTPUT, GRIDINPUT, DATATYPE, GRID_QUESTIONS, CURRENT_TOPIC, CONFIGURATION, METHODRESULT, GRID_INACTIVATE_IND, METHOD_PARENT_LAST_ASSOC, UPDATE_WITH_METHOD_ANSWERS, POSSIBLE_ANSWERS, FIRE_SKIPS_QUESTIONS
    };

    private Map data;
    private boolean enableLog = false;
    private int iteratingRowInd = -1;
    private ExpressionService.Type type;
    private Mode stmtMode;
    public Question question;

    /**
     * The constructor always runs init(), so every Type except those later replaced starts with an
     * empty map and lookup(Type) never returns null for them.
     */
    public Context() {
        data = new Hashtable();
        init();
    }

    private void init() {
        data.put(Type.INPUT, new Hashtable());
        data.put(Type.OUTPUT, new Hashtable());
        data.put(Type.GRIDINPUT, new Hashtable());
        data.put(Type.DATATYPE, new Hashtable());
        data.put(Type.GRID_QUESTIONS, new Hashtable());
        data.put(Type.GRID_INACTIVATE_IND, new Hashtable());
        data.put(Type.CONFIGURATION, new Hashtable());
        data.put(Type.CURRENT_TOPIC, new Hashtable());
        data.put(Type.METHODRESULT, new Hashtable());
        data.put(Type.METHOD_PARENT_LAST_ASSOC, new Hashtable());
        data.put(Type.UPDATE_WITH_METHOD_ANSWERS, new Hashtable());
        data.put(Type.POSSIBLE_ANSWERS, new Hashtable());
        data.put(Type.FIRE_SKIPS_QUESTIONS, new Hashtable());
    }

    @Override
    public String toString() {
        // Shows only the INPUT answers, not the other maps.
        Map m = (Map) data.get(Type.INPUT);
        return m.toString();
    }

    public void assign(Type type, String key, Object value) {
        ((Map) data.get(type)).put(key, value);
    }

    /**
     * Stores directly in the top-level table beside the Type maps; such entries are dropped by
     * reset().
     */
    public void assign(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Replaces the whole map for a type; later assign(type, key, value) calls write into this map.
     */
    public void assign(Type type, Map dataValues) {
        data.put(type, dataValues);
    }

    public Map lookup(Type type) {
        return (Map) data.get(type);
    }

    public Object lookup(Type type, String key) {
        return lookup(type).get(key);
    }

    public Object lookup(String key) {
        return data.get(key);
    }

    public Object remove(Type type, String key) {
        return lookup(type).remove(key);
    }

    /**
     * Configuration and topic data are saved before clear() and put back afterwards, so they are
     * the only state that survives a reset. The topic map is reinstalled as the same object, not
     * copied.
     */
    public void reset() {
        Object o = getConfiguration();
        Map topicData = getTopicData();
        data.clear();
        init();
        setConfiguration(o);
        setTopicData(topicData);
    }

    private void setTopicData(Map topicData) {
        assign(Type.CURRENT_TOPIC, topicData);
    }

    private Map getTopicData() {
        return lookup(Type.CURRENT_TOPIC);
    }

    /**
     * Empties the map in place, so callers still holding it see it cleared.
     */
    public void reset(Type type) {
        ((Map) data.get(type)).clear();
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLogEnabled(boolean en) {
        enableLog = en;
    }

    public boolean isLogEnabled() {
        return enableLog;
    }

    public DataTypes.Type getVariableDataType(String varName) {
        return (DataTypes.Type) lookup(Type.DATATYPE, varName.trim());
    }

    public Object getVariableValueByVariableName(String inputDataKey) {
        return getVariableValueByVariableName(inputDataKey, Mode.SINGLE);
    }

    /**
     * Grid questions return a list across rows in GRID mode, and one entry at the current row in
     * ITERATEGRIDROWS mode; every other case reads a single INPUT answer.
     */
    public Object getVariableValueByVariableName(String inputDataKey, Mode m) {
        if (m.equals(Mode.GRID) && isAGridQuestion(inputDataKey)) {
            return retrieveGridAnswers(inputDataKey, Mode.GRID);
        }
        if (m.equals(Mode.ITERATEGRIDROWS) && isAGridQuestion(inputDataKey)) {
            // Index -1 (no row being iterated) makes List.get throw IndexOutOfBoundsException.
            return retrieveGridAnswers(inputDataKey, Mode.ITERATEGRIDROWS).get(getCurrentIteratingGridRowIndex());
        }
        return lookup(Type.INPUT, inputDataKey.trim());
    }

    /**
     * Collects one grid question's answers from every grid parent whose row 0 holds that question.
     * In GRID mode rows inactivated for the parent, or rows holding an InvalidData value, are
     * skipped; ITERATEGRIDROWS keeps every row so list positions line up with row indexes.
     */
    public List retrieveGridAnswers(String inputDataKey, Mode m) {
        List gridAnswers = new ArrayList();
        String parentQ = null;
        Map allGridDataByParentQMap = lookup(Type.GRIDINPUT);
        List allGridAnsByParentQList = new ArrayList(allGridDataByParentQMap.values());
        if (m.equals(Mode.GRID)) {
            parentQ = getParentQuestionNameFromStoredData(inputDataKey);
        }

        for (int i = 0; i < allGridAnsByParentQList.size(); i++) {
            Map rowAnswersMap = (Map) allGridAnsByParentQList.get(i);
            if (rowAnswersMap != null && !rowAnswersMap.isEmpty()) {
                // Rows are keyed by Integer and may skip numbers; the lowest stored row decides
                // whether this parent owns the question at all.
                int lastRow = lastRowIndex(rowAnswersMap);
                if (firstStoredRow(rowAnswersMap, lastRow).get(inputDataKey) != null) {
                    for (int j = 0; j <= lastRow; j++) {
                        if (rowAnswersMap.get(new Integer(j)) == null) {
                            // A skipped row keeps its place so positions still match row numbers.
                            if (m.equals(Mode.ITERATEGRIDROWS)) {
                                gridAnswers.add(null);
                            }
                        } else if (m.equals(Mode.ITERATEGRIDROWS)) {
                            // One entry a row: its answer, or the row's list when it holds more or none.
                            Collection data = (Collection) ((Map) rowAnswersMap.get(new Integer(j))).get(inputDataKey);
                            gridAnswers.add(data.size() == 1 ? data.iterator().next() : data);
                        } else if (m.equals(Mode.GRID)) {
                            Collection data = (Collection) ((Map) rowAnswersMap.get(j)).get(inputDataKey);
                            if (!isGridRowInactivated(parentQ, j) && !isInvalidDataAtThisRow(data)) {
                                gridAnswers.addAll(data);
                            }
                        }
                    }
                }
            }
        }
        return gridAnswers;
    }	

    private int lastRowIndex(Map rowAnswersMap) {
        int last = -1;
        for (Iterator it = rowAnswersMap.keySet().iterator(); it.hasNext();) {
            last = Math.max(last, ((Integer) it.next()).intValue());
        }
        return last;
    }

    private Map firstStoredRow(Map rowAnswersMap, int lastRow) {
        for (int j = 0; j <= lastRow; j++) {
            if (rowAnswersMap.get(new Integer(j)) != null) {
                return (Map) rowAnswersMap.get(new Integer(j));
            }
        }
        return null;
    }
    
    /**
     * One InvalidData value is enough to drop the whole row.
     */
    private boolean isInvalidDataAtThisRow(Collection data) {
    	for (Iterator iterator = data.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if(o instanceof InvalidData) {
				return true;
			}			
    	}	    	
    	return false;
    }

    public String getParentQuestionNameFromStoredData(String gridQuestionName) {
        Map gridQuestionDetails = lookup(Type.GRID_QUESTIONS);
        return (String) gridQuestionDetails.get(gridQuestionName);
    }

    /**
     * A mode whose value is 3 is always allowed, whatever the context mode; otherwise the context
     * mode must be ANY or equal the given mode.
     */
    public boolean isPermissibleMode(Mode mode) {
        if (mode.getValue() == 3 || getMode().equals(Mode.ANY) || getMode().equals(mode)) {
            return true;
        }
        return false;
    }

    /**
     * Moving a question to ENABLED also removes it from DISABLED, so it is never kept in both. The
     * ENABLED list must already be in OUTPUT or this throws NullPointerException.
     */
    public void addQuestionInEnableList(Object obj) {
        Map outputInfoMap = lookup(Type.OUTPUT);
        if (!((List) outputInfoMap.get(ENABLED)).contains((String) obj)) {
            if (outputInfoMap.get(DISABLED) != null && (((List) outputInfoMap.get(DISABLED)).contains((String) obj))) {
                ((List) outputInfoMap.get(DISABLED)).remove((String) obj);
            }
            ((List) outputInfoMap.get(ENABLED)).add(obj);
        }
    }

    /**
     * Mirror of addQuestionInEnableList: DISABLED must exist, and the entry is removed from
     * ENABLED.
     */
    public void addQuestionInDisableList(Object obj) {
        Map outputInfoMap = lookup(Type.OUTPUT);
        if (!((List) outputInfoMap.get(DISABLED)).contains((String) obj)) {
            if (outputInfoMap.get(ENABLED) != null && (((List) outputInfoMap.get(ENABLED)).contains((String) obj))) {
                ((List) outputInfoMap.get(ENABLED)).remove((String) obj);
            }
            ((List) outputInfoMap.get(DISABLED)).add(obj);
        }
    }

    /**
     * Keys are trimmed on store, matching the trimmed lookups; a null code is ignored.
     */
    public void addAQuestion(String qCode, List<String> answers) {
        if (qCode != null) {
            assign(Type.INPUT, qCode.trim(), answers);
        }
    }

    public void addAGridQuestion(String parentQCode, Map<Integer, MultiHashMap> allGridQuestionsAnswers) {
        if (parentQCode != null) {
            assign(Type.GRIDINPUT, parentQCode.trim(), allGridQuestionsAnswers);
        }
    }

    public void addAQuestionType(String qCode, DataTypes.Type type) {
        if (qCode != null) {
            assign(Type.DATATYPE, qCode.trim(), type);
        }
    }

    public void setConfiguration(Configuration config) {
        assign(Type.CONFIGURATION, CONFIG, config);
    }

    /**
     * Creates a default Configuration the first time it is asked for, so callers never get null.
     */
    public Configuration getConfiguration() {
        if (lookup(Type.CONFIGURATION, CONFIG) == null) {
            assign(Type.CONFIGURATION, CONFIG, new Configuration());
        }
        return (Configuration) lookup(Type.CONFIGURATION, CONFIG);
    }

    private void setConfiguration(Object config) {
        assign(Type.CONFIGURATION, CONFIG, config);
    }

    public boolean isAGridQuestion(String qName) {
        if (lookup(Type.GRID_QUESTIONS).get(qName) != null) {
            return true;
        }
        return false;
    }

    public void setExecutionType(ExpressionService.Type t) {
        type = t;
    }

    public ExpressionService.Type getExecutionType() {
        return type;
    }

    public void setCurrentIteratingGridRowIndex(int i) {
        iteratingRowInd = i;
    }

    /**
     * Lazily created and kept in the INPUT map under MEASURESTMTREFS, so it is cleared by reset().
     */
    public ElementReferences getElementReferences() {
        if (lookup(Type.INPUT, MEASURESTMTREFS) == null) {
            assign(Type.INPUT, MEASURESTMTREFS, new ElementReferences());
        }
        return (ElementReferences) lookup(Type.INPUT, MEASURESTMTREFS);
    }

    public int getCurrentIteratingGridRowIndex() {
        return iteratingRowInd;
    }

    public void resetIteratingGridRowIndex() {
        iteratingRowInd = -1;
    }

    public Mode getCurrentStatementMode() {
        return stmtMode;
    }

    public void setCurrentStatementMode(Mode m) {
        stmtMode = m;
    }

    public void clearInactivateIndicators(String parent) {
        Map data = lookup(Type.GRID_INACTIVATE_IND);
        if (data != null) {
            data.remove(parent);
        }
    }

    /**
     * Marks row i of a grid parent as inactive, creating the parent's row map on first use.
     */
    public void inactivateRowForFurtherProcessing(String gridParent, int i) {
        Map data = lookup(Type.GRID_INACTIVATE_IND);
        if (data.get(gridParent) == null) {
            Map<Integer, Boolean> inactivatedRows = new HashMap<Integer, Boolean>();
            assign(Type.GRID_INACTIVATE_IND, gridParent, inactivatedRows);
        }
        Map<Integer, Boolean> inactivatedRows = (Map<Integer, Boolean>) lookup(Type.GRID_INACTIVATE_IND, gridParent);
        inactivatedRows.put(new Integer(i), new Boolean(true));

        // For a method namespace the inactivation is also propagated to the
        // rows of the parent the method last ran for.

        if (this.isThisAMethodNamespace(gridParent)) {
            // If no parent has been recorded for this method namespace, the lookup returns null
            // and the Hashtable calls below throw NullPointerException.
            String parentForWhichThisMethodRan = getLastAssociatedParent(gridParent);
            if (data.get(parentForWhichThisMethodRan) == null) {
                Map<Integer, Boolean> inactivatedRowsForThisParent = new HashMap<Integer, Boolean>();
                assign(Type.GRID_INACTIVATE_IND, parentForWhichThisMethodRan, inactivatedRowsForThisParent);
            }
            Map<Integer, Boolean> inactivatedRowsForParent = (Map<Integer, Boolean>) lookup(Type.GRID_INACTIVATE_IND, parentForWhichThisMethodRan);
            inactivatedRowsForParent.put(new Integer(i), new Boolean(true));
        }

    }

    /**
     * Method result namespaces are built by getMethodParentNameSpace and always contain a dot;
     * this treats any dotted name as one.
     */
    private boolean isThisAMethodNamespace(String gridParent) {
        if (gridParent != null && gridParent.contains(".")) {
            return true;
        }
        return false;
    }

    private String getLastAssociatedParent(String methoparent) {
        return (String) lookup(Type.METHOD_PARENT_LAST_ASSOC, methoparent);
    }

    /**
     * Returns false when there is no entry for the parent or the row; a null parent name makes the
     * Hashtable lookup throw.
     */
    public boolean isGridRowInactivated(String gridParent, int i) {
        Map data = lookup(Type.GRID_INACTIVATE_IND);
        if (data == null) {
            return false;
        }
        if (data.get(gridParent) == null) {
            return false;
        } else {
            try {
                Map<Integer, Boolean> inactivatedRows = (Map<Integer, Boolean>) data.get(gridParent);
                if (inactivatedRows.get(new Integer(i)) == null) {
                    return false;
                }
                return inactivatedRows.get(i).booleanValue();
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
    }

    /**
     * Counts the rows entered for a parent; 0 when the parent has no rows or is unknown.
     */
    public int getEnteredGridRows(String gridParent) {
        Map allGridDataByParentQMap = lookup(Type.GRIDINPUT);
        Map rowAnswersMap = (Map) allGridDataByParentQMap.get(gridParent);
        if (rowAnswersMap != null && !rowAnswersMap.isEmpty()) {
            return rowAnswersMap.size();
        }
        return 0;
    }

    public void clearAllGridInactivateIndicators() {
        Map inactiveGridRowsMap = (Map) data.get(Type.GRID_INACTIVATE_IND);
        if (inactiveGridRowsMap != null) {
            inactiveGridRowsMap.clear();
        }
    }

    public void setCurrentExpressionModel(QMSTopic model) {
        assign(Type.INPUT, EXPRESSION_MODEL, model);
    }

    public QMSTopic getCurrentExpressionModel() {
        return (QMSTopic) lookup(Type.INPUT, EXPRESSION_MODEL);
    }

    /*
     * Store method answers at right grid row. Row is right, if the grid parent
     * the method is currently processing, is having a answer for this row, for
     * its corresponding grid question.
     */
    public void setMethodAnswer(String methodName, String parentQ, Object methodAnswerAtRow, int rowInd, boolean inactive) {

        // Method results are stored like a grid parent under the namespace, e.g. method "m"
        // becomes "METHOD_RESULT_GRID_PARENT_PREFIX.m", so the grid lookups can read them.
        if (lookup(Type.GRIDINPUT, getMethodParentNameSpace(methodName)) == null) {
            Map<Integer, MultiHashMap> allMethodResultsInThisGridParent = new HashMap<Integer, MultiHashMap>();
            assign(Type.GRIDINPUT, getMethodParentNameSpace(methodName), allMethodResultsInThisGridParent);
        }

        Map<Integer, MultiHashMap> methodResultsForTheMethod = (Map<Integer, MultiHashMap>) lookup(Type.GRIDINPUT,
                getMethodParentNameSpace(methodName));

        if (methodResultsForTheMethod.get(new Integer(rowInd)) == null) {
            methodResultsForTheMethod.put(new Integer(rowInd), new MultiHashMap());
        }

        MultiHashMap results = methodResultsForTheMethod.get(new Integer(rowInd));
        // MultiHashMap collects values per key; removing first keeps exactly one answer for the
        // method in each row.
        results.remove(methodName);
        results.put(methodName, methodAnswerAtRow);

        // Registers the method as a grid question of its namespace so isAGridQuestion and
        // retrieveGridAnswers find it.
        assign(Type.GRID_QUESTIONS, methodName, getMethodParentNameSpace(methodName));

        if (lookup(Type.GRID_INACTIVATE_IND, parentQ) != null && inactive) {
            // The namespace shares the same inactive-row map object as parentQ, so later
            // inactivations of either are seen by both.
            assign(Type.GRID_INACTIVATE_IND, getMethodParentNameSpace(methodName), lookup(Type.GRID_INACTIVATE_IND, parentQ));
        }

        // track what was the last answer row of parent for which this method
        // ran. Otherwise we have no idea which parent can be attached to
        // any given method result row.
        assign(Type.METHOD_PARENT_LAST_ASSOC, getMethodParentNameSpace(methodName), parentQ);

    }

    public static String getMethodParentNameSpace(String methodName) {
        return new StringBuilder(Context.METHOD_RESULT_GRID_PARENT_PREFIX).append(".").append(methodName).toString();
    }

    public int getGridDataSize(String parentQuestion) {
        Map data = (Map) lookup(Type.GRIDINPUT, parentQuestion);
        if (data != null && !data.isEmpty()) {
            return data.size();
        }
        return 0;
    }

    /**
     * Drops every stored result row for the method, along with its namespace entry.
     */
    public void clearPreviousMethodResultRows(String method) {
        Object o = lookup(Type.GRIDINPUT, getMethodParentNameSpace(method));
        if (o != null) {
            lookup(Type.GRIDINPUT).remove(getMethodParentNameSpace(method));
        }
    }

}
