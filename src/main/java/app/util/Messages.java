package app.util;

/**
 * The app's message helper, a singleton.
 */
public final class Messages {
    public static final Messages instance = new Messages();

    private Messages() {
    }
}
