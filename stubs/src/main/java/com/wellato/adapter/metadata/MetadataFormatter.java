/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.metadata;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.model.Metadata;

public interface MetadataFormatter {
    Metadata fromJSON(String metadataStr) throws DataAdapterException;

    String toJSON(Metadata metadataObj) throws DataAdapterException;

    String toJSON(Metadata metadataObj, int spaceCount, boolean isRuntime) throws DataAdapterException;
}
