/*
 * Sends requests to an API Gateway endpoint and converts between the adapter's service collections
 * and JSON. executeAsyncHttpRequest reads the credentials and region from the context and merges
 * session tokens into the headers. It builds the body with prepareRequestBody, adds signature
 * headers when IAM authorization is requested, maps the verb through getMethodType and hands
 * everything to the async client. prepareJSONRequest walks input collections into JSON, and
 * prepareResults walks a parsed response back into a ServiceOutput tree. Every method is static
 * and keeps no shared state.
 */
package com.wellato.apigateway.util;

import com.wellato.adapter.async.AsyncHttp;
import com.wellato.adapter.async.AsyncResponse;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.runtime.ServiceData;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.adapter.service.runtime.ServiceInputParam;
import com.wellato.adapter.service.runtime.ServiceOutput;
import com.wellato.adapter.service.runtime.ServiceOutputList;
import com.wellato.adapter.service.runtime.ServiceOutputObject;
import com.wellato.adapter.service.runtime.ServiceOutputParam;
import com.wellato.adapter.ws.MethodTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AWSAPIGatewayConnectorUtil {

	/**
	 * Implements MethodTypes so its constants can be passed straight to AsyncHttp.invoke;
	 * getMethodType is the only place strings are mapped onto it.
	 */
	public enum AWSAPIGatewayMethodsEnum implements MethodTypes {
		GET, PUT, PATCH, POST, DELETE, HEAD, OPTIONS;
	}

	/**
	 * Matched by name() against the authType string, so only the exact text AWS_IAM turns on
	 * signing; NONE, null or anything else sends the request unsigned.
	 */
	public enum AWSAPIGatewayAuthorizationType {
		NONE, AWS_IAM;
	}

	/**
	 * Function to execute async HTTP client
	 * 
	 * @param asyncHttpClient
	 * @param endpointUrl
	 * @param httpMethod
	 * @param context
	 * @param inputCollection
	 * @param headers
	 * @param authType
	 * @param asyncHandler
	 * @throws Exception
	 */
	public static void executeAsyncHttpRequest(AsyncHttp asyncHttpClient, String endpointUrl, String httpMethod,
	        Context context, ServiceInput inputCollection, Map<String, String> headers, String authType,
	        AsyncHandler<AsyncResponse> asyncHandler) throws Exception {

		// The casts throw ClassCastException if a non-String is stored under these keys; the
		// values are only used when signing.
		String accessKeyId = (String) context.get(AWSAPIGatewayConstants.AWS_API_ACCESS_KEYID);
		String secretKey = (String) context.get(AWSAPIGatewayConstants.AWS_API_SECRET_KEY);
		String region = (String) context.get(AWSAPIGatewayConstants.AWS_API_REGION);

		// A null map is replaced here, so the header copy loop further down always runs and the
		// session-token loop below has somewhere to write.
		if (headers == null) {
			headers = new TreeMap<String, String>();
		}
		// When the caller passes a map, the tokens are written into it, and a token replaces any
		// header with the same key; values are trimmed.
		if (context.getAllSessionTokens() != null) {
			for (Map.Entry<String, Object> entry : context.getAllSessionTokens().entrySet()) {
				headers.put(entry.getKey(), entry.getValue().toString().trim());
			}
		}
		String requestPayload = "";
		// GET sends, and signs, an empty payload; every other verb, including HEAD and DELETE,
		// serializes the input collection.
		if (!"GET".equalsIgnoreCase(httpMethod)) {
			requestPayload = AWSAPIGatewayConnectorUtil.prepareRequestBody(inputCollection);
		}

		Map<String, List<String>> headerMap = new HashMap<String, List<String>>();

		// The body is built first because the signature covers the exact payload sent, and the
		// same datetime value is used both for signing and for the x-amz-date header.
		if (authType != null && authType.equals(AWSAPIGatewayAuthorizationType.AWS_IAM.name())) {
			String datetime = AWSAPIGatewayUtil.getAmzDate();
			String authHeader = AWSAPIGatewayUtil.signRequestV4(httpMethod, endpointUrl, datetime, region,
			        accessKeyId, secretKey, requestPayload, null);

			headerMap.put(AWSAPIGatewayConstants.X_AMZ_DATE, java.util.Arrays.asList(datetime));
			headerMap.put(AWSAPIGatewayConstants.GATEWAY_API_AUTHORIZATION, java.util.Arrays.asList(authHeader));
		}
		if (headers != null) {
			// Copied after the signature headers, so a caller header spelled exactly Authorization
			// or x-amz-date replaces the computed one.
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				headerMap.put(entry.getKey(), java.util.Arrays.asList(entry.getValue().toString()));
			}
		}

		// An unknown verb throws here, after the body is built and signed but before any request
		// goes out.
		MethodTypes methodType = getMethodType(httpMethod);
		asyncHttpClient.invoke(endpointUrl, methodType, context, requestPayload, headerMap, asyncHandler);
	}

	/**
	 * Get the HTTP method type from HTTP method name
	 * 
	 * @param verb
	 * @return
	 * @throws DataAdapterException
	 */
	public static MethodTypes getMethodType(String verb) throws DataAdapterException {

		// Matching ignores case, so "patch" gives PATCH; a null verb matches nothing and reaches
		// the exception.
		if ("GET".equalsIgnoreCase(verb)) {
			return AWSAPIGatewayMethodsEnum.GET;
		} else if ("POST".equalsIgnoreCase(verb)) {
			return AWSAPIGatewayMethodsEnum.POST;
		} else if ("PUT".equalsIgnoreCase(verb)) {
			return AWSAPIGatewayMethodsEnum.PUT;
		} else if ("DELETE".equalsIgnoreCase(verb)) {
			return AWSAPIGatewayMethodsEnum.DELETE;
		} else if ("PATCH".equalsIgnoreCase(verb)) {
			return AWSAPIGatewayMethodsEnum.PATCH;
		} else if ("HEAD".equalsIgnoreCase(verb)) {
			return AWSAPIGatewayMethodsEnum.HEAD;
		} else if ("OPTIONS".equalsIgnoreCase(verb)) {
			return AWSAPIGatewayMethodsEnum.OPTIONS;
		} else {
			throw new DataAdapterException("Invalid or unsupported method : " + verb);
		}
	}

	/**
	 * Function to prepare request body
	 * 
	 * @param inputCollection
	 * @return
	 */
	public static String prepareRequestBody(ServiceInput inputCollection) {

		// A null collection yields an empty body string.
		if (inputCollection != null) {
			// A top-level dataset becomes a JSON array with one object per record; any other type
			// becomes one object, e.g. params a=1 and b="x" give {"a":1,"b":"x"}.
			if (inputCollection.getType() == CollectionType.DATASET) {
				org.json.JSONArray jsonArray = new org.json.JSONArray();
				for (ServiceData dataset : inputCollection.getParamRecordDataset()) {
					org.json.JSONObject record = new org.json.JSONObject();
					prepareJSONRequest(dataset, record);
					jsonArray.put(record);
				}
				return jsonArray.toString();
			} else {
				org.json.JSONObject resultJson = new org.json.JSONObject();
				prepareJSONRequest(inputCollection, resultJson);
				return resultJson.toString();
			}
		}
		return "";
	}

	/**
	 * Function to prepare JSON request body using service input collection
	 * 
	 * @param serviceData
	 * @param resultJson
	 */
	public static void prepareJSONRequest(ServiceData serviceData, org.json.JSONObject resultJson) {

		// A nested dataset becomes an array under its name, a record adds its children to the same
		// object rather than nesting them, and a param becomes one key/value pair; other types add
		// nothing.
		if (serviceData.getType() == CollectionType.DATASET) {
			org.json.JSONArray jsonArray = new org.json.JSONArray();
			for (ServiceData dataset : serviceData.getParamRecordDataset()) {
				org.json.JSONObject record = new org.json.JSONObject();
				prepareJSONRequest(dataset, record);
				jsonArray.put(record);
			}
			if (serviceData.getName() != null) {
				resultJson.put(serviceData.getName(), jsonArray);
			} else {

				resultJson.put("", jsonArray);
			}
		} else if (serviceData.getType() == CollectionType.RECORD) {
			// Because records flatten into the enclosing object, a later child with the same name
			// overwrites an earlier one.
			for (ServiceData data : serviceData.getParamRecordDataset()) {
				prepareJSONRequest(data, resultJson);
			}
		} else if (serviceData.getType() == CollectionType.PARAM) {
			// param
			ServiceInputParam param = (ServiceInputParam) serviceData;
			resultJson.put(param.getName(), param.getValue());
		}

	}

	/**
	 * Function to prepare output service collection from response body
	 * 
	 * @param responseBody
	 * @return
	 */
	public static ServiceOutput prepareResults(String responseBody) {
		Object nextValue = new org.json.JSONTokener(responseBody).nextValue();
		// The root is always a list, and the parsed value becomes its single child, e.g. {"id":5}
		// gives a list holding an object that holds param id=5.
		ServiceOutput result = new ServiceOutputList();
		prepareResults(result, nextValue, null);
		return result;
	}

	/**
	 * Function to prepare service output collection using json
	 * 
	 * @param result
	 * @param record
	 * @param jsonName
	 */
	public static void prepareResults(ServiceOutput result, Object record, String jsonName) {
		// A Java null is skipped, but JSONObject.NULL is neither an object nor an array, so it
		// becomes a param holding that value.
		if (record != null) {
			if (record instanceof org.json.JSONObject) {
				ServiceOutputObject serviceRecord = new ServiceOutputObject();
				serviceRecord.setName(jsonName);
				org.json.JSONObject recordObj = (org.json.JSONObject) record;
				// getNames returns null for an empty object, so {} yields an object with no
				// children instead of failing.
				String[] keys = org.json.JSONObject.getNames(recordObj);
				if (keys != null) {
					for (String key : keys) {
						Object paramObj = recordObj.get(key);
						prepareResults(serviceRecord, paramObj, key);
					}
				}
				result.addParamRecordDataset(serviceRecord);
			} else if (record instanceof org.json.JSONArray) {
				ServiceOutputList serviceList = new ServiceOutputList();
				serviceList.setName(jsonName);
				org.json.JSONArray records = (org.json.JSONArray) record;
				for (int i = 0; i < records.length(); i++) {
					// Array elements get a null name, since only object keys supply names.
					prepareResults(serviceList, records.get(i), null);
				}
				result.addParamRecordDataset(serviceList);
			} else {
				// Strings, numbers and booleans end up here as named leaf params.
				ServiceOutputParam serviceParam = new ServiceOutputParam(jsonName, record);
				result.addParamRecordDataset(serviceParam);
			}
		}
	}

	private AWSAPIGatewayConnectorUtil() {

	}
}
