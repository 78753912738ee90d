/*
 * Wraps any object as a transaction identifier whose text form is that object's toString result.
 * isWellFormed matches that text against a regex read from the framework property named from the
 * ID type, and equals compares text forms only.
 */
package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.StringUtil;

/**
 * Implementation of Identifier interface for transactionID
 * 
 */
public class TransactionID implements Identifier
{
    private Object m_transactionID;
    
    /**
     * Constructor
     * @param transactionID - the transaction identifier
     */
    public TransactionID(Object transactionID)
    {
        m_transactionID = transactionID;
    }

    /**
     * @see org.dordabex.framework.dataModel.Identifier#toString()
     */
    public String toString() 
    {     
        try
        {
            return m_transactionID.toString();
        }catch(Exception e){
            // A null wrapped object throws here, so the identifier's text form becomes null
            // instead of an exception escaping.
            return null;
        }
    }

    /**
     * @see org.dordabex.framework.dataModel.Identifier#getIDType()
     */
    @Override
    public String getIDType()
    {  
        return "transaction";
    }

    /**
     * @see org.dordabex.framework.dataModel.Identifier#isWellFormed(Framework)
     */
    @Override
    public boolean isWellFormed(Framework fw)
    {
        String id         = toString();
        String regex	   = "";

        try
        {
            // The key is "idRegex." plus the ID type run through StringUtil.upperCaseFirst, plus
            // "ID".
            regex = fw.getProperty("idRegex." + StringUtil.upperCaseFirst(getIDType()) + "ID");
            return StringUtil.matchRegex(id, regex);
        }
        catch(Exception e)
        {
            // Any failure here, including in the property lookup or the match itself, is logged
            // and reported as not well formed rather than thrown.
            fw.getLogger().logError("TransactionID.isValid: unable check for validity against regex:" + e, 0);
            return false;
        }       
    }

    /**
     * @see org.dordabex.framework.dataModel.Identifier#equals(Identifier)
     */
    public boolean equals(Identifier obj) 
    {
        if (obj==null) return false;
        // Equality is by string form only, so two identifiers wrapping different objects with the
        // same toString text are equal.
        return obj.toString().equals(toString());
        
    }
}
