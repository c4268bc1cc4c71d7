/*
 * Gson fills these String fields from JSON keys that match their names exactly. There are no
 * initializers, so any absent key leaves its field null. Because each annotation repeats the field
 * name, a field can be renamed without changing the key it reads.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class RouteDetailModel
{
    @SerializedName("uimg")
    public String uimg;

    @SerializedName("uid")
    public String uid ;

    @SerializedName("cty")
    public String cty;

    @SerializedName("ctr")
    public String ctr;

    @SerializedName("r_cre")
    public String r_cre ;

    @SerializedName("r_own")
    public String r_own ;

    @SerializedName("r_lost")
    public String r_lost;

    @SerializedName("r_con")
    public String r_con ;

    @SerializedName("st")
    public String st ;

    @SerializedName("str_pic")
    public String str_pic ;

    @SerializedName("end_pic")
    public String end_pic ;

    @SerializedName("rnm")
    public String rnm ;

    @SerializedName("rid")
    public String rid ;

    @SerializedName("time")
    public String time;

    @SerializedName("length")
    public String length;

    /**
     * Coordinates, like time and length, come as text and need parsing before use. A null here
     * makes Double.parseDouble throw NullPointerException.
     */
    @SerializedName("st_lat")
    public String st_lat;

    @SerializedName("st_long")
    public String st_long ;

    @SerializedName("ed_lat")
    public String ed_lat;

    @SerializedName("ed_long")
    public String ed_long ;

    /**
     * Gson reads this as a JSON string, so an object or array under this key fails to deserialize
     * instead of being kept as text.
     */
    @SerializedName("json")
    public String json ;

    @SerializedName("unm")
    public String unm;

    @SerializedName("about")
    public String about;

    @SerializedName("age")
    public String age ;

    @SerializedName("college")
    public String college ;

    @SerializedName("company")
    public String company ;

    @SerializedName("weight")
    public String weight;

    @SerializedName("height")
    public String height;
}
