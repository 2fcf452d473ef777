/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.util;

import com.wellato.adapter.service.meta.GenericMetadata;
import com.wellato.adapter.service.meta.ServiceParamMetadata;

import java.util.ArrayList;
import java.util.List;

/** Keeps a collection's name, description, params and nested collections in the order added. */
public abstract class AbstractGenericMetaData implements GenericMetadata {
    private String name;
    private String description;
    private final List<ServiceParamMetadata> paramMetadata = new ArrayList<>();
    private final List<GenericMetadata> genericMetadata = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ServiceParamMetadata> getParamMetadata() {
        return paramMetadata;
    }

    public List<GenericMetadata> getGenericMetadata() {
        return genericMetadata;
    }

    public void addParamMetadata(ServiceParamMetadata serviceParamMetadata) {
        paramMetadata.add(serviceParamMetadata);
    }

    public void addGenericMetadata(GenericMetadata metadata) {
        genericMetadata.add(metadata);
    }
}
