package com.wellato.apigateway.metadata;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.util.ObjectMapperUtil;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts service metadata to and from JSON. The runtime form is a flat object built by hand;
 * every other case goes through ObjectMapperUtil.
 */
public class AWSAPIGatewayMetadataFormatter implements MetadataFormatter
{
    public AWSAPIGatewayMetadataFormatter()
    {
        super();
    }
    
    @Override
    public Metadata fromJSON(String metadataStr) throws DataAdapterException
    {
        Metadata awsAPIGatewayMetadata = null;
        // Null, empty or whitespace-only input returns null instead of throwing. Any other text
        // must parse as AWSAPIGatewayServiceMetadata.
        if(Objects.nonNull(metadataStr) && (!metadataStr.trim().isEmpty()))
        {
            awsAPIGatewayMetadata = ObjectMapperUtil.readValue(metadataStr, AWSAPIGatewayServiceMetadata.class);
        }
        return awsAPIGatewayMetadata;
    }

    @Override
    public String toJSON(Metadata metadataObj) throws DataAdapterException
    {
        return ObjectMapperUtil.writeValueAsString(metadataObj);
    }

    @Override
    public String toJSON(Metadata metadataObj, int spaceCount, boolean isRuntime) throws DataAdapterException
    {
        // Only runtime output of AWSAPIGatewayServiceMetadata gets the flat form. Design-time
        // output and any other Metadata type use the mapper.
        if(!isRuntime || !(metadataObj instanceof AWSAPIGatewayServiceMetadata))
            return toJSON(metadataObj);        
        else
        {
            AWSAPIGatewayServiceMetadata serviceMetadata = (AWSAPIGatewayServiceMetadata) metadataObj;
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so unset fields are left out of
            // the runtime JSON rather than written as null.
            jsonObject.put("name", serviceMetadata.getName());
            jsonObject.put("httpMethod", serviceMetadata.getHttpMethod());
            jsonObject.put("authorizationType", serviceMetadata.getAuthorizationType());
            jsonObject.put("apiKeyRequired", serviceMetadata.getApiKeyRequired());
            jsonObject.put("stageName", serviceMetadata.getStageName());
            jsonObject.put("apiId", serviceMetadata.getApiId());
            jsonObject.put("apiName", serviceMetadata.getApiName());
            jsonObject.put("resourcePath", serviceMetadata.getResourcePath());
            jsonObject.put("resourceId", serviceMetadata.getResourceId());
        
            JSONArray reqParamsArray = new JSONArray();
            // Both parameter lists must be non-null here. They start empty, but their setters
            // accept any list.
            for(String reqParam : serviceMetadata.getRequestQueryParameters())
            {
                reqParamsArray.put(reqParam);
            }
            jsonObject.put("requestQueryParameters", reqParamsArray);

            JSONArray reqPathsArray = new JSONArray();
            for(String reqParam : serviceMetadata.getRequestPathParameters())
            {
                reqPathsArray.put(reqParam);
            }
            jsonObject.put("requestPathParameters", reqPathsArray);
            return jsonObject.toString();
        }
   
    }

}
