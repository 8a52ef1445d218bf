package com.bumptech.glide.load.data;

import com.bumptech.glide.load.DataSource;

import j.p_2;

// Fetches a remote address over HTTP, with a timeout in milliseconds.
public final class HttpFetcher implements SourceFetcher {

    public final p_2 url;
    public final int timeout;

    public HttpFetcher(p_2 url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public final DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
