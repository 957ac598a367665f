/*
 * Carries a change type through the default EventBus. notifyEnabled builds an ENABLED event and
 * posts it only when some subscriber for ChangeEvent is registered, so a change with no subscriber
 * is dropped rather than posted.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;

public class ChangeEvent {
    private final ChangeType type;

    public ChangeEvent(ChangeType type) {
        this.type = type;
    }

    // Posts only when someone is subscribed to this event type
    private static void post(ChangeType type) {
        if (EventBus.getDefault().hasSubscriberForEvent(ChangeEvent.class)){
            EventBus.getDefault().post(new ChangeEvent(type));
        }
    }

    public static void notifyEnabled() {
        post(ChangeType.ENABLED);
    }

    public ChangeType getType() {
        return type;
    }

    public enum ChangeType {
        ENABLED,
        DELETED
    }
}
