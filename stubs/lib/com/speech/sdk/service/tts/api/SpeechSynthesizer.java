/*
 * Stand-in for the text-to-speech SDK's SpeechSynthesizer (a speech service reached with a user
 * name and password). No service is called and no speech is made: the "audio" of a text is a
 * short header line naming the format and voice, followed by the text's UTF-8 bytes, so its
 * length follows the text. It is not a playable file. Like the service, it refuses null or
 * empty text with an IOException.
 */
package com.speech.sdk.service.tts.api;

import com.speech.sdk.service.tts.api.model.AudioFormat;
import com.speech.sdk.service.tts.api.model.SynthesizedAudio;
import com.speech.sdk.service.tts.api.model.VoiceConfig;

import java.io.IOException;
import java.nio.charset.Charset;

public class SpeechSynthesizer {

    private final String username;
    private final String password;

    public SpeechSynthesizer(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** The audio for the text, in the voice and format asked. */
    public SynthesizedAudio synthesize(String text, VoiceConfig voice, AudioFormat format)
            throws IOException {
        if (text == null || text.trim().isEmpty()) {
            throw new IOException("Bad request: there is no text to synthesize");
        }
        Charset utf8 = Charset.forName("UTF-8");
        byte[] header = ("TTS-STAND-IN " + (format == null ? "" : format.getContentType())
                + " voice=" + (voice == null ? "" : voice.getName()) + "\n").getBytes(utf8);
        byte[] body = text.getBytes(utf8);
        byte[] audio = new byte[header.length + body.length];
        System.arraycopy(header, 0, audio, 0, header.length);
        System.arraycopy(body, 0, audio, header.length, body.length);
        return new SynthesizedAudio(audio);
    }
}
