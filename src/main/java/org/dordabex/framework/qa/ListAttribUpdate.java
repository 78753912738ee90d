/*
 * Links access groups to public and rights URLs by creating access group attribute rows through
 * the admin manager. The load file gives, per tab-separated line, a key and its access group id.
 * The harvest file gives a provider key and two URL columns, with "NULL" marking an absent URL.
 * Rows travel between steps as tab-joined five-field strings, built by addAttrib and split again
 * by saveSQLAttrib. getAttribTable removes each matched key from the load table, so whatever
 * remains afterwards is logged as missing.
 */
package org.dordabex.framework.qa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

public class ListAttribUpdate  extends QABase
{

    /**
     * Set in main; inside RunListAttribUpdate the inner class's own m_framework field shadows it.
     */
    private static Framework m_framework = null;
    private final static String NAME = "ListAttribUpdate";
    private final static String message = NAME + ":";

    /**
    * Reads a load file mapping keys to access group ids and a harvest file of
    * public and rights urls, then creates an access group attribute row for each
    * url found for a known key.
    *
    * Properties used:
    * ListAttribUpdate.loadFile
    * ListAttribUpdate.harvestFile
    */
    public static void main( String[] args )
        throws FrameworkException
    {
        // Only the admin server property files configure this Framework.
        String[] propertiesFiles = getPropertyFileNames("admin", "server");
        m_framework = new Framework( propertiesFiles );

        ListAttribUpdate test = new ListAttribUpdate();

        try
        {
            test.run( m_framework );
        }
        catch( FrameworkException fe)
        {
            m_framework.getLogger().logError( message + "Exception Occurred:" + fe, 0);
        }
    }
    /**
     * RunListAttribUpdate is a non-static inner class, so it is created through this instance and
     * uses the Framework passed here.
     */
    public void run( Framework fw )
        throws FrameworkException
    {
        RunListAttribUpdate runList = new RunListAttribUpdate( fw);
        runList.run();
    }

    public class RunListAttribUpdate
    {
        private Framework m_framework = null;

        RunListAttribUpdate( Framework fw)
        {
            m_framework = fw;
        }

        /**
        * 1.	Read the load file into a table of key to access group id.
        * 2.	Build the attribute rows from the harvest file.
        * 3.	Save the attribute rows to the database.
        * 4.	Log the load table entries with no harvest entry.
        */
        public void run()
            throws FrameworkException
        {
            try
            {
                m_framework.getLogger().logMessage( NAME + ": Starting ----------------------------------------", 10  );

                // read the load table and build the attribute rows from the harvest file
                Hashtable harvestTbl = getLoadTable();
                Vector attribTbl = getAttribTable( harvestTbl );

                // missing must follow getAttribTable, which removes matched keys; saveSQLAttrib
                // throws on an empty table, so when nothing matched, missing is never reached.
                saveSQLAttrib( attribTbl );
                missing( harvestTbl);

                m_framework.getLogger().logMessage( NAME + ": Ending ------------------------------------------", 10 );
                m_framework.getLogger().flush();

                return;
            }
            catch( FrameworkException fe)
            {
                throw fe;
            }
            catch( Exception ex)    
            {
                m_framework.getLogger().logError( message + " Exception: " + ex, 3);
                m_framework.getLogger().logError( message + " StackTrace: " + StringUtil.stackTrace(ex), 10);
                // Any non-framework exception is logged with its stack trace and rethrown as
                // FrameworkException code 801, the same pattern used by the other steps.
                throw new FrameworkException( 801, message + " Exception: " + ex );
            }
        }
        /**
         * Returns a table of key to access group id; a missing property throws code 1002, and any
         * read failure is wrapped as code 801.
         */
        public Hashtable getLoadTable()
            throws FrameworkException
        {
            try
            {
                //read every entry listed in the load file
                String setFile = m_framework.getProperty( "ListAttribUpdate.loadFile");
                if ( setFile == null || setFile.length() == 0 )
                    throw new FrameworkException( 1002, "ListAttribUpdate - missing property: ListAttribUpdate.loadFile" );

                FileInputStream fis = new FileInputStream( new File( setFile ) );
                InputStreamReader fsr = new InputStreamReader( fis );
                BufferedReader input = new BufferedReader( fsr );
                String line = null;

                Hashtable loadTbl = new Hashtable( 200 );

                while ((line = input.readLine()) != null)
                {
                    // Blank and '#' lines are skipped; split drops trailing empty fields, so a
                    // line whose last columns are empty counts fewer than 9 and is skipped as
                    // invalid.
                    if ( line.length() == 0 || line.charAt( 0 )== '#' ) continue;
                    String [] parts = line.split( "\\t");
                    if ( parts.length != 9) {
                        m_framework.getLogger().logMessage( "Load File line invalid:" + line, 10 );
                        continue;
                    }

                    m_framework.getLogger().logMessage( "line:" + line, 0 );

                    //map the key to its access group id
                    String key = parts[5];
                    String accessGroupId = parts[4];
                    m_framework.getLogger().logMessage( "loadTbl-" + key + "=" + accessGroupId, 10 );
                    loadTbl.put( key, accessGroupId );
                }

                return loadTbl;
            }
            catch( FrameworkException fe)
            {
                throw fe;
            }
            catch( Exception ex)    
            {
                m_framework.getLogger().logError( message + " Exception: " + ex, 3);
                m_framework.getLogger().logError( message + " StackTrace: " + StringUtil.stackTrace(ex), 10);
                throw new FrameworkException( 801, message + " Exception: " + ex );
            }
        }
        /**
         * Reads the harvest file and, for each line whose key is still in loadTbl, adds one row
         * per present URL; it mutates loadTbl by removing each matched key.
         */
        public Vector getAttribTable( Hashtable loadTbl )
            throws FrameworkException
        {
            try
            {

                Vector attribTbl = new Vector( 200 );

                String harvestFile = m_framework.getProperty( "ListAttribUpdate.harvestFile");
                if ( harvestFile == null || harvestFile.length() == 0 )
                    throw new FrameworkException( 1002, "ListAttribUpdate - missing property: ListAttribUpdate.harvestFile" );

                FileInputStream fis = new FileInputStream( new File( harvestFile ) );
                InputStreamReader fsr = new InputStreamReader( fis );
                BufferedReader input = new BufferedReader( fsr );
                String line = null;

                Hashtable countTbl = new Hashtable( 200 );
                int seq = 0;

                while ((line = input.readLine()) != null)
                {
                    if ( line.length() == 0 || line.charAt( 0 )== '#' ) continue;
                    String [] parts = line.split( "\\t");
                    if ( parts.length != 4 ) {
                        m_framework.getLogger().logMessage( "line invalid" + line , 10);
                        continue;
                    }

                    m_framework.getLogger().logMessage( "line:" + line, 0 );

                    // drop any line with no urls
                    if ( parts[2].indexOf( "NULL") >= 0 && parts[3].indexOf( "NULL") >= 0) {
                        m_framework.getLogger().logMessage( "line dropped:" + line, 0 );
                        continue;
                    }


                    // Example: harvest columns "abc" and "123" give "provider_abc/123", which must
                    // match the load file's key column exactly.
                    String key = "provider_" + parts[0] + '/' + parts[1];
                    m_framework.getLogger().logMessage( "key=" + key + "  line kept 2=:" + parts[2] + "  3=" + parts[3], 0 );
                    String accessGrpID = (String)loadTbl.get( key );
                    if ( accessGrpID == null ) continue;

                    //add rows for each found url
                    seq = -1;
                    if ( parts[2].indexOf( "NULL") < 0 ) {
                        seq++;
                        addAttrib( attribTbl, accessGrpID, seq, "publicURL", parts[2] );
                    }
                    if ( parts[3].indexOf( "NULL") < 0 ) {
                        seq++;
                        addAttrib( attribTbl, accessGrpID, seq, "rightsURL", parts[3] );
                    }
                    // Removing the key means a later harvest line with the same key finds no group
                    // and is skipped.
                    loadTbl.remove( key );
                }

                return attribTbl;
            }
            catch( FrameworkException fe)
            {
                throw fe;
            }
            catch( Exception ex)    
            {
                m_framework.getLogger().logError( message + " Exception: " + ex, 3);
                m_framework.getLogger().logError( message + " StackTrace: " + StringUtil.stackTrace(ex), 10);
                throw new FrameworkException( 801, message + " Exception: " + ex );
            }
        }
        /**
         * Creates one ACCESSGRPATTRIB row per table entry in table order; an empty table or a line
         * without five fields throws code 1100, and rows created before a failure stay created.
         */
        public void saveSQLAttrib( Vector attribTbl )
            throws FrameworkException
        {
            if ( attribTbl == null || attribTbl.size() == 0 ) 
                throw new FrameworkException( 1100, "ListAttribUpdate - attribute table not created" );


            AdminManager accessGrpAttrib = null;

            try
            {
                accessGrpAttrib = m_framework.getAdminManager( "ACCESSGRPATTRIB" );
                String line = null;

                for (int i=0; i < attribTbl.size(); i++)
                {
                    line = (String)attribTbl.get( i );
                    // A value that is empty becomes a trailing empty field that split drops,
                    // giving four parts and the 1100 failure.
                    String [] parts = line.split( "\\t");
                    if ( parts.length != 5 ) {
                        throw new FrameworkException( 1100, "ListAttribUpdate - attribute table line invalid" );
                    }

                    Properties row = new Properties();
                    row.setProperty( "accessgroupid", parts[0] );
                    row.setProperty( "seq", parts[1] );
                    row.setProperty( "name", parts[2] );
                    // The "NONE" placeholder from addAttrib means no qualifier, so the property is
                    // left unset.
                    if ( parts[3].indexOf( "NONE" ) < 0 ) row.setProperty( "qualifier", parts[3] );
                    row.setProperty( "value", parts[4] );

                    String dump = PropertiesUtil.dumpProperties( "new Attributes", row );

                    accessGrpAttrib.create( row );
                    m_framework.getLogger().logMessage( NAME + ":load Attributes" + dump, 0 );
                }
            }
            catch( FrameworkException fe)
            {
                throw fe;
            }
            catch( Exception ex)    
            {
                m_framework.getLogger().logError( message + " Exception: " + ex, 3);
                m_framework.getLogger().logError( message + " StackTrace: " + StringUtil.stackTrace(ex), 10);
                throw new FrameworkException( 801, message + " Exception: " + ex );
            }
        }
        /**
         * Splits the name at its first '.': "a.b.c" gives name "a" and qualifier "b.c", while
         * "publicURL" gives qualifier "NONE".
         */
        public void addAttrib( Vector attribTbl, String accessGrpID, int seq, String qualifiedName, String value )
        {
            String name = qualifiedName;
            String qualifier = "NONE";

            int pos = qualifiedName.indexOf( '.' );
            if ( pos >= 0) {
                qualifier = name.substring( pos + 1);
                name = name.substring( 0, pos );
            }

            String attrib = accessGrpID + '\t' + seq + '\t' + name + '\t' + qualifier + '\t' + value;
            attribTbl.add( attrib);
            m_framework.getLogger().logMessage( "add attrib:" + attrib, 10 );
        }
        /**
         * Logs each key left in the table, that is, load entries whose key matched no harvest
         * line.
         */
        private void missing( Hashtable table )
        {
            String key = null;
            String value = null;

            Enumeration e = table.keys();
            while(e.hasMoreElements())
            {
                key = (String)e.nextElement();
                value = (String)table.get( key );
                m_framework.getLogger().logMessage( NAME + ":missing - " + key + "=" + value, 0 );
            }
        }
    }
}
