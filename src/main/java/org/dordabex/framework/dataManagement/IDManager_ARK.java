/*
 * Converts between ARK strings and ObjectID values on top of the NOID manager. idToString prefixes
 * "ark:/" to the canonical form. stringToID strips that prefix, requires a '/' at index 5 and
 * replaces it with '-'. isID and isValidID return false for anything ObjectID cannot parse.
 */
package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.Identifier;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.FrameworkException;

public class IDManager_ARK extends IDManager_NOID implements IDManager_Object{
  private String label = "IDManager_ARK: ";

  public boolean isID(String id){
    String formattedID;
    try {
      ObjectID oid = new ObjectID(id);
      formattedID = idToString(new ObjectID(oid.canonicalize()));

      // The ID is canonicalized and formatted as an ARK string before isArk checks it.
      return oid.isArk(formattedID);
    }
    catch (Exception e){

      return false;
    }
  }


  public boolean isValidID(String id){
    try {
      ObjectID oid = new ObjectID(id);

      return oid.isWellFormed(m_framework);
    }
    catch (Exception e){

      return false;
    }
  }


  public Identifier stringToID(String id)
                       throws FrameworkException
  {
    try {
      if (isID(id) && id.startsWith("ark:/")) {
        id = id.substring("ark:/".length());
      }

      // For example "ark:/12345/xyz" becomes "12345/xyz" and then "12345-xyz". Any failure here,
      // including the 1100 and strings too short to index, is reported as code 111 by the catch.
      if (id.charAt(5) != '/') {
        throw new FrameworkException(1100);
      }


      id = id.substring(0, 5) + "-" + id.substring(6);

      return new ObjectID(id);
    }
    catch (Exception e){

      throw new FrameworkException(111);
    }
  }


  public String idToString(ObjectID oid){

    return idToString((Identifier)oid);
  }


  public String getManagerName(){

    return "ARK";
  }


  public String idToString(Identifier id){
    ObjectID oid = new ObjectID(id);
    String arkString = "ark:/" + oid.canonicalize();

    return arkString;
  }


  public Identifier getIdentifier(String id){

    return new ObjectID(id);
  }


  public String reformatNoid(String line){
    // Drops the first four characters, then makes the same '/' to '-' change at index 5.
    line = line.substring(4);
    line = line.substring(0, 5) + "-" + line.substring(6);
    return line;
  }


  public String normalizeIdentifier(Identifier id){

    return ((ObjectID)id).canonicalize();
  }
}
