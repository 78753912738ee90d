package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.Identifier;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * IDManager_Object interface indicates an interface for getting and
 * processing IDs that identify object. 
 * 
 */
public interface IDManager_Object extends FrameworkComponent
{
	/**
	 * Tells whether a string has the form of an identifier handled by this manager.
	 */
	public boolean isID( String id );
	public boolean isValidID( String id );
	/**
	 * Converts a string form into an Identifier and throws FrameworkException when the string
	 * cannot be converted.
	 */
	public Identifier stringToID( String id ) throws FrameworkException;
	public String idToString( Identifier id ) throws FrameworkException;
	public String getManagerName();
}
