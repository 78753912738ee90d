/*
 * Base for transaction managers: it holds the framework reference and a logging switch, and leaves
 * storing and fetching transactions to subclasses. Subclasses read m_fw and logging directly once
 * initialize has run.
 */
package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

//*******************************************************************************
//*******************************************************************************

public abstract class TransactionManager implements FrameworkComponent 
{

//** Variables  **********************************************************************

  protected Framework m_fw = null;
  /**
   * Off by default; setLogging or a subclass's initialize turns it on.
   */
  protected boolean   logging = false;

//** Public Methods *****************************************************************  

  public void initialize(Framework fw)
  {
      try
      {
          // The framework is set only while m_fw is still null. A later call cannot replace a
          // framework that is already set.
          if(m_fw == null) m_fw = fw;
      }
      catch (Exception ex)
      {
          // Exceptions are ignored here.
      }
  }

  /**
   * Stores one transaction record. How it is stored, and whether the logging switch is honoured,
   * is up to the subclass.
   */
  public abstract void  logTransaction( TxnPackage txn )
    throws FrameworkException;

  public abstract TxnPackage getTransaction( String transactionID )
    throws FrameworkException;

  
  public  void  setLogging(boolean  logging_in)
  {
    logging = logging_in;
  }

  public  boolean  isLogging()
  {
    return logging;
  }
}

//*******************************************************************************
//*******************************************************************************
