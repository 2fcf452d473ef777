/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.metadata.model;

public enum FieldType {
    STRING, BOOLEAN, INT, DOUBLE, OTHER
}
