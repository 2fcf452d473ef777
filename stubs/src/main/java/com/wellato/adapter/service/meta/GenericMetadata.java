/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.meta;

import com.wellato.adapter.service.constants.CollectionType;

import java.util.List;

/** A record or dataset of a service's input or output: its params and nested collections. */
public interface GenericMetadata {
    String getName();

    String getDescription();

    CollectionType getType();

    List<ServiceParamMetadata> getParamMetadata();

    List<GenericMetadata> getGenericMetadata();

    void addParamMetadata(ServiceParamMetadata paramMetadata);

    void addGenericMetadata(GenericMetadata genericMetadata);
}
