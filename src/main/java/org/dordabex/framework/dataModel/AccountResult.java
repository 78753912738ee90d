/*
 * Adds no state to DataManResult; constructors copy a result, start empty, or set a command.
 */
package org.dordabex.framework.dataModel;

public class AccountResult extends DataManResult {

    public AccountResult(
        DataManResult dmr
    ) {
        super(dmr);

    }

    public AccountResult() {
    }

    public AccountResult(String cmd) {
        setCmd(cmd);
    }

}

/* end AccountResult.java */
