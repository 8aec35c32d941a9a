/*
 * Produces SQL text fragments, each starting with " AND " so it must follow an existing condition.
 * The three public RfA methods differ only in the table and alias passed to getRfASqlFragment, and
 * every literal except the record type list is escaped before going between single quotes.
 */
package com.eldano.jraven.topic;

/**
 *
 *
 * Builds SQL restriction fragments for reason for assessment searches;
 * {alias} stands for the topic table.
 * 
 */
public class ReasonForAssessmentSQLBuilder {
	
    
    /**
     * Matches when either the X0800 answer or the correction_number column equals the number;
     * ifnull turns a missing X0800 answer into '', so an empty number matches topics lacking it,
     * and a null number becomes the text null.
     */
    public String getCorrectionNumberSqlFragment(String correctionNumber) {
        
        String escapedCorrectionNumber = escapeSqlLiteral(correctionNumber);
        
        StringBuilder sb = new StringBuilder();
        
        sb.append(" AND (")
            .append("ifnull((SELECT `ans`.`name` ")
            .append("FROM `cart_app`.`answer` AS `ans` ")
            .append("WHERE {alias}.`id` = `ans`.`topic_id` ")
            .append("AND `ans`.`qcode` = 'X0800'), '') = '").append(escapedCorrectionNumber).append("' ")
            .append("OR {alias}.`correction_number` = '").append(escapedCorrectionNumber).append("'")
            .append(")");
        
        return sb.toString();
    }
    
    /**
     * Keeps topics whose orig_id differs and those with none, since <> against NULL is not true in
     * SQL; for "abc" this gives AND ({alias}.`orig_id` <> 'abc' OR ifnull({alias}.`orig_id`, '') =
     * '').
     */
    public String getOrigIdSqlFragment(String origId) {
        
        StringBuilder sb = new StringBuilder();
        
        sb
            .append(" AND (")
            .append("{alias}.`orig_id` <> '").append(escapeSqlLiteral(origId)).append("'").append(" OR ")
            .append("ifnull({alias}.`orig_id`, '') = ''")
            .append(")");
        
        return sb.toString();
    }
    
	/**
	 * value goes verbatim inside IN (...), so the caller passes an already quoted, comma-separated
	 * list; a topic passes if its A0050 or X0100 answer is in it.
	 */
	public String getRecordTypeSqlFragment(String value) {
        
        StringBuilder sb = new StringBuilder();
        
        sb.append(" AND (")
            .append("(SELECT `ans`.`name` ")
            .append("FROM `cart_app`.`answer` AS `ans` ")
            .append("WHERE {alias}.`id` = `ans`.`topic_id` ")
            .append("AND `ans`.`qcode` = 'A0050') ").append("IN (").append(value).append(")") 
            .append(" OR ")
            .append("(SELECT `ans`.`name` ")
            .append("FROM `cart_app`.`answer` AS `ans` ")
            .append("WHERE {alias}.`id` = `ans`.`topic_id` ")
            .append("AND `ans`.`qcode` = 'X0100') ").append("IN (").append(value).append(")") 
            .append(") ")
            ;
		
		return sb.toString();
	}

    public String getRfAFromAssessmentHistorySqlFragment(String value, String itemId) {

        String sqlFragment = getRfASqlFragment(value, itemId, "ah", "assessment_history");

        return sqlFragment;
    }
    
    public String getRfAFromAnswerSqlFragment(String value, String itemId) {

        String sqlFragment = getRfASqlFragment(value, itemId, "ans", "answer");

        return sqlFragment;
    }
    
    public String getRfAFromAssessmentDeterminationSqlFragment(String value, String itemId) {

        String sqlFragment = getRfASqlFragment(value, itemId, "ad", "assessment_determination");

        return sqlFragment;
    }

    /**
     * ifnull turns a missing row into '', so value "" selects topics lacking itemId; the subquery
     * is scalar, so two rows with that qcode for one topic make the database reject the statement.
     */
    private String getRfASqlFragment(String value, String itemId, String tableAlias, String tableName) {
        
		StringBuilder sb = new StringBuilder();
		
		sb
            .append(" AND ifnull((SELECT `").append(tableAlias).append("`.`name` ")
            .append("FROM `cart_app`.`").append(tableName).append("` AS `").append(tableAlias).append("` ")
            .append("WHERE {alias}.`id` = `").append(tableAlias).append("`.`topic_id` ")
            .append("AND `").append(tableAlias).append("`.`qcode` = '").append(escapeSqlLiteral(itemId)).append("'), '') = '").append(escapeSqlLiteral(value)).append("'")
            ;
		
		return sb.toString();
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private String escapeSqlLiteral(String value) {
        // Each backslash and each single quote is doubled, so O'Brien becomes O''Brien; null is
        // returned as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
