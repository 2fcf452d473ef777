/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.async;

import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.ws.MethodTypes;

import java.util.List;
import java.util.Map;

/** Sends one HTTP request and answers its handler when the reply, whatever its status, arrives. */
public interface AsyncHttp {
    void invoke(String url, MethodTypes method, Context context, String payload, Map<String, List<String>> headers,
            AsyncHandler<AsyncResponse> asyncHandler);
}
