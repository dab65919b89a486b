/*
 * Stand-in for the platform's event before the operation's transaction; a cancel ends the
 * operation.
 */
package kd.bos.entity.plugin.args;

public class BeforeOperationArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
