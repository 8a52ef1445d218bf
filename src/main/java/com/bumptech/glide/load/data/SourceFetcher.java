/*
 * Implemented by HttpFetcher, which always answers DataSource.REMOTE.
 */
package com.bumptech.glide.load.data;

import com.bumptech.glide.load.DataSource;

// A data fetcher: getDataSource says where its data comes from.
public interface SourceFetcher {

    DataSource getDataSource();
}
