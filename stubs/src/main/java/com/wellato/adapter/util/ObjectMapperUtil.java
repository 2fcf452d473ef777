/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.adapter.exception.DataAdapterException;

/** Reads and writes JSON with Jackson. */
public final class ObjectMapperUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ObjectMapperUtil() {
    }

    public static <T> T readValue(String json, Class<T> type) throws DataAdapterException {
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            throw new DataAdapterException("Could not read JSON as " + type.getSimpleName(), e);
        }
    }

    public static String writeValueAsString(Object value) throws DataAdapterException {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            throw new DataAdapterException("Could not write JSON", e);
        }
    }
}
