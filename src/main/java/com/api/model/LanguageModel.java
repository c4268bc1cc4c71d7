/*
 * Holds two strings that Gson fills from the annotated keys, and any absent key stays null.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class LanguageModel
{
    @SerializedName("lid")
    public String lid;

    @SerializedName("lnm")
    public String lnm ;
}
