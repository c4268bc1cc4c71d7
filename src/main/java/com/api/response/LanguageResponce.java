/*
 * Gson reply for the language list: a status plus arrayListLanguage.
 */
package com.api.response;

import com.api.model.LanguageModel;

import java.util.ArrayList;

public class LanguageResponce {
    public String status;
    public ArrayList<LanguageModel> arrayListLanguage;
}
