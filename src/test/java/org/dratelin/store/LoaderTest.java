/*
 * Exercises the model-loading layer: a URL loader with a one-entry model cache and a timeout
 * option, a media URI loader assembled by a factory, a codec that picks a loader shape by type
 * number, class-keyed registries searched in insertion order, and FavoriteStore acting as a fetch
 * callback. Most checks read loader fields directly and compare them with assertSame, so they fix
 * object identity, not just equality. The fetch test records every callback in an events list,
 * which fixes both which calls reach the holder and their order.
 */
package org.dratelin.store;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;
import app.corners.ImageDataCodec;
import app.engine.*;
import app.glide.loader.*;
import app.install.FavoriteStore;
import app.install.HistoryStore;
import app.load.CacheKey;
import app.registry.*;
import bitmap.ConversionEntry;
import bitmap.LoaderRegistry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.SourceFetcher;
import downloader.AccountSession;
import j.ImageUrl;
import j.ModelDataLoader;
import j.ModelLoadData;
import java.io.*;
import java.util.*;
import model.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Model loaders, loader factories, registries and FavoriteStore's fetch callbacks. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    @Test
    public void urlModelLoaderReturnsTheCachedModelForAnEqualUrl() {
        UrlModelLoader loader = new UrlModelLoader(new AccountSession(1L));
        ImageUrl first = new ImageUrl("http://images.test/a.png");
        // With default options the HttpFetcher gets a 2500 timeout and reports a REMOTE data
        // source.
        ModelLoadData one = loader.buildLoadData(first, 0, 0, new Options());
        ModelLoadData two = loader.buildLoadData(new ImageUrl("http://images.test/a.png"), 0, 0, new Options());
        // The equal second URL is answered from the cache, so both the key and the fetcher's URL
        // are the first ImageUrl instance, not the new one.
        assertSame(first, two.sourceKey);
        assertSame(first, ((com.bumptech.glide.load.data.HttpFetcher) two.fetcher).url);
        assertEquals(2500, ((com.bumptech.glide.load.data.HttpFetcher) one.fetcher).timeout);
        assertSame(DataSource.REMOTE, one.fetcher.getDataSource());
        Options options = new Options();
        // The TIMEOUT option overrides the default, so 500 reaches the fetcher.
        options.set(UrlModelLoader.TIMEOUT, 500);
        assertEquals(500, ((com.bumptech.glide.load.data.HttpFetcher) loader.buildLoadData(new ImageUrl("http://images.test/b.png"), 0, 0, options).fetcher).timeout);
        // The cache holds one model, so b.png pushed a.png out.
        ImageUrl again = new ImageUrl("http://images.test/a.png");
        // b.png replaced a.png in the one-entry cache, so an equal a.png URL is no longer cached
        // and its own instance is used; a loader built with a null session returns the passed
        // instance the same way.
        assertSame(again, loader.buildLoadData(again, 0, 0, new Options()).sourceKey);
        assertSame(again, new UrlModelLoader(null).buildLoadData(again, 0, 0, new Options()).sourceKey);
    }

    @Test
    public void mediaUriLoaderTakesMediaStoreUrisThroughBothDelegates() {
        Context context = RuntimeEnvironment.getApplication();
        ModelDataLoader files = new UrlModelLoader(null);
        ModelDataLoader uris = new UrlModelLoader(null);
        // The anonymous factory is given a lambda that supplies files for File to InputStream,
        // uris for Uri to InputStream and null otherwise; build must wire these as the
        // MediaUriLoader's two delegates.
        MediaUriLoader loader = (MediaUriLoader) new BaseLoaderFactory(context, InputStream.class) { }
                .build((model, data) -> data != InputStream.class ? null : model == File.class ? files : model == Uri.class ? uris : null);
        assertSame(files, loader.fileLoader);
        assertSame(uris, loader.uriLoader);
        Uri media = Uri.parse("content://media/external/images/media/7");
        // Only content URIs under the media authority are handled; a file URI and a downloads
        // content URI are both refused.
        assertTrue(loader.handles(media));
        assertFalse(loader.handles(Uri.parse("file:///sdcard/a.png")));
        assertFalse(loader.handles(Uri.parse("content://downloads/public/7")));
        ModelLoadData data = loader.buildLoadData(media, 10, 20, new Options());
        assertSame(media, ((v.ObjectCacheKey) data.sourceKey).object);
        k.MediaStoreUriFetcher fetcher = (k.MediaStoreUriFetcher) data.fetcher;
        // The requested width 10 and height 20, the InputStream data class and the file delegate
        // pass into the fetcher unchanged.
        assertEquals(Arrays.asList(10, 20, InputStream.class, files), Arrays.asList(fetcher.width, fetcher.height, fetcher.dataClass, fetcher.fileLoader));
        assertSame(DataSource.LOCAL, fetcher.getDataSource());
    }

    /**
     * Flattens a loader tree into text: each UrlLoader adds "url", each WrappingLoader adds "wrap"
     * and its kind, a PassThroughLoader ends in "pass", and a ConvertingLoader ends in its
     * converter, either the string the test's factory gave it or the converter's class name.
     */
    private static String describe(Loader loader) {
        if (loader instanceof UrlLoader) return "url " + describe(((UrlLoader) loader).delegate);
        if (loader instanceof WrappingLoader) return "wrap" + ((WrappingLoader) loader).kind + " " + describe(((WrappingLoader) loader).delegate);
        if (loader instanceof PassThroughLoader) return "pass";
        Object converter = ((ConvertingLoader) loader).converter;
        return converter instanceof String ? (String) converter : converter.getClass().getSimpleName();
    }

    @Test
    public void codecBuildsTheLoaderOfItsType() {
        // Types pair with expected descriptions by index; for example 20 puts the RemoteUrl to
        // InputStream loader inside a UrlLoader, while 13 puts that same loader inside a
        // WrappingLoader of kind 1.
        int[] types = {20, 19, 18, 17, 14, 12, 11, 13};
        String[] expected = {"url RemoteUrl>InputStream", "wrap0 Uri>InputStream", "wrap0 Uri>ParcelFileDescriptor",
                "wrap0 Uri>AssetFileDescriptor", "pass", "HistoryStore", "AccountSession", "wrap1 RemoteUrl>InputStream"};
        for (int i = 0; i < types.length; i++) {
            ImageDataCodec codec = new ImageDataCodec(types[i]);
            // The factory names each ConvertingLoader after its model and data classes, so the
            // expected strings show which pair every codec requested.
            Loader built = codec.build((model, data) -> new ConvertingLoader(0, model.getSimpleName() + ">" + data.getSimpleName()));
            assertEquals(expected[i], describe(built));
        }
        // A null factory is passed, so type 12 must build its loader without calling it; its
        // converter is a HistoryStore whose value is an ImageDataCodec.
        ConvertingLoader bytes = (ConvertingLoader) new ImageDataCodec(12).build(null);
        assertTrue(((HistoryStore) bytes.converter).value instanceof ImageDataCodec);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void registriesFindByClassInInsertionOrder() {
        LoaderRegistry encoders = new LoaderRegistry(0);
        ImageDataCodec forInteger = new ImageDataCodec();
        ImageDataCodec forNumber = new ImageDataCodec();
        encoders.entries.add(new ClassResourceEntry(Integer.class, forInteger));
        encoders.entries.add(new ClassResourceEntry(Number.class, forNumber));
        // Entries are tried in insertion order: Integer hits its own entry before Number, Long
        // falls through to Number, and String matches nothing.
        assertSame(forInteger, encoders.find(Integer.class));
        assertSame(forNumber, encoders.find(Long.class));
        assertNull(encoders.find(String.class));

        LoaderRegistry conversions = new LoaderRegistry(1);
        conversions.entries.addAll(Arrays.asList(new ConversionEntry(InputStream.class, String.class),
                new ConversionEntry(FileInputStream.class, StringBuilder.class), new ConversionEntry(Object.class, String.class),
                new ConversionEntry(InputStream.class, Integer.class)));
        // Results keep insertion order and hold no repeats: String, then StringBuilder, and the
        // later Object-to-String entry adds no second String.
        assertEquals(Arrays.asList(String.class, StringBuilder.class), conversions.findAll(FileInputStream.class, CharSequence.class));
        assertEquals(Arrays.asList(String.class), conversions.findAll(ByteArrayInputStream.class, CharSequence.class));
        assertEquals(Arrays.asList(Object.class), conversions.findAll(FileInputStream.class, Object.class));
        assertEquals(1, LoaderCache.defaultLoader.decodePaths.size());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void favoriteStoreListsDecodersByTopicAndFindsTheirTypes() throws Exception {
        FavoriteStore decoders = new FavoriteStore(14, null);
        // A repeated topic returns the same list, so entries added through either reference are
        // the ones later searches see.
        List gif = decoders.getOrCreateList("Gif");
        assertSame(gif, decoders.getOrCreateList("Gif"));
        gif.add(new ClassTripleEntry(InputStream.class, StringBuilder.class, null));
        decoders.getOrCreateList("Bitmap").addAll(Arrays.asList(new ClassTripleEntry(Object.class, String.class, null),
                new ClassTripleEntry(FileInputStream.class, Integer.class, null),
                new ClassTripleEntry(InputStream.class, StringBuilder.class, null)));
        // Lists are scanned in topic creation order, Gif before Bitmap. Gif gives StringBuilder
        // and Bitmap's Object entry adds String. The Integer target fails CharSequence, and the
        // repeated StringBuilder is not added twice.
        assertEquals(Arrays.asList(StringBuilder.class, String.class), decoders.findListsByType(FileInputStream.class, CharSequence.class));
        assertEquals(Arrays.asList(StringBuilder.class, String.class), decoders.findListsByType(ByteArrayInputStream.class, Object.class));
        // Only an entry whose source is Object itself accepts an Object query.
        assertEquals(Arrays.asList(String.class), decoders.findListsByType(Object.class, CharSequence.class));
    }

    @Test
    public void fetchCallbacksReachTheActiveLoadOnly() {
        List<String> events = new ArrayList<>();
        SourceLoader holder = new SourceLoader();
        holder.helper = new SourceLoader.DecodeHelper();
        // The cache policy accepts REMOTE sources only, which decides whether ready data is parked
        // or handed straight on.
        holder.helper.cachePolicy = source -> source == DataSource.REMOTE;
        holder.originalKey = new OriginalKey() { };
        holder.callback = new FetcherCallback() {
            public void onFetchFailed(OriginalKey key, Exception e, SourceFetcher fetcher, DataSource source) {
                events.add("failed " + e.getMessage() + " " + source + (key == holder.originalKey));
            }
            public void onFetchReady(CacheKey sourceKey, Object data, SourceFetcher fetcher, DataSource source, OriginalKey key) {
                events.add("ready " + data + " " + source + (sourceKey instanceof ImageUrl) + (key == holder.originalKey));
            }
            public void reschedule() {
                events.add("reschedule");
            }
        };
        ImageUrl url = new ImageUrl("http://images.test/a.png");
        ModelLoadData remote = new ModelLoadData(url, new com.bumptech.glide.load.data.HttpFetcher(url, 100));
        ModelLoadData local = new ModelLoadData(url, () -> DataSource.LOCAL);
        // Each type-16 FavoriteStore wraps one load data and the shared holder; it forwards a
        // callback only while the holder's loadingData is that same load data.
        FavoriteStore remoteCallback = new FavoriteStore(16, remote, holder);
        FavoriteStore localCallback = new FavoriteStore(16, local, holder);
        holder.loadingData = remote;
        // REMOTE data passes the cache policy, so it is parked in pendingData and the holder is
        // asked to reschedule instead of receiving it.
        remoteCallback.onDataReady("bytes");
        assertEquals("bytes", holder.pendingData);
        // Null data skips the parking path and reaches onFetchReady directly, even from a remote
        // source.
        remoteCallback.onDataReady(null);
        remoteCallback.onLoadFailed(new Exception("timeout"));
        // local is not the active load yet, so both of these calls are dropped and add no events.
        localCallback.onDataReady("stale");
        localCallback.onLoadFailed(new Exception("stale"));
        holder.loadingData = local;
        // A LOCAL source fails the cache policy, so the data goes straight to onFetchReady with
        // the ImageUrl as source key and the holder's originalKey.
        localCallback.onDataReady("file");
        assertEquals(Arrays.asList("reschedule", "ready null REMOTEtruetrue", "failed timeout REMOTEtrue", "ready file LOCALtruetrue"), events);
    }
}
