// Stand-in for Firebase Performance's FirebasePerfUrlConnection (com.google.firebase.perf.network): connections are not measured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns the connection as given: there is no performance monitoring to wrap it for.
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
