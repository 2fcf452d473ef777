/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.constants;

/** Extra properties of a service parameter; the adapter reports none. */
public enum ParamPropertyType {
}
