/*
 * Holds one deployed stage of an API; the constructor sets stage name, deployment id and
 * description, no setters change them afterwards, and the stage name serves as both name and
 * display name, so stages are listed and matched by stage name.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.metadata.model.Metadata;

/**
 * A deployed stage of an API. The stage name serves as the name and display name.
 */
public class AWSAPIStageMetadata implements Metadata
{
    private String stageName;
    private String deploymentId;
    private String description;

    public AWSAPIStageMetadata(String stageName, String deploymentId, String description)
    {
        this.stageName = stageName;
        this.deploymentId = deploymentId;
        this.description = description;
    }

    public String getStageName()
    {
        return stageName;
    }

    public String getDeploymentId()
    {
        return deploymentId;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public String getDisplayName()
    {
        return stageName;
    }

    @Override
    public String getName()
    {
        return stageName;
    }
}
