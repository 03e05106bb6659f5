/*
 * Serializable holder pairing a search suggestion's title with its id string.
 */
package com.miraro.music.discovery.common;

import java.io.Serializable;

public class SearchSuggestionBean implements Serializable {


    private static final long serialVersionUID = 4400969751322494495L;
    public String mTitle;
    public String mId;

}
