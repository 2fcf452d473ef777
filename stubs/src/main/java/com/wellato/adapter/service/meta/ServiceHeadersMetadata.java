/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.meta;

import java.util.List;

public interface ServiceHeadersMetadata {
    void addServiceHeader(ServiceHeaderMetadata serviceHeaderMetadata);

    List<ServiceHeaderMetadata> getServiceHeaders();

    ServiceHeaderMetadata getServiceHeader(String headerName);
}
