package norlalio;

/**
 * Called before NotificationBuilders makes a builder. The platform builder needs nothing set up
 * beforehand, so there is nothing to do.
 */
public final class NotificationBuilderSupport {

    private NotificationBuilderSupport() {
    }

    public static void prepare() {
    }
}
