/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.metadata.model;

/** One field of a connection form. */
public class ConnectionInputPropertyMetadata {
    private final String name;
    private final String displayName;
    private final String description;
    private final FieldType type;
    private final Object defaultValue;
    private final boolean required;

    public ConnectionInputPropertyMetadata(String name, String displayName, String description, FieldType type,
            Object defaultValue, boolean required) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.type = type;
        this.defaultValue = defaultValue;
        this.required = required;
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
