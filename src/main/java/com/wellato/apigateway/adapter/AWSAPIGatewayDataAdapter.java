/*
 * Exposes AWS API Gateway as a data adapter that sends requests through one asynchronous HTTP
 * client. initialize copies the region, access key id, secret key and gateway URL from the
 * connection properties into the Context. testConnection and invokeService then read those values
 * from the context and send requests through AWSAPIGatewayConnectorUtil. Results and failures go
 * back through the caller's AsyncHandler. Transactions, login/logout, server time and the create,
 * read, update, delete and bulk operations throw DataAdapterException at once. The URL builder is
 * static, so it is shared by every instance.
 */
package com.wellato.apigateway.adapter;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.BinaryAdapter;
import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.annotations.Adapter;
import com.wellato.adapter.async.AsyncClientFactory;
import com.wellato.adapter.async.AsyncHttp;
import com.wellato.adapter.async.AsyncResponse;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.criteria.BatchContext;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.adapter.model.Key;
import com.wellato.adapter.model.UserProfile;
import com.wellato.adapter.service.meta.ServiceMetadata;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.adapter.service.runtime.ServiceOutput;
import com.wellato.apigateway.metadata.AWSAPIGatewayMetadataExplorer;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;
import com.wellato.apigateway.util.AWSAPIGatewayConnectorUtil;
import com.wellato.apigateway.util.AWSAPIGatewayConstants;
import com.wellato.apigateway.util.AWSAPIGatewayURLBuilder;
import com.wellato.apigateway.util.DefaultAWSAPIGatewayURLBuilder;
import com.wellato.mobilefabric.temenos.Logger;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each adapter instance keeps its own HTTP client, but all instances share the URL builder.
 */
public class AWSAPIGatewayDataAdapter implements DataAdapter {

	private static final Logger LOGGER = Logger.getLogger(AWSAPIGatewayDataAdapter.class);

	/**
	 * Set once in the constructor from prepareAsyncHttpClient. It is used for both the connection
	 * test and service calls.
	 */
	private final AsyncHttp asyncHttpClient;
	/**
	 * Static and mutable: a call to setAwsAPIGatewayURLBuilder changes URL building for every
	 * adapter instance, including requests that are already in progress.
	 */
	private static AWSAPIGatewayURLBuilder awsAPIGatewayURLBuilder = new DefaultAWSAPIGatewayURLBuilder();

	public AWSAPIGatewayDataAdapter() {
		// Calls an overridable method from the constructor, so a subclass override runs before
		// that subclass's own field initializers and must not depend on them.
		asyncHttpClient = prepareAsyncHttpClient();
	}

	public AsyncHttp getAsyncHttpClient() {
		return asyncHttpClient;
	}

	/**
	 * Subclasses can override this hook to supply a different client, for example a stub in tests.
	 */
	protected AsyncHttp prepareAsyncHttpClient() {
		return AsyncClientFactory.getAsyncClient();
	}

	@Override
	public void beginTransaction(Context context, AsyncHandler<DataAdapter> transactionHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Transactions are not supported");

	}

	@Override
	public void bulkCreate(EntityList entities, Context context, AsyncHandler<EntityList> asyncHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - bulkCreate");
	}

	@Override
	public void bulkDelete(EntityList entities, Context context, AsyncHandler<EntityList> asyncHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - bulkDelete");
	}

	@Override
	public void bulkUpdate(EntityList entities, Context context, AsyncHandler<EntityList> asyncHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - bulkUpdate");
	}

	@Override
	public void commitTransaction(Context context, AsyncHandler<DataAdapter> transactionHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Transactions are not supported");

	}

	@Override
	public void create(Entity entity, Context context, AsyncHandler<Entity> asyncHandler) throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - create");

	}

	@Override
	public Entity createEntity(EntityMetadata entityMetadata) {
		return null;
	}

	@Override
	public void delete(EntityMetadata entityMetadata, Key entityKey, Context context, AsyncHandler<Entity> asyncHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - delete");
	}

	@Override
	public void destroy(Context context, AsyncHandler<DataAdapter> asyncHandler) throws DataAdapterException {
		// No resources are held, so destroy only reports success. An exception thrown by the
		// handler is logged and rethrown wrapped in DataAdapterException.
		try {
			asyncHandler.onSuccess(this, context);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
			throw new DataAdapterException("DataAdapter destroy failed ", e);
		}
	}

	@Override
	public MetadataExplorer getMetaDataExplorer() throws DataAdapterException {
		return new AWSAPIGatewayMetadataExplorer(this);
	}

	@Override
	public void getServerCurrentTime(AsyncHandler<Date> serverCurrentTimeHandler, Context context)
			throws DataAdapterException {
		throw new DataAdapterException("Not supported");
	}

	@Override
	public void initialize(ConnectionProperties connectionProperties, Context context,
			AsyncHandler<DataAdapter> asyncHandler) throws DataAdapterException {
		try {
			// When connectionProperties is null, nothing is copied and success is still reported
			// with the context as given, which may be null.
			if (connectionProperties != null) {
				String region = (String) connectionProperties.getProperty(AWSAPIGatewayConstants.AWS_API_REGION);
				String accessKeyId = (String) connectionProperties
						.getProperty(AWSAPIGatewayConstants.AWS_API_ACCESS_KEYID);
				String secretKey = (String) connectionProperties.getProperty(AWSAPIGatewayConstants.AWS_API_SECRET_KEY);
				String awsAPIGatewayURL = (String) connectionProperties
						.getProperty(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL);

				// An explicit gateway URL takes precedence. Otherwise the builder derives one from
				// the region, which may itself be null.
				if(awsAPIGatewayURL==null) {
					awsAPIGatewayURL = awsAPIGatewayURLBuilder.getDefaultAWSAPIGatewayURL(region);
				}

				if (context == null) {
					// A context created here reaches only the handler, because the caller's own
					// reference is not changed.
					context = new Context();
				}

				context.put(AWSAPIGatewayConstants.AWS_API_REGION, region);
				context.put(AWSAPIGatewayConstants.AWS_API_ACCESS_KEYID, accessKeyId);
				context.put(AWSAPIGatewayConstants.AWS_API_SECRET_KEY, secretKey);
				context.put(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL, awsAPIGatewayURL);
			}
			// Success is reported only after all four values are in the context, because later
			// calls read them from there.
			asyncHandler.onSuccess(this, context);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
			DataAdapterException dae = new DataAdapterException("DataAdapter initialization failed ", e);
			// Failure is reported twice: once to the handler's onError and once as the thrown
			// exception. Callers should not treat both as separate errors.
			asyncHandler.onError(dae, context);
			throw dae;
		}
	}

	@Override
	public void login(Map<String, Object> params, Context context, AsyncHandler<UserProfile> authResponseHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - login");
	}

	@Override
	public void login(String userName, String password, Context context, AsyncHandler<UserProfile> authResponseHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - login");
	}

	@Override
	public void logout(Context context, AsyncHandler<DataAdapter> logoutHandler) throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - logout");
	}

	@Override
	public void read(EntityMetadata entityMetadata, Key entityKey, Context context, AsyncHandler<Entity> asyncHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - read");
	}

	@Override
	public void read(EntityMetadata entityMetadata, Criteria filterCriteria, Context context,
			AsyncHandler<EntityList> asyncHandler) throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - read");
	}

	@Override
	public void rollbackTransaction(Context context, AsyncHandler<DataAdapter> transactionHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Transactions are not supported");

	}

	@Override
	public void update(Entity entity, Context context, AsyncHandler<Entity> asyncHandler) throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - update");

	}

	@Override
	public void partialUpdate(Entity entity, Context context, AsyncHandler<Entity> asyncHandler)
			throws DataAdapterException {
		throw new DataAdapterException("Unsupported operation - partialUpdate");
	}

	@Override
	public void testConnection(final AsyncHandler<DataAdapter> asyncHandler, Context context)
			throws DataAdapterException {
		// A null context throws NullPointerException here, outside the try block, so it is not
		// wrapped in DataAdapterException. This method expects a context that initialize has
		// already filled.
		String region = (String) context.get(AWSAPIGatewayConstants.AWS_API_REGION);		
		String awsAPIGatewayURL = (String) context.get(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL);
		// Applies the same fallback as initialize, in case the context holds a region but no URL.
		if(awsAPIGatewayURL==null) {
			awsAPIGatewayURL = awsAPIGatewayURLBuilder.getDefaultAWSAPIGatewayURL(region);
		}		
		try {			
			AWSAPIGatewayConnectorUtil.executeAsyncHttpRequest(asyncHttpClient, awsAPIGatewayURL + "/restapis", "GET",
					context, null, null,
					AWSAPIGatewayConnectorUtil.AWSAPIGatewayAuthorizationType.AWS_IAM.name(),
					new AsyncHandler<AsyncResponse>() {

						@Override
						public void onError(DataAdapterException error, Context ctx) {
							asyncHandler.onError(error, ctx);

						}

						@Override
						public void onSuccess(AsyncResponse response, Context ctx) {
							// Only status 200 counts as success, so 201, 204 or any redirect is
							// reported as a failed connection that includes the code.
							if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
								asyncHandler.onSuccess(AWSAPIGatewayDataAdapter.this, ctx);
							} else {
								asyncHandler.onError(new DataAdapterException(
										"Test connection failed, status code : " + response.getStatusCode()), context);
							}
						}
					});
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
			// Catches only synchronous failures, such as errors while building or sending the
			// request. Errors from the response arrive through onError instead.
			throw new DataAdapterException(e.getMessage(), e);
		}
	}

	@Override
	public void invokeService(ServiceMetadata serviceMetadata, ServiceInput inputCollection, Context context,
			Criteria criteria, AsyncHandler<ServiceOutput> asyncHandler) throws DataAdapterException {
		try {
			// The instanceof check also rejects a null serviceMetadata.
			if (!(serviceMetadata instanceof AWSAPIGatewayServiceMetadata)) {
				throw new DataAdapterException("Invalid metadata received");
			}

			AWSAPIGatewayServiceMetadata awsAPIServiceMeta = (AWSAPIGatewayServiceMetadata) serviceMetadata;

			final String httpMethod = awsAPIServiceMeta.getHttpMethod();
			// The builder combines the service metadata, input and criteria into the full request
			// URL. Replacing the builder through the static setter changes the result here.
			final String endpointUrl = awsAPIGatewayURLBuilder.buildEndpointURL(awsAPIServiceMeta, inputCollection, context, criteria);						

			// The HTTP method and authorization type come from the service metadata, and the input
			// collection is passed along as the request input.
			AWSAPIGatewayConnectorUtil.executeAsyncHttpRequest(asyncHttpClient, endpointUrl, httpMethod,
					context, inputCollection, null, awsAPIServiceMeta.getAuthorizationType(),
					new AsyncHandler<AsyncResponse>() {

						@Override
						public void onSuccess(AsyncResponse response, Context context) {
							LOGGER.D().debugLog(Logger.T, "Received the response ");
							try {
								// The body is read before the status check so it can serve as the
								// error message when the call fails.
								String responseBody = response.getResponseBody();
								// Any status other than 200 makes the raw response body the
								// exception message. The return stops header validation and
								// parsing.
								if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
									LOGGER.E().errorLog(Logger.T,
											"Invoking service with URL {} failed with {}. Details - {}",
											endpointUrl, response.getStatusCode(), responseBody);
									asyncHandler.onError(new DataAdapterException(responseBody), context);
									return;
								} 
								String contentType = response.getHeader(AWSAPIGatewayConstants.CONTENT_TYPE);

								// The header must exist and contain "application/json". For
								// example, "application/json; charset=UTF-8" passes, while
								// "text/html" fails.
								validateResponseHeader(contentType);

								ServiceOutput result = AWSAPIGatewayConnectorUtil.prepareResults(responseBody);
								asyncHandler.onSuccess(result, context);
							} catch (Exception e) {
								LOGGER.E().errorLog(Logger.T, "Error while invoking AWS Service ", e);
								DataAdapterException dae = new DataAdapterException("Error while invoking AWS Service",
										e);
								asyncHandler.onError(dae, context);
							}
						}

						@Override
						public void onError(DataAdapterException error, Context context) {
							LOGGER.E().errorLog(Logger.T, "AWSAPIGatway invokeService failed ", error);
							asyncHandler.onError(error, context);
						}
					});
		} catch (Exception e) {
			// This block also catches the "Invalid metadata received" exception thrown above and
			// rewraps it in a new DataAdapterException with the same message, keeping the original
			// as the cause.
			LOGGER.E().errorLog(Logger.T, "{}", e);
			throw new DataAdapterException(e.getMessage(), e);
		}
	}

	@Override
	public void executeMicroservice(EntityMetadata entityMetadata, Entity entity, Context context,
			AsyncHandler<Object> asyncHandler) throws DataAdapterException {

	}

	@Override
	public BinaryAdapter getBinaryAdapter() throws DataAdapterException {
		return null;
	}

	/**
	 * Affects all instances at once, because the field is static.
	 */
	public static void setAwsAPIGatewayURLBuilder(AWSAPIGatewayURLBuilder awsAPIGatewayURLBuilder) {
		AWSAPIGatewayDataAdapter.awsAPIGatewayURLBuilder = awsAPIGatewayURLBuilder;
	}

	public static AWSAPIGatewayURLBuilder getAwsAPIGatewayURLBuilder(){
		return awsAPIGatewayURLBuilder;
	}

	@Override
	public Map<AdapterPropertyType, Object> getAdapterProperties() {
		// A new map is built on each call, so changes a caller makes do not affect later calls.
		Map<AdapterPropertyType, Object> awsAdapterProperties = new HashMap<AdapterPropertyType, Object>();
		awsAdapterProperties.put(AdapterPropertyType.name, "AWS API Gateway");
		awsAdapterProperties.put(AdapterPropertyType.displayName, "AWS API Gateway");
		return awsAdapterProperties;
	}

	@Override
	public Set<Adapter.CriteriaParamType> getSupportedCriteriaParams() {
		// An empty set means the adapter declares no supported criteria parameters.
		return new LinkedHashSet<Adapter.CriteriaParamType>();
	}

	@Override
	public BatchContext.BATCHTYPE getPreferredBatchingType() {
		// NONE tells the framework not to group calls to this adapter into batches.
		return BatchContext.BATCHTYPE.NONE;
	}
	
	private void validateResponseHeader(String contentType) throws DataAdapterException {

		// A missing header and a non-JSON header raise different messages so the two cases can be
		// told apart. The check is a case-sensitive substring match, so "Application/JSON" is
		// rejected.
		if(contentType==null){
			throw new DataAdapterException("ContentType Header Not Found. Please set application/json as ContentType Header");
		}
		if (!contentType.contains("application/json")) {
			throw new DataAdapterException("Response processing is supported for only JSON response");
		}
	}		
}
