/*
 * Gson fills ctid, ctrid, sid and ctnm from the matching JSON keys, and any absent key leaves its
 * field null.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class CityListModel
{
    @SerializedName("ctid")
    public String ctid ;

    @SerializedName("ctrid")
    public String ctrid;

    @SerializedName("sid")
    public String sid;

    @SerializedName("ctnm")
    public String ctnm;
}
