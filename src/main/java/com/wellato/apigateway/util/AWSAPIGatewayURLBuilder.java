package com.wellato.apigateway.util;

import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;

/**
 * Interface for URL builder
 */
public interface AWSAPIGatewayURLBuilder {
	/**
	 * To get default base URL of API Gateway for the given region
	 * 
	 * @param region
	 * @return
	 */
	public String getDefaultAWSAPIGatewayURL(String region);

	/**
	 * To build actual endpoint URL from AWS API Gateway meta data and other
	 * parameters
	 * 
	 * @param awsAPIGatewayServiceMetadata
	 * @param inputCollection
	 * @param context
	 * @param criteria
	 * @return
	 * @throws DataAdapterException
	 */
	public String buildEndpointURL(AWSAPIGatewayServiceMetadata awsAPIGatewayServiceMetadata,
	        ServiceInput inputCollection, Context context, Criteria criteria) throws DataAdapterException;

}
