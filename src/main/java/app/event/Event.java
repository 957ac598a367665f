/*
 * Mutable event record whose type is fixed at construction, while title, subtitle, detail and
 * timestamp are set afterwards. The consumed and sticky flags start false.
 */
package app.event;

public class Event {
    private long timestamp;
    private String title, subtitle, detail;

    private boolean consumed, sticky;

    private final EventType type;

    public Event(EventType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public EventType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Marks the event as handled and returns it, so the call can be chained.
     */
    public Event consume() {
        this.consumed = true;
        return this;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns this so it can be chained after construction or after consume().
     */
    public Event setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
