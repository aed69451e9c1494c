/*
 * Stand-in for the text-to-speech SDK's AudioFormat: the audio format asked of the service.
 */
package com.speech.sdk.service.tts.api.model;

public enum AudioFormat {

    /** Ogg Vorbis. */
    OGG_VORBIS("audio/ogg; codecs=vorbis");

    private final String contentType;

    AudioFormat(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
