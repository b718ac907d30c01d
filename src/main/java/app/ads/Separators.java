package app.ads;

/**
 * Process-wide texts and switches shared by the screens.
 */
public final class Separators {
    /**
     * Plain mutable statics shared by every thread without locking; they return to these values
     * when the process restarts.
     */
    public static String prefix = "";
    public static String lineBreak = "\n";
    public static String space = " ";
    /**
     * A query that a running activity does not save to the recent suggestions.
     */
    public static String hiddenQuery = "recent";
    /**
     * 0 is the light theme, 1 the dark one.
     */
    public static int themeId = 0;
    public static boolean consentRequired = false;
    public static boolean permissionsRefused = false;
}
