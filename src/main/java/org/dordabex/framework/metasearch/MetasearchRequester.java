package org.dordabex.framework.metasearch;

import org.dordabex.framework.client.SOAPClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;

/**
 *  Abstract service requester for Metasearch tasks.
 */
public abstract class MetasearchRequester extends SOAPClient
{
	////////////////////////////////////////////
	// Public abstract methods
	////////////////////////////////////////////

	/** 
	 *  Method to perform the request.
	 *  Implemented by concrete requesters.
	 */
	public abstract ResultPackage request(RequestPackage request)
	throws FrameworkException;




	////////////////////////////////////////////
	// Public methods
	////////////////////////////////////////////

	/**
	  *  This method can be used to override the clientname. 
	  */
	public String getClientName()
	{
		// Fixed client name. Concrete requesters inherit it unless they override it.
		String m_clientName = "MetasearchRequester";
		return m_clientName;
	}

	/**
	  *  This method can be used to override the apiname. 
	  */
	public String getApiName()
	{
		// Same API name as MetasearchReceiver.getApiName().
		String m_clientName = "metasearch";
		return m_clientName;
	}

}
