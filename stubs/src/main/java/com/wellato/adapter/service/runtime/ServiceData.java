/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.runtime;

import com.wellato.adapter.service.constants.CollectionType;

import java.util.List;

/** One node of a service's runtime input or output: a param, a record or a dataset. */
public interface ServiceData {
    CollectionType getType();

    String getName();

    List<ServiceData> getParamRecordDataset();
}
