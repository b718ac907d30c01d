/*
 * Shared text constants for joining words with a single space and for no text at all.
 */
package app.ads;

public final class TextConstants {
    public static final String SEPARATOR = " ";
    public static final String NONE = "";
}
