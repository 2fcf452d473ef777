/* Stand-in for the host's logger: only what the adapter calls. Messages go to slf4j. */
package com.wellato.mobilefabric.temenos;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/** Logs {}-style messages; E(), D() and I() pick the error, debug and info levels. */
public final class Logger {
    /** The marker that every message of an adapter carries. */
    public static final Marker T = MarkerFactory.getMarker("adapter");

    private final org.slf4j.Logger logger;

    private Logger(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(LoggerFactory.getLogger(type));
    }

    public Logger E() {
        return this;
    }

    public Logger D() {
        return this;
    }

    public Logger I() {
        return this;
    }

    public void errorLog(Marker marker, String message, Object... arguments) {
        logger.error(marker, message, arguments);
    }

    public void debugLog(Marker marker, String message, Object... arguments) {
        logger.debug(marker, message, arguments);
    }

    public void infoLog(Marker marker, String message, Object... arguments) {
        logger.info(marker, message, arguments);
    }
}
