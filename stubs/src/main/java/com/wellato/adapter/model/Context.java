/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.model;

import java.util.HashMap;
import java.util.Map;

/** The values and session tokens of one host session. */
public class Context {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Object> sessionTokens = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void putSessionToken(String name, Object value) {
        sessionTokens.put(name, value);
    }

    public Map<String, Object> getAllSessionTokens() {
        return sessionTokens;
    }
}
