/*
 * Stand-in for ExoPlayer 2's ParserException: media that cannot be parsed, an IOException.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }
}
