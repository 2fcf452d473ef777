/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.handler;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;

public interface AsyncHandler<T> {
    void onSuccess(T result, Context context);

    void onError(DataAdapterException error, Context context);
}
