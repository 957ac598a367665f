/*
 * Holds whether the rename went through. A false value gives no reason for the failure.
 */
package storage;

/** The outcome of StorageUtils.renameFile. */
public class RenameResult {

    private final boolean success;

    public RenameResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
