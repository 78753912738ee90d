package org.dordabex.framework.dataManagement;

import javax.xml.transform.Templates;

import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * This interface is used to get an instance of an XSL style sheet file.
 */

public interface StyleSheetManager extends FrameworkComponent
{
    /**
     * This is the styleSheet used to extract
     * Dublin Core.
     */
    public final String DUBLIN_CORE_EXTRACTION = "toQDC";


    /**
     * This is the styleSheet used to validate
     * wrapped Mets objects.
     */
    public final String METS_PROFILE_VALIDATOR = "bpc";

   /**
    * This is the styleSheet used to generate HTML
    */
    public final String HTML_GENERATION = "toHTML";


    /**
     * This is the method used to get a style sheet by its fileID.
     *
     * @param fileID is the identification or full file name of the style sheet
     * @param styleSheetGroup is the styleSheetGroup which this style sheet
     * is contained in
     * @return the style sheet
     *
     * @exception FrameworkException thrown if the fileId document is missing or
     * invalid
     */
    public Templates getStyleSheet(String fileID,String styleSheetGroup)
    throws FrameworkException;

}
