/*
 * Declares the connection inputs for the API Gateway connector. The constructor registers four
 * properties in this order: region, gateway URL, access key ID and secret access key.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.metadata.model.ConnectionInputMetadata;
import com.wellato.adapter.metadata.model.ConnectionInputPropertyMetadata;
import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.apigateway.util.AWSAPIGatewayConstants;

public class AWSAPIGatewayConnectionInputMetadata extends ConnectionInputMetadata
{
    public AWSAPIGatewayConnectionInputMetadata()
    {
        // Every property here is a STRING field built with the same argument pattern: nulls in the
        // third and fifth positions and false in the last.
        ConnectionInputPropertyMetadata connectionInputPropertyMetadata = new ConnectionInputPropertyMetadata(AWSAPIGatewayConstants.AWS_API_REGION, "AWS API Gateway Region", null, FieldType.STRING, null, false);
        // The same local variable is reused for each property, so each instance must be added
        // before the variable is reassigned.
        addConnectionInput(connectionInputPropertyMetadata);
        
        connectionInputPropertyMetadata = new ConnectionInputPropertyMetadata(AWSAPIGatewayConstants.AWS_API_GATEWAY_URL, "AWS API Gateway URL", null, FieldType.STRING, null, false);
        addConnectionInput(connectionInputPropertyMetadata);
        
        connectionInputPropertyMetadata = new ConnectionInputPropertyMetadata(AWSAPIGatewayConstants.AWS_API_ACCESS_KEYID, "AWS Access Key ID", null, FieldType.STRING, null, false);
        addConnectionInput(connectionInputPropertyMetadata);

        connectionInputPropertyMetadata = new ConnectionInputPropertyMetadata(AWSAPIGatewayConstants.AWS_API_SECRET_KEY, "AWS Secret Access Key", null, FieldType.STRING, null, false);
        addConnectionInput(connectionInputPropertyMetadata);
    }
}
