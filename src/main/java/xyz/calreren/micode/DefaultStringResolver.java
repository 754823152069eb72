/*
 * Three lookups that ignore their context argument: two return the key unchanged, and shouldSkip
 * is true only when the key reads as "true", case ignored.
 */
package xyz.calreren.micode;

/** Decodes nothing: each hidden string is handed back as it stands. */
public final class DefaultStringResolver {
    public String getValue(String key, String context) {
        return key;
    }

    public boolean shouldSkip(String key, String context) {
        return Boolean.parseBoolean(key);
    }

    public String getFallback(String key, String context) {
        return key;
    }
}
