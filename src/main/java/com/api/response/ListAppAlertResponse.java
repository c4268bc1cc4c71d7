/*
 * Gson reply for alert texts: a status and a flat key-to-text map.
 */
package com.api.response;

import java.util.Map;

/**
 * result maps alert key to text; Gson keeps the server's key order, which is the alert index order.
 */
public class ListAppAlertResponse {
    public String status;
    public Map<String, String> result;
}
