/*
 * Checks, row by row, whether answers to one group of questions satisfy a count condition and, if
 * so, whether every answered question in a second group holds only allowed answers. Each of six
 * string arguments is read per row through retrieveDataByMode. The question and answer lists are
 * split on commas, and checkAnswerValue decides per question whether all its given answers are
 * among the allowed ones. The fields hold per-row working state that is overwritten at the start
 * of every row, and possibleAnswers must be loaded from the context before any check runs. In GRID
 * mode a Boolean list with one entry per row is returned; otherwise the first row's Boolean is
 * returned.
 */
package org.brinorel.qms.expression.engine.method;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.brinorel.qms.expression.Mode;
import org.brinorel.qms.expression.engine.adapter.Context;
import org.brinorel.qms.expression.engine.annotation.Argument;
import org.brinorel.qms.expression.engine.annotation.Metainfo;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

@Metainfo(name = "ValidateQuestionsVsQuestions", core = false, result = Metainfo.Type.NUMBER,
        methodType = Metainfo.MethodType.ALL,
        description = "Validates a group of question answers vs another group of question answers",
        arguments = {
            @Argument(type=Metainfo.Type.STRING, mask="", description = "Question Group 1"),
            @Argument(type=Metainfo.Type.STRING, mask="", description = "Question Group 1 Answers"),
            @Argument(type=Metainfo.Type.STRING, mask="", description = "Question Group 1 Answers Count Operator"),
            @Argument(type=Metainfo.Type.STRING, mask="", description = "Question Group 1 Answers Needed Count"),
            @Argument(type=Metainfo.Type.STRING, mask="", description = "Question Group 2"),
            @Argument(type=Metainfo.Type.STRING, mask="", description = "Question Group 2 Answers")
        },
        usage = "Example: "
        + "ValidateQuestionsVsQuestions(xxxx,xxxxx,xxxx) "
        + ",(x,x,x),3,(xxxx,xxxxx,xxxx) "
        + ",(x,x,x)\"-\")")
public class ValidateQuestionsVsQuestions extends GridMethod {
    // Split lists for the current row. Question codes are trimmed before lookup, but answer
    // entries are compared exactly as split, so "1, 2" yields " 2", which matches no answer
    // lacking the leading space.
    String[] group1Questions = null;
    String[] group1Answers = null;
    String[] group2Questions = null;
    String[] group2Answers = null;
    // The row's result: it starts true each row and only the group 2 loop can set it to false.
    boolean countOkay = true;
    // Reset to true at the start of every row. Once group 1 fails on a row, group 2 is skipped for
    // that row.
    boolean allTrue = true;
    String D0300 = "0";
    // Maps a question code to its expected number of answers, held as a numeric string;
    // checkAnswerValue rejects a question whose answer count differs.
    Map<String,String> possibleAnswers = null;

    @Override
    public Object internalExecute(Context ctx) throws ExpressionEngineException {
        this.initializeindeterminateDataMpa(ctx);
        // Loaded before ValidateQuestions because checkAnswerValue reads this field for every
        // question it checks.
        possibleAnswers = ctx.lookup(Context.Type.POSSIBLE_ANSWERS);
        Object result = this.ValidateQuestions(ctx);
        return result;
    }
    private Object ValidateQuestions(Context ctx) throws ExpressionEngineException {
        List<Boolean> returnList = new ArrayList<Boolean>();
        // A size of 0 skips the loop, so an empty list is returned whatever the mode.
        int size = this.getMaxDataSize(ctx);

        Map<String, Object> inputMap = ctx.lookup(Context.Type.INPUT);
        if (inputMap == null) {
            // Without input data a single false is returned, even in GRID mode.
            return false;
        }

        for (int i = 0; i < size; i++) {
            String group1QuestionsString = (String)this.retrieveDataByMode(0, i, ctx);
            String group1AnswersString = (String)  this.retrieveDataByMode(1, i, ctx);
            // Upper-casing lets "ge" match "GE" in the checks below; "ALL" is compared ignoring
            // case in any event.
            String operator = ((String)this.retrieveDataByMode(2, i, ctx)).toUpperCase();
            String group1CountString = (String)  this.retrieveDataByMode(3, i, ctx);
            int count = 0;
            // A count that is not a number leaves count at 0.
            if (NumberUtils.isNumber(group1CountString)) {
                count = new Integer(group1CountString);
            }
            String group2QuestionsString = (String)this.retrieveDataByMode(4, i, ctx);
            String group2AnswersString = (String)  this.retrieveDataByMode(5, i, ctx);

            group1Questions = group1QuestionsString.split(",");
            group1Answers = group1AnswersString.split(",");
            group2Questions = group2QuestionsString.split(",");
            group2Answers = group2AnswersString.split(",");

            int checkCount = 0;

            countOkay = true;
            allTrue = true;

            // Group 1 check
            for (int j=0; j < group1Questions.length; j++) {
                String question = group1Questions[j].trim();
                if (inputMap.containsKey(question)) {
                    Object values = inputMap.get(question);
                    ArrayList<String> valueList = (ArrayList<String>) values;
                    // Questions missing from the input or holding no answers add nothing to
                    // checkCount.
                    if (valueList != null && valueList.size() > 0) {
                        boolean result = this.checkAnswerValue(question,valueList,group1Answers);
                        if (result) {
                            checkCount++;
                        }
                    }
                }
            }
            if (allTrue)
            {
            // Each operator passes when checkCount relates to count as its symbol reads. For
            // example, ">" with count 2 passes at checkCount 3 and fails at 2. An operator
            // matching none of these checks leaves allTrue true.
            if ((operator.equals(">") || operator.equals("GT")) && count >= checkCount) {
                allTrue = false;
            }
            if ((operator.equals(">=") || operator.equals("GE")) && checkCount < count) {
                allTrue = false;
            }
            if ((operator.equals("<") || operator.equals("LT")) && checkCount >= count) {
                allTrue = false;
            }
            if ((operator.equals("<=") || operator.equals("LE")) && checkCount > count) {
                allTrue = false;
            }
            // "E"/"EQ" fails when checkCount differs from count, so it passes only when the two are equal.
            if ((operator.equals("E") || operator.equals("EQ")) && checkCount != count) {
                allTrue = false;
            }
            // "ALL" ignores count and needs every group 1 question to match; with three questions
            // and two matches the group fails.
            if (operator.equalsIgnoreCase("ALL") && checkCount < group1Questions.length)
            {
                allTrue = false;
            }
        }

            // Group 2 is checked only when group 1 met its condition.
            if (allTrue) {

            // Group 2 check
            for (int j=0; j < group2Questions.length; j++) {
                String question = group2Questions[j].trim();
                // Group 2 questions absent from the input are skipped and do not fail the row. A
                // present question with no answers, or with any answer outside the allowed list,
                // fails the row and stops the loop.
                if (inputMap.containsKey(question)) {
                    Object values = inputMap.get(question);
                    ArrayList<String> valueList = (ArrayList<String>) values;
                    if (valueList == null || valueList.size() == 0) {
                        countOkay = false;
                        break;
                    }

                    boolean result = this.checkAnswerValue(question,valueList,group2Answers);
                    if (!result) {
                        countOkay = false;
                        break;
                    }
                }
            }
            }


            // Outside GRID mode only the first row is evaluated, and its result is returned
            // directly.
            if (!Mode.GRID.equals(ctx.getCurrentStatementMode())) {
                return (countOkay);
            }
            returnList.add(countOkay);
        }
        return returnList;
    }

    // Returns true only when every given answer appears in validAnswers and, if possibleAnswers
    // lists the question, the answer count equals that number. Example: with an expected count of
    // 2 and valid ["1","2","3"], answers ["1","3"] give true and ["1"] gives false.
    private boolean checkAnswerValue(String question,ArrayList<String> questionAnswers, String[] validAnswers) {
        boolean allMatched = true;

        if (possibleAnswers.containsKey(question)) {
            // The stored count is parsed with new Integer, so it must be an integer string.
            int totalAnswers = new Integer(possibleAnswers.get(question));
            if (totalAnswers != questionAnswers.size()) {
                return false;
            }
        }

        if (questionAnswers.size() == 0) {
            return false;
        }

        for (String answer : questionAnswers) {

            // An answer ending in "|NA" is compared as "-", so "-" must be in the allowed list for
            // such an answer to pass.
            if (answer.endsWith("|NA")) {
                answer = "-";
            }
            boolean found = false;
            for (int i = 0; i < validAnswers.length; i ++) {
                // Matching is exact and case-sensitive.
                if (answer.equals(validAnswers[i]))
                {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return allMatched;
    }

       @Override
   protected void setGridDataPositions(int[] pos) {
              // pos is not used; gridDataPos becomes a one-element array.
              gridDataPos = new int[1];
   }
}
