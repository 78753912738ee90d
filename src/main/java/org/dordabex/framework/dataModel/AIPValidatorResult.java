package org.dordabex.framework.dataModel;

////////////////////////////////////////////////
//
// AIPValidatorResult
//
////////////////////////////////////////////////

public class AIPValidatorResult {

  private AIPackage m_aip;

   public AIPValidatorResult(
    AIPackage aip
  ) {
    m_aip = aip;
  }

  public AIPValidatorResult() {
  }

  public AIPackage getAIP() {
    return m_aip;
  }

  public void setAIP(AIPackage sAIP) {
    m_aip = sAIP;
  }

  public String toString() {
    String oid = (m_aip.getObjectID() == null) ? "<none>" : m_aip.getObjectID().toString();
    return "AIP ObjectID= " + oid;
  }
}

/* end AIPValidatorResult.java */
