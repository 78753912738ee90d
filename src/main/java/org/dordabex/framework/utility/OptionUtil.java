package org.dordabex.framework.utility;

import java.util.Properties;

/**
 * This class provides methods for thresholds and rules listed within the properties file
 *
 */
public class OptionUtil {

    /********************************************************/
    // OptionUtil: Protected Static Data
    /********************************************************/
    private static int defaultThreshold = 255;
    /**
     * The threshold and value defaults are also kept as strings because options and thresholds are
     * handled as property strings.
     */
    private static String defaultThresholdString = defaultThreshold + "" ;
    private static int defaultValue = 0;
    private static String defaultValueString = defaultValue + "" ;


    /********************************************************/
    // OptionUtil: Constructors
    /********************************************************/
    public  OptionUtil() {
    }

    /**
     * A Function that return the property values from a properties file setting
     * @param optionName     The name of the option which is used to retrieve the option in the properties file
     * @param fw                 the current framework opens
     * @param inProperties optional properties passed in that can be used to determine option settings
     * @return  returns a JAVA properties object that contains the value of the option setting, or null if no option name is given
     * @throws FrameworkException
     */
    public static Properties getOptionsSettings(
        String    optionName,
        Framework fw,
        Properties inProperties )
       throws FrameworkException  {

        String textMessage = "OptionUtil.getOptionsSettings: ";
        Properties props = new Properties();
        if (fw == null)  {
            textMessage += "no valid framework";
            throw new FrameworkException(
                1100, textMessage);
        }
        String optionValue = "";
        try {
            if (StringUtil.isEmpty(optionName)) {
                return null; //don't log any messages
            }

            // A lookup failure is treated as an empty value, which falls through to the optionName
            // + ".default" property.
            try {
                optionValue  = fw.getProperty(optionName);
            } catch (Exception p) {}
            if (StringUtil.isNotEmpty(optionValue)) {
                props.put(optionName, optionValue);
            } else {
                    try {
                        optionValue = fw.getProperty(optionName + ".default");
                        // If the ".default" property is also null, put throws and the outer catch
                        // turns that into a FrameworkException.
                        props.put(optionName, optionValue);
                    } catch (Exception d) {}
            }

            return props;


        } catch (Exception e) {
            textMessage += e;
            fw.getLogger().logError(textMessage, 3);

            throw new FrameworkException(
                    1100, textMessage);
        }
    }


    /**
     * A Function that determines if a threshold has been met. For example if someone sets up as options.Constituent.metadata with an 'action' named 'transform'
     * and there is a threshold values with the action 'properties' labeled: options.Constituent.metadata.transform.threshold
     * @param optionName     The name of the option which is used to retrieve the value that should be tested
     * @param action        The property name of the threshold setting that the option value is tested against
     * @param fw                 the current framework opens
     * @param inProperties optional properties passed in that can be used to determine option settings
     * @return  returns a boolean indicating if the threshold has been met. Note that as a default return value, if any problems exist the method returns true
     *       so that the logic to run a rule within harvester should try to implement default if the process is in doubt
     */
    public static boolean testOptionThreshold(
                                            String    optionName,
                                            String    action,
                                            Framework fw,
                                            Properties inProperties  ) {

         return testOptionThreshold(optionName, action, fw,inProperties, 0, false);
    }

    /*
    Allow for override of the tested value with a manual setting
    */
    public static boolean testOptionThreshold(
                                            String    optionName,
                                            String    action,
                                            Framework fw,
                                            Properties inProperties,
                                            int manual,
                                            boolean override )
    {
        try {


            // A null option name makes p null, so the next line throws and the method ends up
            // returning true.
            Properties p = getOptionsSettings( optionName, fw, inProperties);
            String value = p.getProperty(optionName);
            String threshold = "";
            try {
                //retrieve the threshold parameter
                threshold = fw.getProperty(action);
                //test if it's a number
                if (StringUtil.isCompletelyNumeric(threshold) == false) {
                    fw.getLogger().logError("OptionUtil.testOptionThreshold: problem retrieving thresholdfor option : " +  optionName +" and action: " + action , 0);
                }
            } catch (Exception t) {
                fw.getLogger().logError("OptionUtil.testOptionThreshold: problem retrieving thresholdfor option : " +  optionName +" and action: " + action , 0);
                threshold = returnDefaultThreshold(fw.getLogger());
            }

            //if threshold did not return a value

            if (StringUtil.isEmpty(threshold))
            {
                fw.getLogger().logError("OptionUtil.testOptionThreshold:  no threshold setfor option : " +  optionName +" and action: " + action , 0);
                threshold = returnDefaultThreshold(fw.getLogger());
            }


            //fall back to the default value when the option has none
            if (StringUtil.isEmpty(value)) {
                   value = defaultValueString;
            }

            //a non-zero manual setting replaces the value when override is set
            if (NumUtil.intIsNull(manual) == true) {
               manual = 0;
            } else if (override == true) {
               value = manual + "";
            }
                                
            fw.getLogger().logMessage("OptionUtil.testOptionThreshold: value to test is " + value +
                " versus threshold of " + threshold , 10);

            // The threshold counts as met when the value is strictly below it; for example, value
            // 0 against the default 255 gives true.
            return ( (Integer.parseInt(value) < Integer.parseInt(threshold)) ? true : false );

        } catch (Exception n)   {


                fw.getLogger().logError("OptionUtil.testOptionThreshold:  error testing threshold for option : " +  optionName 
                +" and action: " + action + "and manual integer setting" + manual + ": " + n , 0);
                // Any failure answers true so the caller runs the default rule when in doubt.
                return true;
        }

    }


    /**
     * This method can be called when a method needs to return the default numeric condition
     * of the option
     */

      private static String returnDefaultThreshold(Logger logger ) {
                if (logger != null) 
                    logger.logMessage("OptionUtil.returnDefaultThreshold: setting to default threshold" +  defaultThresholdString  , 3);

                return OptionUtil.defaultThresholdString;
      }



}
