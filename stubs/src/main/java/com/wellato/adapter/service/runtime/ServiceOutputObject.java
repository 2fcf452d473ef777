/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.runtime;

import com.wellato.adapter.service.constants.CollectionType;

public class ServiceOutputObject extends ServiceOutput {
    @Override
    public CollectionType getType() {
        return CollectionType.RECORD;
    }
}
