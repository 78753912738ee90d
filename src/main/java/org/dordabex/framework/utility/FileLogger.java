package org.dordabex.framework.utility;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * FileLogger implements the Logger interface for the Framework object. It
 * basically adds a time stamp to the message and either writes it to
 * a file or to standard output if the Framework wasn't properly initialized
 * to receive messages.
 * 
 * Parameters:
 *	<li>fileLogger.message.maximumLevel = the maximum (highest) number for a message
 *		to be logged.
 *	<li>fileLogger.error.maximumLevel = same as the message logger
 *	<li>fileLogger.path = path of the log file
 *	<li>fileLogger.name = name of the log file (".log" will be concatenated to this)
 */

public class FileLogger implements Logger
{

	private Framework m_framework;
	private FileWriter m_logFile;
	private String m_dateQualifier;
	/**
	 * Default to 10 until initialize reads the configured levels.
	 */
	private int m_messageMaxLevel=10, m_errorMaxLevel=10;
	private String EOL= System.getProperty("line.separator");
	private String m_frameworkID;

	public FileLogger()
	{
		m_dateQualifier = "";
		m_frameworkID = "";

	}

	/** Initializes the Logger with the Framework object
	 * @param fw Framework object
	 */
	public void initialize(Framework fw)
	{
		m_framework = fw;
		String frameworkID = fw.getFrameworkID();
		// Prefix written ahead of every entry, e.g. "[abc] ", or nothing when there is no ID.
		m_frameworkID = (frameworkID==null) ? "" : "[" + frameworkID + "] ";

		try
		{

			// parse the maximum level for messages and errors for logging
			m_messageMaxLevel=Integer.parseInt(m_framework.getProperty("fileLogger.message.maximumLevel"));
			// A missing or bad level property throws here and skips opening the log file, so
			// output goes to standard output.
			m_errorMaxLevel=Integer.parseInt(m_framework.getProperty("fileLogger.error.maximumLevel"));

			String filePath = m_framework.getProperty("fileLogger.path");
			String fileName = m_framework.getProperty("fileLogger.name");

			if (filePath==null || fileName==null)
			{
				m_logFile=null;
			}
			else
			{
				String now = getNow();

				// Appends, so a restart with the same date qualifier continues the same file.
				m_logFile = new FileWriter(filePath+fileName+now+".log",true);

				System.out.println( new java.util.Date() + "    " + "(" + "00" + ") " + m_frameworkID + "Redirecting log messages to: " + filePath+fileName+now+".log");
				m_dateQualifier = now;
			}
		}
		catch(Exception e)
		{
			System.out.println( new java.util.Date() + " ** " + "(" + "00" + ") " + m_frameworkID + "Logger failed to create message log file");
		}
	}

	/** Initializes the logger. Does nothing.
	 */
	public void initialize()
	{
	}


	/**
	 * Sets the framework ID prefix used in log entries.
	 */
	public void initialize(String frameworkID)
	{
		m_frameworkID = (frameworkID==null) ? "" : "[" + frameworkID + "] ";
	}

	/** Perform the logging
	 * @param message Message to log
	 * @param severity severity level. This is descriptive info for the caller. It controls
     *	whether the logger actually writes or ignores the message
	 */
	public void logMessage(String message, int severity)
	{
		if (severity <= m_messageMaxLevel)
		{
			String logEntry=
				new java.util.Date() + "    (" + ((severity < 10) ? "0" : "") +
				severity + ") " + m_frameworkID+message;
			try
			{
				if (m_logFile == null)
				{
					System.out.println(logEntry);
				}
				else
				{
					String now = getNow();
					// A change in the formatted date qualifier reopens a new file; the old writer
					// is closed first.
					if (!m_dateQualifier.equals(now))
					{
						close();
						initialize(m_framework);
					}
					// Plain messages are not flushed here; only errors and flush() push buffered
					// text to the file.
					m_logFile.write(logEntry+EOL);
				}
			}
			catch(Exception e)
			{
				System.out.println(logEntry);
			}
		}
	}

	/**  Specific for error messages
	 * @param message Message to log
	 * @param severity severity level.  See comment in logMessage
	 */



	public void logError(String message, int severity)
	{
		if (severity <= m_errorMaxLevel)
		{
			String logEntry =
				new java.util.Date() + " ** (" + ((severity < 10) ? "0" : "") + severity + ") " + m_frameworkID + message;
			try
			{
				if (m_logFile == null)
				{
					System.out.println(logEntry);
				}
				else
				{
					String now = getNow();
					if (!m_dateQualifier.equals(now))
					{
						close();
						initialize(m_framework);
					}
					m_logFile.write(logEntry+EOL);
					flush();
				}
			}
			catch(Exception e)
			{
				System.out.println(logEntry);
			}
		}
	}


    // don't get fancy with exception handling.. this is just a logger.
	private String getNow()
	{
		if (m_framework==null) return "";

		try
		{
			Calendar cal = Calendar.getInstance();
			Date dTarget = cal.getTime();
			String fileQualifier = m_framework.getProperty("fileLogger.qualifier");
			if(fileQualifier==null) return "";
    		SimpleDateFormat sdf = new SimpleDateFormat(fileQualifier);

            return sdf.format(dTarget);
		}
        catch(Exception e)
		{
		}
		return "";
	}

	/** Flush buffers
	 */
	public void flush()
	{
		try
		{
			m_logFile.flush();
		}
		catch(Exception e)
		{
		}
	}

	/** Close the Logger. Don't call anything after this...undefined!
	 */
	public void close()
	{
		try
		{
			m_logFile.close();
		}
		catch(Exception e)
		{
		}
	}

	/** Get the maximum level for logging messages
	 * @return the maximum level for logging messages
	 */
	public int getMessageMaxLevel()
	{
		return m_messageMaxLevel;
	}

	/** return the maximum level for logging errors
	 * @return the maximum level for logging errors
	 */
	public int getErrorMaxLevel()
	{
		return m_errorMaxLevel;
	}

}
