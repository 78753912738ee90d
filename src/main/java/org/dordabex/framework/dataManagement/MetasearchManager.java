/*
 * Declares the contract for a metasearch component: running queries, reporting system and session
 * status, authenticating against a site and fetching search sets. It extends FrameworkComponent,
 * and every call except the four string getters may throw FrameworkException.
 */
package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * MetasearchManager interface indicates an interface for querying
 * a metasearch service and reporting its status.
 * 
 */
public interface MetasearchManager  extends FrameworkComponent
{
    public MetasearchResult process(MetasearchQuery mq) throws FrameworkException;
    public void systemStatus() throws FrameworkException;
    /**
     * Same status report as the no-argument form, with a flag for how much detail to give.
     */
    public void systemStatus(boolean verbose) throws FrameworkException;
    public void sessionStatus() throws FrameworkException;
    public boolean siteAuth(String userID, String password, String campus) throws FrameworkException;
    /**
     * The getSets overloads identify the caller by user, password and campus, by user and password
     * alone, or by an IP address.
     */
    public MetasearchResult getSets(String userID, String password, String campus) throws FrameworkException;
    public MetasearchResult getSets(String user, String password) throws FrameworkException;
    public MetasearchResult getSets(String ipAddr) throws FrameworkException;
    
    public MetasearchResult searchResources(String quickSetsID) throws FrameworkException;
	/**
	 * The search overloads add a debug flag and, in the widest form, a set name.
	 */
	public MetasearchResult search(MetasearchQuery mq) throws FrameworkException;
	public MetasearchResult search(MetasearchQuery mq, boolean debug) throws FrameworkException;
    public MetasearchResult search(MetasearchQuery mq, String set, boolean debug) throws FrameworkException;


    public MetasearchResult metasearchResult(MetasearchQuery mq) throws FrameworkException;


    /**
     * These four getters declare no exceptions.
     */
    public String getSessionID();
    public String getAuthStatus();
    public String getMetasearchServiceVersion();
    public String getConnectedStatus();
}
