/*
 * Holds three strings, name, profile picture and message, which the constructor sets or Gson fills
 * from the annotated keys.
 */
package com.api.model;

import com.google.gson.annotations.SerializedName;

public class CommentListModel
{
    @SerializedName("name")
    public String name ="";

    @SerializedName("message")
    public String message ="";

    @SerializedName("profilepic")
    public String profilepic ="";

    /**
     * There is no no-arg constructor, so Gson, without an InstanceCreator, skips the empty-string
     * initializers and leaves absent keys null.
     */
    public CommentListModel(String name, String profilepic, String message)
    {
        this.message = message;
        this.profilepic = profilepic;
        this.name = name;
    }
}
