package com.sysavio.neptune.ui.framework.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values describing the server host instance, handed to the components as their properties, and
 * the messages of the errors met while collecting them.
 *
 */
public class ServerInfo implements IsSerializable {

    /**
     * The values describing the server, by name.
     */
    private HashMap<String, String> infoMap = new HashMap<String, String>();

    /**
     * The messages of the errors met while collecting the values.
     */
    private ArrayList<String> errorMsgs = new ArrayList<String>();

    /**
     * Returns the values describing the server, by name.
     * @return the map of values.
     */
    public Map<String, String> getInfoMap() {
        return infoMap;
    }

    /**
     * Returns the messages of the errors met while collecting the values.
     * @return the list of error messages, empty when there were none.
     */
    public List<String> getErrorMsgs() {
        return errorMsgs;
    }
}
