/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.runtime;

import java.util.ArrayList;
import java.util.List;

/** A record or dataset of a service's output, built by the adapter from a reply. */
public abstract class ServiceOutput implements ServiceData {
    private String name;
    private final List<ServiceData> paramRecordDataset = new ArrayList<>();

    public void addParamRecordDataset(ServiceData data) {
        paramRecordDataset.add(data);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<ServiceData> getParamRecordDataset() {
        return paramRecordDataset;
    }
}
