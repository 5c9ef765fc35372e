/*
 * Pairs a key string with a value string in two public fields.
 */
package app.files;

public final class NameValue {
    public String key;
    public String value;

    public NameValue(final String key, final String value) {
        super();
        this.key = key;
        this.value = value;
    }
}
