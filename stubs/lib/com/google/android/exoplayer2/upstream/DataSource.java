/*
 * Stand-in for ExoPlayer 2's DataSource: where media bytes come from. Nothing reads media here,
 * so it has no members; its Factory makes one.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /** Makes data sources. */
    interface Factory {
        DataSource createDataSource();
    }
}
