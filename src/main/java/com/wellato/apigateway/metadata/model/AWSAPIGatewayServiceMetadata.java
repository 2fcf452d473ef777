/*
 * Describes one API Gateway method as a service. It records the API, stage, resource and HTTP
 * method it belongs to, its authorization type, its query and path parameter names, and its
 * request and response models. Jackson serializes the plain getters, while @JsonIgnore keeps the
 * interface accessors and model lists out of JSON. AWSAPIGatewayMetadataFormatter reads this class
 * back from such JSON and also builds a smaller runtime JSON from it.
 */
package com.wellato.apigateway.metadata.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.wellato.adapter.service.meta.ServiceMetadata;

import java.util.ArrayList;
import java.util.List;

public class AWSAPIGatewayServiceMetadata implements ServiceMetadata
{
    private AWSAPIGatewayServiceInputMetadata serviceInputMetadata;
    private AWSAPIGatewayServiceOutputMetadata serviceOutputMetadata;
    private String name;
    private String httpMethodTitle;
    private String httpMethod;
    private String authorizationType;
    /**
     * Boxed Boolean, so it stays null until set, unlike a primitive that would default to false.
     */
    private Boolean apiKeyRequired;
    /**
     * Both parameter lists start empty, so the runtime JSON writer can iterate them even if no
     * setter was called. The setters replace the reference with whatever list is passed.
     */
    private List<String> requestQueryParameters = new ArrayList<>();
    private List<String> requestPathParameters = new ArrayList<>();
    private List<AWSAPIModelMetadata> requestModels = new ArrayList<>();
    private List<AWSAPIModelMetadata> responseModels = new ArrayList<>();
    private String stageName;
    private String apiId;
    private String apiName;
    private String resourcePath;
    private String resourceId;

    public String getHttpMethod()
    {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public String getAuthorizationType()
    {
        return authorizationType;
    }

    public void setAuthorizationType(String authorizationType)
    {
        this.authorizationType = authorizationType;
    }

    public Boolean getApiKeyRequired()
    {
        return apiKeyRequired;
    }

    public void setApiKeyRequired(Boolean apiKeyRequired)
    {
        this.apiKeyRequired = apiKeyRequired;
    }

    public List<String> getRequestQueryParameters()
    {
        return requestQueryParameters;
    }

    public void setRequestQueryParameters(List<String> requestParams)
    {
        this.requestQueryParameters = requestParams;
    }

    /**
     * Description and display name both come from httpMethodTitle, not from httpMethod or name.
     */
    @JsonIgnore
    @Override
    public String getDescription()
    {
        return this.httpMethodTitle;
    }

    @JsonIgnore
    @Override
    public String getDisplayName()
    {
        return this.httpMethodTitle;
    }

    @JsonIgnore
    @Override
    public String getName()
    {
        return this.name;
    }
    
    /**
     * Narrows the interface return type to the concrete input class, so callers here get
     * AWSAPIGatewayServiceInputMetadata without a cast.
     */
    @JsonIgnore
    @Override
    public AWSAPIGatewayServiceInputMetadata getInputParamMetadata()
    {
        return serviceInputMetadata;
    }

    public void setInputParamMetadata(AWSAPIGatewayServiceInputMetadata serviceInputMetadataInput)
    {
        this.serviceInputMetadata = serviceInputMetadataInput;
    }
    
    /**
     * Null until setOutputParamMetadata is called, because this field has no initializer.
     */
    @JsonIgnore
    @Override
    public AWSAPIGatewayServiceOutputMetadata getOutputParamMetadata()
    {
        return serviceOutputMetadata;
    }

    public void setOutputParamMetadata(AWSAPIGatewayServiceOutputMetadata serviceOutputMetadataInput)
    {
        this.serviceOutputMetadata = serviceOutputMetadataInput;
    }

    public String getStageName()
    {
        return stageName;
    }

    public void setStageName(String stageName)
    {
        this.stageName = stageName;
    }

    public String getApiId()
    {
        return apiId;
    }

    public void setApiId(String apiId)
    {
        this.apiId = apiId;
    }

    public String getResourcePath()
    {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath)
    {
        this.resourcePath = resourcePath;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHttpMethodTitle()
    {
        return httpMethodTitle;
    }

    public void setHttpMethodTitle(String httpMethodTitle)
    {
        this.httpMethodTitle = httpMethodTitle;
    }

    public String getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

    public String getApiName()
    {
        return apiName;
    }

    public void setApiName(String apiName)
    {
        this.apiName = apiName;
    }

    public List<String> getRequestPathParameters()
    {
        return requestPathParameters;
    }

    public void setRequestPathParameters(List<String> requestPathParameters)
    {
        this.requestPathParameters = requestPathParameters;
    }

    @JsonIgnore
    public List<AWSAPIModelMetadata> getRequestModels()
    {
        return requestModels;
    }

    public void setRequestModels(List<AWSAPIModelMetadata> requestModelsMap)
    {
        this.requestModels = requestModelsMap;
    }

    @JsonIgnore
    public List<AWSAPIModelMetadata> getResponseModels()
    {
        return responseModels;
    }

    public void setResponseModels(List<AWSAPIModelMetadata> responseModels)
    {
        this.responseModels = responseModels;
    }

    /**
     * The qualified name is the plain name, with no API, stage or path prefix added.
     */
    @JsonIgnore
    @Override
    public String getQualifiedName()
    {
        return name;
    }
}
