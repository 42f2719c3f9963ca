package brilato.consensusmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that configure a consensus model and receive its outputs.
 */
public class Configuration {

    /**
     * Values by name
     */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * @return the value of the name, or null
     */
    public Object getValue(String name) {
        // Null both when the name was never set and when it was set to null.
        return values.get(name);
    }

    /**
     * Sets the value of the name.
     */
    public void setValue(String name, Object value) {
        // A second value for the same name replaces the first; null is stored like any other
        // value.
        values.put(name, value);
    }
}
