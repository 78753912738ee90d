package org.dordabex.framework.dataManagement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;

/***************************************************************
*  This is a general purpose class that issue and executes SQL
* requests. It maintains a pool of connections that are kept live
* and are therefore faster to use.
*
***************************************************************/

public abstract class DataManagerJDBC implements FrameworkComponent
{
    protected Framework m_framework;
    protected Hashtable m_connections = new Hashtable();
    protected int m_connectionsInUse = 0;
    protected long m_lastRefreshTime = 0;
    protected long m_refreshInterval = 2 * 60000; // two minutes, in milliseconds
    private Hashtable m_passwords = new Hashtable();

    public void initialize( Framework fw )
    {
        m_framework = fw;

        // set the refresh interval for the cached connections
        try {
            long interval = (new Long( m_framework.getProperty("dataManagerJDBC.connectionRefreshInterval")  )).longValue();
            // Values of 10000 ms or less are ignored, keeping the two-minute default; a missing or
            // non-numeric property also leaves the default in place.
            if ( interval > 10000 ) m_refreshInterval = interval;
        }
        catch ( Exception e ) {}

        // try to get jdbc drivers
        try {
            String driverName = m_framework.getProperty("dataManagerJDBC.jdbcDriver");
            // Loading the class lets the driver register itself with DriverManager. A failure is
            // only logged, so later connections fail at provideConnection.
            Class.forName( driverName ).newInstance();
            m_framework.getLogger().logMessage("DataManagerJDBC: Registered JDBC Driver: " + driverName, 3);
        }
        catch ( Exception e ) {
            m_framework.getLogger().logError("DataManagerJDBC: Failed to register a JDBC Driver. Exception: "+ e, 0);
        }
    }

    /********************************************************
    * Execute a single SQL request.  Reuses or creates a Connection.
    ********************************************************/
    public ResultSet executeSQLRequest( String url,
                                        String user,
                                        String password,
                                        String sqlRequest )
        throws SQLException
    {
        Connection connection = null;
        try {
            connection = provideConnection(url,user,password);
            connection.setAutoCommit(false);
            
            // force UTF8:
            m_framework.getLogger().logMessage("ATTEMPTING TO FORCE UNICODE: " + url.toString(), 10);
            Statement stmt = connection.createStatement();
            // Sent on every call, pooled or new, because the connection's session settings are not
            // otherwise known at this point.
            stmt.execute("set names 'utf8'");
            stmt.close();

            // copy results so they can be read after the connection is released
            ResultSet resultSet = executeSQLRequest( connection, sqlRequest );
            // The rows are copied into a disconnected set, so the result does not depend on the
            // connection once it is back in the pool.
            CachedRowSet cached = null;
            if ( resultSet != null ) {
                cached = RowSetProvider.newFactory().createCachedRowSet();
                cached.populate( resultSet );
                resultSet.getStatement().close();
            }
            connection.commit();
            releaseConnection(url, user, connection );
            return cached;
        }
        catch ( SQLException se ) {
            // SQL errors still return the connection to the pool, so a bad statement does not lose
            // it; its transaction is left uncommitted because auto-commit is off.
            releaseConnection(url, user, connection );
            throw se;
        }
        catch (Exception e) {
            try {
                // Non-SQL failures close the connection instead of returning it to the pool. If
                // provideConnection itself threw, connection is null, and the resulting exception
                // is ignored.
                connection.close();
            }
            catch ( Exception e2 ) {}
            m_framework.getLogger().logError("DataManagerJDBC: Failed to execute SQL request: "+ sqlRequest +
                                             " Exception: "+ e, 3);
            throw new SQLException("Failed to execute SQL request");
        }
    }

    /********************************************************
    * Execute a single SQL request.  Connection should not auto-commit.
    ********************************************************/
    public ResultSet executeSQLRequest( Connection connection,
                                        String sqlRequest )
        throws SQLException
    {
        try {
            // execute the statement
            Statement stmt = connection.createStatement();
            ResultSet resultSet = null;
            // execute returns false for updates and other statements with no result set, in which
            // case the statement is closed and null is returned.
            if ( stmt.execute(sqlRequest) ) {
                resultSet = stmt.getResultSet();
            }
            else stmt.close();
            return resultSet;
        }
        catch ( SQLException se ) {
            throw se;
        }
        catch (Exception e) {
            m_framework.getLogger().logError("DataManagerJDBC: Failed to execute SQL request: "+ sqlRequest +
                                             " Exception: "+ e, 3);
            throw new SQLException("Failed to execute SQL request");
        }
    }

    /********************************************************
    * Return the result set of a prepared statement.  preparedStatement's connection should not auto-commit.
    ********************************************************/
    public ResultSet executeSQLRequest( PreparedStatement pstmt )
        throws SQLException
    {
        try {
            ResultSet resultSet = null;
            // The statement is not executed here; the caller must have run it already, otherwise
            // there is no current result and the driver's behaviour decides what comes back.
            resultSet = pstmt.getResultSet();
            return resultSet;
        }
        catch ( SQLException se ) {
            throw se;
        }
        catch (Exception e) {
            m_framework.getLogger().logError("DataManagerJDBC: Failed to execute SQL PreparedStatement: "+
                                                " Exception: "+ e, 3);
            throw new SQLException("Failed to execute SQL request");
        }
    }

    public synchronized Connection provideConnection( String url,
                                                      String user,
                                                      String password )
        throws SQLException
    {
        try
        {
            // need to regenerate the cache after a while
            if ( System.currentTimeMillis() >= m_lastRefreshTime + m_refreshInterval ) {
                // Only idle connections in the pool are closed here; connections handed out before
                // the refresh are not in any Vector, and releasing them afterwards closes them because
                // the new table has no entry for their user and url.
                closeConnections();
                m_connections = new Hashtable();  // creating a new table will garbage collect the previous
                m_lastRefreshTime = System.currentTimeMillis();
                m_framework.getLogger().logMessage("DataManagerJDBC: Refreshing the connection cache", 3);
            }

            // obtain the connection table for this user
            String connectionID = user +"@"+ url;
            // The pool is keyed by user and url only; pooled connections are reused only when the
            // password matches the one last accepted for the pair.
            Vector connections = (Vector) m_connections.get(connectionID);
            if ( connections == null )
            {
                connections = new Vector(10,10);
                m_connections.put( connectionID, connections );
            }
            boolean passwordMatches = String.valueOf(password).equals(m_passwords.get(connectionID));

            // Find a free connection.
            // Work our way down from the back so we are more likely to remove from the end of the vector,
            // which is faster than from the beginning.
            while ( passwordMatches && connections.size() > 0 )
            {
                Connection connection = (Connection) connections.lastElement();
                // Each candidate is removed before checking it, so closed or failing connections
                // are dropped from the pool rather than retried.
                connections.removeElementAt(connections.size() - 1);
                try {
                    // An exception from isClosed() is swallowed and the connection discarded; the
                    // loop then tries the next one or opens a new connection.
                    if ( !connection.isClosed()) {
                        m_connectionsInUse++;
                        return connection;
                    }
                }
                catch ( Exception e ) {
                }
            }

            // Create a new connection.
            Connection connection = DriverManager.getConnection(url, user, password);
            // Turns a null from the driver manager into the generic failure path below, which logs
            // and throws SQLException.
            if (connection == null) throw new Exception();
            m_passwords.put(connectionID, String.valueOf(password));
            m_connectionsInUse++;
            m_framework.getLogger().logMessage("DataManagerJDBC: Creating new connection for connection "+ connectionID, 10);
            return connection;
        }
        catch ( SQLException se ) {
            throw se;
        }
        catch (Exception e) {
            m_framework.getLogger().logError("DataManagerJDBC: Failed to obtain a JDBC Connection for user: "+ user +" at "+ url, 0);
            throw new SQLException("Failed to obtain a JDBC Connection");
        }
    }

    public synchronized void releaseConnection( String url, String user, Connection connection )
    {
        try
        {
            // obtain the connection list for this user
            String connectionID = user +"@"+ url;
            // Is null when the cache was refreshed since this connection was provided; the
            // connection is then closed instead of pooled.
            Vector connections = (Vector) m_connections.get(connectionID);
            if ( connections == null ) {
                m_connectionsInUse--;
                connection.close();
                return;
            }

            // prevent duplicate entries
            if ( connections.indexOf(connection) < 0 ) {
                connections.addElement(connection);
                // The in-use count drops only when the connection was actually added, so releasing
                // the same connection twice does not undercount.
                m_connectionsInUse--;
            }
        }
        catch ( Exception e ) {
            m_framework.getLogger().logError("DataManagerJDBC: Failed to release a JDBC Connection for user: "+ user +
                                             " at "+ url, 0);
        }
    }

    /********************************************************
    * Usually called when reinitializing the object.
    ********************************************************/
    protected synchronized void closeConnections()
    {
        // Entries are keyed as user@url, matching provideConnection and releaseConnection. Closed
        // connections stay in their Vectors; callers replace the table afterwards.
        if ( m_connections == null ) return;

        // go through list of Connection Vectors
        Enumeration keys = m_connections.keys();
        while ( keys.hasMoreElements() )
        {
            Object connectionID = keys.nextElement();
            // obtain connections for each user
            Vector connections = (Vector) m_connections.get(connectionID);
            if ( connections == null ) continue;

            // close connections for this user
            m_framework.getLogger().logMessage("DataManagerJDBC: Closing "+ connections.size() +
                    " connections for "+ connectionID, 10);
            for ( int i = 0; i < connections.size(); i++ )
            {
                try {
                    Connection connection = (Connection) connections.get(i);
                    connection.close();
                }
                catch ( Exception e ) {}
            }
        }
    }
}
