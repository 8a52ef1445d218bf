package com.bumptech.glide.load.data;

import com.bumptech.glide.load.DataSource;

import j.p_2;

// Fetches a remote address over HTTP, with a timeout in milliseconds.
public final class k_2 implements e_2 {

    public final p_2 url;
    public final int timeout;

    public k_2(p_2 url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public final DataSource c() {
        return DataSource.REMOTE;
    }
}
