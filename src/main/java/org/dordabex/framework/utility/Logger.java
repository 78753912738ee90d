package org.dordabex.framework.utility;

/**
 * A logging service that records messages and errors as defined 
 * by the implementing class.
 *
 * This interface bundles the implementation details of a logger. For
 * example, there is no definition of whether logging should go to a 
 * File, Datatbase, or to some other location. This is up to the implementor.
 *
 */
public interface Logger extends FrameworkComponent {

    /** Level of the most severe errors */
    public static final int LL_MIN_ERROR = 0;
    /** Level of the errors of a failed request */
    public static final int LL_MAX_ERROR = 2;
    /** Level of informational messages */
    public static final int LL_INFO = 3;
    /** Level of debugging messages */
    public static final int LL_DEBUG = 10;

    /**
     * Initialize logger from configuration file.
     *
     *<p> 
     * Each implementing class can define its own structure.
     *</p>
     */
    public void initialize();

    /**
     * Initialize logger from the specified configuration file.
     *
     *<p> 
     * Each implementing class can define its own structure for the
     * configuration file.
     *</p>
     *
     * @param configFile A string with the location of the configuration file
     */
    public void initialize(String configFile);

    /**
     * Record the specified message to the log with the specified level.
     *
     * Messages with a level above the maximum message level will be
     * discarded.
     *
     * @param message message to be logged.
     * @param level the logging level of the message.
     */
    public void logMessage(String message, int level);

    /**
     * Record the specified error to the log with the specified level.
     *
     * Errors with a level above the maximum error level will be
     * discarded.
     *
     * @param message error message.
     * @param level the logging level of the error.
     */
    public void logError(String message, int level);

    /**
     * Flushes all logged text to the logging device.
     */
    public void flush();

    /**
     * Closes logging service 
     *
     * Care should be taken to close any underlying resource (e.g. a
     * file) which might be exclusively locked and inaccessible once
     * Java exits. Intermediate flush is recommended.
     */
    public void close();

    /**
     * Return the integer defining the maximum level of messages that will
     * be recorded in the log. Levels higher than this will be discarded.
     *
     * @return Integer with maximum message level
     */
    public int getMessageMaxLevel();

    /**
     * Return the integer defining the maximum level of errors that will
     * be recorded in the log. Levels higher than this will be discarded.
     *
     * @return Integer with maximum error level
     */
    public int getErrorMaxLevel();

}
