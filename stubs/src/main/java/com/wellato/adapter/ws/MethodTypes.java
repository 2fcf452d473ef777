/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.ws;

/** An HTTP verb; the enums that implement it supply name(). */
public interface MethodTypes {
    String name();
}
