package org.dordabex.framework.dataManagement;

import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataModel.AdminManResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 *   Interface for all AdminMan contract classes
 */
public interface AdminManager
        extends FrameworkComponent
{
    /**
     *   executes a query
     */
    AdminManResult cmd(String query) throws FrameworkException;
    
    /**
     *   creates a record
     */
    AdminManResult create(Properties dbValues) throws FrameworkException;
    
    /**
     * True when at least one row matches the single ID column; a table keyed by several columns
     * cannot use this form.
     */
    boolean exists(String ID) throws FrameworkException;
    
    /**
     * True when at least one row matches the given ID column values.
     */
    boolean exists(Properties ids) throws FrameworkException;
    
    /**
     *   reads records into vector of properties objects, one per record, selects using given Properties
     */
    AdminManResult get(Properties whereProp) throws FrameworkException;
    
    /**
     *   reads records into vector of properties objects, one per record, selects using ID
     */
    AdminManResult get(String ID) throws FrameworkException;
    
    /**
     * Same selection as get(Properties), returning all named columns.
     */
    AdminManResult getList(Properties whereProp) throws FrameworkException;
    
    /**
     * Like getList(Properties), with rows ordered by the columns in orderList.
     */
    AdminManResult getList(Properties whereProp, Vector orderList) throws FrameworkException;
    
    /**
     * Returns the largest value of colName among rows matching whereProp.
     */
    int max(Properties whereProp, String colName) throws FrameworkException;
   
    /**
     *   deletes a record
     */
    AdminManResult remove(Properties whereProp) throws FrameworkException;
    
    /**
     *   deletes a record
     */
    AdminManResult remove(String ID) throws FrameworkException;
    
    /**
     *   updates a record
     */
    AdminManResult update(Properties dbValues) throws FrameworkException;
}
