/*
 * Sink for tagged analytics events with optional string parameters; EMPTY_IMPL accepts both kinds
 * of call and discards them.
 */
package com.dradario.custompromos.logger;

import java.util.Map;

public interface Analytics {

    Analytics EMPTY_IMPL = new Analytics() {

        @Override
        public void send(String tag, Map<String, String> parameters) {}

        @Override
        public void send(String tag) {}
    };

    void send(String tag, Map<String, String> parameters);

    void send(String tag);
}
