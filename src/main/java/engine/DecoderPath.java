/*
 * An immutable grouping for one decoding route from a data class through a resource class to a
 * transcoded class, with its decoders, transcoder and list pool.
 */
package engine;

import java.util.List;

// Decodes data with the first decoder that can, then transcodes the result.
public final class DecoderPath {

    public final Class dataClass;
    public final Class resourceClass;
    public final Class transcodeClass;
    /**
     * Kept in the order given.
     */
    public final List decoders;
    public final Object transcoder;
    public final Object listPool;

    public DecoderPath(Class dataClass, Class resourceClass, Class transcodeClass, List decoders, Object transcoder, Object listPool) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
        this.decoders = decoders;
        this.transcoder = transcoder;
        this.listPool = listPool;
    }
}
