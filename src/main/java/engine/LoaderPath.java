/*
 * An immutable grouping of the decode paths for one combination of data, resource and transcode
 * classes, along with a list pool; it only stores what it is given.
 */
package engine;

import java.util.List;

// The decode paths tried, in order, for one data, resource and transcode class.
public final class LoaderPath {

    public final Class dataClass;
    public final Class resourceClass;
    public final Class transcodeClass;
    public final List decodePaths;
    public final Object listPool;

    public LoaderPath(Class dataClass, Class resourceClass, Class transcodeClass, List decodePaths, Object listPool) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
        this.decodePaths = decodePaths;
        this.listPool = listPool;
    }
}
