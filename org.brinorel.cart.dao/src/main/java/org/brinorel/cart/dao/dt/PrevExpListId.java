/*
 * Two-part key, an int batchId plus a String assId, whose equals and hashCode compare by value so
 * equal pairs match as map or set keys.
 */
package org.brinorel.cart.dao.dt;

import java.io.Serializable;

public class PrevExpListId implements Serializable {

    private static final long serialVersionUID = 6455533756158909672L;
    private int batchId;
    private String assId;

    public PrevExpListId() {}

    public PrevExpListId(int batchId, String assId) {
        this.batchId = batchId;
        this.assId = assId;
    }

    public int getBatchId() {
        return this.batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public String getAssId() {
        return this.assId;
    }

    public void setAssId(String assId) {
        this.assId = assId;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (!(other instanceof PrevExpListId))
            return false;
        PrevExpListId castOther = (PrevExpListId)other;

        // assId matches when both are null or both are equal by String.equals; for example (3,
        // null) equals (3, null) but not (3, "A").
        return (this.getBatchId() == castOther.getBatchId())
                && ((this.getAssId() == castOther.getAssId())
                        || (this.getAssId() != null && castOther.getAssId() != null && this.getAssId().equals(castOther.getAssId())));
    }

    public int hashCode() {
        int result = 17;

        // Example: batchId 3 with a null assId gives 37*17+3 = 632, then 37*632+0 = 23384.
        result = 37 * result + this.getBatchId();
        result = 37 * result + (getAssId() == null ? 0 : this.getAssId().hashCode());
        return result;
    }
}
