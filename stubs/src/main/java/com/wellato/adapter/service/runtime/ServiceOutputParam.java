/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.runtime;

public class ServiceOutputParam extends ServiceInputParam {
    public ServiceOutputParam(String name, Object value) {
        super(name, value);
    }
}
