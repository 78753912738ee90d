/*
 * Declares archival storage operations addressed by an object ID, an integer version and a
 * component ID string. Each returns a StorageResult and may throw FrameworkException. Components
 * can be added from a URI, a File or an InputStream, fetched to a URI destination, and removed at
 * the level of a component, a version or a whole object, with a deletion mode string on each
 * removal.
 */
package org.dordabex.framework.archivalStorage;

import java.io.File;
import java.io.InputStream;
import java.net.URI;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 *  Archival storage manager: adds, fetches and removes
 *  object components, versions and objects.
 */
public interface StorageManager
 extends FrameworkComponent
{

    /**
     * Adds a component from a URI source, tagged with a packaging type string whose accepted
     * values the implementation decides.
     */
    public StorageResult addComponent(ObjectID objectID,
                                      int version,
                                      String componentID,
                                      URI source,
                                      String packagingType)
      throws FrameworkException;

    /**
     * Same as the URI form, but the source is a local File.
     */
    public StorageResult addComponent(ObjectID objectID,
                                      int version,
                                      String componentID,
                                      File source,
                                      String packagingType)
      throws FrameworkException;

    /**
     * Same addition from an open InputStream. The signature does not say who closes the stream.
     */
    public StorageResult addComponent(ObjectID objectID,
                                      int version,
                                      String componentID,
                                      InputStream source,
                                      String packagingType)
      throws FrameworkException;


    public StorageResult getComponent(ObjectID objectID,
                                      int version,
                                      String componentID,
                                      URI destination,
                                      String packagingType)
      throws FrameworkException;

    /**
     * Takes the same parameters as getComponent, including the destination URI.
     */
    public StorageResult getComponentAsInputStream(ObjectID objectID,
                                                   int version,
                                                   String componentID,
                                                   URI destination,
                                                   String packagingType)
      throws FrameworkException;


    /**
     * Removal narrows from the whole object here, to one version, and then to one component. Each
     * form takes a deletion mode string.
     */
    public StorageResult removeObject(ObjectID objectID, String deletionMode)
      throws FrameworkException;

    public StorageResult removeVersion(ObjectID objectID,
                                       int version,
                                       String deletionMode)
      throws FrameworkException;

    public StorageResult removeComponent(ObjectID objectID,
                                         int version,
                                         String componentID,
                                         String deletionMode)
      throws FrameworkException;


}
