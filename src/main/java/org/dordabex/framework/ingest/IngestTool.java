package org.dordabex.framework.ingest;

import java.util.Properties;

import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.w3c.dom.Element;

/**
 * Interface IngestTool, defines the base functionality of an Ingest Tool
 * plugin
 *
 * @see  org.dordabex.framework.ingest
 */
public interface IngestTool extends FrameworkComponent{
/**
	*   configuration constants
	*/
    public static final String ALTOBJID = "altObjectID";
	public static final String ALTOBJTYPE = "altObjectType";
	public static final String OBJID =  "objectID";
	public static final String LABEL = "label";
	public static final String METSTYPE = "metsType";
	public static final String PROFILE = "profile";
/**
     * method processRecord description
     * @return ResultPackage
     * @param prop Properties
     * @param encDC String[]
     * @param encFiles String[]
     * @throws org.dordabex.framework.utility.FrameworkException
     * <pre>
     *
     * Method  processRecord
     * </pre>
     */
	public ResultPackage processRecord(Properties prop,String[] encDC,
	    String[] encFiles)throws FrameworkException;
/**
     * method processRecord description
     * @return ResultPackage
     * @param prop Properties
     * @param admin String[]
     * @param dc String[]
     * @param files String[]
     * @throws org.dordabex.framework.utility.FrameworkException
     * <pre>
     *
     * Method processRecord
     * </pre>
     */
	public ResultPackage processRecord(Properties prop,String[] admin,
	    String[] dc, String[] files)throws FrameworkException;
/**
     * method processRecord description
     * @return ResultPackage
     * @param prop Properties
     * @param metaType String
     * @param metadata Element
     * @param admin String[]
     * @param files String[]
     * @throws org.dordabex.framework.utility.FrameworkException
     * <pre>
     *
     * Method processRecord
     * </pre>
     */
	public ResultPackage processRecord(Properties prop, String metaType,
		Element metadata, String[] admin,String[] files) throws FrameworkException;
/**
     * method getRecord description
     * @return String
     * @param prop Properties
     * @param  admin String[]
     * @param  dc String[]
     * @param  files String[]
     * @throws org.dordabex.framework.utility.FrameworkException
     * <pre>
     *
     * Method getRecord
     * </pre>
     */
	public String getRecord(Properties prop, String[] admin,
		String[] dc, String[] files) throws FrameworkException;
/**
     * method getRecord description
     * @return String
     * @param prop Properties
     * @param encDC String[]
     * @param encFiles String[]
     * @throws org.dordabex.framework.utility.FrameworkException
     * <pre>
     *
     * Method getRecord
     * </pre>
     */
	public String getRecord(Properties prop, String[] encDC,
		String[] encFiles) throws FrameworkException;
/**
     * method getRecord description
     * @return String
     * @param prop Properties
     * @param metaType String
     * @param metadata Element
     * @param admin String[]
     * @param files String[]
     * @throws org.dordabex.framework.utility.FrameworkException
     * <pre>
     *
     * Method getRecord
     * </pre>
     */
    public abstract String getRecord(Properties prop, String metaType, Element metadata, String[] admin,String[] files) throws FrameworkException;
} // end IngestTool
