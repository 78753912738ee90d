package org.dordabex.framework.dataManagement;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.dordabex.framework.dataModel.Identifier;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.HTTPUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.URLConnectionTimeout;

/**
 * Obtains SNIDs from NOID Server based on properties in config
 * file. Supports the following properties:
 * <br>
 * idManager_[type of SNID].noidURL
 * <br>
 * idManager_[type of SNID].noidMintCommand
 * <br>
 * idManager_[type of SNID].noidValidateCommand
 * <br>
 * The NOID server publishes its result through a URL interface, so the
 * source URL is combined with a command string which gets interpreted
 * by the NOID process.
 * <br>
 * Each line returned by the server is reformatted by the subclass
 * before being turned into an Identifier.
 */

public abstract class IDManager_NOID implements IDManager
{
	protected Framework m_framework;
        
	/**
	 * Identifiers minted by an earlier call but not yet handed out; provideID serves from here
	 * before contacting the server again.
	 */
	protected Vector m_ids = new Vector(100);



	public void initialize(Framework fw)
	{
		m_framework = fw;
	}

	/**
	 * Obtains SNIDs from NOID Server
	 *
	 */
	public synchronized Identifier provideID( String service )
		throws FrameworkException
	{

		// One mint request can return several lines, so leftover IDs are drained first and the
		// server is only called when this queue is empty.
		if ( m_ids.size() > 0 )
		{
			return (Identifier)m_ids.remove(0);
		}

		String label = "IDManager_" + getManagerName() + ": ";
		URLConnection urlConnect = null;

		try
		{
			URL sourceUrl = new URL(getNOIDMintURL());
                        URLConnectionTimeout urlConnectionTimeout = new URLConnectionTimeout(sourceUrl, m_framework);
                        Thread urlThread = null;

                        String timeoutString = m_framework.getProperty("URL.connection.Timeout");
                        // The property is in seconds and defaults to 10; a non-numeric value makes
                        // parseInt throw, which is reported as a mint failure.
                        int timeout = StringUtil.isEmpty(timeoutString) ? 10 : Integer.parseInt(timeoutString);

                        urlThread = new Thread(urlConnectionTimeout);
                        urlThread.start();
                        // The connection is opened on a separate thread so a hung server cannot
                        // block this synchronized method past the timeout.
                        urlThread.join(timeout * 1000);

                        if (urlThread.isAlive()) {
                            // The interrupt asks the thread to stop, but the method throws whether
                            // or not the thread actually stops.
                            urlThread.interrupt();
                            throw new Exception("Timed out waiting for response from the NOID server");
                        }

                        urlConnect = urlConnectionTimeout.getURLConnection();

                        if (urlConnect == null) {
                            throw new Exception("Failed to get a connection to the NOID server");
                        }

			InputStream in = urlConnect.getInputStream();

			m_framework.getLogger().logMessage( label + "Getting Noid from: " + getNOIDMintURL(), 10);

			BufferedReader bin = new BufferedReader(new InputStreamReader(in));

			String line ;
			while( (line = bin.readLine()) != null )
			{
			    // Blank lines are skipped, so a response made only of blank lines ends up as the
			    // empty-response error below.
			    if (line.trim().equals("")) continue;
				m_framework.getLogger().logMessage( label + "minter line read: " + line, 10);
				// Any non-blank line without the "id: " prefix fails the whole batch, even if
				// earlier lines were already queued.
				if(!line.startsWith("id: "))
				{
					throw new Exception("Failed to mint an identifier of type: " + getManagerName() + ". NOID server returned an unexpected result."); 
				}
				line = reformatNoid(line);

				m_ids.add(getIdentifier(line));

			}
			in.close();

			if (m_ids.size() < 1)
			{
				throw new Exception("Failed to mint an identifier of type: " + getManagerName() + ". NOID server returned empty response."); 
			}

			// Hands out the first minted ID and keeps the rest queued for later calls.
			return (Identifier)m_ids.remove(0);

		}
		catch (Exception e)
		{
			m_framework.getLogger().logError(label + "Exception: " + e, 0);
		    // Every failure, including a timeout, a bad response or a bad URL, is reported as
		    // error 1080; the cause is only logged.
		    throw new FrameworkException(1080,
				"Failed to mint an identifier of type: " + getManagerName() + ". NOID server may not be available.");
		}

	}

	/**
	 * Obtain the name of the subclass's manager, used to build property keys.
	 *
	 */
	public abstract String getManagerName();
	/**
	 * Obtain the correct property key for the subclass.
	 *
	 */
	public String getPropertyString()
	{
		// Capitalizes the manager name, so "transaction" yields the prefix
		// "idManager_Transaction.".
		return "idManager_" + StringUtil.upperCaseFirst(getManagerName()) + ".";
	}

	
	/**
	 * Obtain base URL of the NOID service
	 *
	 */
	public String getNOIDURL()
	{
		return m_framework.getProperty(getPropertyString() + "noidURL");
	}

	/**
	 * Obtain URL to mint service
	 *
	 */
	public String getNOIDMintURL()
	{
		
		return getNOIDURL() + "?" + m_framework.getProperty(getPropertyString() + "noidMintCommand");
	}


	/**
	 * Obtain URL to validate service
	 *
	 */
	public String getNOIDValidateURL()
	{
		
		return getNOIDURL() + "?" + m_framework.getProperty(getPropertyString() + "noidValidateCommand");
	}


	/**
	 * Obtain Noid from line in stream
	 *
	 */
	public abstract String reformatNoid(String line);

	/**
	 * Obtain Identifier from string
	 *
	 */
	public abstract Identifier getIdentifier(String id);

	/**
	 * Obtain normalized string form of an Identifier
	 *
	 */
	public abstract String normalizeIdentifier(Identifier id);

	/**
	 * Returns true only when the first response line matches "id: " followed by the identifier;
	 * any exception returns false.
	 */
	public boolean isValidForMinter( Identifier id)
	{

		String idString = "";
		HttpURLConnection urlConnect = null;

		try
		{
			idString = normalizeIdentifier(id);

			String line = "";

			String m_noidValidateURL = getNOIDValidateURL();
			// Checks that the validate URL responds before the identifier itself is queried.
			HTTPUtil.testURL(m_noidValidateURL, m_framework.getLogger(), "200");

			URL sourceUrl = new URL(m_noidValidateURL + idString);
			urlConnect = (HttpURLConnection)sourceUrl.openConnection();

			InputStream in = urlConnect.getInputStream();

            BufferedReader bin = new BufferedReader(new InputStreamReader(in));

            line = bin.readLine();

            bin.close();

			urlConnect.disconnect();

			// The identifier is used in a regular expression, so regex characters in it take their
			// regex meaning.
			if (StringUtil.matchRegex(line, "id: " + idString))
			{
					return true;
			}

			return false;

		}
		catch (Exception e)
		{
			// urlConnect can still be null here if the failure happened before the connection
			// opened; the inner catch absorbs that.
			try {urlConnect.disconnect();}
			catch (Exception e2){}
			return false;
		}

	}

	/**
	 * Turns an identifier into a form without slashes: one trailing slash is dropped and the
	 * remaining slashes become dashes, e.g. "a/b/" gives "a-b".
	 */
	public String usableNoid(Identifier noid)
	{
		String normal = this.normalizeIdentifier(noid);
		String id;
		if (normal.endsWith("/")) normal = normal.substring(0, normal.length() - 1);
		id = StringUtil.xchange(normal, "/", "-");
		return id;

	}


}
