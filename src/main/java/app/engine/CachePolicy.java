/*
 * A single predicate that decides, per DataSource, whether fetched data is cacheable.
 */
package app.engine;

import com.bumptech.glide.load.DataSource;

// Which fetched data is kept in the disk cache.
public interface CachePolicy {

    boolean isCacheable(DataSource source);
}
