package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import parser.HeaderParserUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

// Rewinds its source for each read: b is a buffered stream marked at its start (reset it), or a
// file descriptor (c seeks it back to the start).
public final class m_2 {

    public final Object b;

    public m_2(InputStream source, ArrayPool arrayPool) {
        RecyclableBufferedInputStream stream = new RecyclableBufferedInputStream(source, arrayPool);
        stream.mark(HeaderParserUtils.MARK_READ_LIMIT);
        b = stream;
    }

    public m_2(ParcelFileDescriptor descriptor) {
        b = descriptor;
    }

    public final ParcelFileDescriptor c() throws IOException {
        ParcelFileDescriptor descriptor = (ParcelFileDescriptor) b;
        new FileInputStream(descriptor.getFileDescriptor()).getChannel().position(0);
        return descriptor;
    }
}
