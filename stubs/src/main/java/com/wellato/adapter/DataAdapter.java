/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter;

import com.wellato.adapter.annotations.Adapter;
import com.wellato.adapter.criteria.BatchContext;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.adapter.model.Key;
import com.wellato.adapter.model.UserProfile;
import com.wellato.adapter.service.meta.ServiceMetadata;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.adapter.service.runtime.ServiceOutput;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/** What a host drives: a data adapter that it loads by class name. */
public interface DataAdapter {
    void initialize(ConnectionProperties connectionProperties, Context context, AsyncHandler<DataAdapter> asyncHandler)
            throws DataAdapterException;

    void testConnection(AsyncHandler<DataAdapter> asyncHandler, Context context) throws DataAdapterException;

    void destroy(Context context, AsyncHandler<DataAdapter> asyncHandler) throws DataAdapterException;

    MetadataExplorer getMetaDataExplorer() throws DataAdapterException;

    void invokeService(ServiceMetadata serviceMetadata, ServiceInput inputCollection, Context context,
            Criteria criteria, AsyncHandler<ServiceOutput> asyncHandler) throws DataAdapterException;

    Map<AdapterPropertyType, Object> getAdapterProperties();

    Set<Adapter.CriteriaParamType> getSupportedCriteriaParams();

    BatchContext.BATCHTYPE getPreferredBatchingType();

    BinaryAdapter getBinaryAdapter() throws DataAdapterException;

    Entity createEntity(EntityMetadata entityMetadata);

    void create(Entity entity, Context context, AsyncHandler<Entity> asyncHandler) throws DataAdapterException;

    void read(EntityMetadata entityMetadata, Key entityKey, Context context, AsyncHandler<Entity> asyncHandler)
            throws DataAdapterException;

    void read(EntityMetadata entityMetadata, Criteria filterCriteria, Context context,
            AsyncHandler<EntityList> asyncHandler) throws DataAdapterException;

    void update(Entity entity, Context context, AsyncHandler<Entity> asyncHandler) throws DataAdapterException;

    void partialUpdate(Entity entity, Context context, AsyncHandler<Entity> asyncHandler) throws DataAdapterException;

    void delete(EntityMetadata entityMetadata, Key entityKey, Context context, AsyncHandler<Entity> asyncHandler)
            throws DataAdapterException;

    void bulkCreate(EntityList entities, Context context, AsyncHandler<EntityList> asyncHandler)
            throws DataAdapterException;

    void bulkUpdate(EntityList entities, Context context, AsyncHandler<EntityList> asyncHandler)
            throws DataAdapterException;

    void bulkDelete(EntityList entities, Context context, AsyncHandler<EntityList> asyncHandler)
            throws DataAdapterException;

    void login(Map<String, Object> params, Context context, AsyncHandler<UserProfile> authResponseHandler)
            throws DataAdapterException;

    void login(String userName, String password, Context context, AsyncHandler<UserProfile> authResponseHandler)
            throws DataAdapterException;

    void logout(Context context, AsyncHandler<DataAdapter> logoutHandler) throws DataAdapterException;

    void beginTransaction(Context context, AsyncHandler<DataAdapter> transactionHandler) throws DataAdapterException;

    void commitTransaction(Context context, AsyncHandler<DataAdapter> transactionHandler) throws DataAdapterException;

    void rollbackTransaction(Context context, AsyncHandler<DataAdapter> transactionHandler)
            throws DataAdapterException;

    void getServerCurrentTime(AsyncHandler<Date> serverCurrentTimeHandler, Context context)
            throws DataAdapterException;

    void executeMicroservice(EntityMetadata entityMetadata, Entity entity, Context context,
            AsyncHandler<Object> asyncHandler) throws DataAdapterException;
}
