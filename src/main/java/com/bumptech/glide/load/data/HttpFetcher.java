/*
 * Holds an ImageUrl and a timeout fixed at construction, and reports DataSource.REMOTE on every
 * call whatever the url is.
 */
package com.bumptech.glide.load.data;

import com.bumptech.glide.load.DataSource;

import j.ImageUrl;

// Fetches a remote address over HTTP, with a timeout in milliseconds.
public final class HttpFetcher implements SourceFetcher {

    public final ImageUrl url;
    public final int timeout;

    public HttpFetcher(ImageUrl url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
