package com.amazonaws.services.lexrts.model;

import java.io.InputStream;

/**
 * Plain stand-in for the Lex PostContent request (aws-android-sdk-lex is not served): the bot,
 * the user, and the audio with its content type and the answer type wanted.
 */
public class PostContentRequest {

    private String botName;
    private String botAlias;
    private String userId;
    private String contentType;
    private String accept;
    private InputStream inputStream;

    public PostContentRequest withBotName(String botName) {
        this.botName = botName;
        return this;
    }

    public PostContentRequest withBotAlias(String botAlias) {
        this.botAlias = botAlias;
        return this;
    }

    public PostContentRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PostContentRequest withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public PostContentRequest withAccept(String accept) {
        this.accept = accept;
        return this;
    }

    public PostContentRequest withInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }
}
