/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.meta;

import com.wellato.adapter.metadata.model.Metadata;

/** A service that an adapter can invoke, with its input and output. */
public interface ServiceMetadata extends Metadata {
    String getQualifiedName();

    ServiceInputMetadata getInputParamMetadata();

    ServiceOutputMetadata getOutputParamMetadata();
}
