/*
 * Gson fills these four fields from the JSON keys of the same names.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class GoogleCityListModel
{
    @SerializedName("id")
    public String id;

    @SerializedName("place_id")
    public String place_id ;

    @SerializedName("reference")
    public String reference;

    /**
     * This field starts empty, so a record without this key yields "" rather than null.
     */
    @SerializedName("description")
    public String description="" ;
}
