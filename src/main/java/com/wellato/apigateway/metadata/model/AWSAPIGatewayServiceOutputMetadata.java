/*
 * Output side of a service: a RECORD-typed, non-pass-through collection. Its response headers stay
 * null until setServiceOutputHeaders is called, unlike the input side, which starts with an empty
 * header set.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.meta.ServiceHeadersMetadata;
import com.wellato.adapter.service.meta.ServiceOutputMetadata;
import com.wellato.adapter.service.util.AbstractGenericMetaData;

public class AWSAPIGatewayServiceOutputMetadata extends AbstractGenericMetaData implements ServiceOutputMetadata
{ 
    /**
     * Typed as the interface, so any ServiceHeadersMetadata implementation can be stored, not only
     * AWSAPIGatewayServiceHeaders.
     */
    private ServiceHeadersMetadata serviceOutputHeaders = null;

    public ServiceHeadersMetadata getServiceOutputHeaders()
    {
        return serviceOutputHeaders;
    }

    public void setServiceOutputHeaders(ServiceHeadersMetadata serviceOutputHeaders)
    {
        this.serviceOutputHeaders = serviceOutputHeaders;
    }
    
    @Override
    public CollectionType getType()
    {
        return CollectionType.RECORD;
    }

    @Override
    public boolean isPassThrough()
    {
        return false;
    }
}
