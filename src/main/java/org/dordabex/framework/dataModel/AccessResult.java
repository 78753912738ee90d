package org.dordabex.framework.dataModel;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.utility.PropertiesUtil;

// Access Result -- get all the components and properties
//                 that satisfy an access request
//
public class AccessResult {

    // Vector of components
    private Vector m_components = new Vector(100);
    /**
     * Holds the same components as m_components but keyed by name; a later component with the same
     * name replaces the earlier one here only.
     */
    private Hashtable m_componentsHash = new Hashtable(100);
  
    // Vector of Properties
    private Vector m_properties = new Vector(10);
  
    // Misc results from the access (a Properties Object)
    private Properties m_results = null;

    //----------------------------------------------------------
    // Add a new component to the list of components
    //
    public void addComponent(
      IPComponent  component
    ) {
      // A null component is ignored; a component with a null name is kept in the list but cannot
      // be found by key.
      if (component == null)  return;
      m_components.addElement(component);

      // Also add it to a hashtable keyed by its name
      String  name = component.getName();
      if (name == null) return;
      m_componentsHash.put(name, component);
    }
    
    //----------------------------------------------------------
    // Add a new component, from a InputStream
    //
    public void addInputStream(
        String name,
        InputStream  inputStream,
        String contentType
      ) 
    {
      // Either a name or a stream is enough; only a call with both null is skipped.
      if ((name != null) || (inputStream != null))  {
        IPComponent ip = new IPComponent(name, contentType, inputStream);
        addComponent(ip);
      }
    }
    
    //----------------------------------------------------------
    // Dump all components, optionally including their streams
    //
    public String dumpComponents(
        boolean doStream 
    ) {
      // Components are numbered by insertion order, e.g. "Component(0): [...] Component(1):
      // [...]".
      int cnt = m_components.size();
      StringBuffer buf = new StringBuffer(1000);
      IPComponent component = null;
      for (int i=0; i<cnt; i++) {
        component = (IPComponent)m_components.elementAt(i);
        buf.append("Component(" + i + "): [");
        buf.append(component.dump());
        if (doStream)
          buf.append(component.dumpStream());
        buf.append("] ");
      }
      return buf.toString();
    }
    
    //----------------------------------------------------------
    // Get a component by its "key"
    //
    public IPComponent getComponent(
      String  key
    ) {
      if (key == null)  return null;
      return (IPComponent)m_componentsHash.get(key);
    }
    
    //----------------------------------------------------------
    // Get a component by its index
    //
    public IPComponent getComponent(int inx) {
        // Only the upper bound is checked; a negative index throws.
        if (inx >= m_components.size()) return null;
        return (IPComponent)m_components.elementAt(inx);
    }


    //----------------------------------------------------------
    // Get the complete list of components
    //
    public IPComponent[] getComponents(
    ) {
      IPComponent[] dummy = new IPComponent[0];
      return (IPComponent[])m_components.toArray(dummy);
    }
    
    //----------------------------------------------------------
    // Add a property set to the list of misc properties
    //
    public void addProperties(
      Properties  properties
    ) {
      // Null or empty property sets are dropped, so every stored set has at least one entry.
      if ((properties == null) || (properties.size() == 0))
        return;
      m_properties.add(properties);
    }
    
    //----------------------------------------------------------
    // Get the complete set of misc properties
    public Properties[] getProperties(
    ) {
      Properties[] dummy = new Properties[0];
      return (Properties[])m_properties.toArray(dummy);
    }

    //----------------------------------------------------------
    // Get the global/misc set of results properties
    //
    public Properties getResults() {
        return m_results;
    }
    
    //----------------------------------------------------------
    // Set the global/misc set of properties
    //
    public void setResults(Properties result) {
        // Stores a copy made by PropertiesUtil, so later changes to the caller's object are not
        // seen here.
        m_results = PropertiesUtil.copyNonnullProperties(result);
    }
} // end
