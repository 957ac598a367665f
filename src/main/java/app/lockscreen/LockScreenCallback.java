package app.lockscreen;

/**
 * Lets a lock-screen view tell its host that the user unlocked, so the host can take it down.
 */
public interface LockScreenCallback {
    void onUnlock();
}
