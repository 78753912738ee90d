package org.dordabex.framework.dataManagement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * <p>This class implements simple native file manager.</p>
 *
 * <p>It maintains collection of temporary files that could be reused by clearing their content when releasing the files.</p>
 */
public class FileManager_NATIVE implements FileManager
{
    private Framework m_framework;
    private Vector m_files;
    private int m_filesInUse;
    private String m_tempFilePrefix = "temp";
    private String m_tempFileSuffix = "dat";


    public FileManager_NATIVE(){
    m_files = new Vector(50, 50);
    m_filesInUse = 0;
  }


    /**
     * Initialize the framework component instance. When the method returns the component instance must be fully initialized.
     * Framework configuration serves as a parameter.
     */
    public void initialize(Framework fw)
    {
        m_framework = fw;
        String prefix = fw.getProperty("fileManager.tempFilePrefix");

        if (prefix != null) {
            m_tempFilePrefix = prefix;
        }

        String suffix = fw.getProperty("fileManager.tempFileSuffix");

        if (suffix != null) {
            m_tempFileSuffix = suffix;
        }
    }


    /**
     * <p>Create a temporary file.</p>
     *
     * @throws org.dordabex.framework.utility.FrameworkException
     */
    public synchronized File createTempFile () throws FrameworkException{
      File file = null;
      try {
        // Reuses the most recently released file before creating a new one.
        if (m_files.size() > 0) {
          file = (File)m_files.lastElement();
          m_files.removeElement(file);
        }
        else {
          file = File.createTempFile(m_tempFilePrefix, m_tempFileSuffix);
          // New files are removed when the JVM exits; reused files were already marked when first
          // created.
          file.deleteOnExit();
          m_framework.getLogger().logMessage("FileManager_NATIVE: Created new temporary file: " + file.getName(), 10);
        }

        m_filesInUse ++;
        return file;
      }
      catch (Exception e){
        m_framework.getLogger().logError("FileManager_NATIVE: Failed to create a temporary file ", 0);

        throw new FrameworkException (150,
                                      "Failed to create a temporary file");
      }
    }


    /**
     * <p>This method is used to release temporary file.</p>
     * <p>Release will cause contents of the file to be cleaned up.</p>
     */
    public synchronized void releaseTempFile (File file){
      FileOutputStream fileOutputStream;
      try {
        // Opening a FileOutputStream truncates the file to zero length, which is how its contents
        // are cleared before reuse.
        fileOutputStream = new FileOutputStream(file);
        fileOutputStream.close();

        // A file already in the pool is not added again, so releasing it twice does not lower
        // m_filesInUse twice.
        if (m_files.indexOf(file) < 0) {
          m_files.addElement(file);
          m_filesInUse = m_filesInUse - 1;
        }
      }
      catch (Exception e){

        // Failures are only logged; the file does not return to the pool.
        m_framework.getLogger().logError("FileManager_NATIVE: Failed to release a file: " + file.getName(), 0);
      }
    }
}
