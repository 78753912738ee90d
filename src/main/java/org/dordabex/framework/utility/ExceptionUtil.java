/*
 * Turns a FrameworkException's extended messages, a hashtable keyed by name, into strings or
 * arrays, and looks up localized messages by numeric code in framework properties.
 * getExtendedMessageString wraps each value in an XML tag named by its key, joins the pieces and
 * XML-encodes the result. The user-message and log-string getters decode that string again, and
 * the order of its pieces follows the hashtable's key enumeration.
 */
package org.dordabex.framework.utility;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExceptionUtil 
{
    
    /**
     * Splits the encoded message string on semicolons and XML-decodes each piece; returns null
     * when there are no extended messages.
     */
    public static String[] getExtendedUserMessages(FrameworkException fe) 
    {
        String[] messages=null;
        String[] messages2=null;

        String messageString = getExtendedMessageString(fe,null);
        if (StringUtil.isNotEmpty(messageString))
        {
            messages = messageString.split(";");
            messages2 = new String[messages.length];
            for(int i=0;i < messages.length; i++) 
            {
                messages2[i]=XMLUtil.decodeXML(messages[i],null);

            }
        }
        return messages2;
    }
      
    /**
     * Return a localized user message
     * for a given code
     * @param code resource key
     * @param fw Framework
     * @return String localized message, or null if none is found
     */
    public static String getLocalMessage(int code, Framework fw)
    {
        String message = null;
        // Codes that NumUtil reports as null give null without a lookup, and any exception from
        // the lookup is swallowed, also giving null.
        if (!NumUtil.intIsNull(code))
        {
            try
            {
                // Keys are exception.message.1001
                // So a code of "1001" would return "new value"
                // Property needs exception.message.1001=new value
                message = fw.getProperty(getMessagePropertyName(code));
 
            } 
            catch (Exception e)
            {
            }
        }
        return message;
    }
 
    public static String getMessagePropertyName(int code)
    {
        // For code 1001 this yields exception.message.1001.
        return "exception.message." + code;
    }

    public static Vector getExtendedUserMessagesAsVector(FrameworkException fe)
    {
        Vector messages=null;
        Hashtable messageHash = fe.getExtendedMessages();
        if (messageHash != null)
        {
            Enumeration keySet = messageHash.keys();
            Object key=null;
            while(keySet.hasMoreElements())
            {
                key = keySet.nextElement();
                messageHash.get(key);

            }
        }

        return messages;
    }

    public static String getExtendedUserMessageLogString(FrameworkException fe)
    {
        String messageString = getExtendedMessageString(fe,null);

        return XMLUtil.decodeXML(messageString,null);
    }

    /**
     * Returns the value stored under key, or null when the hashtable is absent or the value cannot
     * be cast to String.
     */
    public static String getExtendedMessage(FrameworkException fe, String key, Logger logger)
	{
		String extendedString="";
		Hashtable hash = fe.getExtendedMessages();

		try
		{
			if (hash != null)
			{
                extendedString = (String)hash.get(key);
				return extendedString;
			}
		} 
		catch (Exception e)
		{
			if (logger != null )
			{
				logger.logMessage("ExceptionUtil.getExtendedMessage: " + e , 0);
			}
			return null;
		}

		return null;
	}
		

    public static String getExtendedMessageString(FrameworkException fe,Logger logger)
	{
		String extendedString="";
		Hashtable hash = fe.getExtendedMessages();

		try
		{
			if (hash != null)
			{
				Enumeration keySet = hash.keys();
				String key="";
				String tempString="";
				String prefix="";
				String suffix="";

				while (keySet.hasMoreElements())
				{
					key=(String)keySet.nextElement();
					tempString = (String)hash.get(key);

					prefix = XMLUtil.openXMLTag(key);
					suffix = XMLUtil.closeXMLTag(key);

					// A value already starting with its opening tag is not wrapped a second time.
					if (!tempString.startsWith(prefix))
					{
						tempString = prefix + tempString + suffix;
					}

					extendedString = extendedString + tempString;
				}
				extendedString = XMLUtil.encodeXML(extendedString);
				return extendedString;
			}
		} 
		catch (Exception e)
		{
			if (logger != null )
			{
				logger.logMessage("ExceptionUtil.getExtendedMessageString: " + e , 0);
			}
			// Any failure while building the string, such as a non-string key or value, is logged
			// when a logger is given and returns null.
			return null;
		}

		return null;
	}
		

     /**
      * Removes case-insensitive duplicates from the given vector in place, keeping the first
      * occurrence, then numbers the rest from 1; with a, A, b and the default separator the result
      * is newline-tab 1) a then newline-tab 2) b.
      */
     public static String concatenateUserMessages(Vector messages, String separator)
    {
        String result="";
        String test="";

        if (StringUtil.isEmpty(separator) )
        {
            separator="\n\t";
        }

        for (int j=0;j < messages.size();j++)
        {
            test=messages.get(j) + "";

            for (int k=j+1;k < messages.size();k++)
            {
                if ((messages.get(k)+"").equalsIgnoreCase(test))
                {
                    messages.remove(k);
                    // Stepping k back makes the element shifted into position k get compared as
                    // well.
                    k--;
                }
            }
        }

        for (int i=0;i < messages.size();i++)
        {
            result = result + separator + (i+1) + ") " + messages.get(i);
        }

        return result;
    }

   
}
