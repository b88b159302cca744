// Stand-in for the platform: the base of an operation plug-in.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class AbstractOperationServicePlugIn {
    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    /** Host event: the operation's transaction begins. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}
