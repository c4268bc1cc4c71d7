/*
 * Reply body for calls that report only a status, filled by Gson by field name.
 */
package com.api.response;

public class CommonResponse {
    public String status;
}
