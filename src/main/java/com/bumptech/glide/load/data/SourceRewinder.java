/*
 * Lets one source be read more than once. The stream constructor wraps the stream in a
 * RecyclableBufferedInputStream that draws buffers from arrayPool, and marks it, so a reset
 * returns to the start as long as no more than MARK_READ_LIMIT bytes were read. The descriptor
 * constructor stores the descriptor unchanged.
 */
package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import parser.HeaderParserUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Rewinds its source for each read: source is a buffered stream marked at its start (reset it), or
// a file descriptor (rewindDescriptor seeks it back to the start).
public final class SourceRewinder {

    public final Object source;

    public SourceRewinder(InputStream source, ArrayPool arrayPool) {
        RecyclableBufferedInputStream stream = new RecyclableBufferedInputStream(source, arrayPool);
        stream.mark(HeaderParserUtils.MARK_READ_LIMIT);
        this.source = stream;
    }

    public SourceRewinder(ParcelFileDescriptor descriptor) {
        source = descriptor;
    }

    /**
     * Works only after the descriptor constructor; with a stream source the cast throws
     * ClassCastException.
     */
    public final ParcelFileDescriptor rewindDescriptor() throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) source;
        // The new stream's channel shares the descriptor's file offset, so setting it to 0 makes
        // the returned descriptor read from byte 0.
        new FileInputStream(descriptor.getFileDescriptor()).getChannel().position(0);
        return descriptor;
    }
}
