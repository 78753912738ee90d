package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.Identifier;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <p>This interface define the way how object unique IDs are allocated.</p>
 *
 * <p>It provides an abstraction for the requests to obtain new object IDs.</p>
 *
 */

public interface IDManager extends FrameworkComponent
{
    /**
     * <p>Provide unique identifier of specified type.</p>
     *
     * @param idType type of identifier to provide
     * @throws FrameworkException
     */
    Identifier provideID (String idType) throws FrameworkException;


    /**
     * Get the NAME of the ID Manager.
     * @return the name of the ID Manager
     */
    String getManagerName();

}
