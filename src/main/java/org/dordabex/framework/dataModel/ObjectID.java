package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.StringUtil;

/**
 * This class represents objectID values in various formats
 */
public class ObjectID implements Identifier
{
//////////////
// INSTANCE //

  // Instance data:
 
  /** the actual stored objectID */
  private Object m_objectID;
  
  /**
  * Create a new ObjectID from the specified local ID
  *
  * @param objectID local objectID
  */
  public ObjectID(Object objectID)
  {
     // save specified objectID
     m_objectID = objectID;
  }
  
  /**
   * return this objectID as a String
   */
  public String toString() {
      // A null stored ID makes toString throw; it is caught, so a null ID prints as "".
      try {
      return m_objectID.toString();
      } catch(Exception e) {
          return "";
      }
  }
  
  /**
   * get this objectID as a string
   */
  public String getObjectID() {
      
      return this.toString();
      
  }

/**
 * get the name part of this identifier.
 * <p>Requires a good ark name prefix (digits only, 5 total, like 99999, 99166, 13030, etc. -- no funny characters.
 * @return the name part of this id, or "" if couldn't locate.
 */
  public String getNameAuthority() {
  	// Expects a five-digit authority just before the first "-" or "/", e.g. "ark:/13030/abc" gives
  	// "13030". A separator at index 0 counts as not found.
  	try {
  	    String id = this.toString();
  	    int y = 0;
  	    if(this.isArk(id)) {
  	        id = StringUtil.xchange(id, "ark:/", "");
  	        try {
  	           y = id.indexOf("-");
  	        } catch(Exception e) {}
		// try to see if the "/" version was used
		if (y < 0 || y == 0) {
			try {
				y = id.indexOf("/");
			} catch(Exception e) {}

			// give up, no separator found
			if (y < 0 || y == 0) {
				return "";
			}
		}
		y = y - 5;
  	    }
  	    // For a non-ark ID y stays 0, so the first five characters are tested; shorter IDs throw
  	    // and end in "".
  	    String auth = id.substring(y, y+5);
  	    if(StringUtil.matchRegex(auth, "\\d{5}?")) {
  	        return auth;
  	    } else {
  	        return "";
  	    }
  		
  	} catch(Exception e) {
  	    return "";
  	}
  }

  public String getIDType() {
      return "object";
  }

  public boolean isArk(String id) {
	if(StringUtil.isEmpty(id)) return false;
  	return id.startsWith("ark");
  }

  /**
   * Rebuilds "naan/rest" from either separator, e.g. "13030-abc" becomes "13030/abc".
   */
  public String canonicalize() {
  	try {
  		// get raw id
  	    String id = this.toString();

	    // get naan
		String naan = this.getNameAuthority();

		// locate naan in string
		int z = id.indexOf(naan);

		// get whatever is left over after naan
		String idpart = id.substring(z+5);

		// strip the separator that follows the naan
		idpart = idpart.substring(1);
		                                                                                              
		// put it all back together again
		return (naan + "/" + idpart);

	  } catch(Exception e) {
		  return "";
	  }
  }

  public String stripArkPrefix() {
  	try {
  		// get raw id
  	    String id = this.toString();

  	    // the exact "ark:/" prefix can simply be removed
  	    if(id.startsWith("ark:/")) return stripExactArkPrefix();

	    // get naan
		String naan = this.getNameAuthority();

		// locate naan in string
		int z = id.indexOf(naan);

		// keep everything from the naan on
		String idpart = id.substring(z);
		return (idpart);

	  } catch(Exception e) {
		  return "";
	  }
  }

  private String stripExactArkPrefix() {
  	try {
  		return StringUtil.xchange(this.toString(), "ark:/", "");
  	} catch(Exception e) {
  		return "";
  	}
  }

  public boolean isWellFormed(Framework fw) {
      String id = this.toString();
      String regex = "";
      try {
	      // get rid of any ark prefix
	      if(this.isArk(id)) {
	      	id = stripArkPrefix();
	      }
	
	
	      // The regex key is built from the ID type, "idRegex.ObjectID"; without it no ID is well
	      // formed.
	      regex = fw.getProperty("idRegex." + StringUtil.upperCaseFirst(this.getIDType()) + "ID");
	      if(!StringUtil.isNotEmpty(regex)) {
	          return false;
	      }
	
	      boolean match =  StringUtil.matchRegex(id, regex);
	      if(match) return match;
	      // A second try with the canonical form lets "-" separated IDs match a "/" pattern.
	      ObjectID o = new ObjectID(id);
	      return StringUtil.matchRegex(o.canonicalize(), regex);
      } catch(Exception e) {
          fw.getLogger().logError("ObjectID.isValid: unable check for validity against regex:"+e, 0);
      }
              
      return false;
  }
  
  public boolean equals(Identifier obj) {
      if(obj == null) return false;

      // Compares only the string forms, so IDs of different types with equal text are equal. This
      // overloads, not overrides, Object.equals.
      return obj.toString().equals(this.toString());
  }

} // end class ObjectID
