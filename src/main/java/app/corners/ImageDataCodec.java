/*
 * A single class serves many Glide-style roles, with behavior picked by the integer type given at
 * construction. build returns a different loader for each type. encode writes either a ByteBuffer
 * or the raw bytes behind an animated drawable to a file. transform turns an animated drawable
 * resource into a byte resource. The disk-store, decode-callback and bounds hooks do nothing, and
 * get always reports no cached file.
 */
package app.corners;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import app.install.HistoryStore;

import bitmap.Transformation;

import cache.DiskStore;

import downloader.AccountSession;

import engine.CacheWriter;
import engine.PooledResource;

import gif.AnimatedDrawable;

import gifdecoder.FrameDecoder;

import app.load.CacheKey;
import load.DataEncoder;
import load.ResourceDataEncoder;

import model.ConvertingLoader;
import model.Loader;
import model.LoaderFactory;
import model.ModelHook;
import model.MultiLoaderFactory;
import model.PassThroughLoader;
import model.RemoteUrl;
import model.UrlLoader;
import model.WrappingLoader;

import pool.InstanceFactory;

import resource.DecodeCallbacks;
import resource.ResourceHook;

import source.SourceHook;

import util.ByteBuffers;
import util.SafeArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class ImageDataCodec implements
        InstanceFactory,
        DiskStore,
        SourceHook,
        LoaderFactory,
        DataEncoder,
        ModelHook,
        ResourceHook,
        DecodeCallbacks,
        ResourceDataEncoder,
        Transformation {
    /**
     * Selects the branch taken in build and encode; the constructors set it, though the field
     * stays public and can be reassigned.
     */
    public int type;

    /**
     * With no argument the type is 23, which build and encode both handle through their default
     * branches.
     */
    public ImageDataCodec() {
        this(23);
    }

    public ImageDataCodec(int t) {
        this.type = t;
    }

    /**
     * Collapses the type to 1 when t is 1 and to 0 otherwise; only t decides the stored type.
     */
    public ImageDataCodec(int t, int variant) {
        this(t != 1 ? 0 : 1);
    }

    /**
     * Writes nothing, so paired with get below every lookup misses.
     */
    @Override
    public void put(@NonNull CacheKey key, @NonNull CacheWriter value) { }

    @Nullable
    @Override
    public File get(@NonNull CacheKey key) {
        return null;
    }

    /**
     * Each listed type builds a different loader over the factory's loader for that model and data
     * class. Every other type, including 13 and 23, falls back to a wrapping loader over RemoteUrl
     * streams with flag 1.
     */
    @Override
    public Loader build(@NonNull MultiLoaderFactory multiFactory) {
        switch (this.type) {
            case 20:
                return new UrlLoader(multiFactory.build(RemoteUrl.class, InputStream.class));
            case 19:
                return new WrappingLoader(multiFactory.build(Uri.class, InputStream.class), 0);
            case 18:
                return new WrappingLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class), 0);
            case 17:
                return new WrappingLoader(multiFactory.build(Uri.class, AssetFileDescriptor.class), 0);
            case 14:
                return new PassThroughLoader(0);
            case 12:
                // Types 12 and 11 pass this codec into the helper they build, so the same instance
                // is shared with that loader.
                return new ConvertingLoader(0, new HistoryStore(5, this));
            case 11:
                return new ConvertingLoader(0, new AccountSession(5, this));
            default:
                return new WrappingLoader(multiFactory
                    .build(RemoteUrl.class, InputStream.class), 1);
        }
    }

    @NonNull
    @Override
    public Object create() {
        // Returns a new PooledResource on every call.
        return new PooledResource();
    }

    @NonNull
    @Override
    public Resource transform(@NonNull Resource resource, @NonNull Options options) {
        // Reaches the encoded bytes through the drawable's frame loader decoder; the casts fail
        // unless the resource holds an AnimatedDrawable backed by a FrameDecoder.
        AnimatedDrawable drawable = (AnimatedDrawable) resource.get();
        FrameDecoder delegate = (FrameDecoder) drawable.state.frameLoader.decoder;
        ByteBuffer byteData = delegate.rawData.asReadOnlyBuffer();
        AtomicReference byteArrayPool = ByteBuffers.bufferRef;
        SafeArray wrappedByteBuffer;
        if (!byteData.isReadOnly() && byteData.hasArray()) {
            byte[] bArr = byteData.array();
            int offset = byteData.arrayOffset();
            int length = byteData.limit();
            wrappedByteBuffer = new SafeArray(bArr, offset, length);
        } else {
            wrappedByteBuffer = null;
        }
        byte[] bytes;
        // The backing array is reused only when it spans the whole buffer from offset 0; otherwise
        // the bytes from position 0 up to the limit are copied into a new array.
        if (wrappedByteBuffer != null && wrappedByteBuffer.offset == 0
                && wrappedByteBuffer.limit == ((byte[]) wrappedByteBuffer.data).length) {
            bytes = byteData.array();
        } else {
            ByteBuffer readOnly = byteData.asReadOnlyBuffer();
            bytes = new byte[readOnly.limit()];
            ((Buffer) readOnly).position(0);
            readOnly.get(bytes);
        }
        return new BytesResource(bytes);
   }

    @Override
    public void onDecoded(@NonNull Bitmap bitmap, @NonNull BitmapPool pool) { }

    @Override
    public boolean encode(@NonNull Object data, @NonNull File file, @NonNull Options options) {
        // Type 13 expects a ByteBuffer. Every other type expects a Resource holding an
        // AnimatedDrawable.
        switch (this.type) {
            case 13:
                ByteBuffer byteBuffer = (ByteBuffer)data;
                try {
                    ByteBuffers.toFile(byteBuffer, file);
                    return true;
                } catch (IOException e) {
                    // A failure is logged at DEBUG only when that tag is loggable, and the method
                    // returns false either way instead of throwing.
                    if (Log.isLoggable("ByteBufferEncoder", 3)) {
                        Log.d("ByteBufferEncoder", "Failed to write data", e);
                        return false;
                    }
                    return false;
                }
            default:
                AnimatedDrawable drawable = (AnimatedDrawable) ((Resource) data).get();
                try {
                    FrameDecoder delegate = (FrameDecoder) drawable.state.frameLoader.decoder;
                    // Writes from a read-only duplicate, so the decoder buffer's own position and
                    // limit are left unchanged.
                    ByteBuffers.toFile(delegate.rawData.asReadOnlyBuffer(), file);
                    return true;
                } catch (IOException e) {
                    // Same rule at WARN level: false is returned whether or not the failure is
                    // logged.
                    if (Log.isLoggable("GifEncoder", 5)) {
                        Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
                        return false;
                    }
                    return false;
                }
        }
    }

    @Override
    public void onBoundsObtained() { }

    @Override
    public int getStrategy(@NonNull Options options) {
        return 1;
    }
}
