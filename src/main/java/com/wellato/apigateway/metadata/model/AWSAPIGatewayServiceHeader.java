package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.service.meta.ServiceHeaderMetadata;

/**
 * One request or response header of a method, such as "x-api-key" or a header named by a
 * "method.request.header." or "method.response.header." key.
 */
public class AWSAPIGatewayServiceHeader implements ServiceHeaderMetadata
{
    private String name;
    private String displayName;
    private String description;

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
