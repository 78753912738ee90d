/*
 * Collects ObjectIDs in the order they are added and hands them back by index, as an array, as a
 * count or as a text dump. Both add methods ignore null input, so every stored element is a
 * non-null ObjectID.
 */
package org.dordabex.framework.dataModel;

import java.util.Vector;

/**
 * ObjectIDs of an object in a repository.
 * Query Result returns a vector of objectIDs
 */
public class QueryResult {
   private Vector m_objectids = new Vector(100);

   public QueryResult() {
   }

   public void addObjectID(ObjectID objectid) {
      if (objectid == null) {
         return;
      }
      m_objectids.addElement(objectid);
      return;
   }


   /**
    * The string is wrapped in a new ObjectID before it is stored, so getters return ObjectID
    * instances whichever overload was used.
    */
   public void addObjectID(String objectidS) {
      if (objectidS == null) {
         return;
      }
      ObjectID objectID = new ObjectID(objectidS);
      m_objectids.addElement(objectID);
      return;
   }



   /**
    * Each entry is written as "objectid(i): [text] " with a trailing space, so two IDs give
    * "objectid(0): [..] objectid(1): [..] ". An empty list gives "".
    */
   public String dumpObjectIDs() {
      int cnt = m_objectids.size();
      StringBuffer buf = new StringBuffer(1000);
      ObjectID objectid = null;
      for (int i = 0; i < cnt; i++) {
         objectid = (ObjectID) m_objectids.elementAt(i);
         buf.append("objectid(" + i + "): [" );
         buf.append(objectid.toString());
         buf.append( "] ");
      }
      return buf.toString();
   }

   /** Get the objectID at an index
    */
   public ObjectID getobjectID(int inx) {
      // Only the upper bound is checked: an index at or past the end returns null, while a
      // negative index reaches elementAt, which throws ArrayIndexOutOfBoundsException.
      if (inx >= m_objectids.size()) {
         return null;
      }
      return (ObjectID) m_objectids.elementAt(inx);
   }

   public ObjectID[] getObjectIDs() {
      // The zero-length array only supplies the element type; toArray allocates a new array sized
      // to the current count.
      ObjectID[] dummy = new ObjectID[0];
      return (ObjectID[]) m_objectids.toArray(dummy);
   }

   public int getObjectIDCnt() {
      return m_objectids.size();
   }

}
