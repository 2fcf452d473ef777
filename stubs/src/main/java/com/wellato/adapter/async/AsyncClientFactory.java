/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.async;

import com.wellato.adapter.exception.DataAdapterException;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Gives the HTTP client that adapters call through; the JDK's HttpClient does the work. */
public final class AsyncClientFactory {
    private AsyncClientFactory() {
    }

    public static AsyncHttp getAsyncClient() {
        HttpClient client = HttpClient.newHttpClient();
        return (url, method, context, payload, headers, asyncHandler) -> {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method.name(),
                    payload == null || payload.isEmpty() ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(payload));
            headers.forEach((name, values) -> values.forEach(value -> request.header(name, value)));
            client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString()).whenComplete((response, failure) -> {
                if (failure == null) {
                    asyncHandler.onSuccess(
                            new AsyncResponse(response.statusCode(), response.body(), response.headers()), context);
                } else {
                    asyncHandler.onError(new DataAdapterException("Request to " + url + " failed", failure), context);
                }
            });
        };
    }
}
