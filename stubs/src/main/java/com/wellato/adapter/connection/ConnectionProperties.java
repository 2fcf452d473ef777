/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.connection;

import java.util.Map;

/** The connection settings that the host was given for an adapter. */
public class ConnectionProperties {
    private final Map<String, ?> properties;

    public ConnectionProperties(Map<String, ?> properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
