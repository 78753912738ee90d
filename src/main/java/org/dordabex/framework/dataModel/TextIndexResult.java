/*
 * Holds the outcome of indexing one object: its object ID, transaction ID, version number and an
 * optional text search result, each replaceable through a setter. The one-argument constructor
 * leaves the object ID null. Both constructors leave the version at 0 and the search result null.
 */
package org.dordabex.framework.dataModel;

/**
 *    Result of a text indexing operation: the object, transaction and
 *    version it concerns, and an optional text search result.
 */
public class TextIndexResult {

  private ObjectID m_objectID;
  private TransactionID m_transactionID;

  /**
   * Starts at 0 until setVersionID runs, so 0 also stands for a version that was never set.
   */
  private int m_versionID;

  private TextSearchResult m_textSearchResult;

  public TextIndexResult (ObjectID objectID, TransactionID transactionID){
    m_objectID = objectID;
    m_transactionID = transactionID;
  }

  public TextIndexResult (TransactionID transactionID){
    m_transactionID = transactionID;
  }

  public ObjectID getObjectID(){
    return m_objectID;
  }

  public TransactionID getTransactionID(){
    return m_transactionID;
  }

  public int getVersionID(){
    return m_versionID;
  }

  public TextSearchResult getTextSearchResult() {
    return m_textSearchResult;
  }

  //property setting methods
  public void setObjectID( ObjectID sObject ) {
    m_objectID = sObject;
  }

  public void setTransactionID( TransactionID transactionID ) {
    m_transactionID = transactionID;
  }

  public void setVersionID( int versionID ) {
    m_versionID = versionID;
  }

  public void setTextSearchResult( TextSearchResult textSearchResult ) {
    m_textSearchResult = textSearchResult;
  }

}
