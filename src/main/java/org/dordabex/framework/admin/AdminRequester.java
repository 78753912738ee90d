package org.dordabex.framework.admin;

import org.dordabex.framework.client.SOAPClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Base class for admin clients. Subclasses build one request type each and send it to the admin
 * service.
 */
abstract public class AdminRequester extends SOAPClient  {

		/**
		 * Implementations send the request and turn the SOAP reply into a ResultPackage.
		 */
		abstract public ResultPackage request(RequestPackage p_input) throws FrameworkException;
	
		/**
		 * Method called for all local variables and constants related to this Web
		 * service, along with lookup values and other static data.  Allows tracking
		 * of the content of this component.
		 */
		public String getClientName() {
			String m_clientName = "AdminRequester";  // the name of this client.
			return m_clientName;
		}
		/**
		 * Same API name that AdminReceiver.getApiName returns for the service.
		 */
		public String getApiName(){
			String m_clientName = "admin";  // the name of this client.
			return m_clientName;
		}
}
