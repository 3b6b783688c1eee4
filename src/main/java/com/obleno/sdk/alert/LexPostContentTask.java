/*
 * Posts the Lex request built by LexStreamTask on its own thread and closes the audio stream. It
 * then emits the no-speech event for an empty transcript, or matches the single transcript against
 * the keyword groups. Any exception fails the detector, and finish runs afterwards on both paths.
 */
package com.obleno.sdk.alert;

import com.amazonaws.services.lexrts.model.PostContentResult;

import java.util.ArrayList;
import java.util.List;

final class LexPostContentTask implements Runnable{
    final LexSpeechDetector detector;

    LexPostContentTask(LexSpeechDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void run() {
        try {
            PostContentResult result = detector.lexClient.postContent(detector.postContentRequest);
            String text = result.getInputTranscript();
            if (detector.audioStream != null) {
                detector.audioStream.close();
            }
            // An empty transcript means Lex recognized nothing.
            if (text.isEmpty()) {
                detector.emitEvent(detector.noSpeech);
            } else {
                List<String> list  = new ArrayList<String>() {
                    {
                        this.add(text);
                    }
                };
                detector.matchKeywords(list);
            }
        } catch (Exception exception) {
            detector.fail("postContent error: " + exception.getMessage());
        }
        detector.finish();
    }
}
