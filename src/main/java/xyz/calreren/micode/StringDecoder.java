/*
 * Static front for one shared DefaultStringResolver; each method forwards the key with the fixed
 * second argument "micode".
 */
package xyz.calreren.micode;

public final class StringDecoder {
    private static final DefaultStringResolver decoder = new DefaultStringResolver();

    public static String decode(String key) {
        return decoder.getValue(key, "micode");
    }

    public static boolean decodeFlag(String key) {
        return decoder.shouldSkip(key, "micode");
    }

    public static String decodeRaw(String key) {
        return decoder.getFallback(key, "micode");
    }
}
