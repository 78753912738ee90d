/*
 * Provides lot identifiers from NOID output by removing "id: " from each line, wraps strings in
 * LotID, and normalizes an identifier to its string form.
 */
package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.Identifier;
import org.dordabex.framework.dataModel.LotID;
import org.dordabex.framework.utility.StringUtil;

/**
 * <p>Implementation of IDManager which uses the NOID application for
 * generating Lot identifiers.</p>
 *
 */
public class IDManager_Lot extends IDManager_NOID {

  public IDManager_Lot (){
  }


  public String getManagerName(){

    return "lot";
  }


  public String reformatNoid(String line){

    return StringUtil.xchange(line, "id: ", "");
  }


  public Identifier getIdentifier(String id){

    return new LotID(id);
  }


  public String normalizeIdentifier(Identifier id){

    // Concatenating with an empty string turns a null id into "null" rather than throwing.
    return id + "";
  }
}
