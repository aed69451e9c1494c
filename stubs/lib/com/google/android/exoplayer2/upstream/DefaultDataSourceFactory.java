/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory: a DataSource.Factory for a context and a
 * user agent. The sources it makes read nothing (no media is decoded).
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public String toString() {
                return "DataSource(" + userAgent + ")";
            }
        };
    }
}
