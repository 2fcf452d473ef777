/*
 * Describes one API Gateway model by name, content type and owning API id, all given to the
 * constructor. The raw schema, model id, model content type and description are filled in later
 * through setters. The model name serves as both name and display name.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.metadata.model.Metadata;

public class AWSAPIModelMetadata implements Metadata
{
    private String apiId;
    private String modelName;
    /**
     * contentType comes from the constructor, while modelContentType has only a setter. The two
     * are stored separately, and nothing here keeps them in step.
     */
    private String contentType;
    private String modelId;
    /**
     * Schema text is kept as a raw string; this class does not parse or check it.
     */
    private String rawSchema;
    private String modelContentType;
    /**
     * The description is null unless setDescription is called; the constructor does not set it.
     */
    private String description;
    private boolean isRequestModel;
    
    /**
     * Arguments come in the order name, content type, then API id, which differs from the field
     * order. Because all three are Strings, swapping two of them still compiles.
     */
    public AWSAPIModelMetadata(String modelName, String contentType, String apiId)
    {
        this.modelName = modelName;
        this.contentType = contentType;
        this.apiId = apiId;
    }

    public String getApiId()
    {
        return apiId;
    }

    public void setApiId(String apiId)
    {
        this.apiId = apiId;
    }

    /**
     * This getter and getName read the same field.
     */
    public String getModelName()
    {
        return modelName;
    }

    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getRawSchema()
    {
        return rawSchema;
    }

    public void setRawSchema(String rawSchema)
    {
        this.rawSchema = rawSchema;
    }

    public String getModelContentType()
    {
        return modelContentType;
    }

    public void setModelContentType(String modelContentType)
    {
        this.modelContentType = modelContentType;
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

    @Override
    public String getDisplayName()
    {
        return modelName;
    }

    @Override
    public String getName()
    {
        return modelName;
    }
    
    public String getModelId()
    {
        return modelId;
    }
    
    public void setModelId(String modelId)
    {
        this.modelId = modelId;
    }

    /**
     * Stays false until setRequestModel is called.
     */
    public boolean isRequestModel()
    {
        return isRequestModel;
    }

    public void setRequestModel(boolean isRequestModel)
    {
        this.isRequestModel = isRequestModel;
    }
}
