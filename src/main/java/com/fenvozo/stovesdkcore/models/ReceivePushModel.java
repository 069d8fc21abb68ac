/*
 * Holds a received push's title, message, link URL and extras. The constructor sets them once and
 * the getters read them back; the constructor accepts null for any field.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * A received push as the game's callback gets it.
 */
public class ReceivePushModel {
    private final String title;
    private final String message;
    private final String linkUrl;
    private final String extras;

    public ReceivePushModel(String title, String message, String linkUrl, String extras) {
        this.title = title;
        this.message = message;
        this.linkUrl = linkUrl;
        this.extras = extras;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getExtras() {
        return extras;
    }
}
