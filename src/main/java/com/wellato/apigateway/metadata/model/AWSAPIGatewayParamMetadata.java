/*
 * Describes one service parameter by name, field type and nullability, all fixed at construction.
 * The name doubles as description and display name. Format, length, precision and parameter
 * properties report nothing: null for the object values and 0 for the numeric ones.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.service.constants.ParamPropertyType;
import com.wellato.adapter.service.meta.ServiceParamMetadata;

import java.util.List;

public class AWSAPIGatewayParamMetadata implements ServiceParamMetadata
{
    private String name;
    private FieldType type;
    private boolean nullable;
    
    public AWSAPIGatewayParamMetadata(String name, FieldType type, boolean nullable)
    {
        this.name = name;
        this.type = type;
        this.nullable = nullable;
    }
    @Override
    public String getFormat()
    {
        return null;
    }

    @Override
    public long getLength()
    {
        return 0;
    }

    @Override
    public long getPrecision()
    {
        return 0;
    }

    @Override
    public FieldType getType()
    {
        return type;
    }

    @Override
    public boolean isNullable()
    {
        return nullable;
    }

    @Override
    public String getDescription()
    {
        return name;
    }

    @Override
    public String getDisplayName()
    {
        return name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public List<ParamPropertyType> getParameterProperties()
    {
        // Callers get null, not an empty list, so they must check for null before iterating.
        return null;
    }

}
