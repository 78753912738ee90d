/*
 * Maps configuration properties to component classes and hands out component objects, mostly as
 * one cached instance per class. The constructor loads properties files from the class path and
 * registers every property whose key starts with "class." under the key minus that prefix. It then
 * swaps its bootstrap file logger for the configured "Logger" component. Each typed getter builds
 * a registry key from a fixed prefix plus a caller-supplied suffix, fetches the object through
 * getSingleInstance, casts it, and turns any failure into a FrameworkException with code 130.
 * Numbered keys such as "X.1", "X.2" supply ordered lists, and objects implementing
 * FrameworkComponent receive this framework through initialize before they are returned.
 */
package org.dordabex.framework.utility;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.access.AccessHandler;
import org.dordabex.framework.access.AccessRequester;
import org.dordabex.framework.access.DIPFormatter;
import org.dordabex.framework.access.DIPRetriever;
import org.dordabex.framework.access.DIPTransformer;
import org.dordabex.framework.account.AccountHandler;
import org.dordabex.framework.account.AccountRequester;
import org.dordabex.framework.admin.AdminHandler;
import org.dordabex.framework.admin.AdminRequester;
import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataManagement.AdminManager;
import org.dordabex.framework.dataManagement.EnrichmentManager;
import org.dordabex.framework.dataManagement.FileManager;
import org.dordabex.framework.dataManagement.IDManager;
import org.dordabex.framework.dataManagement.MetasearchManager;
import org.dordabex.framework.dataManagement.QueryManager;
import org.dordabex.framework.dataManagement.QueryParser;
import org.dordabex.framework.dataManagement.RepoExtractManager;
import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataManagement.StyleSheetManager;
import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataManagement.TransactionManager;
import org.dordabex.framework.enrichment.EnrichmentHandler;
import org.dordabex.framework.enrichment.EnrichmentRequester;
import org.dordabex.framework.enrichment.EnrichmentTransform;
import org.dordabex.framework.ingest.AIPIngestor;
import org.dordabex.framework.ingest.AIPValidator;
import org.dordabex.framework.ingest.IngestHandler;
import org.dordabex.framework.ingest.IngestRequester;
import org.dordabex.framework.ingest.IngestTool;
import org.dordabex.framework.ingest.SIPParser;
import org.dordabex.framework.metasearch.MetasearchHandler;
import org.dordabex.framework.metasearch.MetasearchRequester;
import org.dordabex.framework.sr.SRHandler;
import org.dordabex.framework.textIndex.IndexTransform;
import org.dordabex.framework.textIndex.TextIndexHandler;
import org.dordabex.framework.textIndex.TextIndexRequester;

/**
 * Registry and factory for the framework components configured through
 * the framework properties.
 */
public class Framework
{
  //The framework properties
  private Properties m_properties = new Properties();

  //A logging object.
  private Logger m_logger;

  /**
   * Identifier passed to the bootstrap logger's initialize in the constructor and returned
   * unchanged by getFrameworkID; it is null when the one-argument constructor is used.
   */
  private String m_frameworkID;
  
  //A hashtable to registry component classes
  private Hashtable m_classRegistry = new Hashtable(200);


  //A rgistry to hold single instances of components
  private Hashtable m_instanceRegistry = new Hashtable(200);


  /**
   * Delegates with a null framework ID, so the bootstrap FileLogger is initialized with null.
   */
  public Framework(String[] propertiesFileNames)
  {
    this(propertiesFileNames, null);
  }
  
  public Framework(String[] propertiesFileNames, String frameworkID)
  {
    m_frameworkID = frameworkID;
    
    // A FileLogger is created first because loadProperties and registerClasses log through
    // m_logger before any configured logger can exist.
    m_logger = new FileLogger();
    m_logger.initialize(frameworkID);
    
    try
    {
      // Order matters: properties must be loaded before registerClasses reads their "class." keys,
      // and classes must be registered before loadLogger can look up "Logger". If loadProperties
      // throws, the remaining two steps are skipped, leaving an empty class registry and the
      // bootstrap logger in place, yet the constructor still returns normally.
      loadProperties(propertiesFileNames);
      registerClasses();
      // The configured logger replaces the bootstrap one only when instantiation succeeds;
      // otherwise loadLogger supplies a plain FileLogger.
      m_logger = loadLogger();
    }
    catch(Exception e)
    {
      // Start-up errors are logged, not rethrown, so callers learn of a failed start only when a
      // later getter throws.
      m_logger.logError("Framework: Failed to initialize the framework. Exception: " + e, 
      0);
    }
  }


  /**
   * Loads each named file in array order into the shared m_properties, so a key in a later file
   * overrides the same key from an earlier file. Null names are skipped and not counted as loaded;
   * if every entry is null, nothing is loaded and no exception results.
   */
  private void loadProperties(String[] propertiesFileNames)
    throws FrameworkException
  {
    ClassLoader classLoader = this.getClass().getClassLoader();
    InputStream stream;
    int i;
    int filesLoaded = 0;

    for (i = 0; i < propertiesFileNames.length; i++)
    {
      try
      {
        if(propertiesFileNames[i] != null)
        {
          m_logger.logMessage("Framework: Loading framework properties from: "
          + propertiesFileNames[i], 
          0); 
          // Names are resolved against the class path through this class's loader.
          // getResourceAsStream returns null for a missing resource, and Properties.load then
          // throws, which lands in the catch below.
          stream = classLoader.getResourceAsStream(propertiesFileNames[i]);
          m_properties.load(stream);
          filesLoaded++;
        }
      }
      catch(Exception e)
      {
        m_logger.logError("Framework: Warning: Failed to load framework properties from: "
        + propertiesFileNames[i] + 
        " Exception: " + e, 3);
        
        // A failure is fatal only while no file has loaded yet. For {"a.properties",
        // "b.properties"}, a missing a.properties throws at once, whereas a missing b.properties
        // after a.properties has loaded is only logged at level 3 and the loop moves on.
        if(filesLoaded == 0)
        {
          //No properties file has been loaded so far ...
          throw new FrameworkException(1100, 
          "Failed to load at least one properties file");
        }
      }
    }
  }


  /**
   * Builds a fresh, uncached logger from the registry key "Logger", which comes from the property
   * "class.Logger". Any failure, including the absence of that property, yields a new FileLogger;
   * unlike the bootstrap logger, this one is not given the framework ID.
   */
  private Logger loadLogger()
  {
    try
    {
      // instantiate runs initialize on the new logger before m_logger is reassigned, so the
      // "Initialized object" message for the logger itself goes to the bootstrap logger.
      return (Logger)(instantiate("Logger"));
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to load Logger. Exception: " + e, 0);
      return new FileLogger();
    }
  }

  /**
   * Returns whichever logger is current; a component initialized during construction, such as the
   * configured Logger, sees the bootstrap FileLogger here.
   */
  public Logger getLogger()
  {
    return m_logger;
  }


  /**
   * Looks up the cached parser registered by the property "class.SIPParser.<format>"; for format
   * "basic" the registry key is "SIPParser.basic". A missing registration, a failed construction,
   * and an object of another type (the ClassCastException is inside the try) all end in
   * FrameworkException 130.
   */
  public SIPParser getSIPParser(String format)
    throws FrameworkException
  {
    String registryKey = "SIPParser." + format;
    try
    {
      SIPParser sIPParser = (SIPParser)getSingleInstance(registryKey);
      return sIPParser;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a SIPParser for format: " + 
      format, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the SIPParser");
    }
  }

  /**************************************************************************
   * Given an SR Request type, return the SRHandler registered for it.
   **************************************************************************/  
  public SRHandler getSRHandler(String type)
    throws FrameworkException
  {
    // The type string is appended exactly as given, with no case change, unlike the entity-based
    // getters further down that upper-case their argument.
    String registryKey = "SRHandler." + type;
    try
    {
      SRHandler srHandler = (SRHandler)getSingleInstance(registryKey);
      return srHandler;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a SRHandler for format: " + 
                         type, 0);
      throw new FrameworkException(130, 
                                   "Failed to instantiate the SRHandler");
    }
  }


  /**
   * Uses the exact key "AIPValidator.<profile>", while getAIPValidators reads the numbered keys
   * "AIPValidator.<profile>.1", ".2" and so on; the single and numbered forms are separate
   * registrations and can point at different classes.
   */
  public AIPValidator getAIPValidator(String profile)
    throws FrameworkException
  {
    String registryKey = "AIPValidator." + profile;
    try
    {
      AIPValidator aIPValidator = (AIPValidator)getSingleInstance(registryKey);
      return aIPValidator;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an AIPValidator for profile: " + 
      profile, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AIPValidator");
    }
  }

  public DIPFormatter getDIPFormatter(String deliveryFormat)
    throws FrameworkException
  {
    String registryKey = "DIPFormatter." + deliveryFormat;
    try
    {
      DIPFormatter dIPFormatter = (DIPFormatter)getSingleInstance(registryKey);
      return dIPFormatter;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a DIPFormatter for delivery format: " + 
      deliveryFormat, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the DIPFormatter");
    }
  }
/**
 * Returns the cached transforms registered as "IndexTransform.<profile>.1", ".2", ... in index
 * order, stopping at the first missing number. With no numbered entries the result is an empty
 * array, not an exception.
 */
public IndexTransform[] getIndexTransforms(String profile)
    throws FrameworkException
  {
    String registryKey = "IndexTransform." + profile;
    try
    {
      Vector indexTransforms = getSingleInstances(registryKey);

      // toArray with a typed array throws ArrayStoreException if any registered object is not an
      // IndexTransform, and the catch reports that as code 130.
      IndexTransform[] transforms = (IndexTransform[])indexTransforms.
                                                        toArray(new IndexTransform[0]);
      return transforms;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get IndexTransfrom's for profile: " +
                        profile + " Exception: " + e, 0);
      throw new FrameworkException(130,
                                   "Failed to instantiate the AIPValidators");
    }
  }

  /**
   * Same numbered lookup as getIndexTransforms, but copied element by element; an object of the
   * wrong type surfaces as ClassCastException in the loop, with the same FrameworkException
   * result.
   */
  public AIPValidator[] getAIPValidators(String profile)
    throws FrameworkException
  {
    String registryKey = "AIPValidator." + profile;
    try
    {
      Vector aIPValidators = getSingleInstances(registryKey);

      int count = aIPValidators.size();
      AIPValidator[] validators = new AIPValidator[count];

      for(int i=0; i<count; i++)
      {
        validators[i] = (AIPValidator)aIPValidators.get(i);
      }

      return validators;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get AIPValidators for profile: " + 
                        profile + " Exception: " + e, 0);
      throw new FrameworkException(130,
                                           "Failed to instantiate the AIPValidators");
    }
  }

  /**
   * The class comes from "class.IngestRequester.<service>"; getIngestHandler uses the parallel
   * "IngestHandler." prefix, so a requester and a handler for one service are configured as two
   * separate entries.
   */
  public IngestRequester getIngestRequester(String service)
    throws FrameworkException
  {
    String registryKey = "IngestRequester." + service;
    try
    {
      IngestRequester ingestRequester = (IngestRequester)getSingleInstance(registryKey);
      return ingestRequester;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an ingest requester for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the IngestRequester");
    }
  }
  
  /**
   * The record type becomes the key suffix verbatim, and registry keys are case-sensitive, so
   * "IngestTool.X" and "IngestTool.x" are distinct registrations.
   */
  public IngestTool getIngestTool(String recType)
    throws FrameworkException
  {
    String registryKey = "IngestTool." + recType;
    try
    {
      IngestTool ingestTool = (IngestTool)getSingleInstance(registryKey);
      return ingestTool;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an admin requester for service: " + 
      recType, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the IngestTool");
    }
  }

  public IngestHandler getIngestHandler(String service)
    throws FrameworkException
  {
    String registryKey = "IngestHandler." + service;
    try
    {
      IngestHandler ingestHandler = (IngestHandler)getSingleInstance(registryKey);
      return ingestHandler;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an ingest handler for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the IngestHandler");
    }
  }

  /**
   * Because instances are cached by class name, services whose keys name the same class receive
   * the very same AIPIngestor object, and any state it holds is shared among those services.
   */
  public AIPIngestor getAIPIngestor(String service)
    throws FrameworkException
  {
    String registryKey = "AIPIngestor." + service;
    try
    {
      AIPIngestor aIPIngestor = (AIPIngestor)getSingleInstance(registryKey);
      return aIPIngestor;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an AIPIngestor for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AIPIngestor");
    }
  }

  /**
   * Unlike most getters here, the thrown exception text carries the underlying exception's
   * toString, which helps tell a missing registration from a failed constructor.
   */
  public AccessRequester getAccessRequester(String service)
    throws FrameworkException
  {
    String registryKey = "AccessRequester." + service;
    try
    {
      AccessRequester accessRequester = (AccessRequester)getSingleInstance(registryKey);
      return accessRequester;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an access requester for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AccessRequester:" + e.toString());
    }
  }


  /**
   * Keyed as "AccessHandler.<service>" with the service name used as given.
   */
  public AccessHandler getAccessHandler(String service)
    throws FrameworkException
  {
    String registryKey = "AccessHandler." + service;
    try
    {
      AccessHandler accessHandler = (AccessHandler)getSingleInstance(registryKey);
      return accessHandler;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an access handler for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AccessHandler");
    }
  }

  /**
   * Like getAccessRequester, the exception message includes the underlying cause's text.
   */
  public MetasearchRequester getMetasearchRequester(String service)
    throws FrameworkException
  {
    String registryKey = "MetasearchRequester." + service;
    try
    {
      MetasearchRequester metasearchRequester = (MetasearchRequester)getSingleInstance(registryKey);
      return metasearchRequester;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a metasearch requester for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the MetasearchRequester:" + e.toString());
    }
  }


  public MetasearchHandler getMetasearchHandler(String service)
    throws FrameworkException
  {
    String registryKey = "MetasearchHandler." + service;
    try
    {
      MetasearchHandler metasearchHandler = (MetasearchHandler)getSingleInstance(registryKey);
      return metasearchHandler;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a metasearch handler for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the MetasearchHandler");
    }
  }

  public AdminHandler getAdminHandler(String service)
    throws FrameworkException
  {
    String registryKey = "AdminHandler." + service;
    try
    {
      AdminHandler adminHandler = (AdminHandler)getSingleInstance(registryKey);
      return adminHandler;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an admin handler for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AdminHandler");
    }
  }


  /**
   * The cached retriever for "DIPRetriever.<service>" is shared with every other key that names
   * the same class.
   */
  public DIPRetriever getDIPRetriever(String service)
    throws FrameworkException
  {
    String registryKey = "DIPRetriever." + service;
    try
    {
      DIPRetriever dIPRetriever = (DIPRetriever)getSingleInstance(registryKey);
      return dIPRetriever;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a DIPRetriever for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the DIPRetriever");
    }
  }


  /**************************************************************************
   * This methods returns an array of DIPTransformers that are set up to tranform
   * a DIP that has already been prepare for access based on the access profile.
   *
   * @param profile An access profile specific set of DIPTransformers that 
   * you wish to get.
   **************************************************************************/  
  public DIPTransformer[] getDIPTransformers(String profile)
    throws FrameworkException
  {
    // Reads numbered keys from properties named "class.DIPTransfomer.<profile>.<n>", spelled
    // exactly as in this string; for profile "web" the first lookup is "DIPTransfomer.web.1". The
    // array order follows n, and a gap in the numbering ends the list.
    String registryKey = "DIPTransfomer." + profile;
    try
    {
      Vector dipTransformers = getSingleInstances(registryKey);

      int count = dipTransformers.size();
      DIPTransformer[] transformers = new DIPTransformer[count];

      for(int i=0; i<count; i++)
      {
        transformers[i] = (DIPTransformer)dipTransformers.get(i); 
      }

      return transformers;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get DIPTransformers for profile: " + 
                        profile + " Exception: " + e, 0);
      throw new FrameworkException(130,
                                           "Failed to instantiate the DIPTransformers");
    }
  }


  /**
   * Uses the fixed key "TextIndexManager.XTF"; getTextIndexManager("xtf") upper-cases to the same
   * key and, through the class-name cache, returns the same object.
   */
  public TextIndexManager getTextIndexManager()
    throws FrameworkException
  {
    String registryKey = "TextIndexManager.XTF";
    try
    {
      TextIndexManager textIndexManager = (TextIndexManager)getSingleInstance(registryKey);
      return textIndexManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single TextIndexManager object. " +
      "Exception: " + e, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the TextIndexManager");
    }
  }


  /**
   * Same numbered scheme as getIndexTransforms under the prefix "EnrichmentTransform.<profile>"; a
   * wrong element type raises ArrayStoreException inside toArray, which is reported as code 130.
   */
  public EnrichmentTransform[] getEnrichmentTransforms(String profile)
    throws FrameworkException
  {
    String registryKey = "EnrichmentTransform." + profile;
    try
    {
      Vector enrichmentTransforms = getSingleInstances(registryKey);

      EnrichmentTransform[] transforms = (EnrichmentTransform[])enrichmentTransforms.
                                                        toArray(new EnrichmentTransform[0]);
      return transforms;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get EnrichmentTransform's for profile: " +
                        profile + " Exception: " + e, 0);
      throw new FrameworkException(130,
                                   "Failed to instantiate the EnrichmentTransform");
    }
  }


  public TextIndexManager getTextIndexManager(String entity)
    throws FrameworkException
  {
    // toUpperCase runs before the try, so a null entity throws NullPointerException directly
    // instead of FrameworkException. Because "Docs" and "docs" both become "DOCS", the matching
    // property must be written upper case after the prefix, as in "class.TextIndexManager.DOCS"; a
    // lower-case registration would never match.
    String registryKey = "TextIndexManager." + entity.toUpperCase();
    try
    {
      TextIndexManager textIndexManager = (TextIndexManager)getSingleInstance(registryKey);
      return textIndexManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the TextIndexManager for entity: " +
                         entity, 0);
      throw new FrameworkException(130,
                                   "Failed to instantiate the TextIndexManager");
    }
  }

  /**
   * Keyed as "AdminRequester.<service>", with the suffix used without a case change.
   */
  public AdminRequester getAdminRequester(String service)
    throws FrameworkException
  {
    String registryKey = "AdminRequester." + service;
    try
    {
      AdminRequester adminRequester = (AdminRequester)getSingleInstance(registryKey);
      return adminRequester;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an admin requester for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AdminRequester");
    }
  }

  /**
   * The account handler and account requester for one service come from two separate keys,
   * "AccountHandler.<service>" and "AccountRequester.<service>".
   */
  public AccountHandler getAccountHandler(String service)
    throws FrameworkException
  {
    String registryKey = "AccountHandler." + service;
    try
    {
      AccountHandler accountHandler = (AccountHandler)getSingleInstance(registryKey);
      return accountHandler;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an account handler for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AccountHandler");
    }
  }
  
  public AccountRequester getAccountRequester(String service)
    throws FrameworkException
  {
    String registryKey = "AccountRequester." + service;
    try
    {
      AccountRequester accountRequester = (AccountRequester)getSingleInstance(registryKey);
      return accountRequester;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an account requester for service: " + 
      service, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the AccountRequester");
    }
  }
  
  /**
   * The exception message names the request type, so a missing "TextIndexHandler.<requestType>"
   * entry can be identified from the thrown error alone.
   */
  public TextIndexHandler getTextIndexHandler(String requestType)
    throws FrameworkException
  {
    String registryKey = "TextIndexHandler." + requestType;
    try
    {
      TextIndexHandler textIndexHandler = (TextIndexHandler)getSingleInstance(registryKey);
      return textIndexHandler;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a text index handler for request type: " + 
      requestType, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the TextIndexHandler for request type: " + requestType);
    }
  }

  /**
   * Mirrors getTextIndexHandler with the prefix "TextIndexRequester."; the request type is not
   * upper-cased.
   */
  public TextIndexRequester getTextIndexRequester(String requestType)
    throws FrameworkException
  {
    String registryKey = "TextIndexRequester." + requestType;
    try
    {
      TextIndexRequester textIndexRequester = (TextIndexRequester)getSingleInstance(registryKey);
      return textIndexRequester;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get a text index requester for request type: " + 
      requestType, 0);
      throw new FrameworkException(130, 
      "Failed to instantiate the TextIndexRequester for request type: " +
       requestType);
    }
  }

  
  /**
   * There is no suffix: one global key, "StorageManager", registered by the property
   * "class.StorageManager".
   */
  public StorageManager getStorageManager()
    throws FrameworkException
  {
    String registryKey = "StorageManager";
    try
    {
      StorageManager storageManager = 
         (StorageManager)getSingleInstance(registryKey);
      return storageManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single StorageManager object",
                         0);
      throw new FrameworkException(130, 
                                           "Failed to instantiate the StorageManager");
    }
  }
  
  public IDManager getIDManager()
    throws FrameworkException
  {
    // The default ID type is read from the property "idManager.Object". If that property is
    // absent, string concatenation in the overload produces the key "IDManager.null", which then
    // fails to resolve and ends in FrameworkException 130.
    return getIDManager( getProperty("idManager.Object") );
  }
  
  public IDManager getIDManager(String idType)
    throws FrameworkException
  {
    String registryKey = "IDManager." + idType;
    try
    {
      IDManager idManager = 
         (IDManager)getSingleInstance(registryKey);
      return idManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an IDManager object for type " + idType ,
                         0);
      throw new FrameworkException(130, 
                                           "Failed to instantiate the IDManager of type " + idType);
    }
  }
  
  /**
   * The untyped key "StyleSheetManager" and each "StyleSheetManager.<type>" key are separate
   * registrations, but if they name the same class they share one cached instance.
   */
  public StyleSheetManager getStyleSheetManager()
    throws FrameworkException
  {
    String registryKey = "StyleSheetManager";
    try
    {
      StyleSheetManager styleSheetManager = 
         (StyleSheetManager)getSingleInstance(registryKey);
      return styleSheetManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single StyleSheetManager object",
                         0);
      throw new FrameworkException(130, 
                                           "Failed to instantiate the StyleSheetManager");
    }
  }
   
  /**
   * The type is appended as given, so callers must pass it in the same letter case used in the
   * property key.
   */
  public StyleSheetManager getStyleSheetManager(String type)
    throws FrameworkException
  {
    String registryKey = "StyleSheetManager." + type;
    try
    {
      StyleSheetManager styleSheetManager = 
         (StyleSheetManager)getSingleInstance(registryKey);
      return styleSheetManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single StyleSheetManager object",
                         0);
      throw new FrameworkException(130, 
                                           "Failed to instantiate the StyleSheetManager");
    }
  }

  /**
   * The key string is reused in both messages, so the log and the exception name the exact
   * registry key that failed.
   */
  public RepoExtractManager getRepoExtractManager()
    throws FrameworkException
  {
    String registryKey = "RepoExtractManager";
    try
    {
      RepoExtractManager repoExtractManager = 
         (RepoExtractManager)getSingleInstance(registryKey);
      return repoExtractManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single " + registryKey 
                        + " object", 0);
      throw new FrameworkException(130, 
                                   "Failed to instantiate the " + registryKey + " object" );
    }
  }
  
  /**
   * One global key, "RepoManager", with no suffix and no case handling.
   */
  public RepoManager getRepoManager()
    throws FrameworkException
  {
    String registryKey = "RepoManager";
    try
    {
      RepoManager repoManager = 
         (RepoManager)getSingleInstance(registryKey);
      return repoManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single RepoManager object",
                         0);
      throw new FrameworkException(130, 
                                           "Failed to instantiate the RepoManager");
    }
  }
   
  /**
   * Fully qualified because java.lang is imported implicitly, so the bare name SecurityManager
   * would resolve to java.lang.SecurityManager.
   */
  public org.dordabex.framework.security.SecurityManager getSecurityManager()
    throws FrameworkException
  {
    String registryKey = "SecurityManager";
    try
    {
      org.dordabex.framework.security.SecurityManager securityManager = 
         (org.dordabex.framework.security.SecurityManager)getSingleInstance(registryKey);
      return securityManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single " + registryKey 
                        + " object", 0);
      throw new FrameworkException(130, 
                                   "Failed to instantiate the " + registryKey + " object" );
    }
  }

  public EnrichmentHandler getEnrichmentHandler(String requestType)
    throws FrameworkException
  {
    String registryKey = "EnrichmentHandler." + requestType;
    try
    {
      EnrichmentHandler enrichmentHandler =
         (EnrichmentHandler)getSingleInstance(registryKey);
      return enrichmentHandler;
    }
    catch(Exception e)
    {
      // Both messages append e.getMessage(); when the cause has no message, the text reads "null".
      m_logger.logError("Framework:  Failed to get the single \"" + registryKey 
                        + "\" object - " + e.getMessage(), 0);
      throw new FrameworkException(130,
                                   "Framrwork:  Failed to instantiate the \"" + registryKey +
                                   "\" object - " + e.getMessage() );
    }
  }


  /**
   * One global key, "EnrichmentManager"; the error text quotes the key and the cause's message, as
   * in getEnrichmentHandler.
   */
  public EnrichmentManager getEnrichmentManager()
    throws FrameworkException
  {
    String registryKey = "EnrichmentManager";
    try
    {
      EnrichmentManager enrichmentManager =
         (EnrichmentManager)getSingleInstance(registryKey);
      return enrichmentManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework:  Failed to get the single \"" + registryKey
                        + "\" object - " + e.getMessage(), 0);
      throw new FrameworkException(130,
                                   "Framrwork:  Failed to instantiate the \"" + registryKey +
                                   "\" object - " + e.getMessage() );
    }
  }
  

  /**
   * Keyed as "EnrichmentRequester.<service>"; failure ends in FrameworkException 130 like the
   * other getters.
   */
  public EnrichmentRequester getEnrichmentRequester(String service)
    throws FrameworkException
  {
    String registryKey = "EnrichmentRequester." + service;
    try
    {
      EnrichmentRequester enrichmentRequester = (EnrichmentRequester)getSingleInstance(registryKey);
      return enrichmentRequester;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get an ingest requester for service: " +
      service, 0);
      throw new FrameworkException(130,
      "Failed to instantiate the IngestRequester");
    }
  }


  /**
   * One global key, "TransactionManager"; every caller shares the single cached object created on
   * first use.
   */
  public TransactionManager getTransactionManager()
    throws FrameworkException
  {
    String registryKey = "TransactionManager";
    try
    {
      TransactionManager transactionManager =
         (TransactionManager)getSingleInstance(registryKey);
      return transactionManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework:  Failed to get the single \"" + registryKey
                        + "\" object - " + e.getMessage(), 0);
      throw new FrameworkException(130,
                                   "Framrwork:  Failed to instantiate the \"" + registryKey +
                                   "\" object - " + e.getMessage() );
    }
  }


  public AdminManager getAdminManager(String entity)
    throws FrameworkException
  {
    // As with getTextIndexManager(String), the entity is upper-cased outside the try, so
    // registrations must use upper case and a null entity throws NullPointerException.
    String registryKey = "AdminManager." + entity.toUpperCase();
    try
    {
      AdminManager adminManager = (AdminManager)getSingleInstance(registryKey);
      return adminManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the AdminManager for entity: " +
                         entity, 0);
      throw new FrameworkException(130,
                                   "Failed to instantiate the AdminManager");
    }
  }
  
  
  public FileManager getFileManager()
    throws FrameworkException
  {
    // One global key, "FileManager", registered by "class.FileManager".
    String registryKey = "FileManager";
    try
    {
      FileManager fileManager = (FileManager)getSingleInstance(registryKey);
      return fileManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the single " + registryKey + " object",
                           0);
      throw new FrameworkException(130,
                                   "Failed to instantiate the " + registryKey + " object");
    }
  }


  public QueryManager getQueryManager(String type)
    throws FrameworkException
  {
    // The type is upper-cased before lookup: getQueryManager("xml") looks up "QueryManager.XML". A
    // null type throws NullPointerException outside the try.
    String registryKey = "QueryManager." + type.toUpperCase();
    try
    {
      QueryManager queryManager = (QueryManager)getSingleInstance(registryKey);
      return queryManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the QueryManager for entity: " +
                         type, 0);
      throw new FrameworkException(130,
                                   "Failed to instantiate the QueryManager");
    }
  }

  public QueryParser getQueryParser(String service)
    throws FrameworkException
  {
  // The service name is upper-cased before use, and a null service throws NullPointerException
  // here, before the try block.
  service = service.toUpperCase();
  String registryKey = "QueryParser." + service;
  // Logged at level 10 on every call, before the lookup is attempted.
  getLogger().logMessage("UIRegistry - getQueryParser:" + registryKey, 10);
    try
    {
      QueryParser queryParser = (QueryParser)getSingleInstance(registryKey);
      return queryParser;
    }
    catch(Exception e)
    {
      getLogger().logError("Framework: Failed to get an XTFQueryParser handler for registryKey: " +
      service, 0);
      throw new FrameworkException(130,
      "Failed to instantiate the XTFQueryParser");
    }
  }

  public MetasearchManager getMetasearchManager(String entity)
    throws FrameworkException
  {
    // Upper-cases the entity like the other entity-based getters, so
    // "class.MetasearchManager.<ENTITY>" must use upper case after the prefix.
    String registryKey = "MetasearchManager." + entity.toUpperCase();
    try
    {
      MetasearchManager metasearchManager =
         (MetasearchManager)getSingleInstance(registryKey);
      return metasearchManager;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get the MetasearchManager for entity: " +
                         entity, 0);
      throw new FrameworkException(130,
                                   "Failed to instantiate the QueryManager");
    }
  }

  public Properties getProperties()
  {
    // Returns whatever PropertiesUtil.copyProperties builds from the shared table;
    // getAllProperties is the method that hands out the live table itself.
    return PropertiesUtil.copyProperties(m_properties);
  }


  public String getProperty(String propertyName)
  {
    // Returns null when the key is in none of the loaded files and was never added or set at
    // runtime.
    return m_properties.getProperty(propertyName, null);
  }

  public String getProperty(String propertyName, String propertyDefault)
  {
    try
    {
      // Gives propertyDefault when the key is absent; if the lookup throws, the catch returns null
      // rather than the default.
      return m_properties.getProperty(propertyName, propertyDefault);
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public InputStream getResource(String resourceName)
    throws FrameworkException
  {
    try
    {
      // Resources are looked up under "resources/" on the class path, so "a.xsl" reads
      // "resources/a.xsl". getResourceAsStream returns null for a missing resource rather than
      // throwing, so callers must check for null.
      return this.getClass().getClassLoader().getResourceAsStream("resources/" + resourceName);
    }
    catch(Exception e)
    {
     m_logger.logError("Framework: Failed to get the AdminManager for entity: " +
                         "Failed to get resource: " + resourceName 
                         + " Exception: " + e, 0);
      throw new FrameworkException(1100,
                                   "Failed to get a resource. Exception: " + e);                      
    }
  }


  /**
   * Adds only when the key is not yet present, so values from the properties files win over
   * defaults supplied here. A null name or value makes Properties throw NullPointerException,
   * which is swallowed and leaves the table unchanged. A "class." key added after construction
   * registers nothing, because registerClasses runs only once, from the constructor.
   */
  public void addProperty(String propertyName,
                          String propertyValue)
  {
    try
    {
      String test = m_properties.getProperty(propertyName);
      if(test != null) return;
      
      m_properties.setProperty(propertyName, propertyValue);
      return;
    }
    catch(Exception e)
    {
      return;
    }
  }


  /**
   * Overwrites unconditionally, unlike addProperty; failures such as null arguments are ignored
   * without logging.
   */
  public void setProperty(String propertyName,
                          String propertyValue)
  {
    try
    {
      m_properties.setProperty(propertyName, propertyValue);
      return;
    }
    catch(Exception e)
    {
      return;
    }
  }



  //Load a given class as a system component
  private Class getComponentClass(String propertyName)
  {
    // The property's value is the class name; for key "class.Logger" its value is loaded.
    // Class.forName uses this class's defining loader and initializes the class. On any failure,
    // including a missing value, it logs and returns null.
    String className = getProperty(propertyName);

    try
    {
      Class classObj = Class.forName(className);
      return classObj;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to load class " + 
                         className + " as " + propertyName, 0);
      return null;
    }
  }


  /**
   * Scans every property key once. Keys starting with "class." in any letter case are registered,
   * and substring(6) drops that six-character prefix while keeping the rest as written, so
   * "class.SIPParser.basic" is registered as "SIPParser.basic".
   */
  private void registerClasses()
  {
    try
    {
      m_logger.logMessage("Framework: Registering classes...", 0);

      Enumeration keys = m_properties.keys();
      //Iterate through all key/value pairs
      while(keys.hasMoreElements())
      {
        String key = (String)(keys.nextElement());

        if(key.toLowerCase().startsWith("class."))
        {
          try
          {
            Class componentClass = getComponentClass(key);
            // A class that failed to load arrives here as null. Hashtable rejects null values with
            // NullPointerException, so the inner catch logs a warning and the key stays
            // unregistered; later lookups of it then fail.
            m_classRegistry.put(key.substring(6), componentClass);
          }
          catch(Exception e)
          {
            m_logger.logError("Warning: Can not find class: " + key, 0);
          }
        }
      }

      // The count covers only successful registrations, not every "class." key seen.
      m_logger.logMessage("Framework: Registered " + m_classRegistry.size() 
                          + " classes", 0);
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to register classes", 0);
    }
  }

  /**
   * Creates a new object on every call and never touches the instance cache, so callers get
   * independent objects. An unknown key leaves classObj null, and the resulting
   * NullPointerException becomes FrameworkException 130. newInstance needs an accessible
   * no-argument constructor; without one the same exception results.
   */
  public Object instantiate(String registryKey)
    throws FrameworkException
  {
    try
    {
      Class classObj = (Class)m_classRegistry.get(registryKey);
      Object object = classObj.newInstance();

      initialize(object);
      return object;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to instantiate " + registryKey 
                         + " Exception: " + e, 0);
      throw new FrameworkException(130,
                          "Failed to instantiate " + registryKey);
    }
  }
  
  //Create and return all objects hosted in a given property
  public Vector instantiateAll(String registryKey)
    throws FrameworkException
  {
    // Tries "<registryKey>.1" upward to "<registryKey>.1000", building a fresh object for each.
    // The first missing or failing index ends the list, so entries .1, .2 and .4 give two objects
    // because .3 stops the scan.
    Vector instances = new Vector(10, 10);
    int i=1;

    try
    {
      while(i < 1001)
      {
        try
        {
          //First look for the class ...
          Class classObj = 
             (Class)m_classRegistry.get(registryKey + "." + i);

          //If we were successful, then create the object ...
          Object object = classObj.newInstance();

          initialize(object);
          instances.add(object);
          i++;
        }
        catch(Exception eSub)
        {
          //Assume we reached the end of the list.
          return instances;
        }
      }

      //If we get here, then we have got the maximum items allowed
      return instances;
    }
    catch(Exception e)
    {
      // Individual entry failures never reach this handler, because the inner catch returns the
      // list gathered so far.
      m_logger.logError("Framework: Failed to instantiate (all) " + registryKey
                         + " Exception: " + e, 0);
      throw new FrameworkException(130,
                          "Failed to instantiate (all) " + registryKey);
    }
  }
  

  /**
   * Works like instantiateAll, but each entry comes from the shared cache. The loop stops at the
   * first index with no registered class, or earlier if getSingleInstance throws, and the partial
   * list is returned without an exception. Registrations ".1", ".2" and ".4" yield two objects.
   */
  public Vector getSingleInstances(String registryKey)
    throws FrameworkException
  {
    Vector instances = new Vector(10, 10);
    int i = 1;

    try
    {
      try
      {
        // The null check ends the loop cleanly at a numbering gap; the bound 1001 caps the list at
        // 1000 entries.
        while ( ( i < 1001) && 
                ( m_classRegistry.get(registryKey + "." + i) != null) )
        {
          instances.add(this.getSingleInstance(registryKey + "." + i));
          i++;
        }
      }
      catch(Exception e)
      {
        // Allows us to break out of the loop
      }

      return instances;
    }
    catch(Exception e)
    {
      m_logger.logError("Framework: Failed to get single instances (all) for " + 
                         registryKey + " Exception: " + e, 0);
      throw new FrameworkException(130,
                          "Failed to get single instances (all) for " + registryKey);
    }
  }  

    

  /**
   * The cache key is the class name, not the registry key. If "AIPValidator.a" and
   * "AIPValidator.b" name the same class, both calls return one shared object, created and
   * initialized on first use.
   */
  public Object getSingleInstance(String registryKey)
    throws FrameworkException
  {
    //Single instances are cached by class name.  We first check to see if a
    //given object is cached and if so, we use it, else we create it and cache it.
    
    try
    {
      Class classObj = (Class)m_classRegistry.get(registryKey);
      // An unregistered key leaves classObj null, so getName throws NullPointerException, and the
      // call ends in FrameworkException 130 with the stack trace logged.
      String className = classObj.getName();

      Object object = m_instanceRegistry.get(className);

      if(object == null)
      {
        // Initialization runs before the object is cached; if initialize throws, nothing is
        // stored, and the next call constructs a fresh object.
        object = classObj.newInstance();

        if(object != null)
        {
         //Initialize the object with a refernce to the framework
         initialize(object);
         
         //Cache the object so that the next time we run across the same type
         //of object, we do not need to create it again ...
         m_instanceRegistry.put(className, object);
         
        }
      }
      
      return object;
    }
    catch(Exception e)
    {
      //Log the stack trace, the e.toString() does not always yield a useful error.
      m_logger.logError("Framework: Failed to get single instance of \"" + registryKey + 
                         "\", Exception:  \"" + e + "\", Stack Trace:  " + 
                         StringUtil.stackTrace(e), 0);
      
      throw new FrameworkException(130,
      "Failed to get single instance of " + registryKey);
    }
  }

  /**
   * Only FrameworkComponent objects receive this framework; other classes are returned exactly as
   * constructed. instantiate, instantiateAll and getSingleInstance all route through here, so a
   * subclass override affects every creation path.
   */
  protected void initialize(Object object)
  {
    if(object instanceof FrameworkComponent)
    {
      ((FrameworkComponent)object).initialize(this);
      m_logger.logMessage("Framework: Initialized object: " + 
                           object.getClass().getName(), 10);
    }
  }

  /**
   * Hands out the live table, so changes made through it are seen by every later getProperty call
   * on this framework.
   */
  public Properties getAllProperties()
  {
    return m_properties;
  }
  
  public String getFrameworkID ()
  {
    return this.m_frameworkID;
  }
}
