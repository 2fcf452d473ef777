/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.async;

import java.net.http.HttpResponse;

/** An HTTP reply: status, body and headers, whose names are looked up without regard to case. */
public class AsyncResponse {
    private final HttpResponse<String> response;

    public AsyncResponse(HttpResponse<String> response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.statusCode();
    }

    public String getResponseBody() {
        return response.body();
    }

    public String getHeader(String name) {
        return response.headers().firstValue(name).orElse(null);
    }
}
