/*
 * Adds no state to DataManResult; the constructors copy an existing result, start empty, or record
 * a command.
 */
package org.dordabex.framework.dataModel;

public class AdminManResult extends DataManResult {

    public AdminManResult(
        DataManResult dmr
    ) {
        super(dmr);

    }

    public AdminManResult() {
    }

    public AdminManResult(String cmd) {
        setCmd(cmd);
    }

}

/* end AdminManResult.java */
