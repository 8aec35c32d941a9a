/*
 * Turns each Hibernate query row into the value of its first column, and returns the collected
 * list unchanged.
 */
package com.eldano.jraven.search.transform;

import java.util.List;

import org.hibernate.transform.ResultTransformer;

public class SingleFieldResultTransformer implements ResultTransformer {
    private static final long serialVersionUID = -8764739138533880540L;

    @Override
    public List transformList(List paramList) {
        return paramList;
    }

    @Override
    public Object transformTuple(Object rowData[], String aliasNames[]) {
        // Extra columns are dropped; an empty row array throws ArrayIndexOutOfBoundsException.
        return rowData[0];
    }
}
