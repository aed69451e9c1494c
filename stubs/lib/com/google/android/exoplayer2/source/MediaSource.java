/*
 * Stand-in for ExoPlayer 2's MediaSource: the media a player is prepared with. Nothing is decoded
 * here, so it has no members.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
