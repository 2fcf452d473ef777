/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.async;

import java.net.http.HttpHeaders;

/** An HTTP reply: status, body and headers, whose names are looked up without regard to case. */
public class AsyncResponse {
    private final int statusCode;
    private final String responseBody;
    private final HttpHeaders headers;

    public AsyncResponse(int statusCode, String responseBody, HttpHeaders headers) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getHeader(String name) {
        return headers.firstValue(name).orElse(null);
    }
}
