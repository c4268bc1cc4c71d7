/*
 * Gson reply for screen labels: a status and a list of per-screen label maps.
 */
package com.api.response;

import java.util.List;
import java.util.Map;

/**
 * result holds one map per screen: screen key to its label texts in display order.
 */
public class ListAppLabelsResponse {
    public String status;
    public List<Map<String, String[]>> result;
}
