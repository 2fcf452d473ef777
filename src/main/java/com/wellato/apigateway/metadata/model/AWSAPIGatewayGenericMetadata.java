/*
 * Generic metadata holder whose collection type can be set, unlike the input and output classes,
 * which fix it as RECORD. getType returns null until setType is called.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.util.AbstractGenericMetaData;

public class AWSAPIGatewayGenericMetadata extends AbstractGenericMetaData
{
    private CollectionType metadataType;
    
    public CollectionType getType()
    {
        return metadataType;
    }

    public void setType(CollectionType metadataTypeInput)
    {
        this.metadataType = metadataTypeInput;
    }
}
