/*
 * Keeps an ordered list of service header metadata. addServiceHeader appends to it and
 * getServiceHeader searches it by name.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.service.meta.ServiceHeaderMetadata;
import com.wellato.adapter.service.meta.ServiceHeadersMetadata;

import java.util.ArrayList;
import java.util.List;

public class AWSAPIGatewayServiceHeaders implements ServiceHeadersMetadata
{

    private final List<ServiceHeaderMetadata> serviceHeaderMetadatas = new ArrayList<>();
    @Override
    public void addServiceHeader(ServiceHeaderMetadata serviceHeaderMetadata)
    {
        serviceHeaderMetadatas.add(serviceHeaderMetadata);
    }

    @Override
    public List<ServiceHeaderMetadata> getServiceHeaders()
    {
        // Returns the live list, so changes made by a caller show up in later lookups.
        return serviceHeaderMetadatas;
    }

    @Override
    public ServiceHeaderMetadata getServiceHeader(String headerName)
    {
        // Linear, case-insensitive scan. With duplicate names the header added first wins, and
        // when nothing matches the method returns null.
        for (ServiceHeaderMetadata serviceHeaderMetadata : serviceHeaderMetadatas)
        {
            if (serviceHeaderMetadata.getName().equalsIgnoreCase(headerName))
            {
                return serviceHeaderMetadata;
            }
        }
        return null;
    }

}
