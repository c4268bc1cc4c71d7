/*
 * Gson fills these nine String fields from same-named JSON keys, and absent keys leave their
 * fields null.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class SearchRouteListModel
{
    @SerializedName("rid")
    public String rid ;

    @SerializedName("uid")
    public String uid;

    @SerializedName("name")
    public String name;

    @SerializedName("time")
    public String time;

    @SerializedName("length")
    public String length;

    @SerializedName("dist")
    public String dist;

    @SerializedName("rimg")
    public String rimg;

    /**
     * Start coordinates arrive as text and must be parsed to numbers before building a map
     * position.
     */
    @SerializedName("st_lat")
    public String st_lat;

    @SerializedName("st_long")
    public String st_long;
}
