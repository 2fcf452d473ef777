/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.metadata.model;

import java.util.List;
import java.util.Set;

/** A node of the explored tree that holds other metadata. */
public interface EntityGroupMetadata extends Metadata {
    List<Metadata> getChildObjects();

    int getEntityCount();

    String getGroupType();

    boolean isExplored();

    Set<DescendantType> getDescendantTypes();
}
