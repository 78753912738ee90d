package org.dordabex.framework.dataManagement;

import java.util.Date;

import org.dordabex.framework.dataModel.Identifier;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/*
 * Generates object IDs from a fixed prefix, the formatted current date
 * and a rolling counter.
 */
public class IDManager_RANDOM implements IDManager
{

	/**
	 * This counter is static, so all instances share one sequence, and it is updated while
	 * holding the class lock.
	 */
	private static int counter = 0;
	private Framework m_framework;


	public void initialize(Framework fw)
	{
		m_framework = fw;
	}

	/**
	 * Returns an ID built from the formatted current date and a counter
	 * that wraps back to 0 after 100.
	 *
	 */
	public Identifier provideID( String service ) throws FrameworkException
	{
		int current;
		synchronized (IDManager_RANDOM.class)
		{
			counter ++;
			// The counter runs from 1 to 100 and then wraps to 0, so a pad width of 2 gives three
			// digits for 100.
			if (counter > 100) counter = 0;
			current = counter;
		}

		try
		{
		   return new ObjectID("13030-fk" + StringUtil.getFormattedDate(new Date()) 
                       + StringUtil.leftPad(current+"",2,'0'));
		}
		catch (Exception e)
		{

			m_framework.getLogger().logError("IDManager_RANDOM: Failed to generate an Object ID. Exception: " + e, 0);

			throw new FrameworkException(1100, "IDManager_RANDOM: Failed to create an Object ID");

		}


	}

	/**
	 * Checks to see if a string begins with ark:/
	 * Note: the string must BEGIN with ark:/ for this method to return
     * 			true !!!
	 *
	 */
	public boolean isID(String id)
	{
		
		if (null == id) return false;
		return id.startsWith("ark:/");

	}


	/**
	 * Checks to see if a string is a valid ID by dropping the ark:/
	 * prefix and requiring five digits followed by a slash and at least
	 * one further character.
	 */
	public boolean isValidID( String id)
	{
		// The ark:/ prefix is optional; a null id passes isID as false and then fails with an
		// exception on length().
		if (isID(id)) id = id.substring(5);

		// The shortest valid form is five digits, a slash and one more character, e.g. "12345/x".
		if (id.length() < 7) return false;

		if (id.charAt(5) != '/') return false;

		if (!StringUtil.isNumeric(id.substring(0, 5))) return false;

		return true;

	}


	/**
	 * Converts a string to an ObjectID by dropping the ark:/ prefix
	 * and replacing the slash after the first five characters with a dash.
	 */
	public ObjectID stringToID( String id  )
			throws FrameworkException
	{
		try
		{
			if (isID(id)) id = id.substring(5);

			// Any failure here, including a short or null id, is rethrown below as code 111.
			if (id.charAt(5) != '/')throw new FrameworkException(1100);

			id = id.substring(0, 5) + "-" + id.substring(6);

			return new ObjectID(id);
		}
		catch (Exception e)
		{
			throw new FrameworkException(111);
		}


	}


	/**
	 * Converts an objectID to a string
	 *
	 */
	public String idToString( ObjectID oid )
			throws FrameworkException
	{
		try
		{
			String id = oid.getObjectID();

			// Reverses stringToID by putting back the ark:/ prefix and replacing the character at
			// index 5 with a slash.
			return "ark:/" + id.substring(0, 5) + "/" + id.substring(6);
		}
		catch (Exception e)
		{
			throw new FrameworkException(111);
		}

	}
        
    public String getManagerName()
	{
		return "RANDOM";
	}

}
