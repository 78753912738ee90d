package org.dordabex.framework.dataManagement;

import java.io.File;

import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <p>The purpose of this class is to provide access to temporary files. Some Framework methods
 * require file as a parameter. For example file-based data being submitted to ingest method.</p>
 *
 * <p>Temporary file name is assigned automatically.</p>
 */

public interface FileManager extends FrameworkComponent
{
    /**
     * <p>Create a temporary file.</p>
     *
     * @throws FrameworkException if the temporary file cannot be created
     * @return File
     */
    File createTempFile () throws FrameworkException;


    /**
     * <p>This method is used to release temporary file. Release will cause contents of the file
     * to be cleaned up.</p>
     */
    void releaseTempFile (File file);
}
