package com.amazonaws.services.lexrts;

import com.amazonaws.services.lexrts.model.PostContentRequest;
import com.amazonaws.services.lexrts.model.PostContentResult;

/**
 * Plain stand-in for the Amazon Lex runtime interface (aws-android-sdk-lex is not served); see
 * AmazonLexRuntimeClient.
 */
public interface AmazonLexRuntime {

    PostContentResult postContent(PostContentRequest request);
}
