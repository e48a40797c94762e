/*
 * Holds one ObjectMapper and returns that same instance from every getObject call.
 */
package com.sysavio.neptune.common.factory;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapperFactory {

    private ObjectMapper objectMapper = new ObjectMapper();

    public ObjectMapper getObject() throws Exception {
        return objectMapper;
    }

}
