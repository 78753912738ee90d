package org.dordabex.framework.archivalStorage;

import edu.sdsc.grid.io.FileFactory;
import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.GeneralRandomAccessFile;
import edu.sdsc.grid.io.local.LocalFile;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
 * <p>Description: This class provides an implementation of the <code>StorageManager</code>
 * inerface that stores, retrieves objects and their components to and from SRB.
 * </p>
 */
public class StorageManager_SRB implements StorageManager {

    /**
     * Supplies properties, the logger and the security manager. It must be set before any
     * connection is made.
     */
    protected Framework m_framework;

    private org.dordabex.framework.security.SecurityManager m_security = null;
    private SRBFileSystem m_srbFileSystem = null;
    /**
     * Block size used for streaming copies and for read buffering. It is set from the properties
     * each time a connection is provided.
     */
    private int m_bufferSize;

    /**
     * Gets connected to an srb server. Before
     * provideConnect is called, <code>StorageManager_SRB</code> must be
     * initialized.
     * <p/>
     * <code>provideConnect()</code> will first check to see if
     * <code>SRBFileSystem</code> is connect, if it is, will just return
     * <code>SRBFileSystem</code>
     *
     *
     * @return SRBFileSystem
     *
     */
    private SRBFileSystem provideConnection(){

        String propertyPrefix = "storageManager_SRB.";

        SRBFileSystem srbFileSystem = null;

        // get the srb parameters from the properties file.
        // get the host
        String host = m_framework.getProperty(propertyPrefix + "host");

        // get the port
        String port = m_framework.getProperty(propertyPrefix + "port");

        // get the user name
        String userName = m_framework.getProperty(propertyPrefix + "userName");

        // get the password
        String password = null;
        try{
            m_security = m_framework.getSecurityManager();
            password = m_security.getDbExtractPassword(propertyPrefix + "password");
        }
        catch(Exception e){
        }

        // home directory
        String homeDirectory = m_framework.getProperty(propertyPrefix + "homeDirectory");

        // domain name
        String mdasDomainName = m_framework.getProperty(propertyPrefix + "mdasDomainName");

        // default storage resource
        String defaultStorageResource = m_framework.getProperty(propertyPrefix + "defaultStorageResource");

        // mcat zone
        String mcatZone = m_framework.getProperty(propertyPrefix + "mcatZone");

        // size for streaming buffer
        String bufferSize = m_framework.getProperty(propertyPrefix + "bufferSize");
        // bufferSize must be set and numeric. Without it this line throws before any connection is
        // attempted, and this method has no handler for that failure.
        m_bufferSize = (new Integer(bufferSize)).intValue();

        // connection timeout
        String timeoutString = m_framework.getProperty(propertyPrefix + "timeout");
        // A missing or empty timeout falls back to 10 seconds; a non-numeric one throws.
        int timeout = (StringUtil.isEmpty(timeoutString))?10:Integer.parseInt(timeoutString);

        SRBAccount srbAccount = new SRBAccount(host, Integer.parseInt(port), userName, password,
                                           homeDirectory, mdasDomainName, defaultStorageResource);

        // The account and buffer size are rebuilt from properties on every call, so m_bufferSize
        // is refreshed even when the cached connection is reused; only the connection itself is
        // cached, and it is reused only while it still reports itself connected.
        if(m_srbFileSystem != null&&m_srbFileSystem.isConnected())
            return m_srbFileSystem;

        try{
            m_framework.getLogger().logMessage("StorageManager_SRB: Establishing connection to SRB server.",
                    10);
            srbFileSystem = createFileSystem(srbAccount, timeout);
            m_srbFileSystem = srbFileSystem;
        }
        catch(Exception e){

            m_framework.getLogger().logError("StorageManager_SRB: Failed to establish connection to SRB server.",
                    10);
        }

        // On failure srbFile is still null here, so nothing is logged as connected and null is
        // returned to the caller.
        if(srbFileSystem != null){
            m_framework.getLogger().logMessage(
                                "StorageManager_SRB: Connection established to SRB host " +
                                srbFileSystem.toString() +
                                " Zone: " + srbFileSystem.getMcatZone() +
                                " Running SRB Version " +
                                srbFileSystem.getVersion(), 3);
        }

        return srbFileSystem;
    }

    private void refreshConnection(){

        // The cached connection is cleared first, so provideConnection cannot hand the old one
        // back and always opens a new connection.
        m_srbFileSystem = null;
        m_srbFileSystem = provideConnection();
    }


    /**
     * Initializes <code>StorageManager_SRB</code>.
     *
     * @param fw  <code>Framework</code>
     */
    public void initialize(Framework fw){
        m_framework = fw;
        // The connection is opened eagerly at initialization. If that attempt fails, the field is
        // left null and the next operation tries to connect again.
        m_srbFileSystem = provideConnection();
    }

    /**
     * Copies a component to SRB and returns the number of bytes stored.
     *
     * @param objectID  <code>ObjectID</code>
     * @param version  int
     * @param componentID  String
     * @param source  URI
     * @param storageOptions <code>String</code> not used in this implementation
     * @throws FrameworkException
     * @return StorageResult
     */
    public StorageResult addComponent(ObjectID objectID,
                                   int version,
                                   String componentID,
                                   URI source,
                                   String storageOptions) throws FrameworkException{

        // add a component, returns the number of bytes used to store the component
        SRBFile createdFile = null;
        try{
            checkPathName(objectID.getObjectID(), 141);
            checkPathName(componentID, 141);

            // the component path looks like this:
            // [objectID]/[version]/[componentID]

            String idPath = objectID.getObjectID()+"/" + version + "/";
            m_framework.getLogger().logMessage("StorageManager_SRB: Creating component: " +
                                                idPath + componentID,
                                                3);

            // create the SRB paths
            // see if the ojectID collection exists,
            // if not create it
            SRBFile srbFile = new SRBFile(provideConnection(), objectID.getObjectID());

            // The object collection and the version collection are created only when absent, so
            // adding further components to an existing version reuses them. The order matters
            // because the version collection is made inside the object collection.
            if(!srbFile.isDirectory()){
                srbFile.mkdir();
                m_framework.getLogger().logMessage("StorageManager_SRB: Created object collection: " +
                                                objectID.getObjectID(),
                                                3);
            }

            // get the reference to version to see if the version collection
            // exists, if not create it
            srbFile = new SRBFile(srbFile, version + "");
            if(!srbFile.isDirectory()){
                srbFile.mkdir();
                m_framework.getLogger().logMessage("StorageManager_SRB: Created version collection: " + idPath,
                                                    3);
            }

            // now create the component
            srbFile = new SRBFile(srbFile, componentID);

            // create the new file
            if(!srbFile.createNewFile()){
                // something went wrong, file already exists?
                throw new Exception("The component already exists.");
            }

            createdFile = srbFile;
            m_framework.getLogger().logMessage("StorageManager_SRB: Created component: " + idPath + componentID,
                                                3);

            // get the source
            String sourceScheme = source.getScheme();

            m_framework.getLogger().logMessage("StorageManager_SRB: sourceScheme is " + sourceScheme, 3);

            // only handle urls of file or srb scheme
           if(sourceScheme.equals("file")||sourceScheme.equals("srb")){
                // get the source file
                GeneralFile sourceFile = sourceScheme.equals("srb")?
                    new SRBFile(provideConnection(), source.getPath()):new LocalFile(source);

                // check and see if it exists
                if(!sourceFile.exists()){
                    throw new Exception("The source file does not exist.");
                }

                m_framework.getLogger().logMessage("StorageManager_SRB: Source file size is: " + sourceFile.length(),
                                                    3);

                m_framework.getLogger().logMessage("StorageManager_SRB: Copying source: " + source +
                                                    " to " + idPath + componentID,
                                                    3);

                // copy the source to the new file, this call returns when copy has completed
                srbFile.copyFrom(sourceFile);

                m_framework.getLogger().logMessage("StorageManager_SRB: Finished copy to " + idPath + componentID,
                                                    3);

                // The size reported is the length of the source, not of the stored
                // component.
                return new StorageResult(sourceFile.length());
            }
            else if(sourceScheme.equals("http")){

                // get the URL from the URI
                URL sourceUrl = source.toURL();

                // get url connection and input stream
                HttpURLConnection urlConnect = ( HttpURLConnection )sourceUrl.openConnection();
                InputStream in = urlConnect.getInputStream();

                // get the response code
                int responseCode = urlConnect.getResponseCode();

                m_framework.getLogger().logMessage("StorageManager_SRB: Copying source: " + source +
                                                    " to " + idPath + componentID,
                                                    3);

                // only copy the content if the response code is OK (200)
                if(responseCode == urlConnect.HTTP_OK){
                    copy(in, srbFile);
                    in.close();
                }

                m_framework.getLogger().logMessage("StorageManager_SRB: Finished copy to " + idPath + componentID,
                                                    3);

                // The size reported is read back from the stored component after the copy.
                return new StorageResult(srbFile.length());
            }
            else{
                throw new FrameworkException(141,
                                                                        "URI source scheme not implemented. ");
            }
        }
        catch(FrameworkException fe){
            // Every failure drops the cached connection and opens a fresh one, so the next call
            // does not reuse a connection left broken by this one. FrameworkExceptions are
            // rethrown unchanged to keep their own error code.
            if(createdFile != null){
                createdFile.delete();
            }
            refreshConnection();
            throw fe;
        }
        catch(Exception e){
            if(createdFile != null){
                createdFile.delete();
            }
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to add component. Exception: " + e,
                                    0);

            throw new FrameworkException(141,
                                                "Failed to add component. Exception: " + e);
        }
    }


    public StorageResult addComponent(ObjectID objectID,
                                   int version,
                                   String componentID,
                                   InputStream inputStreamSource,
                                   String storageOptions) throws FrameworkException{

        // add a component, returns the number of bytes used to store the component
        SRBFile createdFile = null;
        try{
            checkPathName(objectID.getObjectID(), 141);
            checkPathName(componentID, 141);

            // the component path looks like this:
            // [objectID]/[version]/[componentID]

            String idPath = objectID.getObjectID()+"/" + version + "/";
            m_framework.getLogger().logMessage("StorageManager_SRB: Creating component: " +
                                                idPath + componentID,
                                                3);

            // create the SRB paths
            // see if the ojectID collection exists,
            // if not create it
            SRBFile srbFile = new SRBFile(provideConnection(), objectID.getObjectID());

            if(!srbFile.isDirectory()){
                srbFile.mkdir();
                m_framework.getLogger().logMessage("StorageManager_SRB: Created object collection: " +
                                                objectID.getObjectID(),
                                                3);
            }

            // get the reference to version to see if the version collection
            // exists, if not create it
            srbFile = new SRBFile(srbFile, version + "");
            if(!srbFile.isDirectory()){
                srbFile.mkdir();
                m_framework.getLogger().logMessage("StorageManager_SRB: Created version collection: " + idPath,
                                                    3);
            }

            // now create the component
            srbFile = new SRBFile(srbFile, componentID);

            // create the new file
            if(!srbFile.createNewFile()){
                // something went wrong, file already exists?
                throw new Exception("The component already exists.");
            }

            createdFile = srbFile;
            m_framework.getLogger().logMessage("StorageManager_SRB: Created component: " + idPath + componentID,
                                                3);

            m_framework.getLogger().logMessage("StorageManager_SRB: Copying source: " + inputStreamSource +
                                                " to " + idPath + componentID,
                                                3);

            // copy the source to the new file, this call returns when copy has completed
            copy(inputStreamSource, srbFile);

            inputStreamSource.close();

            m_framework.getLogger().logMessage("StorageManager_SRB: Finished copy to " + idPath + componentID,
                                                3);

            // The size reported is read back from SRB after the copy, not counted from the stream.
            return new StorageResult(srbFile.length());
        }
        catch(FrameworkException fe){
            if(createdFile != null){
                createdFile.delete();
            }
            refreshConnection();
            throw fe;
        }
        catch(Exception e){
            if(createdFile != null){
                createdFile.delete();
            }
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to add component. Exception: " + e,
                                    0);

            throw new FrameworkException(141,
                                                "Failed to add component. Exception: " + e);
        }
    }

    /**
     * This method copies a file into SRB as an object's component. <code>addComponent</code>
     * does not respond to the <code>storageOptions</code> parameter. It ignors
     * it and stores content without applying any special storage instructions.
     *
     * <p>The steps taken to write a component are:
     * <ol type="1">
     * <li>Create the collections for the object/version structure
     * if they do not already exist </li>
     * <li>Create the component file; fail if it already exists</li>
     * <li>Copy the input file to the component</li>
     * <li>Return a <code>StorageResult</code> with the size of the stored component</li>
     * </ol>
     *
     *
     * @param objectID  ObjectID
     * @param version   int
     * @param componentID   String
     * @param inputFile  File
     * @param storageOptions String
     * @return StorageResult
     */
    public StorageResult addComponent(ObjectID objectID,
                                   int version,
                                   String componentID,
                                   File inputFile,
                                   String storageOptions) throws FrameworkException{

        // add a component, returns the number of bytes used to store the component
        SRBFile createdFile = null;
        try{
            checkPathName(objectID.getObjectID(), 141);
            checkPathName(componentID, 141);

            // the component path looks like this:
            // [objectID]/[version]/[componentID]

            String idPath = objectID.getObjectID()+"/" + version + "/";
            m_framework.getLogger().logMessage("StorageManager_SRB: Creating component: " +
                                                idPath + componentID,
                                                3);

            // create the SRB paths
            // see if the ojectID collection exists,
            // if not create it
            SRBFile srbFile = new SRBFile(provideConnection(), objectID.getObjectID());

            if(!srbFile.isDirectory()){
                srbFile.mkdir();
                m_framework.getLogger().logMessage("StorageManager_SRB: Created object collection: " +
                                                objectID.getObjectID(),
                                                3);
            }

            // get the reference to version to see if the version collection
            // exists, if not create it
            srbFile = new SRBFile(srbFile, version + "");
            if(!srbFile.isDirectory()){
                srbFile.mkdir();
                m_framework.getLogger().logMessage("StorageManager_SRB: Created version collection: " + idPath,
                                                    3);
            }

            // now create the component
            srbFile = new SRBFile(srbFile, componentID);

            // create the new file
            if(!srbFile.createNewFile()){
                // something went wrong, file already exists?
                throw new Exception("The component already exists.");
            }

            createdFile = srbFile;
            m_framework.getLogger().logMessage("StorageManager_SRB: Created component: " + idPath + componentID,
                                                3);

            m_framework.getLogger().logMessage("StorageManager_SRB: Copying source: " + inputFile +
                                                " to " + idPath + componentID,
                                                3);

            // wrap the input file as a LocalFile
            LocalFile sourceFile = new LocalFile(inputFile);

            // copy the source to the new file, this call returns when copy has completed
            srbFile.copyFrom(sourceFile);

            m_framework.getLogger().logMessage("StorageManager_SRB: Finished copy to " + idPath + componentID,
                                                3);

            return new StorageResult(srbFile.length());
        }
        catch(FrameworkException fe){
            if(createdFile != null){
                createdFile.delete();
            }
            refreshConnection();
            throw fe;
        }
        catch(Exception e){
            if(createdFile != null){
                createdFile.delete();
            }
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to add component. Exception: " + e,
                                    0);

            throw new FrameworkException(141,
                                                "Failed to add component. Exception: " + e);
        }
    }

    /**
     * Copies an object component from SRB to a file.
     * <p/>
     *
     *
     * @param objectID  <code>ObjectID</code>
     * @param version  int
     * @param componentID String
     * @param target  URI
     * @param storageOptions String
     * @throws FrameworkException
     * @return StorageResult
     */
    public StorageResult getComponent(ObjectID objectID,
                                   int version,
                                   String componentID,
                                   URI target,
                                   String storageOptions) throws FrameworkException{

        try{
            checkPathName(objectID.getObjectID(), 142);
            checkPathName(componentID, 142);
            String idPath = objectID.getObjectID()+"/" + version + "/";

            m_framework.getLogger().logMessage("StorageManager_SRB: Getting component: " + idPath + componentID,
                                                3);

            // The file path is built as objectID/version/componentID, matching the layout
            // addComponent writes.
            SRBFile srbFile = new SRBFile(provideConnection(), idPath, componentID);


            m_framework.getLogger().logMessage("StorageManager_SRB: Component size: " +
                                                srbFile.length() + " Type: " + srbFile.getDataType() +
                                                " Can be read? " + srbFile.canRead(),
                                                3);

            LocalFile targetFile = new LocalFile(target);

            // if it exists, delete it
            if(targetFile.exists() == true){
                targetFile.delete();
            }

            // create a new empty file
            // and copy to it
            targetFile.createNewFile();

            m_framework.getLogger().logMessage("StorageManager_SRB: Copying SRB File: " + idPath + componentID +
                                                " to " + target,
                                                3);

            srbFile.copyTo(targetFile);

            m_framework.getLogger().logMessage("StorageManager_SRB: Retrieved file size is: " + targetFile.length(),
                                                3);

            // Unlike addComponent, the result carries no size; the retrieved size is only written
            // to the log.
            return new StorageResult();
        }
        catch(Exception e){
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to get component. Exception: " + e,
                                    0);

            throw new FrameworkException(142,
                                                "Failed to get component. Exception: " + e);
        }
    }


    public StorageResult getComponentAsInputStream(ObjectID objectID,
                                   int version,
                                   String componentID,
                                   URI target,
                                   String storageOptions) throws FrameworkException{

        try{
            checkPathName(objectID.getObjectID(), 142);
            checkPathName(componentID, 142);
            String idPath = objectID.getObjectID()+"/" + version + "/";

            m_framework.getLogger().logMessage("StorageManager_SRB: Creating input stream for component: " + idPath + componentID,
                                                3);

            SRBFile srbFile = new SRBFile(provideConnection(), idPath, componentID);

            // Existence is checked first so that a missing component fails at once with code 142,
            // before a random access file is opened on it.
            if(!srbFile.exists()){
                m_framework.getLogger().logError("StorageManager_SRB: Trying to get non-existent file. ",
                                    0);
                throw new FrameworkException(142, "No file found. ");
            }

            long length = srbFile.length();

            m_framework.getLogger().logMessage("StorageManager_SRB: Component size: " + length,
                                                3);

            // read the component through a random access file, buffered
            // so that single byte reads do not each go to the server
            GeneralRandomAccessFile graf = FileFactory.newRandomAccessFile(srbFile, "r");
            // The stream is bounded by the length read above, and the buffer size comes from the
            // bufferSize property. With bufferSize 8192, for example, single-byte reads reach SRB
            // about once per 8192 bytes. The caller owns the returned stream and must close it.
            return new StorageResult(new BufferedInputStream(new SRBInputStream(graf, length), m_bufferSize), length);
        }
        catch(Exception e){
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to get component. Exception: " + e,
                                    0);

            throw new FrameworkException(142,
                                                        "Failed to get component. Exception: " + e);
        }
    }


    /**
     * This method deletes a component from the SRB storage system
     *
     * @param objectID  ObjectID
     * @param version  int
     * @param componentID  String
     * @param storageOptions String
     * @throws FrameworkException
     * @return StorageResult
     */
    public StorageResult removeComponent(ObjectID objectID,
                                     int version,
                                     String componentID,
                                     String storageOptions) throws FrameworkException{

        try{
            checkPathName(objectID.getObjectID(), 143);
            checkPathName(componentID, 143);
            String idPath = objectID.getObjectID()+"/" + version + "/";

            m_framework.getLogger().logMessage("StorageManager_SRB: Removing component: " + idPath + componentID,
                                                3);

            // Deletes only this component; the version and object collections are left in place
            // even when they become empty.
            SRBFile srbFile = new SRBFile(provideConnection(), idPath, componentID);

            // delete this component
            srbFile.delete();

            return new StorageResult();
        }
        catch(Exception e){
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to remove component. Exception: " + e,
                                    0);

            throw new FrameworkException(143,
                                                "Failed to remove component. Exception: " + e);
        }
    }

    /**
     * This methods removes an object version from SRB.
     *
     * The steps taken to remove a version are:
     * <ol type="1">
     * <li>List the components of the version collection</li>
     * <li>Remove each component</li>
     * <li>Remove the version collection</li>
     * </ol>
     *
     *
     * @param objectID  <code>ObjectID</code>
     * @param version  int
     * @param storageOptions String
     * @throws FrameworkException
     * @return StorageResult
     */
    public StorageResult removeVersion(ObjectID objectID,
                                   int version,
                                   String storageOptions) throws FrameworkException{

        try{
            checkPathName(objectID.getObjectID(), 143);
            String idPath = objectID.getObjectID()+"/" + version + "/";

            m_framework.getLogger().logMessage("StorageManager_SRB: Removing version: " + idPath, 3);

            SRBFile srbFile = new SRBFile(provideConnection(), idPath);

            // get a list of components
            String[] componentList = srbFile.list();

            for(int i = 0; i < componentList.length; i++){
                m_framework.getLogger().logMessage("StorageManager_SRB: ComponentFile" + i + ": " + componentList[i], 3);
                // The storage options are passed as an empty string because removeComponent does
                // not read them.
                removeComponent(objectID, version, componentList[i], "");
            }

            srbFile.delete();

            return new StorageResult();
        }
        catch(FrameworkException fe){
            refreshConnection();
            throw fe;
        }
        catch(Exception e){
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to remove version. Exception: " + e,
                                    0);

            throw new FrameworkException(143,
                                                "Failed to remove version. Exception: " + e);
        }
    }

    /**
     * This method removes all object versions and components from SRB as well as the
     * objectID collection.
     *
     * The steps taken to remove an object are:
     * <ol type="1">
     * <li>Fail if the objectID collection does not exist</li>
     * <li>Remove each version with its components</li>
     * <li>Remove the objectID collection</li>
     * </ol>
     *
     *
     * @param objectID  <code>ObjectID</code>
     * @param storageOptions String
     * @throws FrameworkException
     * @return StorageResult
     */
    public StorageResult removeObject(ObjectID objectID, String storageOptions) throws FrameworkException{

        try{

            checkPathName(objectID.getObjectID(), 143);
            String idPath = objectID.getObjectID()+"/";

            m_framework.getLogger().logMessage("StorageManager_SRB: Removing object: " + idPath, 3);

            SRBFile srbFile = new SRBFile(provideConnection(), idPath);

            // if it is not a directory, then it is not a valid object
            if(false == srbFile.isDirectory()){
                m_framework.getLogger().logMessage("StorageManager_SRB: Attempt to remove non-existant object " + objectID.getObjectID(),
                                                    0);

                throw new FrameworkException(110,
                                                    "Attempt to remove object " + objectID.getObjectID());
            }

            // get a list of versions
            String[] versionList = srbFile.list();

            for(int i = 0; i < versionList.length; i++){
                m_framework.getLogger().logMessage("StorageManager_SRB: Version" + i + ": " + versionList[i], 3);
                // Every entry in an object collection must be a decimal version number. Any other
                // name makes parseInt throw, which is then reported as a removal failure with code
                // 143.
                int objVersion = Integer.parseInt(versionList[i]);
                removeVersion(objectID, objVersion, "");
            }

            // the version and component collections are removed, remove the
            // objectID collection
            srbFile.delete();

            return new StorageResult();
        }
        catch(FrameworkException fe){
            refreshConnection();
            throw fe;
        }
        catch(Exception e){
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to remove object. Exception: " + e,
                                    0);

            throw new FrameworkException(143,
                                                "Failed to remove object. Exception: " + e);
        }
    }


    private void checkPathName(String name, int errorCode) throws FrameworkException{
        // A null name passes the check unchecked; callers that go on to build a path with it get
        // the literal text "null".
        if(name == null){
            return;
        }
        // Splits on both forward slash and backslash so that "a/../b" and "a\..\b" are both
        // caught. A segment of exactly ".." would let a path climb out of the object's collection;
        // other segments, including empty ones from doubled separators, are accepted.
        String[] segments = name.split("[/\\\\]");
        for(int i = 0; i < segments.length; i++){
            if(segments[i].equals("..")){
                throw new FrameworkException(errorCode, "Invalid path name: " + name);
            }
        }
    }

    private void copy(InputStream source, GeneralFile target) throws FrameworkException {

        try{
            // stream the source into the target in blocks of m_bufferSize bytes
            byte[] buffer = new byte[m_bufferSize];
            // The target is opened for read and write. Bytes are written in whatever amounts each
            // read returns, up to m_bufferSize at a time; for example, a 20000-byte stream with a
            // 8192-byte buffer takes writes of 8192, 8192 and 3616 bytes.
            GeneralRandomAccessFile out = FileFactory.newRandomAccessFile(target, "rw");
            int bytesRead = source.read(buffer);
            // A read of -1 marks the end of the source, so an empty source writes nothing and
            // leaves the target at length 0.
            while(bytesRead != -1){

                out.write(buffer, 0, bytesRead);
                bytesRead = source.read(buffer);
            }
            out.close();

        }
        catch(Exception e){

            // A failed copy drops the cached connection and is reported as code 140, which the
            // calling addComponent rethrows unchanged.
            refreshConnection();
            m_framework.getLogger().logError("StorageManager_SRB: Failed to copy. Exception: " + e,
                                    0);

            throw new FrameworkException(140,
                                                        "Failed to copy. Exception: " + e);
        }
    }

    /**
     * Creates an SRBFileSystem instance, waiting at most the given
     * number of seconds for the connection.
     *
     * @param account SRBAccount
     * @param timeOut int
     * @return SRBFileSystem
     * @throws FrameworkException if the connection fails or times out
     */

    private SRBFileSystem createFileSystem(SRBAccount account, int timeOut)
     throws FrameworkException{

        // initialize var
        Thread thread = null;

        // create an SRB connection
        SRBConnectionTimeout connection = new SRBConnectionTimeout(account, m_framework);
        try{

            // launch a connect thread
            thread = new Thread(connection);
            thread.start();
            // Waits at most timeOut seconds, so the default of 10 gives a 10000 ms limit. join
            // returns early once the connect thread finishes, so a fast connection does not wait
            // out the full limit.
            thread.join(timeOut * 1000);
        }
        catch(Exception ex){
            m_framework.getLogger().logError("StorageManager_SRB: Failed to connection to SRB. Exception: " + ex.toString(),
                                    1);

            throw new FrameworkException(144,
                            "An error occurred while connectiong to SRB. Exception: " + ex.toString());
        }

        // if the connect thread is still running, the wait timed out
        if(thread.isAlive() == true){

            // the connection attempt failed
            thread.interrupt();

            m_framework.getLogger().logMessage("StorageManager_SRB: Timed out waiting for a connection to SRB",
                                10);

            throw new FrameworkException(144,
                                                "Timed out waiting for a connection to SRB. SRB server may be down.");
        }

        // get the connection from connection thread
        SRBFileSystem fileSystem = connection.getFileSystem();

        // if its null, then the connection process failed
        if(fileSystem == null){

            m_framework.getLogger().logMessage("StorageManager_SRB: Timed out waiting for a connection to SRB",
                                10);

            throw new FrameworkException(144,
                                                "Timed out waiting for a connection to SRB. SRB server may be down.");
        }

        return fileSystem;
    }
}
