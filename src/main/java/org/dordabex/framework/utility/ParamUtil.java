/*
 * Checks that a request's Properties hold every parameter an API requires. The lists of required
 * names come from framework properties, keyed by the API name with its first letter lower-cased,
 * "requiredParams", the request type and sometimes a parameter value. checkRequiredParams picks
 * one list, trying the precedence parameter, then the request type, then the "*" wildcard; "none"
 * turns checking off. checkRetrievedParamNames walks that list, calls checkParam for each entry
 * and then checks any extra list keyed by that parameter's value. Errors are joined with ", ", and
 * the running found count decides when the separator is needed.
 */
package org.dordabex.framework.utility;

import java.util.Properties;

public class ParamUtil
{

/**
* Method throws FrameworkException UNLESS all required parameters
* are found!!!
*/
static public void checkRequiredParams(Properties p,
                                     String apiName,
                                     Framework fw
                                      ) throws FrameworkException
{

// Collects the comma-joined missing entries that checkRetrievedParamNames reports.
String outcome = "";

try {

// first try to pick up required parameters by precedence parameter
String requiredString = "";
String precedenceParam = "";

try {

  // For apiName "Order" and RequestType "get", the key is "order.requiredParams.get.precedence".
  // Its value names a request parameter, and if that parameter is set the list comes from
  // "order.requiredParams.get.<param>.*". Any exception is swallowed, so the lookup falls through
  // to the next choice.
  String precedence = getPrecedencePropertyName(apiName,getRequestType(p));
  precedenceParam = fw.getProperty(precedence);

  if (StringUtil.isNotEmpty(p.getProperty(precedenceParam))){

    requiredString =
      fw.getProperty(
        getWildcardSubSubPropertyName(apiName,getRequestType(p),precedenceParam));
  }

} catch (Exception e){

}

if (StringUtil.isEmpty(requiredString)) {

  // Second choice is keyed by request type, with "*" when no type is given.
  String propertyName = getPropertyName(apiName,p);

  try {

    requiredString = fw.getProperty(propertyName);

  } catch (Exception e){
  }

  if (StringUtil.isEmpty(requiredString)){

    // Last choice is the wildcard list. Code 1003 is thrown only when all three lookups come back
    // empty.
    propertyName = getWildcardPropertyName(apiName);

    requiredString = fw.getProperty(propertyName);

    if (StringUtil.isEmpty(requiredString)){
      throw new FrameworkException(1003,
    "ParamUtil: no list of required parameters found for " + apiName);
    }
  }
}

// "none", in any case, means the API has no required parameters.
if (requiredString.equalsIgnoreCase("none")){
  return;
}

outcome = checkRetrievedParamNames(requiredString,p,apiName,fw);

if (StringUtil.isNotEmpty(outcome)){
  // The count comes from splitting on commas, so "a, b" reports 2.
  int found = outcome.split(",").length;

  FrameworkException fe =
    new FrameworkException(1002,
       apiName + ": Missing " + found + " required parameter(s)");

  fe.setDetail(outcome);
  throw fe;


}

}catch (FrameworkException fe){
  // Rethrown as is, so the 1002 and 1003 errors raised above are not rewrapped by the generic
  // catch below.
  throw fe;

}catch (Exception e) {

   // Any other exception is logged at level 6 and replaced by code 1100.
   fw.getLogger().logError
    ("ParamUtil: Error retrieving required parameters for " + apiName +
      ". Exception: " +  e.toString(),6);

   throw new FrameworkException
    (1100,
     "ParamUtil: : Error retrieving required parameters for " + apiName + ": "
     + e.toString());
}

}

/**
* Helper for checkRequiredParams -- loops through list of
*    required parameters -- sets value of outcome
*
*/
static private String checkRetrievedParamNames(String requiredString,
                                               Properties p,
                                               String apiName,
                                               Framework fw)
      throws FrameworkException
{



String requestType = getRequestType(p);

String missingValues = "";
String thisParam = "";
String nextParameter = "";
String condition = "";
String requiredString2 = "";
String error = "";
String value = "";

int found = 0;

String[] requiredParameters = requiredString.split(",");

String regexErrors = "";


for (int r=0;r<requiredParameters.length;r++) {

  thisParam = requiredParameters[r];

  if (StringUtil.isNotEmpty(thisParam)) {

     // found is passed in so that checkParam prefixes ", " once anything is recorded. checkParam's
     // own increments stay local, so the count is raised here.
     error = checkParam(thisParam,apiName,p,found,fw);

     if (StringUtil.isNotEmpty(error)) {

        found += 1;
        missingValues += error;

     }

     try {

       value = p.getProperty(thisParam);

       // The extra list is keyed by the parameter's value, e.g.
       // "order.requiredParams.get.type.bulk" when type=bulk. If that is empty,
       // "order.requiredParams.bulk.*" is tried.
       condition = StringUtil.lowerCaseFirst(apiName) +
         ".requiredParams." + requestType + "." + thisParam + "." + value;

        requiredString2 = fw.getProperty(condition);

        if (StringUtil.isEmpty(requiredString2)) {

          condition = getWildcardSubPropertyName(apiName,value);

          requiredString2  = fw.getProperty(condition);
        }


     } catch (Exception e) {

     }

   if (StringUtil.isNotEmpty(requiredString2) && !requiredString2.equalsIgnoreCase("none")){

      String[] requiredParameters2 = requiredString2.split(",");

        for (int s=0;s<requiredParameters2.length;s++){

          nextParameter = requiredParameters2[s];

          // Entries of the extra list go straight to checkParam and are not expanded by value
          // again.
          error = checkParam(nextParameter,apiName,p,found,fw);

          if (StringUtil.isNotEmpty(error)) {
             found +=1;
             missingValues += error;
          }
        }
    }

  }
}

return missingValues;

}

/**
* method returns property name in format apiName + ".requiredParams." + requestType
* ("*" when no requestType is given).
*/
static private String getPropertyName(String apiName,Properties p) {

String propertyName = "";
apiName = StringUtil.lowerCaseFirst(apiName);

String requestType = getRequestType(p);

if (StringUtil.isEmpty(requestType)) {
  // A missing request type falls back to the wildcard key.
  requestType = "*";
}

propertyName = apiName + ".requiredParams." + requestType ;

return propertyName;

}


/**
 * Builds "<api>.requiredParams.*", the fallback list that applies to every request type.
 */
static private String getWildcardPropertyName(String apiName) {

String propertyName = "";
apiName = StringUtil.lowerCaseFirst(apiName);

propertyName = apiName +
   ".requiredParams." + "*" ;

return propertyName;

}


/**
 * Builds "<api>.requiredParams.<subProperty>.*". Callers pass a parameter's value as subProperty.
 */
static private String getWildcardSubPropertyName(String apiName,
                       String subProperty) {

String propertyName = "";
apiName = StringUtil.lowerCaseFirst(apiName);

propertyName = apiName +
   ".requiredParams." + subProperty + ".*";

return propertyName;

}

/**
 * Builds "<api>.requiredParams.<method>.<subProperty>.*", used for the precedence and alternation
 * lookups.
 */
static private String getWildcardSubSubPropertyName(String apiName,String method,
                       String subProperty) {

String propertyName = "";
apiName = StringUtil.lowerCaseFirst(apiName);


propertyName = apiName +
   ".requiredParams." + method + "." + subProperty + ".*";

return propertyName;

}


static private String getPrecedencePropertyName(String apiName, String method) {

String propertyName = "";
apiName = StringUtil.lowerCaseFirst(apiName);

propertyName = apiName +
   ".requiredParams." + method + "." + "precedence";

return propertyName;

}


/**
* get requestType as entry into framework.properties
*/
public static String getRequestType(Properties p){

String requestType = "";

// "RequestType" wins over "requestType". Properties.getProperty gives null when neither key
// exists.
requestType = p.getProperty("RequestType");

if (StringUtil.isEmpty(requestType)) {
  requestType = p.getProperty("requestType");
}

return requestType;

}
/**
* regex must be preceded and followed by slashes -- paramName may render as regex
* or actual property name
*/
static private String checkRegex(String regex, String apiName, Properties p, Logger logger) {

String returnString = "";

try {

// The pattern is matched against the string of p's keys, not their values, after squeezing with
// "/".
String keyChain = PropertiesUtil.getKeyString(p);
regex = StringUtil.squeeze(regex,"/");

if (!StringUtil.matchRegex(keyChain,regex))
{
  // The error text names the pattern that failed, not a parameter.
  returnString = "regular expression \"" + regex + "\"";
}


  }catch (Exception e){
    // A failure is logged at level 3 and "" is returned, so the pattern counts as satisfied.
    logger.logError
      ("ParamUtil: Unable to test regular expression \"" + regex  + "\"" +
      ".  Exception: " + e.toString(),3);
  }

return returnString;

}


static private String checkParam(String paramName, String apiName,
                                 Properties p,int found,Framework fw) {

// Trimming lets entries written as "a, b" match the key "b".
paramName = paramName.trim();

String error = "";
String value = "";
String more = "";
String requiredString = "";
String[] moreArray = null;

Logger logger = fw.getLogger();

try {

// test for regex
if (paramName.startsWith("/") && paramName.endsWith("/")){

  error = checkRegex(paramName,apiName,p,logger);

  // Becomes "" when the pattern matched, otherwise gets a ", " prefix if earlier errors exist.
  error = buildRegexError(error,found);

  // no error then all is ok
  if (StringUtil.isNotEmpty(error)) {
    found += 1;
  }

  // test following portion of regular expression against other required parameters

  if (paramName.indexOf("|") >-1){

    // For "/a|b/", each alternative that is a key in p has its value-keyed list checked
    // recursively.
    more = StringUtil.squeeze(paramName,"/");

    more = StringUtil.xchange(more,"|",",");

    moreArray = more.split(",");

    String moreErrors = "";
    String single = "";

    for (int t=0;t<moreArray.length;t++){

      single = moreArray[t];

      if (StringUtil.isNotEmpty(single)){
        if (p.containsKey(single)){

          try {


            String condition = apiName +
              ".requiredParams." + getRequestType(p) + "." + single + "." + p.getProperty(single);

            String requiredString2 = fw.getProperty(condition);


            // The recursion uses the full list check. Exceptions, such as when no list exists, are
            // swallowed.
            moreErrors = checkRetrievedParamNames(requiredString2,p,apiName,fw);


        } catch (Exception e){

        }

        if (StringUtil.isNotEmpty(moreErrors)){

           error += moreErrors;
           found += 1;

       } else {

          // look for wildcarded params


          try {

            // Falls back to "<api>.requiredParams.<type>.<single>.*" when the value-keyed list
            // reports nothing.
            requiredString = fw.getProperty(getWildcardSubSubPropertyName(apiName,getRequestType(p),single));
            moreErrors = checkRetrievedParamNames(requiredString,p,apiName,fw);

            if (StringUtil.isNotEmpty(moreErrors)){

               error += moreErrors;
               found += 1;
            }


         }catch (Exception e){

         }

        }
      }

    }
  }
 }

}else{

  // A plain name fails when its value is absent or empty.
  value = p.getProperty(paramName);

  if (StringUtil.isEmpty(value)) {

    error = buildError(paramName,found);

    found +=1;

  }
}

} catch (Exception e) {

// Logged at level 3. The error built so far is still returned.
logger.logError
       ("ParamUtil: Problem testing parameter " + paramName
       + ".  Exception: " + e.toString(),3);

}
return error;

}

/**
* Helper for checkParam
*/
static private String buildError(String missingValue, int found) {

String returnString = "";

// With found 0, "a" is returned, and with found 1, ", a". Appending these gives "a, b".
if (found>0) {

  returnString = ", " + missingValue;

}else {

  returnString = missingValue;
}
return returnString;

}

static private String buildRegexError(String missingValue, int found) {

String returnString = "";

// no regex error
if (StringUtil.isEmpty(missingValue)) {
  // A matched pattern adds nothing, not even a separator.
  return "";
}

if (found>0) {

  returnString = ", " + missingValue;

}else {

  returnString = missingValue;
}
return returnString;

}


}
