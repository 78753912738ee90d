package org.dordabex.framework.ingest;

import java.net.URI;
import java.util.Hashtable;
import java.util.Iterator;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * AIPValidator_LSTA rewrites archival component URLs to point to the staging server.
 */
public class AIPValidator_LSTA implements AIPValidator
{
	private Framework m_framework;

	/********************************************/
	/**********Implement Interfaces Begin********/
	/********************************************/
	@Override
	public void initialize( Framework fw )
	{
		m_framework = fw;

		return;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public AIPValidatorResult validate( AIPackage aip ) throws FrameworkException
	{
		final String message = "Failed to extract and rewrite archival file URL(s) from IPComponents.";

		try
		{
			Hashtable<String, IPComponent> components = aip.getComponents();

      // Iterate through the components looking for the archival component's URI and
			// rewriting it to point to the file on the staging server.

			IPComponent ipComponent;
      Iterator<IPComponent> iterator = components.values().iterator();

			while( iterator.hasNext() )
			{
				ipComponent = iterator.next();

				// Any component whose name contains "archival" is rewritten, not only the first.
				if( ipComponent.getName().indexOf("archival") != -1 )
				{
					URI url = ipComponent.getURI();	//get the URI
					String urlString = url.toString();

					int z = urlString.lastIndexOf("/"); //find the filename

					// Only a "/" at index 0 is refused; a URI with no "/" gives -1 and the whole
					// string is used as the file name.
					if( z == 0 )
					{
						m_framework.getLogger().logError("AIPValidator_LSTA: Error parsing URI for master file object - either empty URI or of an unknown format.", 3);
                            throw new FrameworkException(1100,  "AIPValidator_LSTA: Error parsing URI for master file object - either empty URI or of an unknown format for object: " + urlString );
					}
					else
					{
						z = z + 1;  //set up to read just the filename
						String fileName   = urlString.substring( z ); //read just the filename
						// replaceFirst takes a regex, so the "." matches any character, and only
						// the first "archival" plus the next character is removed.
						fileName   = fileName.replaceFirst("archival.", ""); //strip off the "archival." part, if it exists
						fileName   = fileName.toLowerCase(); //make sure the filename is in lower case
						String accessGroup   = aip.getAccessGroupID(); //get the current access group ID
						String serverAddress = m_framework.getProperty( "ingest.StagingServer" ); //retrieve the staging server address
						urlString = serverAddress + "/" + accessGroup + "/" + fileName; //write out the new URL
						ipComponent.setURI(urlString); //rewrite the URI within the IP Component

						m_framework.getLogger().logMessage( "AIPValidator_LSTA: Rewrote archival file object (TIFF) URL for Ingest processing: " + urlString, 10 );
					}
				}
			}

			return new AIPValidatorResult( aip );
		}
		catch ( FrameworkException fe )
		{
			throw fe;
		}
		catch( Exception e)
		{
			m_framework.getLogger().logError( "AIPValidator_LSTA: " + message + " Exception: " + e, 3 );
			throw new FrameworkException( 210, message + " Exception: " + e );
		}
	}

	@Override
	public String getValidatorName()
	{
		return "AIPValidator_LSTA";
	}
	/********************************************/
	/**********Implement Interfaces  End.********/
	/********************************************/
}
