package org.dordabex.framework.dataModel;

/**
 * A Java Bean that wraps up the results of the store operation. <p> A MM store
 * module returns the result from store(), replicate() etc. operations in this 
 * object. The client of the modules can inspect this object for the results.
 * </p>
 */
public class RepoManResult {

   private ObjectID m_objectID = null;

   private int m_versionID;

   private String m_altObjectID;

   public RepoManResult(ObjectID objectID) {
      m_objectID = objectID;
   }

   /**
    * Private so that every instance is built around an object ID, though that ID may still be
    * null.
    */
   private RepoManResult() {

   }

   public ObjectID getObjectID() {
      return (m_objectID);
   }

   public String getAltObjectID() {
      return m_altObjectID;
   }

   public int getVersionID() {
      return m_versionID;
   }

   public void setAltObjectID(String altObjectID) {
      m_altObjectID = altObjectID;
   }

   public void setVersionID(int versionID) {
      m_versionID = versionID;
   }

   public String toString() {
      String oid;
      if (m_objectID == null) {
         oid = "<none>";
      } else {
         oid = m_objectID.getObjectID();
      }
      return  "ObjectID= " + oid;
   }
}
