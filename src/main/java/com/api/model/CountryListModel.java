/*
 * Gson fills each field from its annotated JSON key, and any missing key leaves its field null.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class CountryListModel
{
    @SerializedName("ctrid")
    public String ctrid;

    @SerializedName("ctrnm")
    public String ctrnm ;

    @SerializedName("ctrc")
    public String ctrc;
}
