/*
 * Gson fills these fields from the same-named JSON keys through the implicit no-arg constructor,
 * so the empty-string initializers survive for absent keys. Only created_date starts as null.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class MyCreatedRouteModel
{
    @SerializedName("routeid")
    public String routeid ="";

    @SerializedName("route_name")
    public String route_name ="";

    @SerializedName("created_date")
    public String created_date;

    @SerializedName("time")
    public String time ="";

    @SerializedName("distance")
    public String distance="";

    /**
     * Coordinates arrive as text, and Double.parseDouble on the empty default throws
     * NumberFormatException, so check for "" before converting.
     */
    @SerializedName("st_pt_lat")
    public String st_pt_lat ="";

    @SerializedName("st_pt_long")
    public String st_pt_long ="";

    @SerializedName("ed_pt_lat")
    public String ed_pt_lat ="";

    @SerializedName("ed_pt_long")
    public String ed_pt_long ="";

    @SerializedName("json_array")
    public String json_array ="";

    @SerializedName("name")
    public String name="";

    @SerializedName("address")
    public String address ="";

    @SerializedName("image")
    public String image ="";

}
