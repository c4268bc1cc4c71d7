/*
 * Gson fills sid, ctrid and snm from the matching JSON keys, and absent keys leave their fields
 * null.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class StateListModel
{
    @SerializedName("sid")
    public String sid;

    @SerializedName("ctrid")
    public String ctrid ;

    @SerializedName("snm")
    public String snm ;
}
