package org.dordabex.framework.access;

import java.lang.reflect.Method;
import java.util.Vector;

import org.dordabex.framework.dataManagement.MetasearchManager;
import org.dordabex.framework.dataManagement.QueryManager;
import org.dordabex.framework.dataManagement.RepoExtractManager;
import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.dataModel.QueryResult;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Helper class for retrieving DIP objects from the repository.
 */
public class DIPRetriever_PRESERVE implements DIPRetriever
{
    /**
     *  This Framework instance for global access.
     */
    private Framework m_framework;
    /**
     * Stays null if the framework throws while supplying it; only authorizeObjects checks for
     * null, so the other entry points that call it directly fail with a NullPointerException
     * instead.
     */
    private org.dordabex.framework.security.SecurityManager m_security = null;

    /**
     *  Initialize the object for processing.
     *
     * @param  fw  Framework instance for facility access
     */
    public void initialize(Framework fw)
    {
        m_framework = fw;
        try {
            // A failure here is swallowed so initialization always completes; the missing manager
            // only shows up when a retrieval method is called.
            m_security = fw.getSecurityManager();
        } catch (Exception ignored) {
            // no security manager available
        }
    }

    /**
     *  Get selected objects from the repository.
     *
     * @param  query                  Query data
     * @return                        Object representing the results
     * @exception  FrameworkException  Represents an error condition
     */
    public DIPRetrievalResult getObject(Query query)
            throws FrameworkException
    {
        // Authorization runs before the try block, so a refusal propagates to the caller as
        // thrown, without the "Failed to get object" log entry.
        m_security.authorizeConsumer(query.getConsumerID(),
                query.getObjectID(),"metadata");
        try {
                RepoExtractManager repoExtractManager = m_framework.getRepoExtractManager(); // Obtain registered management facility
                m_framework.getLogger().logMessage(
                        "DIPRetriever_PRESERVE: Obtained registered RepoManager. Object: "
                         + repoExtractManager, 10);

                // This empty result is always replaced by one of the two branches below before it
                // is read.
                RepoExtractResult repoExtractResult = new RepoExtractResult();       // Create empty results object
                m_framework.getLogger().logMessage(
                        "RepoExtractResult: Instantiated RepoExtractResult Object: "
                         + repoExtractResult, 10);

                // Use the versioned lookup only when a version is given
                if(query.getVersion() <=0)
                {
                    // A version of zero or any negative value means "no version given" and selects
                    // the unversioned overload; only versions of 1 and up reach the versioned
                    // call.
                    repoExtractResult =
                        repoExtractManager.getObject( query.getObjectID(), query.getObjectParts());
                }
                else
                {
                    repoExtractResult =
                        repoExtractManager.getObject( query.getObjectID(), query.getObjectParts(), query.getVersion());
                }
                m_framework.getLogger().logMessage("DIPRetriever_PRESERVE: Got object: RepoExtractResult", 10);

                DIPRetrievalResult dipRetrievalResult = new DIPRetrievalResult();    // Create actual response object
                m_framework.getLogger().logMessage(
                        "DIPRetrievalResult: Instantiated dipRetrievalResult Object: "
                        + dipRetrievalResult, 10);

                DIPackage[] diPackage = repoExtractResult.getDips();                  // Transfer DIPs from data retrieval to retrieve output
                // The package array is assumed non-null; an empty array yields a result with no
                // DIPs and no error.
                for (int i = 0; i < diPackage.length; i++)
                {
                        dipRetrievalResult.addDip(diPackage[i]);
                }
                return dipRetrievalResult;
        }
        catch (FrameworkException fe)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: Failed to get object: "
                         + query.getObjectID(), 0);                          // Log the error
                throw fe;                                                       // Return the error
        }
        catch (Exception e)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: Failed to get object: "
                         + query.getObjectID(), 0);                          // Log the error
                // Any non-framework exception, including a NullPointerException from a missing
                // security manager or query field, is reported as code 1100 carrying only the
                // original message.
                throw new FrameworkException(1100, e.getMessage());             // Return the error
        }
    }

    /**
     *  Run a metasearch query.
     *
     * @param  query                  Metasearch query data
     * @return                        Object representing the results
     * @exception  FrameworkException  Represents an error condition
     */
    public DIPRetrievalResult getQueryObjects(MetasearchQuery query)
                                      throws FrameworkException
    {
        try
        {
            RepoExtractManager repoExtractManager = m_framework.getRepoExtractManager(); // Obtain registered management facility
            m_framework.getLogger().logMessage(
                    "DIPRetriever_PRESERVE: Obtained registered RepoManager. Objects: "
                    + repoExtractManager, 10);

            RepoExtractResult repoExtractResult = new RepoExtractResult();       // Create empty results object
            m_framework.getLogger().logMessage(
                    "RepoExtractResult: Instantiated RepoExtractResult Objects: "
                    + repoExtractResult, 10);

            // Placeholder query type
            String queryType = "DUMMY-NEEDS-TO-BE-CHANGED";
            // The query type is a fixed non-null literal, so this check never throws.
            if (queryType == null)
               throw new FrameworkException(1002, "querytype parameter required for this process");
            MetasearchManager metasearchManager = m_framework.getMetasearchManager(queryType);
            DIPRetrievalResult dipRetrievalResult = new DIPRetrievalResult();    // Create actual response object
            m_framework.getLogger().logMessage(
                    "DIPRetrievalResult: Instantiated dipRetrievalResult Object: "
                    + dipRetrievalResult, 10);
            // The outcome of the metasearch is not read; the DIPs copied below come from the empty
            // result created above, so this method always returns a result with no DIPs.
            metasearchManager.process(query);
            m_framework.getLogger().logMessage("DIPRetriever_PRESERVE: Got objects: RepoExtractResult", 10);

            DIPackage[] diPackage = repoExtractResult.getDips();                  // Transfer DIPs from data retrieval to retrieve output
            for (int i = 0; i < diPackage.length; i++)
            {
                dipRetrievalResult.addDip(diPackage[i]);
            }

            m_framework.getLogger().logMessage(
                "DIPRetriever_PRESERVE: DIPRetrieval cnt="+ diPackage.length, 10);
            return dipRetrievalResult;
        }
        catch (FrameworkException fe)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: FrameworkException:"+fe, 0);                          // Log the error
                m_framework.getLogger().logMessage("QueryObjects traceStack:"+
                    StringUtil.stackTrace(fe),3);
                throw fe;                                                       // Return the error
        }
        catch (Exception e)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: exception: "+e, 0);                          // Log the error
                m_framework.getLogger().logMessage("QueryObjects traceStack:"+
                    StringUtil.stackTrace(e),3);
                throw new FrameworkException(1100, e.getMessage());             // Return the error
        }
    }

    /**
     *  Get selected objects from the repository.
     *
     * @param  query                  Query data
     * @return                        Object representing the results
     * @exception  FrameworkException  Represents an error condition
     */
    public DIPRetrievalResult getQueryObjects(Query query)
                                      throws FrameworkException
    {
        try
        { 
            RepoExtractManager repoExtractManager = m_framework.getRepoExtractManager(); // Obtain registered management facility
            m_framework.getLogger().logMessage(
                    "DIPRetriever_PRESERVE: Obtained registered RepoManager. Objects: "
                    + repoExtractManager, 10);

            RepoExtractResult repoExtractResult = new RepoExtractResult();       // Create empty results object
            m_framework.getLogger().logMessage(
                    "RepoExtractResult: Instantiated RepoExtractResult Objects: "
                    + repoExtractResult, 10);

            //Obtain a query interface and execute query
            String queryType = query.getQueryType();
            // A query without a type cannot select a QueryManager, so it is rejected as malformed
            // input with code 1002.
            if (queryType == null)
               throw new FrameworkException(1002, "querytype parameter required for this process"); 
            QueryManager queryManager = m_framework.getQueryManager(queryType); //for query
            DIPRetrievalResult dipRetrievalResult = new DIPRetrievalResult();    // Create actual response object
            m_framework.getLogger().logMessage(
                    "DIPRetrievalResult: Instantiated dipRetrievalResult Object: "
                    + dipRetrievalResult, 10);
            QueryResult results = queryManager.process(query);
            // Assumes the query manager returns a non-null array; its length is logged before any
            // filtering.
            ObjectID[] objectIDs = results.getObjectIDs();
            m_framework.getLogger().logMessage(
                "DIPRetriever_PRESERVE: QueryManager cnt:"
                         + objectIDs.length, 10);
            //authorize objects
            objectIDs = authorizeObjects(query.getConsumerID(), 
                objectIDs);
            // authorizeObjects returns null rather than an empty array when no ID passes, so a
            // query whose matches are all denied fails here instead of returning an empty result.
            if (objectIDs == null) {
                m_framework.getLogger().logError("DIPRetriever_PRESERVE: QueryObjects - no objects authorized for extraction",3);
                throw new FrameworkException(1100,"DIPRetriever: no objects authorized for extraction");
            }
            //get page of objects 
            objectIDs = PropertiesUtil.getPage(
                m_framework.getLogger(),
                query.getProperties(), 
                objectIDs,
                dipRetrievalResult.getProperties());
            // A null page, for example one past the end of the authorized list, is reported with
            // the same "no objects authorized" message as the check above.
            if (objectIDs == null) {
                m_framework.getLogger().logError("DIPRetriever_PRESERVE: QueryObjects - no objects authorized for extraction",3);
                throw new FrameworkException(1100,"DIPRetriever: no objects authorized for extraction");
            }
            
            m_framework.getLogger().logMessage(
                "DIPRetriever_PRESERVE: QueryObjects - objects for processing:"
                     + objectIDs.length, 10);
            // Only the authorized IDs of the current page are fetched from the repository.
            repoExtractResult = repoExtractManager.getObjects(objectIDs, DIPackage.DIP_ARCHIVE);

            m_framework.getLogger().logMessage("DIPRetriever_PRESERVE: Got objects: RepoExtractResult", 10);

            DIPackage[] diPackage = repoExtractResult.getDips();                  // Transfer DIPs from data retrieval to retrieve output
            for (int i = 0; i < diPackage.length; i++)
            {
                dipRetrievalResult.addDip(diPackage[i]);
            }

            m_framework.getLogger().logMessage(
                "DIPRetriever_PRESERVE: DIPRetrieval cnt="+ diPackage.length, 10);
            return dipRetrievalResult;
        }
        catch (FrameworkException fe)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: FrameworkException:"+fe, 0);                          // Log the error
                m_framework.getLogger().logMessage("QueryObjects traceStack:"+ 
                    StringUtil.stackTrace(fe),3);
                    
                throw fe;                                                       // Return the error
        }
        catch (Exception e)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: exception: "+e, 0);                          // Log the error
                m_framework.getLogger().logMessage("QueryObjects traceStack:"+ 
                    StringUtil.stackTrace(e),3);
                throw new FrameworkException(1100, e.getMessage());             // Return the error
        }
    }

    /* Looks like Query obj contains objectID so don't need it seperately.
    **
     *  Get components from the repository.
     *
     * @param  query                  Query data
     * @return                        Object representing the results
     * @exception  FrameworkException  Represents an error condition
     */
    public DIPRetrievalResult getComponents(Query query)
            throws FrameworkException
    {
        // Checked against the "component" part type, so every part request needs the same access
        // as a component request.
        m_security.authorizeConsumer(query.getConsumerID(),
                                     query.getObjectID(),"component");
        try {
                RepoExtractManager repoExtractManager = m_framework.getRepoExtractManager(); // Obtain registered management facility
                m_framework.getLogger().logMessage(
                        "DIPRetriever_PRESERVE: Obtained registered RepoManager. Object: "
                         + repoExtractManager+ " version="+query.getVersion(), 10);

                RepoExtractResult repoExtractResult = new RepoExtractResult();       // Create empty results object
                m_framework.getLogger().logMessage(
                        "RepoExtractResult: Instantiated RepoExtractResult Object: "
                         + repoExtractResult, 10);

                // Use the versioned lookup only when a version is given
                if(query.getVersion() <=0)
                {
                     repoExtractResult =
                       repoExtractManager.getComponents( query.getObjectID(), query.getObjectParts());
                }
                else
                {
                    repoExtractResult =
                      repoExtractManager.getComponents( query.getObjectID(), query.getObjectParts(), query.getVersion());
                }
                m_framework.getLogger().logMessage("DIPRetriever_PRESERVE: Got object: RepoExtractResult", 10);

                DIPRetrievalResult dipRetrievalResult = new DIPRetrievalResult();    // Create actual response object
                m_framework.getLogger().logMessage(
                        "DIPRetrievalResult: Instantiated dipRetrievalResult Object: "
                        + dipRetrievalResult, 10);

                DIPackage[] diPackage = repoExtractResult.getDips();                  // Transfer DIPs from data retrieval to retrieve output
                for (int i = 0; i < diPackage.length; i++)
                {
                        dipRetrievalResult.addDip(diPackage[i]);
                }
                return dipRetrievalResult;
        }
        catch (FrameworkException fe)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: Failed to get object: "
                         + query.getObjectID(), 0);                          // Log the error
                throw fe;                                                       // Return the error
        }
        catch (Exception e)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_PRESERVE: Failed to get object: "
                         + query.getObjectID(), 0);                          // Log the error
                throw new FrameworkException(1100, e.getMessage());             // Return the error
        }
    }
    
    /* Query obj contains objectID so don't need it separately.
    **
     *  Get components from the repository.
     *
     * @param  query                  Query data
     * @return                        Object representing the results
     * @exception  FrameworkException  Represents an error condition
     */
    public DIPRetrievalResult getComponent(Query query)
            throws FrameworkException
    {   
        m_security.authorizeConsumer(query.getConsumerID(),
                query.getObjectID(), "component");    // component is not a part type, so the partType "component" has been added so that only users with access to object root can access the component.

        try {
                RepoExtractManager repoExtractManager = m_framework.getRepoExtractManager(); // Obtain registered management facility
                m_framework.getLogger().logMessage(
                        "DIPRetriever_COMPONENT: Obtained registered RepoManager. Object: "
                         + repoExtractManager, 10);

                RepoExtractResult repoExtractResult = new RepoExtractResult();       // Create empty results object
                m_framework.getLogger().logMessage(
                        "RepoExtractResult: Instantiated RepoExtractResult Object: "
                         + repoExtractResult, 10);

                // Use the versioned lookup only when a version is given
                if(query.getVersion() <=0)
                {
                    repoExtractResult =
                      repoExtractManager.getComponent( query.getObjectID(), query.getComponentID());
                }
                else
                {
                    // The versioned overload takes the version before the component ID, unlike the
                    // unversioned call.
                    repoExtractResult =
                      repoExtractManager.getComponent( query.getObjectID(), query.getVersion(),query.getComponentID());
                }
                m_framework.getLogger().logMessage("DIPRetriever_COMPONENT: Got object: RepoExtractResult", 10);

                DIPRetrievalResult dipRetrievalResult = new DIPRetrievalResult();    // Create actual response object
                m_framework.getLogger().logMessage(
                        "DIPRetrievalResult: Instantiated dipRetrievalResult Object: "
                        + dipRetrievalResult, 10);

                DIPackage[] diPackage = repoExtractResult.getDips();                  // Transfer DIPs from data retrieval to retrieve output
                for (int i = 0; i < diPackage.length; i++)
                {
                        dipRetrievalResult.addDip(diPackage[i]);
                }
                return dipRetrievalResult;
        }
        catch (FrameworkException fe)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_COMPONENT: Failed to get object: "
                         + query.getObjectID(), 0);                          // Log the error
                throw fe;                                                       // Return the error
        }
        catch (Exception e)
        {
                m_framework.getLogger().logError(
                        "DIPRetriever_COMPONENT: Failed to get object: "
                         + query.getObjectID(), 0);                          // Log the error
                throw new FrameworkException(1100, e.getMessage());             // Return the error
        }
    }


    /**
     * Shared body for part retrievals that picks a RepoExtractManager method by name at run time.
     * The method is found by the runtime classes of the arguments, so each array must match a
     * public method's declared parameter types exactly; an Integer argument stands for an int
     * parameter.
     */
    private DIPRetrievalResult buildGenericDip(Query q, 
                                               String partType, 
                                               String remMethodName, 
                                               Object[] remArgsWithoutVersion, 
                                               Object[] remArgsWithVersion) 
                              throws FrameworkException {

       m_security.authorizeConsumer(q.getConsumerID(),
                q.getObjectID(), partType);
       try {
           RepoExtractManager rem = m_framework.getRepoExtractManager(); // Obtain registered management facility
           // Unlike the other retrieval methods, the manager is initialized again here before each
           // call.
           rem.initialize(m_framework);
           Logger l = m_framework.getLogger();
	   String DR="DIPRetriever";
           m_framework.getLogger().logMessage(DR + " (" + partType +"):"+  
                "Obtained registered RepoManager. Object: "+ rem+ " version="+q.getVersion(), 10);
           RepoExtractResult repoExtractResult = new RepoExtractResult();       // Create empty results object
           m_framework.getLogger().logMessage(
                        "RepoExtractResult: Instantiated RepoExtractResult Object: " + repoExtractResult, 10);
           // Every element of the chosen array must be non-null, because its class is read to
           // build the method signature below.
           Object[] remArgs;	   
           // A version of zero or less selects the argument list without a version, matching the
           // other lookups.
           if (q.getVersion() <=0) remArgs=remArgsWithoutVersion; else remArgs=remArgsWithVersion;
           //get signature of remethod	   
           Vector remArgsTemplateVector = new Vector(5);
           for (int i=0; i<remArgs.length; i++) {
               remArgsTemplateVector.add(remArgs[i] instanceof Integer ? int.class : remArgs[i].getClass());
           } 
           Class remArgsTemplate[] = new Class[remArgsTemplateVector.size()];
           remArgsTemplateVector.copyInto(remArgsTemplate); 
	   Class remClass=rem.getClass();
	   l.logMessage("Dipretriever (" + partType +"): got class: "+ remClass.toString(),10);
	   //get the method we want
	   Method remMethod = remClass.getMethod(remMethodName,remArgsTemplate);
           l.logMessage("Dipretriever (" + partType +"): got method: "+ remMethod.toString(),10);
	   //now call it!
	   RepoExtractResult myReResult = (RepoExtractResult)remMethod.invoke(rem,remArgs);   
           m_framework.getLogger().logMessage(DR + " (" + remMethodName +"): Got object: RepoExtractResult", 10);
           // Create actual response object
           DIPRetrievalResult dipRetrievalResult = new DIPRetrievalResult();    
           m_framework.getLogger().logMessage(
                       "DIPRetrievalResult: Instantiated dipRetrievalResult Object: "+ dipRetrievalResult, 10);
           //repackage
           DIPackage[] diPackage = myReResult.getDips();                  // Transfer DIPs from data retrieval to retrieve output
           for (int i = 0; i < diPackage.length; i++)
           {
               dipRetrievalResult.addDip(diPackage[i]);
           }
           return dipRetrievalResult;
       } catch (FrameworkException fe) {
           m_framework.getLogger().logError(
                "DIPRetriever_COMPONENT: Failed to get object: "
                     + q.getObjectID(), 0);                          // Log the error
           throw fe;                                                       // Return the error
       } catch (Exception e) {
           m_framework.getLogger().logError(
                "DIPRetriever_PRESERVE: Failed to get object preview: "
                    + q.getObjectPreviewID(), 0);                          // Log the error
           // the manager's own error comes wrapped by the reflective call
           if (e.getCause() instanceof FrameworkException) throw (FrameworkException) e.getCause();
           FrameworkException fe= new FrameworkException(1100, e.getMessage());             // Return the error
           // Keeps the original exception as the cause so its stack trace stays available to
           // callers.
           fe.initCause(e);
           throw fe;
       }
    }

       /**
        * The versioned argument list places the version between the object ID and the preview ID;
        * the version is boxed as Integer, which the signature lookup takes for an int.
        */
       public DIPRetrievalResult 
              getObjectPreview(Query q) throws FrameworkException {return buildGenericDip(q, "object_preview", "getObjectPreview", new Object[] {q.getObjectID(), q.getObjectPreviewID()}, new Object[] {q.getObjectID(), new Integer(q.getVersion()), q.getObjectPreviewID()});}


    /**
     * Returns only the IDs the consumer may read at the "metadata" level, in input order, or null
     * when none pass. A null or empty input array also gives null.
     */
    private ObjectID[] authorizeObjects(String consumerID, 
                                 ObjectID[] objectIDs)
                         throws FrameworkException
    {   ObjectID objectID = null;
        try 
        {   if (m_security == null)
                throw new FrameworkException(130, "Unable to locate Security Manager");
            
            //input validation
            if ((consumerID == null)||(consumerID.length() == 0))
                throw new FrameworkException(1002, "ConsumerID required for this process"); //malformed data
            
            int cnt = 0;
            if (objectIDs == null) cnt=0;
            else cnt = objectIDs.length;
            Vector retIDs = new Vector(cnt);
            for (int i=0; i<cnt;i++)
            {   objectID = objectIDs[i];
            
                // Null IDs and IDs whose text is empty are dropped without a check or a log entry.
                if ((objectID == null) || (objectID.toString().length()==0))
                    continue; //null
            
                boolean access = m_security.checkAccess(consumerID, 
                                                        objectID, "metadata");
				//metadata is not a part type, so the partType "metadata" has been added so that only users with access to object root can access the component.
                if (access)
                    retIDs.add(objectID);                                        
            }
            if (retIDs.size() == 0)
                return null; //none authorized...
           
            // The zero-length array only supplies the element type for toArray, so an ObjectID[]
            // comes back instead of Object[].
            ObjectID[] dummy = new ObjectID[0];
            return (ObjectID[])retIDs.toArray(dummy);
        } 
        catch (FrameworkException fe) 
        {   m_framework.getLogger().logError(
                "authorizeConsumer: FrameworkException:" + fe.toString(), 0);
            throw fe;
        } 
        catch (Exception ex) 
        {   m_framework.getLogger().logError(
                "authorizeConsumer Exception:" + ex.toString(), 0);
            throw new FrameworkException(1100, ex.getMessage());        
        
    }
    }
    
}
