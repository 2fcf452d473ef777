/*
 * Converts adapter metadata to and from JSON strings for the API Gateway connector. Parsing always
 * produces an AWSAPIGatewayServiceMetadata through ObjectMapperUtil, and plain serialization goes
 * through the same utility. The three-argument toJSON builds a smaller runtime JSON object by hand
 * when runtime output is requested for service metadata. In every other case it falls back to the
 * one-argument form.
 */
package com.wellato.apigateway.metadata;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.util.ObjectMapperUtil;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;
import com.wellato.apigateway.util.AWSAPIGatewayConstants;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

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
        // Null, empty or whitespace-only input returns null instead of attempting a parse. For
        // example, "  " trims to empty and returns null.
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
        // The hand-built runtime form is used only when isRuntime is true and the object is
        // service metadata. Every other combination, including a null metadataObj (instanceof is
        // false for null), goes to the plain serializer. spaceCount is not read on either path.
        if(!isRuntime || !(metadataObj instanceof AWSAPIGatewayServiceMetadata))
            return toJSON(metadataObj);        
        else
        {
            AWSAPIGatewayServiceMetadata serviceMetadata = (AWSAPIGatewayServiceMetadata) metadataObj;
            // Only these nine scalar fields and the two parameter lists are written. Model lists,
            // input and output metadata and httpMethodTitle are left out. In org.json, putting a
            // null value removes the key, so any unset field is absent from the output rather than
            // written as null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", serviceMetadata.getName());
            jsonObject.put(AWSAPIGatewayConstants.HTTP_METHOD_JSON, serviceMetadata.getHttpMethod());
            jsonObject.put(AWSAPIGatewayConstants.AUTHORIZATION_TYPE_JSON, serviceMetadata.getAuthorizationType());
            jsonObject.put(AWSAPIGatewayConstants.APIKEY_REQUIRED_JSON, serviceMetadata.getApiKeyRequired());
            jsonObject.put(AWSAPIGatewayConstants.STAGE_NAME_JSON, serviceMetadata.getStageName());
            jsonObject.put(AWSAPIGatewayConstants.API_ID_JSON, serviceMetadata.getApiId());
            jsonObject.put(AWSAPIGatewayConstants.API_NAME_JSON, serviceMetadata.getApiName());
            jsonObject.put(AWSAPIGatewayConstants.RESOURCE_PATH_JSON, serviceMetadata.getResourcePath());
            jsonObject.put(AWSAPIGatewayConstants.RESOURCE_ID_JSON, serviceMetadata.getResourceId());
        
            JSONArray reqParamsArray = new JSONArray();
            // The field starts as an empty list, so when nothing was added the output holds an
            // empty JSON array.
            for(String reqParam : serviceMetadata.getRequestQueryParameters())
            {
                reqParamsArray.put(reqParam);
            }
            jsonObject.put(AWSAPIGatewayConstants.REQUEST_QUERY_PARAMETERS_JSON, reqParamsArray);

            JSONArray reqPathsArray = new JSONArray();
            for(String reqParam : serviceMetadata.getRequestPathParameters())
            {
                reqPathsArray.put(reqParam);
            }
            jsonObject.put(AWSAPIGatewayConstants.REQUEST_PATH_PARAMETERS_JSON, reqPathsArray);
            // Produces compact JSON with no indentation.
            return jsonObject.toString();
        }
   
    }

}
