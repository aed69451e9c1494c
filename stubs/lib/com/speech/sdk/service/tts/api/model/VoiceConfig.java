/*
 * Stand-in for the text-to-speech SDK's VoiceConfig: the voice to speak with (its name, and
 * optionally its gender and language).
 */
package com.speech.sdk.service.tts.api.model;

public class VoiceConfig {

    private final String name;
    private final String gender;
    private final String language;

    public VoiceConfig(String name, String gender, String language) {
        this.name = name;
        this.gender = gender;
        this.language = language;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + (gender != null ? "/" + gender : "") + (language != null ? "/" + language : "");
    }
}
