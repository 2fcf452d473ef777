/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.meta;

import com.wellato.adapter.metadata.model.Metadata;

public interface ServiceHeaderMetadata extends Metadata {
}
