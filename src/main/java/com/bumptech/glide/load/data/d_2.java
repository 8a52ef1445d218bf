package com.bumptech.glide.load.data;

// A fetcher's callback: l with the data, g with the failure.
public interface d_2 {

    void l(Object data);

    void g(Exception exception);
}
