package org.dordabex.framework;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import org.dordabex.framework.qa.GetSecurityValues;
import org.junit.Test;

/**
 * The command-line tools, through their main.
 */
public class ToolsTest
{
    /** runs a main and returns what it printed (the FileLogger writes to standard output) */
    static String run(Runnable main)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void getSecurityValues() throws Exception
    {
        String log = run(() -> GetSecurityValues.main(new String[0]));
        Properties local = new Properties();
        local.load(getClass().getResourceAsStream("/resources/FrameworkLocal.properties"));
        // the encrypted value is the one the settings hold for the database password "repository"
        assertTrue(log, log.contains("for=\"repository\" property=\""
            + local.getProperty("adminManager_MYSQL.password") + "\""));
        String hash = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("MD5").digest("sysadmin".getBytes("UTF-8")));
        assertTrue(log, log.contains("for=\"sysadmin\" password=\"" + hash + "\""));
    }
}
