package org.dordabex.framework.access;

import org.dordabex.framework.dataModel.DIPRetrievalResult;
import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * DIPRetriever that maps the retrieval request to the proper shim for that data source.
 * This involves processing the reply to properly isolate the meta data and the binary content.
 */
public interface DIPRetriever
{
    /**
     * Implementation specific initialization.
    * @param fw Framework object, holding all framework-related classes,
    * such as filemanager, parameters, logger, etc.
     */
    public void initialize(Framework fw);

    /**
    * Use the query object to get a complete DIPackage.
    * If scalability is a problem, you should use getObjectPreview
    * and get the components individually. The DIPackage of the 
    * query contains the metadata, including access points for getting data.
    * 
    * @param Query a complete Query object, including the query and a list of the access points 
    * for the data concerned
    * @return DIPRetrievalResult contains the DIPackage, an array of database fetched fullContent
    * AccessResult and meta data about the fetch.
    * @exception FrameworkException
    */
   public DIPRetrievalResult getObject( Query query ) throws FrameworkException;

    /**
    * Use the XQUERY defined in the query object to get an array of DIPackages that fit the criteria.
    * If scalability is a problem, you should use getQueryPreview
    * and get the components individually. The DIPackage has the metadata, including access points to data.
    *
    * @param Query a complete Query object, including the query and a list of the access points 
    * for the data concerned
    * @return DIPRetrievalResult contains an array(ArrayList) of the DIPackages, an array of database 
    * fetched fullContent AccessResult and meta data about the fetch. The preview is included in the 
    * subDIPackageCompReslts vector. Completing the results of the getObject, you get all components for each
    * of the DIPackages individually.
    * @exception FrameworkException
    */
    public DIPRetrievalResult getQueryObjects( Query query ) throws FrameworkException;
        
   /**
    * Use the XQUERY defined in the metasearch query object to get an array of DIP Retrieval Results
    * that fit the criteria over multiple sources or classes.  If scalability is a problem, you should use 
    * getQueryPreview and get the components individually. Each DIP Retrieval Result has the metadata, 
    * including access points to data.
    *
    * @param query a complete MetasearchQuery object, including the query and 
    * a list of the access points for the data concerned
    * @return DIPRetrievalResult holding the results, each containing a 
    * DIPackage, an array of database fetched fullContent AccessResult 
    * and meta data about the fetch.
    * @exception FrameworkException
    */
    public DIPRetrievalResult getQueryObjects( MetasearchQuery query ) throws FrameworkException;
    
    /**
    * Use the Query object to get a component specified by the Query object.
    * The result is the DIPackage of the parent object and a single component.
    * @param Query a complete Query object, including the query and a list of the access points 
    * for the data concerned
    * @return DIPRetrievalResult contains the DIPackage, an array of database fetched fullContent
    * AccessResult and meta data about the fetch.
    * @exception FrameworkException
    */ 
    public DIPRetrievalResult getComponent( Query query ) throws FrameworkException;
    /**
    * Use the Query object to get the a preview of the object specified by the Query object.
    * The result is the DIPackage with the metadata, including access points to data.
    * @param Query a complete Query object, including the query and a list of the access points 
    * for the data concerned
    * @return DIPRetrievalResult contains the DIPackage, an array of database fetched fullContent
    * AccessResult and meta data about the fetch.
    * @exception FrameworkException
    */ 
    public DIPRetrievalResult getObjectPreview( Query query ) throws FrameworkException;


    /**
    * Use the Query Object to get all the components of the AIP, including the meta data AIP/SIP.
    * The DIP file is return in the AccessResult's inputStream array. The subPackage array
    * can be used to access the Dip related and Jove technical metadata.
    * 
    * @param Query a complete DIPackage Query object, including the query and a list of the access points 
    * used by this source server for the data concerned
    * @return DIPRetrievalResult contains the AIP DIPackage, an array of output files fetched fullContent
    * AccessResult and meta data about the fetch in a DIPReturn.
    * @exception FrameworkException
    */ 
   public DIPRetrievalResult getComponents( Query query ) throws FrameworkException;

}
