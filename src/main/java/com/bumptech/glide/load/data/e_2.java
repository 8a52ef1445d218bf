package com.bumptech.glide.load.data;

import com.bumptech.glide.load.DataSource;

// A data fetcher: c says where its data comes from.
public interface e_2 {

    DataSource c();
}
