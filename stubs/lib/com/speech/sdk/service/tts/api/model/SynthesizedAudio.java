/*
 * Stand-in for the text-to-speech SDK's synthesis result: the audio made for one text.
 */
package com.speech.sdk.service.tts.api.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SynthesizedAudio {

    private final byte[] audio;

    public SynthesizedAudio(byte[] audio) {
        this.audio = audio;
    }

    /** A new stream over the audio bytes. */
    public InputStream getAudio() {
        return new ByteArrayInputStream(audio);
    }
}
