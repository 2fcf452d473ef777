/*
 * Represents one API Gateway API as an entity group. It holds the API's id, name and description,
 * a list of resource metadata as its children, and a separate list of stage metadata. Name and
 * display name both come from apiName. The explored flag stays false until setExplored is called.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.metadata.model.DescendantType;
import com.wellato.adapter.metadata.model.EntityGroupMetadata;
import com.wellato.adapter.metadata.model.Metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AWSAPIMetadata implements EntityGroupMetadata
{
    private String apiId;
    private String apiName;
    private String description;
    private boolean explored;
    /**
     * Only this list is reported as children and counted by getEntityCount. Stages live in their
     * own list and are not returned by getChildObjects.
     */
    private List<Metadata> resourcesMetadataList = new ArrayList<>();
    private List<Metadata> stagesMetadataList = new ArrayList<>();
    private Set<DescendantType> descendantTypes = new HashSet<>();
    
    public AWSAPIMetadata(String apiId, String apiName, String apiDescription)
    {
        super();
        this.apiId = apiId;
        this.apiName = apiName;
        this.description = apiDescription;
    }
    
    @Override
    public String getDescription()
    {
        return this.description;
    }
    
    @Override
    public String getDisplayName()
    {
        return this.apiName;
    }

    @Override
    public String getName()
    {
        return this.apiName;
    }

    public String getApiId()
    {
        return apiId;
    }

    public void setApiId(String apiId)
    {
        this.apiId = apiId;
    }

    public String getApiName()
    {
        return apiName;
    }

    public void setApiName(String apiName)
    {
        this.apiName = apiName;
    }

    public void setDescription(String apiDescription)
    {
        this.description = apiDescription;
    }

    @Override
    public List<Metadata> getChildObjects()
    {
        return this.resourcesMetadataList;
    }

    @Override
    public int getEntityCount()
    {
        // Counts resources only. For example, an API with three resources and two stages returns
        // 3.
        return this.resourcesMetadataList.size();
    }

    @Override
    public String getGroupType()
    {
        return null;
    }

    @Override
    public boolean isExplored()
    {
        return explored;
    }

    public void setExplored(boolean explored)
    {
        this.explored = explored;
    }

    public List<Metadata> getResourcesMetadataList()
    {
        return resourcesMetadataList;
    }

    public void setResourcesMetadataList(List<Metadata> resourcesMetadataList)
    {
        // Replaces the reference, so getChildObjects and getEntityCount reflect the new list from
        // then on.
        this.resourcesMetadataList = resourcesMetadataList;
    }

    public List<Metadata> getStagesMetadataList()
    {
        return stagesMetadataList;
    }

    public void setStagesMetadataList(List<Metadata> stagesMetadataList)
    {
        this.stagesMetadataList = stagesMetadataList;
    }

    @Override
    public Set<DescendantType> getDescendantTypes()
    {
        // The set is filled on every call rather than in the constructor. Because it is a HashSet,
        // repeat adds are ignored, so it always holds these three types. The live set is returned,
        // so an entry a caller removes is restored on the next call.
        descendantTypes.add(DescendantType.ENTITY);
        descendantTypes.add(DescendantType.GROUP);
        descendantTypes.add(DescendantType.SERVICE);
        return descendantTypes;
    }

}
