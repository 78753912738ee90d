package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.Framework;

/**
 * <pre>
 * Generic interface for DoMs identifiers.
 * </pre>
 */
public interface Identifier {

    /**
     *
     * Does the Identifier have a "valid" value appropriate for DoMS usage?
     * Individual framework implementations will have different valid definitions.
     *
     * @return boolean - true = ok for use in context of this type of fwk service
     */
    public boolean isWellFormed(Framework fw);     // return true if okay

    /**
     *
     * toString: "flattened" String form of the id, ie, the actual id value
     *
     * @return String id.string
     */
    public String toString();

    /**
     *
     * Get the id type: object, lot, ticket, etc
     *
     * @return String - id.type
     */
    public String getIDType();


    /**
     *
     * Is this  Identifier == obj?
     *
     * @param obj - Identifier to test
     * @return boolean true - match
     */
    public boolean equals(Identifier obj);

}
