/*
 * Shared keys and names for the API Gateway connector: HTTP header names, the context keys under
 * which the URL, region and credentials are looked up, prefixes for request and response parameter
 * mappings, and field names used in the service metadata JSON.
 */
package com.wellato.apigateway.util;

/**
 * Constants related to AWS API Gateway connector
 */

public final class AWSAPIGatewayConstants {

	/*
	 * Constants
	 */
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String ACCEPT_HEADER = "Accept";

	public static final String THREAD_POOL_SIZE = "thread_pool_size";
	public static final int THREAD_POOL_SIZE_DEFAULT = 0;

	/**
	 * executeAsyncHttpRequest writes the computed signature under this header and the signing time
	 * under x-amz-date.
	 */
	public static final String GATEWAY_API_AUTHORIZATION = "Authorization";
	public static final String X_AMZ_DATE = "x-amz-date";
	public static final String X_API_KEY = "x-api-key";
	
	/**
	 * Context lookup keys; the region, access key id and secret key entries are read as strings
	 * before a request is signed.
	 */
	public static final String AWS_API_GATEWAY_URL = "AWSAPIGatewayURL";
	public static final String AWS_API_REGION = "AWSAPIGatewayRegion";
	public static final String AWS_API_ACCESS_KEYID = "AWSAPIGatewayAccessKeyId";
	public static final String AWS_API_SECRET_KEY = "AWSAPIGatewaySecretKey";

	/**
	 * Each prefix is followed by a parameter name to form a mapping key in a method request or
	 * response.
	 */
	public static final String METHOD_REQUEST_QUERYSTRING_PREFIX = "method.request.querystring.";
	public static final String METHOD_REQUEST_PATHPARAM_PREFIX = "method.request.path.";
	public static final String METHOD_REQUEST_HEADER_PREFIX = "method.request.header.";
	public static final String METHOD_RESPONSE_HEADER_PREFIX = "method.response.header.";
	
	/*
	 * JSON elements
	 */
	public static final String HTTP_METHOD_JSON = "httpMethod";
	/**
	 * Its value is compared with the AWSAPIGatewayAuthorizationType names when deciding whether to
	 * sign.
	 */
	public static final String AUTHORIZATION_TYPE_JSON = "authorizationType";
	public static final String APIKEY_REQUIRED_JSON = "apiKeyRequired";
	public static final String STAGE_NAME_JSON = "stageName";
	public static final String API_NAME_JSON = "apiName";
	public static final String API_ID_JSON = "apiId";
	public static final String RESOURCE_PATH_JSON = "resourcePath";
	public static final String RESOURCE_ID_JSON = "resourceId";
	public static final String SERVICE_INPUT_METADATA_JSON = "serviceInputMetadata";
	public static final String SERVICE_OUTPUT_METADATA_JSON = "serviceOutputMetadata";
	public static final String REQUEST_QUERY_PARAMETERS_JSON = "requestQueryParameters";
	public static final String REQUEST_PATH_PARAMETERS_JSON = "requestPathParameters";

	// private constructor
	private AWSAPIGatewayConstants() {
	}
}
