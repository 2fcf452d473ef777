/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.metadata.model;

import java.util.ArrayList;
import java.util.List;

/** The fields of a connection form, in the order they were added. */
public class ConnectionInputMetadata {
    private final List<ConnectionInputPropertyMetadata> connectionInputs = new ArrayList<>();

    public void addConnectionInput(ConnectionInputPropertyMetadata connectionInput) {
        connectionInputs.add(connectionInput);
    }

    public List<ConnectionInputPropertyMetadata> getConnectionInputs() {
        return connectionInputs;
    }
}
