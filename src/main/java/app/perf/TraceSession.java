/*
 * Models a performance-monitoring session made of an id, a start Timer and a gauges flag, and
 * converts sessions to PerfSession protos. create strips dashes, stamps the start time and samples
 * at random whether gauges are on. toProto then marks gauge sessions with the gauges verbosity.
 * The class is Parcelable: it writes and reads id, flag and timer in that fixed order.
 */
package app.perf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.perf.util.Clock;
import com.google.firebase.perf.util.Timer;

import com.google.firebase.perf.v1.PerfSession;

import com.google.firebase.perf.v1.SessionVerbosity;

public class TraceSession implements Parcelable {
    private final String sessionId;
    private final Timer sessionData;
    private boolean gaugesEnabled = false;

    public TraceSession(String sessionId, Clock sessionDataBuilder) {
        this.sessionId = sessionId;
        // The Timer taken here marks the session start. Its elapsed time drives isSlowSession.
        this.sessionData = sessionDataBuilder.getTime();
    }

    // The first session with gauges enabled is moved to index 0.
    public static PerfSession[] toProtos(List<TraceSession> traceSessions) {
        // An empty list yields null rather than an empty array.
        if (traceSessions.isEmpty()) {
            return null;
        }

        PerfSession[] protoArray = new PerfSession[traceSessions.size()];
        // Index 0's proto is held aside until the loop decides whether it keeps slot 0 or moves.
        PerfSession proto = traceSessions.get(0).toProto();
        boolean firstSessionGauge = false;
        for (int i = 1; i < traceSessions.size(); i++) {
            PerfSession perfProto = traceSessions.get(i).toProto();
            // Only the first gauge session after index 0 swaps. For sessions [A,B,C,D] with C and
            // D gauged, the result is [C,B,A,D].
            if (!firstSessionGauge && traceSessions.get(i).isGaugesEnabled()) {
                protoArray[0] = perfProto;
                protoArray[i] = proto;
                firstSessionGauge = true;
            } else {
                protoArray[i] = perfProto;
            }
        }

        // If no later session has gauges, the first session keeps slot 0.
        if (!firstSessionGauge) {
            protoArray[0] = proto;
        }

        return protoArray;
    }

    public static TraceSession create(String sessionId) {
        // Dashes are stripped from the id.
        sessionId = sessionId.replace("-", "");
        TraceSession session = new TraceSession(sessionId, new Clock());
        // Sampling happens once at creation, so the flag stays fixed unless setGaugesEnabled
        // changes it.
        session.setGaugesEnabled(shouldSample());
        return session;
    }

    public static boolean shouldSample() {
        com.google.firebase.perf.config.ConfigResolver config = com.google.firebase.perf.config.ConfigResolver.getInstance();
        // Math.random() lies in [0,1). With a rate of 0.01, about one session in a hundred gets
        // gauges. Disabled monitoring short-circuits to false.
        return config.isPerformanceMonitoringEnabled() && Math.random() < config.getSessionsSamplingRate();
    }

    public static final Creator<TraceSession> CREATOR = new Creator<TraceSession>() {
        @Override
        public TraceSession createFromParcel(Parcel in) {
            return new TraceSession(in);
        }

        @Override
        public TraceSession[] newArray(int size) {
            return new TraceSession[size];
        }
    };

    public PerfSession toProto() {
        PerfSession.Builder perfProto = PerfSession.newBuilder().setSessionId(sessionId);
        if (gaugesEnabled) {
            perfProto.addSessionVerbosity(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS);
        }
        return perfProto.build();
    }

    public Timer getSessionData() {
        return this.sessionData;
    }

    /**
     * Reads must follow writeToParcel's order (string, byte, timer), or fields unpack wrongly.
     */
    private TraceSession(Parcel in) {
        sessionId = in.readString();
        gaugesEnabled = in.readByte() != 0;
        sessionData = in.readParcelable(Timer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isGaugeSession() {
        return gaugesEnabled;
    }

    public boolean isSlowSession() {
        // Microseconds truncate to whole minutes, so 5.9 minutes counts as 5. The session is slow
        // only when strictly over the configured maximum.
        return TimeUnit.MICROSECONDS.toMinutes(sessionData.getElapsedMicros()) > com.google.firebase.perf.config.ConfigResolver.getInstance().getSessionsMaxDurationMinutes();
    }

    public boolean isGaugesEnabled() {
        return gaugesEnabled;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setGaugesEnabled(boolean gaugesEnabled) {
        this.gaugesEnabled = gaugesEnabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        // The boolean travels as one byte, 1 or 0, matching the != 0 check on read.
        dest.writeByte((byte) (gaugesEnabled ? 1 : 0));
        dest.writeParcelable(sessionData, 0);
    }
}
