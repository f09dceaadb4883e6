/*
 * Holds a key and a value for KeyValue; both are set once in the constructor and have no setters.
 */
package unnamed;

public class KeyValuePair implements KeyValue {
    private String key;
    private String value;

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
