package org.dordabex.framework.dataManagement;

import java.io.InputStream;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.TextSearchResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * This interface defines a manager used by tools to add/search
 * content in a text index engine.
 */

public interface TextIndexManager extends FrameworkComponent
{
    /**
     * method used to add an object to the text index
     * @param indexID the name of the index
     * @param type - the type of input stream(xml,pdf,etc)
     * @param objectID the id of the object to be added to the text index
     * @param inStream the inputstream representation of the object's content
     */
    public void addObject(String indexID,String type,ObjectID objectID,InputStream inStream)
        throws FrameworkException;


        /**
     * method used to add an object to the text index
     * @param indexID the name of the index
     * @param objectID the id of the object to be added to the text index
     * @param inStream the inputstream representation of the object's content
     * @param val - implementation specific flag
     */
    public void addObject(String indexID,ObjectID objectID,InputStream inStream, boolean val)
        throws FrameworkException;


    /**
     * method used to bulk insert - the referenced objects contain the content which will
     * be indexed
     * @param indexID the name of the index
     * @param type - the type of retrieval
     * @param objectIDs the ids of the object containing the content which will be added to the text index
     */
    public void updateObject(String indexID,String type,ObjectID[] objectIDs)
        throws FrameworkException;


    /**
     * method used to delete an object from the index.
     * @param indexID the name of the index
     * @param objectID the id of the object to remove from the text index
     * @return a boolean flag indicating if the object exists
     */
    public boolean removeObject(String indexID,ObjectID objectID)
        throws FrameworkException;


    /**
     * method used to optimize the text index.
     * @param indexId the name of the index
     */
    public void optimize(String indexId)
        throws FrameworkException;

    /**
     * method used to issue a free text query against the text index.
     * @param indexID the name of the index
     * @param queryString is the string to query the text index engine with.
     * @return TextSearchResult instance - a holder for the document
     *  keys and their associated relevancy rank.
     */
    public TextSearchResult search(String indexID,String queryString)
        throws FrameworkException;




    /**
     * method used to issue a free text query against the text index.
     * @param indexID the name of the index
     * @param queryStream is the stream holding the query
     * @return TextSearchResult instance - a holder for the document
     *  keys and their associated relevancy rank.
     */
    public TextSearchResult search(String indexID,InputStream queryStream)
        throws FrameworkException;



    /**
     * method used to check whether an object is in the text index
     * @param indexID the name of the index
     * @param objectID is the object to check
     */
    public boolean objectIsIndexed(String indexID,ObjectID objectID)
        throws FrameworkException;




}
