// Stand-in for the vendor's in-app update helper (appupdate.AppUpdatePriorityHandler): Play in-app updates can't run here, so the priority config steers nothing.
package appupdate;

public final class AppUpdatePriorityHandler {

    private AppUpdatePriorityHandler() {
    }

    public static void applyConfig(String priorityConfig) {
    }
}
