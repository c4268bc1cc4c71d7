/*
 * Login and register reply; signInCallback treats status "1" as success and stores uid and
 * accessToken.
 */
package com.api.response;

public class LoginResponse {
    public String status, msg, uid, accessToken;
}
