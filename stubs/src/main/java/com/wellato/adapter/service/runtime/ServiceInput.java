/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.runtime;

import com.wellato.adapter.service.constants.CollectionType;

import java.util.ArrayList;
import java.util.List;

/** A record or dataset of input that the host hands to invokeService. */
public class ServiceInput implements ServiceData {
    private final CollectionType type;
    private final String name;
    private final List<ServiceData> paramRecordDataset = new ArrayList<>();

    public ServiceInput(CollectionType type, String name) {
        this.type = type;
        this.name = name;
    }

    public ServiceInput add(ServiceData data) {
        paramRecordDataset.add(data);
        return this;
    }

    @Override
    public CollectionType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<ServiceData> getParamRecordDataset() {
        return paramRecordDataset;
    }
}
