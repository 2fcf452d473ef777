/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.metadata.model;

/** One field of a connection form; only what a host shows of it is kept. */
public class ConnectionInputPropertyMetadata {
    private final String name;
    private final String displayName;
    private final FieldType type;

    public ConnectionInputPropertyMetadata(String name, String displayName, String description, FieldType type,
            Object defaultValue, boolean required) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public FieldType getType() {
        return type;
    }
}
