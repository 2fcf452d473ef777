/*
 * Represents one API resource path as an entity group whose children are its method metadata. The
 * path serves as name, display name and description, so two resources with the same path look the
 * same through those accessors. The owning API id and name are set after construction.
 */
package com.wellato.apigateway.metadata.model;

import com.wellato.adapter.metadata.model.DescendantType;
import com.wellato.adapter.metadata.model.EntityGroupMetadata;
import com.wellato.adapter.metadata.model.Metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AWSAPIResourceMetadata implements EntityGroupMetadata
{
    /**
     * Backs both getChildObjects and getMethodMetadataList. setChildObjects and
     * setMethodMetadataList both replace this same reference, so whichever setter ran last decides
     * both getters' result.
     */
    private List<Metadata> methodMetadataList = new ArrayList<>();
    private boolean explored;
    private String resourceId;
    private String resourcePath;
    private String apiId;
    private String apiName;
    private Set<DescendantType> descendantTypes = new HashSet<>();
    
    /**
     * apiId and apiName are not taken here and stay null until their setters run.
     */
    public AWSAPIResourceMetadata(String resourceId, String resourcePath)
    {
        super();
        this.resourceId = resourceId;
        this.resourcePath = resourcePath;
    }

    public String getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

    public String getResourcePath()
    {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath)
    {
        this.resourcePath = resourcePath;
    }

    @Override
    public String getDescription()
    {
        return this.resourcePath;
    }

    @Override
    public String getDisplayName()
    {
        return this.resourcePath;
    }

    @Override
    public String getName()
    {
        return this.resourcePath;
    }

    @Override
    public List<Metadata> getChildObjects()
    {
        return this.methodMetadataList;
    }

    @Override
    public boolean isExplored()
    {
        return this.explored;
    }

    @Override
    public String getGroupType()
    {
        return null;
    }

    @Override
    public int getEntityCount()
    {
        // Size of the current child list. For example, after setChildObjects with a two-element
        // list this returns 2.
        return this.methodMetadataList.size();
    }

    public void setChildObjects(List<Metadata> childObjects)
    {
        this.methodMetadataList = childObjects;
    }

    /**
     * explored starts false and changes only through this setter; nothing in this class sets it
     * when children are added.
     */
    public void setExplored(boolean explored)
    {
        this.explored = explored;
    }

    public List<Metadata> getMethodMetadataList()
    {
        return methodMetadataList;
    }

    public void setMethodMetadataList(List<Metadata> methodMetadataList)
    {
        this.methodMetadataList = methodMetadataList;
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

    @Override
    public Set<DescendantType> getDescendantTypes()
    {
        // Same pattern as AWSAPIMetadata: the three types are added into a HashSet on every call,
        // so repeats are ignored. The live set is returned, so a removed entry comes back on the
        // next call.
        descendantTypes.add(DescendantType.ENTITY);
        descendantTypes.add(DescendantType.GROUP);
        descendantTypes.add(DescendantType.SERVICE);
        return descendantTypes;
    }
}
