package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.Identifier;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.StringUtil;

/**
 * Obtains transaction SNIDs from NOID Server based on properties in config
 * file. Supports the following properties:
 * <br>
 * idManager_[type of SNID].noidURL
 * <br>
 * idManager_[type of SNID].noidMintCommand
 * <br>
 * idManager_[type of SNID].noidValidateCommand
 * <br>
 * This manager extends IDManager_NOID, the top-level class for
 * NOID Server code. see @IDManager_NOID for extended info.
 */

public class IDManager_Transaction extends IDManager_NOID
{

	public String getManagerName()
	{
		return "transaction";
	}

	public String reformatNoid(String id)
	{
		// Removes every occurrence of "id: ", not only the leading one.
		return StringUtil.xchange(id, "id: ", "");
	}
	public Identifier getIdentifier (String id)
	{
		return new TransactionID(id);
	}
	public String normalizeIdentifier(Identifier id)
	{
		// Concatenating with "" turns a null identifier into the string "null" instead of
		// throwing.
		return id + "";
	}


}
