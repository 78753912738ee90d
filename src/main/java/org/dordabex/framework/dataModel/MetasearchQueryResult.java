/*
 * Collects the ObjectIDs returned by a metasearch query in insertion order. Null inputs are
 * skipped, and String IDs are wrapped in new ObjectIDs.
 */
package org.dordabex.framework.dataModel;

import java.util.Vector;

/**
 * This class represents the query results of a metasearch query
 * as a list of object IDs.
 */
public class MetasearchQueryResult {

   private Vector m_objectids; 
   
    public MetasearchQueryResult() {
       // The 100 is only the starting capacity, and the Vector grows past it as needed.
       m_objectids = new Vector(100);
   }

   public void addObjectID(ObjectID objectid)
   {
      if (objectid == null) return;
      m_objectids.addElement(objectid);
   }

   public void addObjectID(String objectidS)
   {
      if (objectidS == null) return;
      ObjectID objectID = new ObjectID(objectidS);
      m_objectids.addElement(objectID);
   }
   
   /**
    * Produces text such as "objectid(0): [abc] objectid(1): [def] ", with a trailing space.
    */
   public String dumpObjectIDs() {
       int cnt = m_objectids.size();
       StringBuffer buf = new StringBuffer(1000);
       ObjectID objectid = null;
       for (int i = 0; i < cnt; i++) {
          objectid = (ObjectID)m_objectids.elementAt(i);
          buf.append("objectid("+i+"): [");
          buf.append(objectid.toString());
          buf.append("] ");
       }
       return buf.toString();
   }

   public ObjectID getobjectID(int inx)
   {
      // An index past the end gives null, but a negative index still makes Vector.elementAt throw.
      if (inx >= m_objectids.size()) {
         return null;
      }
      return (ObjectID)m_objectids.elementAt(inx);
   }

   public ObjectID[] getObjectIDs()
   {
      ObjectID[] dummy = new ObjectID[0];
      // The zero-length array only fixes the element type, so toArray returns a new ObjectID array
      // sized to the list.
      return (ObjectID[])m_objectids.toArray(dummy);
   }

   public int getObjectIDCnt()
   {
      return m_objectids.size();
   }
}
