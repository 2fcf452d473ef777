package com.wellato.apigateway.util;

import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.IFilter;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.runtime.ServiceData;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.adapter.service.runtime.ServiceInputParam;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;

import java.util.List;

/**
 * Default implementation of AWSAPIGatewayURLBuilder. This is responsible for
 * building the complete URL with APIId, Region and stage name
 */
public class DefaultAWSAPIGatewayURLBuilder implements AWSAPIGatewayURLBuilder {

	/**
	 * Returns the AWS API Gateway Base URL
	 * 
	 */
	@Override
	public String getDefaultAWSAPIGatewayURL(String region) {
		return "https://apigateway." + region + ".amazonaws.com";
	}

	/**
	 * Builds the endpoint URL based on the input,
	 * 
	 */
	@Override
	public String buildEndpointURL(AWSAPIGatewayServiceMetadata awsAPIServiceMeta,
			ServiceInput inputCollection, Context context, Criteria criteria) throws DataAdapterException {
		// The region comes from the context and is cast to String, so a value of another type
		// throws ClassCastException.
		String region = (String) context.get(AWSAPIGatewayConstants.AWS_API_REGION);
		StringBuilder endpointUrl = new StringBuilder("https://");
		String apiId = awsAPIServiceMeta.getApiId();
		endpointUrl.append(apiId);
		endpointUrl.append(".execute-api.");
		endpointUrl.append(region);
		endpointUrl.append(".amazonaws.com/");
		// The resource path is appended directly after the stage, e.g. stage "prod" and path
		// "/items/{id}" give ".../prod/items/{id}".
		endpointUrl.append(awsAPIServiceMeta.getStageName());
		endpointUrl.append(awsAPIServiceMeta.getResourcePath());

		StringBuilder queryString = new StringBuilder();
		// Only a RECORD input adds path or query values; a null or other input goes straight to
		// the criteria.
		if (inputCollection != null && inputCollection.getType() == CollectionType.RECORD) {
			//Read the input params from input collection and build QueryString/PathParam pair to variables to Endpoint url 
			for (ServiceData serviceData : inputCollection.getParamRecordDataset()) {
				if (serviceData.getType() == CollectionType.PARAM) {
					ServiceInputParam param = (ServiceInputParam) serviceData;
					// A parameter counts as a query value only when its prefixed name is declared
					// and its value is non-null; "q" with "a b" becomes "q=a%20b".
					if (awsAPIServiceMeta.getRequestQueryParameters() != null && awsAPIServiceMeta
							.getRequestQueryParameters()
							.contains(AWSAPIGatewayConstants.METHOD_REQUEST_QUERYSTRING_PREFIX + param.getName())
							&& param.getValue() != null) {
						if (queryString.length() > 0) {
							queryString.append("&");
						}
						queryString.append(param.getName()).append("=")
								.append(AWSAPIGatewayUtil.encode(String.valueOf(param.getValue())));
					}

					if (awsAPIServiceMeta.getRequestPathParameters() != null && awsAPIServiceMeta
							.getRequestPathParameters()
							.contains(AWSAPIGatewayConstants.METHOD_REQUEST_PATHPARAM_PREFIX + param.getName())) {
						String pathVar = '{' + param.getName() + '}';
						// Only the first "{name}" occurrence is replaced. A placeholder with no
						// matching input, or with a null value, stays in the URL.
						int index = endpointUrl.indexOf(pathVar);
						if (index > 0 && param.getValue() != null) {
							endpointUrl.replace(index, index + pathVar.length(),
									AWSAPIGatewayUtil.encode(String.valueOf(param.getValue())));
						}
					}
				}
			}
		}

		//Append the criteria to query param 
		if (criteria != null) {
			List<IFilter> filters = criteria.getFilters();
			// EQ filters append "key=value" after the input pairs. Any other filter type, or a
			// composite filter, throws DataAdapterException and no URL is returned.
			for (IFilter ifilter : filters) {
				if (ifilter instanceof Filter) {
					Filter filter = (Filter) ifilter;
					if (filter.getFilterType() != null && filter.getFilterType() == Filter.FilterType.EQ) {
						if (queryString.length() > 0) {
							queryString.append("&");
						}
						queryString.append(filter.getFilterKey()).append("=")
								.append(AWSAPIGatewayUtil.encode(String.valueOf(filter.getFilterValue())));

					} else {
						throw new DataAdapterException(
								"Unsupported filter type specified in filters");
					}
				} else if (ifilter instanceof CompositeFilter) {
					throw new DataAdapterException("Composite Filter type is not supported");
				}
			}
		}

		// "?" is added only when at least one pair was collected.
		if (!queryString.toString().isEmpty()) {
			endpointUrl.append("?").append(queryString.toString());
		}
		return endpointUrl.toString();
	}
}
