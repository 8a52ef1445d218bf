/*
 * A failure carries the attempted key and the exception. A success carries the data with both its
 * source key and its original key. reschedule asks for another run.
 */
package app.engine;

import app.load.CacheKey;

import com.bumptech.glide.load.DataSource;

// Told how a fetch ended, or asked to run the job again.
public interface FetcherCallback {

    void onFetchFailed(OriginalKey key, Exception exception, com.bumptech.glide.load.data.SourceFetcher fetcher, DataSource source);

    void onFetchReady(CacheKey sourceKey, Object data, com.bumptech.glide.load.data.SourceFetcher fetcher, DataSource source, OriginalKey originalKey);

    void reschedule();
}
