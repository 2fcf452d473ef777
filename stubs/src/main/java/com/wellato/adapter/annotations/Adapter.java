/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Adapter {
    /** Criteria parameters an adapter may advertise; this adapter advertises none. */
    enum CriteriaParamType {
    }
}
