/*
 * Serializable holder for one row keyed by a PrevExpListId, linking it to an Exports object and
 * five text columns, rfa, targetDate, rugs, corr and facId; it only stores and returns values.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;

public class PrevExpList implements Serializable {

    /**
     * Fixed so instances serialized by one build can be read by another while the fields stay
     * compatible; changing it breaks reading those stored instances.
     */
    private static final long serialVersionUID = 5191138043120382416L;
    private PrevExpListId id;
    private Exports exports;
    private String rfa;
    /**
     * Held as text; no date parsing or checking happens here.
     */
    private String targetDate;
    private String rugs;
    private String corr;
    private String facId;

    public PrevExpList() {}

    /**
     * Sets only key, exports and rfa; targetDate, rugs, corr and facId stay null until set.
     */
    public PrevExpList(PrevExpListId id, Exports exports, String rfa) {
        this.id = id;
        this.exports = exports;
        this.rfa = rfa;
    }

    public PrevExpList(PrevExpListId id, Exports exports, String rfa, String targetDate, String rugs, String corr, String facId) {
        this.id = id;
        this.exports = exports;
        this.rfa = rfa;
        this.targetDate = targetDate;
        this.rugs = rugs;
        this.corr = corr;
        this.facId = facId;
    }

    public PrevExpListId getId() {
        return this.id;
    }

    public void setId(PrevExpListId id) {
        this.id = id;
    }

    public Exports getExports() {
        return this.exports;
    }

    public void setExports(Exports exports) {
        this.exports = exports;
    }

    public String getRfa() {
        return this.rfa;
    }

    public void setRfa(String rfa) {
        this.rfa = rfa;
    }

    public String getTargetDate() {
        return this.targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public String getRugs() {
        return this.rugs;
    }

    public void setRugs(String rugs) {
        this.rugs = rugs;
    }

    public String getCorr() {
        return this.corr;
    }

    public void setCorr(String corr) {
        this.corr = corr;
    }

    public String getFacId() {
        return this.facId;
    }

    public void setFacId(String facId) {
        this.facId = facId;
    }
}
