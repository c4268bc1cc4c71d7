/*
 * Gson fills id, name and content from the matching JSON keys, and absent ones leave their fields
 * null.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class WebviewContentListModel
{
    @SerializedName("id")
    public String id ;

    @SerializedName("name")
    public String name ;

    @SerializedName("content")
    public String content ;
}
