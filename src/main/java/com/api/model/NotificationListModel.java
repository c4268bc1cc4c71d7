/*
 * Gson fills these fields from their annotated keys, or the constructor sets just two of them.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class NotificationListModel
{
    @SerializedName("noti_id")
    public String noti_id;

    @SerializedName("message")
    public String message ="";

    /**
     * The key createdDate reaches the all-lower-case field only through this annotation.
     */
    @SerializedName("createdDate")
    public String createddate ;

    @SerializedName("profilepic")
    public String profilepic ;

    @SerializedName("rid")
    public String rid ;

    @SerializedName("total_time")
    public String total_time;

    @SerializedName("isRead")
    public String isRead ="0";

    @SerializedName("type")
    public String type;

    /**
     * When built here, isRead keeps "0". With no no-arg constructor, Gson skips these
     * initializers, so an absent isRead comes out null.
     */
    public NotificationListModel(String message, String profilepic)
    {
        this.message = message;
        this.profilepic = profilepic;
    }
}
