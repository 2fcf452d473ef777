/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.exception;

public class DataAdapterException extends Exception {
    public DataAdapterException(String message) {
        super(message);
    }

    public DataAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
