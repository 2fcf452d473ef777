/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.metadata;

import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.model.ConnectionInputMetadata;
import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;

import java.util.List;

public interface MetadataExplorer {
    void explore(Context context, Criteria criteria, AsyncHandler<List<Metadata>> asynchandler)
            throws DataAdapterException;

    void explore(Context context, Criteria criteria, Metadata metadata, AsyncHandler<List<Metadata>> asynchandler)
            throws DataAdapterException;

    void exploreEntities(Context context, Criteria criteria, AsyncHandler<List<EntityMetadata>> asynchandler)
            throws DataAdapterException;

    void fetchDetails(Context context, Metadata metadata, AsyncHandler<Metadata> asynchandler)
            throws DataAdapterException;

    ConnectionInputMetadata getConnectionInputMetadata();

    ConnectionInputMetadata getLoginInputMetadata();

    MetadataFormatter getMetadataFormatter();
}
