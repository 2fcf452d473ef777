/*
 * Input side of a service: a RECORD-typed, non-pass-through collection that carries request
 * headers.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.meta.ServiceHeadersMetadata;
import com.wellato.adapter.service.meta.ServiceInputMetadata;
import com.wellato.adapter.service.util.AbstractGenericMetaData;

public class AWSAPIGatewayServiceInputMetadata extends AbstractGenericMetaData implements ServiceInputMetadata
{
    /**
     * Starts with an empty header set, so getServiceInputHeaders returns an object until the
     * setter replaces it. The setter stores whatever it is given, including null.
     */
    private AWSAPIGatewayServiceHeaders serviceInputHeaders = new AWSAPIGatewayServiceHeaders();
    
    @Override
    public ServiceHeadersMetadata getServiceInputHeaders()
    {
        return serviceInputHeaders;
    }

    public void setServiceInputHeaders(AWSAPIGatewayServiceHeaders serviceInputHeaders)
    {
        this.serviceInputHeaders = serviceInputHeaders;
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
