package com.amazonaws.services.lexrts;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.lexrts.model.PostContentRequest;
import com.amazonaws.services.lexrts.model.PostContentResult;

/**
 * Plain stand-in for the Amazon Lex runtime client (aws-android-sdk-lex is not served). Amazon
 * Lex can't be reached from here and no speech recognizer stands in for it, so postContent
 * always fails with AmazonClientException, the way a call fails when the service can't be
 * reached; its caller then reports a detector error.
 */
public class AmazonLexRuntimeClient implements AmazonLexRuntime {

    /**
     * Both arguments are ignored, unlike the real client.
     */
    public AmazonLexRuntimeClient(AWSCredentialsProvider credentialsProvider, ClientConfiguration clientConfiguration) {
    }

    @Override
    public PostContentResult postContent(PostContentRequest request) {
        throw new AmazonClientException("Amazon Lex runtime is not available in this build");
    }
}
