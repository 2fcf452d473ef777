/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.meta;

import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.service.constants.ParamPropertyType;

import java.util.List;

public interface ServiceParamMetadata extends Metadata {
    FieldType getType();

    boolean isNullable();

    String getFormat();

    long getLength();

    long getPrecision();

    List<ParamPropertyType> getParameterProperties();
}
