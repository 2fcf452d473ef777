/*
 * Lists and describes the REST APIs held by Amazon API Gateway through HTTP GET requests with
 * AWS_IAM authorization, whose results arrive through asynchronous callbacks. Exploring with no
 * metadata lists the APIs. Exploring an API reads its stages and then its resources. Exploring a
 * resource returns the methods that were attached when the resources were read. Fetching details
 * of one method reads its definition, collects request and response model names plus response
 * headers, then loads the schemas of those models one request at a time. Explore and fetch calls
 * throw a DataAdapterException for unsupported metadata or any exception raised before a request
 * is under way, while failures inside callbacks reach the caller's handler instead.
 */
package com.wellato.apigateway.metadata;

import com.wellato.adapter.async.AsyncResponse;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.ConnectionInputMetadata;
import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.service.meta.ServiceHeadersMetadata;
import com.wellato.apigateway.adapter.AWSAPIGatewayDataAdapter;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayConnectionInputMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceHeader;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceHeaders;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceInputMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceOutputMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIModelMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIResourceMetadata;
import com.wellato.apigateway.util.AWSAPIGatewayConnectorUtil;
import com.wellato.apigateway.util.AWSAPIGatewayConnectorUtil.AWSAPIGatewayAuthorizationType;
import com.wellato.apigateway.util.AWSAPIGatewayConstants;
import com.wellato.apigateway.util.AWSAPIGatewayUtil;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-call state in fields: each call builds its own header map, result list and URLs,
 * and the callbacks capture those locals.
 */
public class AWSAPIGatewayMetadataExplorer implements MetadataExplorer {
    private static final Logger LOGGER = Logger.getLogger(AWSAPIGatewayMetadataExplorer.class);

    /**
     * Source of the asynchronous HTTP client used for every request this explorer sends.
     */
    private final AWSAPIGatewayDataAdapter dataAdapter;

    public AWSAPIGatewayMetadataExplorer(AWSAPIGatewayDataAdapter dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    /**
     * Criteria are ignored; passing null metadata makes the delegate list the top-level APIs.
     */
    @Override
    public void explore(Context context, Criteria criteria, AsyncHandler<List<Metadata>> asynchandler)
            throws DataAdapterException {
        explore(context, criteria, null, asynchandler);
    }

    @Override
    public void explore(Context context, Criteria criteria, Metadata metadata,
            AsyncHandler<List<Metadata>> asynchandler) throws DataAdapterException {
        // Criteria are not used; the kind of metadata alone decides which level is explored.
        exploreAWSAPIMetadata(context, metadata, asynchandler);
    }

    @Override
    public void exploreEntities(Context context, Criteria criteria, AsyncHandler<List<EntityMetadata>> asynchandler)
            throws DataAdapterException {
        // Entity exploration is not offered; every call fails at once without contacting the
        // service.
        throw new DataAdapterException("Unsupported in AWSAPIGatewayDataAdapter");
    }

    @Override
    public void fetchDetails(Context context, Metadata metadata, AsyncHandler<Metadata> asynchandler)
            throws DataAdapterException {
        // Only AWSAPIGatewayServiceMetadata is accepted; any other kind makes fetchServiceMetadata
        // throw.
        fetchServiceMetadata(context, metadata, asynchandler);
    }

    @Override
    public ConnectionInputMetadata getConnectionInputMetadata() {
        // A new instance is returned on each call.
        return new AWSAPIGatewayConnectionInputMetadata();
    }

    @Override
    public ConnectionInputMetadata getLoginInputMetadata() {
        // No separate login inputs are described, so callers receive null.
        return null;
    }

    @Override
    public MetadataFormatter getMetadataFormatter() {
        return new AWSAPIGatewayMetadataFormatter();
    }

    /**
     * Chooses the request by the kind of metadata: null lists APIs, an AWSAPIMetadata reads its
     * stages and resources, and an AWSAPIResourceMetadata returns its stored methods without any
     * request. The result list reaches the handler from a callback, usually after this method has
     * returned. Exceptions raised while starting a request, including the invalid-metadata case,
     * are caught below and rethrown wrapped in "DataAdapter explore failed".
     */
    private void exploreAWSAPIMetadata(Context context, Metadata metadata,
            AsyncHandler<List<Metadata>> asynchandler) throws DataAdapterException {
        // One header map serves every request started by this call, including the resources
        // request that follows the stages request; it asks for HAL JSON responses.
        Map<String, String> headers = new TreeMap<String, String>();
        headers.put(AWSAPIGatewayConstants.ACCEPT_HEADER, "application/hal+json");

        // Filled by the callbacks, not here; this same list object is what the handler finally
        // receives.
        List<Metadata> list = new ArrayList<Metadata>();

        try {
            String region = (String) context.get(AWSAPIGatewayConstants.AWS_API_REGION);
            // A gateway URL in the context wins; the region matters only for building the default
            // URL when none is set.
            String
                    awsAPIGatewayURL =
                    (context.get(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL) == null)
                            ? AWSAPIGatewayDataAdapter.getAwsAPIGatewayURLBuilder().getDefaultAWSAPIGatewayURL(region)
                            : (String) context.get(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL);

            // Top level: one GET of the restapis collection; each API found becomes an
            // AWSAPIMetadata in the list.
            if (metadata == null) {
                AWSAPIGatewayConnectorUtil
                        .executeAsyncHttpRequest(dataAdapter.getAsyncHttpClient(), awsAPIGatewayURL + "/restapis",
                                "GET", context, null, headers,
                                AWSAPIGatewayAuthorizationType.AWS_IAM.name(), new AsyncHandler<AsyncResponse>() {

                                    @Override
                                    public void onError(DataAdapterException error, Context ctx) {
                                        LOGGER.E().errorLog(Logger.T, "{}", error);
                                        // The outer context, not the callback's ctx, is passed on,
                                        // as in every callback in this class.
                                        asynchandler.onError(error, context);
                                    }

                                    @Override
                                    public void onSuccess(AsyncResponse response, Context ctx) {
                                        try {
                                            String responseBody = response.getResponseBody();
                                            JSONObject apisObject = new JSONObject(responseBody);
                                            // "_embedded.item" may hold a single object or an
                                            // array, so both shapes are read. When "_embedded" or
                                            // "item" is missing or null, the handler still gets
                                            // the list, empty.
                                            if (!apisObject.isNull("_embedded")) {
                                                JSONObject embedObject = apisObject.getJSONObject("_embedded");
                                                if (!embedObject.isNull("item")) {
                                                    if (embedObject.get("item") instanceof JSONObject) {
                                                        populateAPIMetadata(list, embedObject.getJSONObject("item"));
                                                    } else if (embedObject.get("item") instanceof JSONArray) {
                                                        JSONArray apis = embedObject.getJSONArray("item");
                                                        for (int index = 0; index < apis.length(); index++) {
                                                            JSONObject apiObj = apis.getJSONObject(index);
                                                            populateAPIMetadata(list, apiObj);
                                                        }
                                                    }
                                                }
                                            }
                                            asynchandler.onSuccess(list, context);
                                        } catch (Exception e) {
                                            // A malformed body or an API without "id" or "name"
                                            // ends up here; items added before the failure are not
                                            // delivered, and the handler gets a wrapped error
                                            // instead.
                                            LOGGER.E().errorLog(Logger.T, "{}", e);
                                            DataAdapterException dae = new DataAdapterException(
                                                    "DataAdapter explore failed for APIs ", e);
                                            asynchandler.onError(dae, context);
                                        }
                                    }

                                    private void populateAPIMetadata(List<Metadata> list, JSONObject apiObj) {
                                        // "id" and "name" are required, and getString throws when
                                        // they are absent. "description" is optional and stays
                                        // null when absent or JSON null.
                                        String apiId = apiObj.getString("id");
                                        String apiName = apiObj.getString("name");
                                        String description = null;
                                        if (!apiObj.isNull("description")) {
                                            description = apiObj.getString("description");
                                        }

                                        LOGGER.D().debugLog(Logger.T, "API Details : {}, {}, {}", apiName, apiId, description);

                                        AWSAPIMetadata apiMeta = new AWSAPIMetadata(apiId, apiName, description);
                                        list.add(apiMeta);
                                    }
                                });
            } else if (metadata instanceof AWSAPIMetadata) {
                // Stages are requested first and resources second; the handler receives the
                // resource list, not the stages.
                final AWSAPIMetadata apiMeta = (AWSAPIMetadata) metadata;
                // For example, an API with id abc123 gives {gatewayURL}/restapis/abc123/stages.
                String getStagesURL = awsAPIGatewayURL + "/restapis/" + apiMeta.getApiId() + "/stages";
                AWSAPIGatewayConnectorUtil
                        .executeAsyncHttpRequest(dataAdapter.getAsyncHttpClient(), getStagesURL, "GET",
                                context, null, headers, AWSAPIGatewayAuthorizationType.AWS_IAM.name(), new AsyncHandler<AsyncResponse>() {

                                    @Override
                                    public void onError(DataAdapterException error, Context ctx) {
                                        // A failed stages request is only logged; resources are
                                        // still fetched, so the API can be explored without stage
                                        // data.
                                        try {
                                            LOGGER.E().errorLog(Logger.T, "{}", error);
                                            fetchResourcesMetadata(context, headers, awsAPIGatewayURL, apiMeta, list,
                                                    asynchandler);
                                        } catch (Exception e) {
                                            // Only a failure to start the resources request
                                            // reaches here.
                                            LOGGER.E().errorLog(Logger.T, "{}", e);
                                            DataAdapterException dae = new DataAdapterException(
                                                    "DataAdapter explore failed for Resoures ", e);
                                            asynchandler.onError(dae, context);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(AsyncResponse response, Context ctx) {
                                        try {
                                            try {
                                                // A stage-parsing failure is logged and swallowed by
                                                // the inner catch, and the setter is then never
                                                // called, so the API keeps whatever stage list it
                                                // had.
                                                apiMeta.setStagesMetadataList(
                                                        AWSAPIGatewayUtil.extractStages(response.getResponseBody()));
                                            } catch (Exception e) {
                                                LOGGER.E().errorLog(Logger.T, "{}", e);
                                            } finally {
                                                // resources are fetched even when the stages could not be read
                                                fetchResourcesMetadata(context, headers, awsAPIGatewayURL, apiMeta,
                                                        list, asynchandler);
                                            }
                                        } catch (Exception e) {
                                            // Reached when starting the resources request from the
                                            // finally block throws.
                                            LOGGER.E().errorLog(Logger.T, "{}", e);
                                            DataAdapterException dae = new DataAdapterException(
                                                    "DataAdapter explore failed for Resources ", e);
                                            asynchandler.onError(dae, context);
                                        }
                                    }
                                });

            } else if (metadata instanceof AWSAPIResourceMetadata) {
                ((AWSAPIResourceMetadata) metadata).setExplored(true);
                // The resource's methods were attached and its explored flag set when its parent
                // API was explored, so no request is sent. The handler is called directly on this
                // thread with the child methods.
                list.addAll(((AWSAPIResourceMetadata) metadata).getChildObjects());
                asynchandler.onSuccess(list, context);
            } else {
                // Caught by the enclosing catch and rethrown as the cause of a "DataAdapter
                // explore failed" exception.
                throw new DataAdapterException("Invalid Metadata received to explore");
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            throw new DataAdapterException("DataAdapter explore failed ", e);
        }
    }

    /**
     * Second step of exploring an API: GET {url}/restapis/{apiId}/resources, and turn each
     * resource into an AWSAPIResourceMetadata carrying its methods. The list passed in is the
     * caller's result list, so resources are added to it directly. It is then stored on the API,
     * and the API is marked explored before the handler is notified. Throws only if starting the
     * request fails; later failures go to the handler.
     */
    private void fetchResourcesMetadata(Context context, Map<String, String> headers, final String awsAPIGatewayURL,
            final AWSAPIMetadata apiMeta, final List<Metadata> list, final AsyncHandler<List<Metadata>> asynchandler)
            throws Exception {

        String getResourceURL = awsAPIGatewayURL + "/restapis/" + apiMeta.getApiId() + "/resources";
        AWSAPIGatewayConnectorUtil
                .executeAsyncHttpRequest(dataAdapter.getAsyncHttpClient(), getResourceURL, "GET",
                                context, null, headers, AWSAPIGatewayAuthorizationType.AWS_IAM.name(), new AsyncHandler<AsyncResponse>() {

                                    @Override
                                    public void onError(DataAdapterException error, Context ctx) {
                                        LOGGER.E().errorLog(Logger.T, "{}", error);
                                        // Unlike a stages failure, a resources failure ends the
                                        // exploration with an error.
                                        asynchandler.onError(error, context);
                                    }

                                    @Override
                                    public void onSuccess(AsyncResponse response, Context ctx) {
                                        try {
                                            String responseBody = response.getResponseBody();
                                            JSONObject resourceObject = new JSONObject(responseBody);
                                            // Same single-object-or-array handling of
                                            // "_embedded.item" as for APIs.
                                            if (!resourceObject.isNull("_embedded")) {
                                                JSONObject embedObject = resourceObject.getJSONObject("_embedded");
                                                if (!embedObject.isNull("item")) {
                                                    if (embedObject.get("item") instanceof JSONObject) {
                                                        populateResourceMeta(apiMeta, list,
                                                                embedObject.getJSONObject("item"));
                                                    } else if (embedObject.get("item") instanceof JSONArray) {
                                                        JSONArray resources = embedObject.getJSONArray("item");
                                                        for (int index = 0; index < resources.length(); index++) {
                                                            JSONObject resource = resources.getJSONObject(index);
                                                            populateResourceMeta(apiMeta, list, resource);
                                                        }
                                                    }
                                                }
                                            }
                                            // The API keeps a reference to the same list given to
                                            // the handler. It is flagged explored only after every
                                            // resource was parsed; on a parse error neither step
                                            // happens.
                                            apiMeta.setResourcesMetadataList(list);
                                            apiMeta.setExplored(true);
                                            asynchandler.onSuccess(list, context);
                                        } catch (Exception e) {
                                            LOGGER.E().errorLog(Logger.T, "{}", e);
                                            DataAdapterException dae = new DataAdapterException(
                                                    "DataAdapter explore failed ", e);
                                            asynchandler.onError(dae, context);
                                        }
                                    }

                                    // "id" and "path" are required. The parent API's id and name
                                    // are copied onto the resource, and the methods found in the
                                    // resource JSON become its children.
                                    private void populateResourceMeta(final AWSAPIMetadata apiMeta,
                                            final List<Metadata> list, JSONObject resource) {
                                        String resourceId = resource.getString("id");
                                        String resourcePath = resource.getString("path");
                                        LOGGER.I().infoLog(Logger.T, "Resource Details : {}, {}", resourceId, resourcePath);

                                        AWSAPIResourceMetadata resourceMeta = new AWSAPIResourceMetadata(resourceId,
                                                resourcePath);
                                        resourceMeta.setApiId(apiMeta.getApiId());
                                        resourceMeta.setApiName(apiMeta.getApiName());

                                        List<Metadata> methods = AWSAPIGatewayUtil.extractMethods(resource, resourceMeta);
                                        resourceMeta.setChildObjects(methods);
                                        // Marking it explored here is why exploring a resource
                                        // later needs no request.
                                        resourceMeta.setExplored(true);
                                        list.add(resourceMeta);
                                    }
                                });
    }

    /**
     * Loads full details for one method: GET
     * {url}/restapis/{apiId}/resources/{resourceId}/methods/{name}. It fills input and output
     * metadata, request and response models, and response headers on the given metadata. It then
     * fetches the model schemas and reports success with that same object. Synchronous failures,
     * including a wrong metadata type, are rethrown wrapped in "DataAdapter initialization
     * failed".
     */
    private void fetchServiceMetadata(final Context context, Metadata metadata,
            final AsyncHandler<Metadata> asynchandler) throws DataAdapterException {
        // Final because the callbacks and the later model requests reuse this map.
        final Map<String, String> headers = new TreeMap<String, String>();
        headers.put(AWSAPIGatewayConstants.ACCEPT_HEADER, "application/hal+json");

        try {
            String region = (String) context.get(AWSAPIGatewayConstants.AWS_API_REGION);
            // Same URL choice as in exploreAWSAPIMetadata: a context URL first, otherwise the
            // region's default.
            String
                    awsAPIGatewayURL =
                    (context.get(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL) == null)
                            ? AWSAPIGatewayDataAdapter.getAwsAPIGatewayURLBuilder().getDefaultAWSAPIGatewayURL(region)
                            : (String) context.get(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL);

            if (metadata instanceof AWSAPIGatewayServiceMetadata) {
                // Fresh input and output metadata are attached before the request and filled in
                // place by the callback. The output object is also captured by
                // parseResponseParameters.
                final AWSAPIGatewayServiceInputMetadata serviceInputMetadata = new AWSAPIGatewayServiceInputMetadata();
                final AWSAPIGatewayServiceOutputMetadata
                        serviceOutputMetadata =
                        new AWSAPIGatewayServiceOutputMetadata();
                final AWSAPIGatewayServiceMetadata awsAPIServiceMeta = (AWSAPIGatewayServiceMetadata) metadata;
                awsAPIServiceMeta.setInputParamMetadata(serviceInputMetadata);
                awsAPIServiceMeta.setOutputParamMetadata(serviceOutputMetadata);

                // The service metadata's name fills the segment after "/methods/"; for example,
                // apiId a1, resourceId r9 and name GET give
                // {url}/restapis/a1/resources/r9/methods/GET.
                String
                        methodExploreURL =
                        awsAPIGatewayURL + "/restapis/" + awsAPIServiceMeta.getApiId() + "/resources/" +
                                awsAPIServiceMeta.getResourceId() + "/methods/" + awsAPIServiceMeta.getName();
                AWSAPIGatewayConnectorUtil
                        .executeAsyncHttpRequest(dataAdapter.getAsyncHttpClient(), methodExploreURL,
                                "GET", context, null, headers,
                                AWSAPIGatewayAuthorizationType.AWS_IAM.name(), new AsyncHandler<AsyncResponse>() {

                                    @Override
                                    public void onError(DataAdapterException error, Context ctx) {
                                        LOGGER.E().errorLog(Logger.T, "{}", error);
                                        asynchandler.onError(error, context);
                                    }

                                    @Override
                                    public void onSuccess(AsyncResponse response, Context ctx) {
                                        try {
                                            String responseBody = response.getResponseBody();
                                            JSONObject methodObj = new JSONObject(responseBody);
                                            // Fills the input and output metadata attached above
                                            // from the method JSON.
                                            AWSAPIGatewayUtil.extractServiceMetadata(methodObj, awsAPIServiceMeta,
                                                    serviceInputMetadata, serviceOutputMetadata);

                                            // Each key of "requestModels" is a content type, and
                                            // its value the model name. Every entry is flagged
                                            // as a request model. getNames gives null for an empty
                                            // object, which isNotEmpty also treats as empty.
                                            if (!methodObj.isNull("requestModels")) {
                                                JSONObject requestModels = methodObj.getJSONObject("requestModels");
                                                String[] contentTypes = JSONObject.getNames(requestModels);
                                                if (ArrayUtils.isNotEmpty(contentTypes)) {
                                                    for (String contentType : contentTypes) {
                                                        String modelName = requestModels.getString(contentType);
                                                        AWSAPIModelMetadata
                                                                modelMeta =
                                                                new AWSAPIModelMetadata(modelName, contentType,
                                                                        awsAPIServiceMeta.getApiId());
                                                        modelMeta.setRequestModel(true);
                                                        // Appended to the request-model list held by the
                                                        // service metadata, which is merged with the
                                                        // response models below for schema loading.
                                                        awsAPIServiceMeta.getRequestModels().add(modelMeta);
                                                    }
                                                }
                                            }

                                            // Method responses come under
                                            // "_embedded.method:responses" either as one object or
                                            // as an array of objects; both shapes get the same
                                            // parsing.
                                            if (!methodObj.isNull("_embedded")) {
                                                JSONObject embeddedObj = methodObj.getJSONObject("_embedded");
                                                if (!embeddedObj.isNull("method:responses")) {
                                                    if (embeddedObj.get("method:responses") instanceof JSONObject) {
                                                        JSONObject methRespObj =
                                                                embeddedObj.getJSONObject("method:responses");
                                                        parseMethodResponses(methRespObj, awsAPIServiceMeta);
                                                    } else if (
                                                            embeddedObj.get("method:responses") instanceof JSONArray) {
                                                        JSONArray
                                                                methRespArray =
                                                                embeddedObj.getJSONArray("method:responses");
                                                        for (int i = 0; i < methRespArray.length(); i++) {
                                                            parseMethodResponses(methRespArray.getJSONObject(i),
                                                                    awsAPIServiceMeta);
                                                        }
                                                    }
                                                }
                                            }

                                            // Request models come first, then response models; a
                                            // model named in both lists is fetched once per entry.
                                            List<AWSAPIModelMetadata> modelMetadataList = new ArrayList<>();
                                            modelMetadataList.addAll(awsAPIServiceMeta.getRequestModels());
                                            modelMetadataList.addAll(awsAPIServiceMeta.getResponseModels());
                                            if (modelMetadataList != null && modelMetadataList.size() > 0) {
                                                // Schemas are fetched starting at index 0. The
                                                // wrapper ignores the metadata it is given and
                                                // reports the service metadata captured here.
                                                fetchModels(0, awsAPIGatewayURL, context, headers,
                                                        modelMetadataList, awsAPIServiceMeta,
                                                        new AsyncHandler<Metadata>() {

                                                            @Override
                                                            public void onError(DataAdapterException dae, Context context) {
                                                                LOGGER.E().errorLog(Logger.T, "{}", dae);
                                                                asynchandler.onError(dae, context);
                                                            }

                                                            @Override
                                                            public void onSuccess(Metadata serviceMeta, Context context) {
                                                                asynchandler.onSuccess(awsAPIServiceMeta, context);
                                                            }
                                                        });
                                            } else {
                                                // With no models there is nothing more to load, so
                                                // success is reported at once.
                                                asynchandler.onSuccess(awsAPIServiceMeta, context);
                                            }
                                        } catch (Exception e) {
                                            // Covers JSON errors in the method body and a failure
                                            // to start the first model request.
                                            LOGGER.E().errorLog(Logger.T, "{}", e);
                                            DataAdapterException dae = new DataAdapterException(
                                                    "DataAdapter explore failed ", e);
                                            asynchandler.onError(dae, context);
                                        }
                                    }

                                    // Reads one method response: its "responseModels" become
                                    // response models and its "responseParameters" become output
                                    // headers. Each may be given as an object or as an array of
                                    // objects.
                                    private void parseMethodResponses(final JSONObject methRespObj,
                                            final AWSAPIGatewayServiceMetadata awsAPIServiceMeta) {
                                        JSONArray methRespArray;
                                        JSONObject resModelObj;
                                        if (!methRespObj.isNull("responseModels")) {
                                            if (methRespObj.get("responseModels") instanceof JSONObject) {
                                                resModelObj = methRespObj.getJSONObject("responseModels");
                                                parseResponseModel(resModelObj, awsAPIServiceMeta);
                                            } else if (methRespObj.get("responseModels") instanceof JSONArray) {
                                                methRespArray = methRespObj.getJSONArray("responseModels");
                                                for (int i = 0; i < methRespArray.length(); i++) {
                                                    resModelObj = methRespArray.getJSONObject(i);
                                                    parseResponseModel(resModelObj, awsAPIServiceMeta);
                                                }
                                            }
                                        }

                                        if (!methRespObj.isNull("responseParameters")) {
                                            Object responseParamsJsonObj = methRespObj.get("responseParameters");
                                            if (responseParamsJsonObj != null &&
                                                    responseParamsJsonObj instanceof JSONObject) {
                                                resModelObj = methRespObj.getJSONObject("responseParameters");
                                                parseResponseParameters(resModelObj, awsAPIServiceMeta);
                                            } else if (responseParamsJsonObj != null &&
                                                    responseParamsJsonObj instanceof JSONArray) {
                                                methRespArray = methRespObj.getJSONArray("responseParameters");
                                                if (methRespArray != null) {
                                                    for (int i = 0; i < methRespArray.length(); i++) {
                                                        resModelObj = methRespArray.getJSONObject(i);
                                                        parseResponseParameters(resModelObj, awsAPIServiceMeta);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    private void parseResponseModel(JSONObject resModelObj,
                                            AWSAPIGatewayServiceMetadata awsAPIServiceMeta) {
                                        // Each key is a content type and its value a model name.
                                        // Unlike request models, these entries are not flagged as
                                        // request models; the null check covers getNames giving
                                        // null for an empty object.
                                        String[] contentTypes = JSONObject.getNames(resModelObj);
                                        if (contentTypes != null && contentTypes.length > 0) {
                                            for (String contentType : contentTypes) {
                                                String modelName = resModelObj.getString(contentType);
                                                AWSAPIModelMetadata
                                                        modelMeta =
                                                        new AWSAPIModelMetadata(modelName, contentType,
                                                                awsAPIServiceMeta.getApiId());
                                                awsAPIServiceMeta.getResponseModels().add(modelMeta);
                                            }
                                        }
                                    }

                                    private void parseResponseParameters(final JSONObject responseParams,
                                            final AWSAPIGatewayServiceMetadata awsAPIServiceMeta) {
                                        // Keeps only names that start with the method-response
                                        // header prefix. For a name made of that prefix followed
                                        // by X-Request-Id, the header is named X-Request-Id and
                                        // its description keeps the full name. A new header set is
                                        // passed to the output metadata for each response with at
                                        // least one parameter, even when no name carries the
                                        // prefix.
                                        String[] paramNames = JSONObject.getNames(responseParams);
                                        if (paramNames != null && paramNames.length > 0) {
                                            ServiceHeadersMetadata
                                                    serviceOutputHeaders =
                                                    new AWSAPIGatewayServiceHeaders();
                                            for (String paramName : paramNames) {
                                                if (paramName.startsWith(AWSAPIGatewayConstants.METHOD_RESPONSE_HEADER_PREFIX)) {
                                                    String
                                                            headerName =
                                                            paramName.substring(
                                                                    AWSAPIGatewayConstants.METHOD_RESPONSE_HEADER_PREFIX.length());
                                                    AWSAPIGatewayServiceHeader
                                                            serviceheader =
                                                            new AWSAPIGatewayServiceHeader();
                                                    serviceheader.setName(headerName);
                                                    serviceheader.setDisplayName(headerName);
                                                    serviceheader.setDescription(paramName);
                                                    serviceOutputHeaders.addServiceHeader(serviceheader);
                                                }
                                            }
                                            serviceOutputMetadata.setServiceOutputHeaders(serviceOutputHeaders);
                                        }
                                    }

                                });
            } else {
                // Caught by the enclosing catch and rethrown as the cause of "DataAdapter
                // initialization failed".
                throw new DataAdapterException("Invalid service metadata received for fetch details");
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            throw new DataAdapterException("DataAdapter initialization failed ", e);
        }
    }

    // Fetches the model schemas one after another, starting at index, then reports success
    private void fetchModels(final int index, final String awsAPIGatewayURL, final Context context,
            final Map<String, String> headers, final List<AWSAPIModelMetadata> modelMetadataList,
            final AWSAPIGatewayServiceMetadata awsAPIServiceMeta, final AsyncHandler<Metadata> asynchandler)
            throws Exception {

        // Ends the chain. With two models, index 0 is fetched and its success starts index 1; that
        // success calls index 2, which is past the last model and reports success.
        if (index >= modelMetadataList.size()) {
            asynchandler.onSuccess(awsAPIServiceMeta, context);
        } else {
            final AWSAPIModelMetadata modelMeta = modelMetadataList.get(index);
            String
                    reqModelURL =
                    awsAPIGatewayURL + "/restapis/" + modelMeta.getApiId() + "/models/" +
                            modelMeta.getModelName();
            // Each model is read under its own API id; for example, apiId a1 and model Pet give
            // {url}/restapis/a1/models/Pet.
            AWSAPIGatewayConnectorUtil
                    .executeAsyncHttpRequest(dataAdapter.getAsyncHttpClient(), reqModelURL, "GET", context,
                                    null, headers, AWSAPIGatewayAuthorizationType.AWS_IAM.name(), new AsyncHandler<AsyncResponse>() {

                                        @Override
                                        public void onError(DataAdapterException error, Context ctx) {
                                            LOGGER.E().errorLog(Logger.T, "{}", error);
                                            // A failed model request stops the chain, and models
                                            // after it are not fetched.
                                            asynchandler.onError(error, context);
                                        }

                                        @Override
                                        public void onSuccess(AsyncResponse response, Context ctx) {
                                            try {
                                                String responseBody = response.getResponseBody();
                                                AWSAPIGatewayUtil.extractModelSchema(responseBody, modelMeta);
                                                AWSAPIGatewayUtil.parseModelSchema(modelMeta, awsAPIServiceMeta);

                                                // The next request starts only from this success
                                                // callback, so a chain has at most one model request
                                                // in flight. An exception while starting it is
                                                // caught below and reported as an error.
                                                fetchModels(index + 1, awsAPIGatewayURL, context, headers,
                                                        modelMetadataList, awsAPIServiceMeta, asynchandler);
                                            } catch (Exception e) {
                                                LOGGER.E().errorLog(Logger.T, "{}", e);
                                                DataAdapterException dae = new DataAdapterException(
                                                        "DataAdapter explore failed ", e);
                                                asynchandler.onError(dae, context);
                                            }
                                        }
                                    });
        }
    }
}
