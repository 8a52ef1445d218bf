/*
 * Holds an atomic reference slot, an ArrayMap and a shared default LoaderPath in which every class
 * is Object.
 */
package app.registry;

import androidx.collection.ArrayMap;

import engine.DecoderPath;
import engine.LoaderPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class LoaderCache {

    /**
     * Starts out holding null, and the map starts out empty.
     */
    public final AtomicReference ref = new AtomicReference<>();
    public final ArrayMap cache = new ArrayMap<>();

    /**
     * Built once per class: its single DecoderPath has no decoders and uses Glide's
     * UnitTranscoder, which returns its input unchanged.
     */
    public static final LoaderPath defaultLoader =
            new LoaderPath(Object.class, Object.class, Object.class,
                    Collections.singletonList(
                            new DecoderPath(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new com.bumptech.glide.load.resource.transcode.UnitTranscoder(),
                                    null)),
                    null);
}
