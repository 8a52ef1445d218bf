/*
 * Backs several unrelated roles with the same two untyped slots. Each method casts the slots to
 * what its role needs, so an instance must only be used through the methods of the role its
 * constructor set up. The favourites role persists a comma-separated id set and a JSON game list
 * in shared preferences. The bitmap-pool role pairs a key pool with a nested grouped map: a hash
 * index plus a circular linked list behind a head sentinel. Other roles read image headers, handle
 * source-load callbacks, release per-key locks, register class pairs by topic, apply sheet insets
 * and build key data.
 */
package app.install;

import app.registry.ClassTripleEntry;

import app.params.KeyParameters;
import app.params.KeyVariant;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.util.Preconditions;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.crypto.tink.shaded.protobuf.Builder;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.LiteralByteString;

import app.load.CacheKey;
import app.load.DecodeOptions;
import app.load.HeaderParser;
import app.load.HeaderReader;
import app.load.ResourceWriter;

import app.engine.CachePolicy;
import app.engine.FetcherCallback;
import app.engine.OriginalKey;
import app.engine.ResourceHolder;
import app.engine.SourceLoader;

import app.pool.AttributeKeyPool;
import app.pool.BitmapKey;
import app.pool.BitmapRecycler;
import app.pool.BitmapStrategy;
import app.pool.ByteArrayPool;
import app.pool.GroupedEntry;
import app.pool.ObjectFactory;
import app.pool.PooledKey;

import app.model.LoadRequest;

import app.decode.HeaderDecodedListener;

import app.common.InitialPadding;
import app.common.KeyLock;

import app.view.InsetsListener;
import app.view.ViewHelper;

import app.sheet.SheetInsetsHandler;

import app.keymanager.KeyManagerHandle;

import app.bound.Bound;

import app.keystore.KeystoreGuard;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.crypto.KeyDataProto;
import app.crypto.MaterialType;

import app.bitmap.BitmapHolder;
import app.bitmap.BufferedStream;
import app.bitmap.DecodeListener;
import app.bitmap.ResourceWrapper;

import app.util.BitmapUtil;
import app.util.BufferUtil;
import app.util.ExceptionCapturingStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dratelin.vrapp.models.Game;

/*
 * Multi-purpose holder: the role is chosen by {@code type}, and {@code prefs}
 * and {@code store} hold the state of that role.
 */
public final class FavoriteStore implements HeaderReader, com.bumptech.glide.load.data.DataFetcher.DataCallback<Object>, BitmapStrategy, ResourceWriter, DecodeListener, OnApplyWindowInsetsListener {

    public static FavoriteStore instance;

    /**
     * First slot, set by the constructor: preferences, a key pool, the list's head sentinel, a
     * buffer or stream, a lock map, a topic list, a key size, a key manager or a protobuf writer,
     * depending on the role.
     */
    public Object prefs;
    /**
     * Second slot, set by the constructor: the favourite id set, a nested grouped map, the hash
     * index, a byte array pool, a loader, a spare-lock holder, a topic map, a variant, a key store
     * or the write buffer's array.
     */
    public Object store;
    /**
     * Selects the role. Only toString and decodeWith branch on it; the other methods assume the
     * slots already hold the types they cast to.
     */
    public int type;

    /**
     * Type 22 write buffer sized exactly to the message. newKeyData requires the writer to end
     * with no space left.
     */
    public FavoriteStore(int size) {
        type = 22;
        byte[] buffer = new byte[size];
        store = buffer;
        // The writer wraps the same array kept in store, so bytes written through prefs land in
        // the array that newKeyData later wraps as the key value.
        prefs = new CodedOutputStream(buffer, size);
    }

    /**
     * Delegates to the size constructor and yields the same type-22 write buffer.
     */
    public FavoriteStore(int size, int index) {
        this(size);
        type = 22;
    }

    /**
     * The HeaderDecodedListener applies the target size and options during decoding. Only an
     * AnimatedImageDrawable is accepted and wrapped; any other drawable type becomes an
     * IOException.
     */
    public static ResourceWrapper decodeAnimated(ImageDecoder.Source source, int targetWidth, int targetHeight, DecodeOptions options) throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(source, new HeaderDecodedListener(targetWidth, targetHeight, options));
        if (drawable instanceof AnimatedImageDrawable) {
            return new ResourceWrapper(2, (AnimatedImageDrawable) drawable);
        }
        throw new IOException("Received unexpected drawable type for animated image, failing: " + drawable);
    }

    /**
     * Builds a readable key from size and config. For example, 100, 50 and ARGB_8888 give
     * "[100x50], ARGB_8888".
     */
    public static String describeBitmap(int width, int height, Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    /**
     * Favourites role. Joins the ids in store with commas, so {3, 17} gives "3,17" in the
     * HashSet's iteration order, and writes the result with apply(). The Context constructor
     * parses this same format back.
     */
    public final void saveFavoriteIds() {
        java.util.Set<Integer> favs = (java.util.Set<Integer>) store;
        StringBuilder sb = new StringBuilder();
        for (int gameId : favs) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(gameId);
        }
        ((SharedPreferences) prefs).edit().putString("favorite_ids", sb.toString()).apply();
    }

    @Override
    public final android.graphics.Bitmap acquire(int width, int height, Bitmap.Config config) {
        AttributeKeyPool pool = (AttributeKeyPool) prefs;
        BitmapKey key = (BitmapKey) pool.obtain();
        key.width = width;
        key.height = height;
        key.config = config;
        return (Bitmap) ((FavoriteStore) store).takeEntry(key);
    }

    @Override
    public final void release(Bitmap bitmap) {
        FavoriteStore internal = (FavoriteStore) store;
        ObjectFactory pool = (AttributeKeyPool) prefs;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        BitmapKey key = (BitmapKey) pool.obtain();
        key.width = width;
        key.height = height;
        key.config = config;
        internal.putEntry(key, bitmap);
    }

    @Override
    public final int getSize(Bitmap bitmap) {
        return BitmapUtil.byteSize(bitmap);
    }

    @Override
    public final Bitmap pollLast() {
        return (Bitmap) ((FavoriteStore) store).evictOldest();
    }

    @Override
    public final int decodeWith(HeaderParser decoder) throws IOException {
        switch (type) {
            case 1:
                ByteBuffer byteBuffer = (ByteBuffer) prefs;
                try {
                    return decoder.parseFromBuffer(byteBuffer, (ByteArrayPool) store);
                } finally {
                    // Rewinds in finally, so the buffer is back at its start for the next reader
                    // even when parsing throws.
                    BufferUtil.rewind(byteBuffer);
                }
            default:
                InputStream inputStream = (InputStream) prefs;
                try {
                    return decoder.parseFromStream(inputStream, (ByteArrayPool) store);
                } finally {
                    // reset() needs an earlier mark on this stream. It returns the stream to that
                    // point for the next reader, whether parsing succeeded or threw.
                    inputStream.reset();
                }
        }
    }

    @Override
    public final String getKey(int width, int height, Bitmap.Config config) {
        return describeBitmap(width, height, config);
    }

    @Override
    public final void onLoadFailed(Exception exception) {
        SourceLoader holder = (SourceLoader) store;
        LoadRequest request = (LoadRequest) prefs;
        LoadRequest active = holder.loadingData;
        if (active != null && active == request) {
            FetcherCallback listener = holder.callback;
            OriginalKey id = holder.originalKey;
            com.bumptech.glide.load.data.SourceFetcher current = request.fetcher;
            listener.onFetchFailed(id, exception, current, current.getDataSource());
        }
    }

    @Override
    public final int computeSize(DecodeOptions options) {
        return ((ResourceWriter) store).computeSize(options);
    }

    @Override
    public final String getKeyFor(Bitmap bitmap) {
        return describeBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    @Override
    public final void onDataReady(Bitmap bitmap, BitmapRecycler callbacks) {
        try {
            ExceptionCapturingStream stream = (ExceptionCapturingStream) store;
            IOException pendingException = stream.exception;
            if (pendingException != null) {
                if (bitmap != null)
                    callbacks.put(bitmap);
                throw pendingException;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean encodeResource(Object resource, File dest, DecodeOptions options) {
        ResourceWriter encoder = (ResourceWriter) store;
        android.graphics.drawable.BitmapDrawable drawable = (android.graphics.drawable.BitmapDrawable) ((ResourceHolder) resource).get();
        Bitmap bitmap = drawable.getBitmap();
        BitmapHolder resource2 = new BitmapHolder(bitmap, (BitmapRecycler) prefs);
        return encoder.encodeResource(resource2, dest, options);
    }

    @Override
    public final void onDataReady(Object data) {
        SourceLoader holder = (SourceLoader) store;
        LoadRequest request = (LoadRequest) prefs;
        LoadRequest active = holder.loadingData;
        if (active != null && active == request) {
            CachePolicy policy = holder.helper.cachePolicy;
            com.bumptech.glide.load.data.SourceFetcher current = request.fetcher;
            if (data == null || !policy.isCacheable(current.getDataSource())) {
                FetcherCallback listener = holder.callback;
                CacheKey sourceKey = request.sourceKey;
                com.bumptech.glide.load.data.SourceFetcher current2 = request.fetcher;
                listener.onFetchReady(sourceKey, data, current2, current2.getDataSource(), holder.originalKey);
            } else {
                holder.pendingData = data;
                holder.callback.reschedule();
            }
        }
    }

    @Override
    public final void resetOffset() {
        BufferedStream buffers = (BufferedStream) prefs;
        synchronized (buffers) {
            buffers.markLimit = buffers.buffer.length;
        }
    }

    /**
     * Key-parameter role (type 19). The size starts null and the variant starts at DEFAULT, so the
     * size must be set before this succeeds. Either slot being null gives a
     * GeneralSecurityException.
     */
    public final KeyParameters buildKeyParameters() throws GeneralSecurityException {
        Integer keySize = (Integer) prefs;
        if (keySize == null)
            throw new GeneralSecurityException("Key size is not set");
        KeyVariant variant = (KeyVariant) store;
        if (variant == null)
            throw new GeneralSecurityException("Variant is not set");
        return new KeyParameters(keySize, variant);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        InsetsListener dialog = (InsetsListener) prefs;
        InitialPadding initialPadding = (InitialPadding) store;
        Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets mandatoryInsets = windowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
        SheetInsetsHandler dialogComponent = (SheetInsetsHandler) dialog;
        boolean isRtl = ViewHelper.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        BottomSheetBehavior behavior = dialogComponent.behavior;
        behavior.insetTop = systemBarsInsets.top;
        if (behavior.paddingBottomSystemWindowInsets) {
            behavior.insetBottom = windowInsets.getSystemWindowInsetBottom();
            // Starts from the initial padding rather than the current padding, so repeated inset
            // passes don't accumulate. For example, initial bottom 16 with inset 48 gives 64 on
            // every pass.
            paddingBottom = initialPadding.bottom + behavior.insetBottom;
        }
        if (behavior.paddingLeftSystemWindowInsets) {
            // In RTL the left edge is the layout end, so it pairs with the end padding. For
            // example, RTL with end 8 and left inset 24 gives left padding 32; start and end swap
            // for the right edge.
            paddingLeft = (isRtl ? initialPadding.end : initialPadding.start) + systemBarsInsets.left;
        }
        if (behavior.paddingRightSystemWindowInsets) {
            paddingRight = (isRtl ? initialPadding.start : initialPadding.end) + systemBarsInsets.right;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Calls setLayoutParams only when a margin actually changed, so repeated identical insets
        // don't request a new layout.
        boolean needsLayout = false;
        if (behavior.marginLeftSystemWindowInsets && layoutParams.leftMargin != systemBarsInsets.left) {
            layoutParams.leftMargin = systemBarsInsets.left;
            needsLayout = true;
        }
        if (behavior.marginRightSystemWindowInsets && layoutParams.rightMargin != systemBarsInsets.right) {
            layoutParams.rightMargin = systemBarsInsets.right;
            needsLayout = true;
        }
        if (behavior.marginTopSystemWindowInsets && layoutParams.topMargin != systemBarsInsets.top) {
            layoutParams.topMargin = systemBarsInsets.top;
            needsLayout = true;
        }
        if (needsLayout) {
            view.setLayoutParams(layoutParams);
        }
        // Top padding is left as it was; the top inset is only recorded on the behavior.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        if (dialogComponent.gestureInsetsEnabled) {
            behavior.gestureInsetBottom = mandatoryInsets.bottom;
        }
        // Recomputes the peek height only when the bottom inset or the gesture inset was just
        // written to the behavior.
        if (behavior.paddingBottomSystemWindowInsets || dialogComponent.gestureInsetsEnabled) {
            behavior.updatePeekHeight();
        }
        return windowInsets;
    }

    // Moves the entry for the key to the front of the list and takes its newest value.
    public final Object takeEntry(PooledKey key) {
        // A missing key gets a fresh entry that keeps the key. If an entry already exists, the
        // passed key is a duplicate and goes back to its pool.
        GroupedEntry entry = (GroupedEntry) ((Map) store).get(key);
        if (entry == null) {
            entry = new GroupedEntry(key);
            ((Map) store).put(key, entry);
        } else {
            key.recycle();
        }
        // Unlinks the entry and relinks it right after the head sentinel. The unlink dereferences
        // prev and next, so a new entry must already have both links set.
        GroupedEntry prev = entry.prev;
        prev.next = entry.next;
        entry.next.prev = prev;
        GroupedEntry head = (GroupedEntry) prefs;
        entry.prev = head;
        entry.next = head.next;
        entry.next.prev = entry;
        entry.prev.next = entry;
        // Pops from the end of the bucket, so the last value put is the first returned. An empty
        // or missing bucket gives null but leaves the entry in place for evictOldest to drop.
        ArrayList bucket = entry.values;
        int count = bucket != null ? bucket.size() : 0;
        return count > 0 ? entry.values.remove(count - 1) : null;
    }

    /**
     * Reads the cached game list as JSON, treating an absent list as an empty array, and keeps
     * only games whose id is in the favourite set. A parse error ends the scan and returns
     * whatever was collected so far.
     */
    public final ArrayList loadFavoriteGames() {
        java.util.Set<Integer> favIds = (java.util.Set<Integer>) store;
        ArrayList<Game> favorites = new ArrayList<>();
        String json = ((SharedPreferences) prefs).getString("favorite_games", "[]");
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                // optJSONObject yields null for non-object elements, so those elements are
                // skipped.
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    Game game = Game.fromJson(obj);
                    if (favIds.contains(game.id)) {
                        favorites.add(game);
                    }
                }
            }
        } catch (Exception e) {
        }
        return favorites;
    }

    /**
     * Topic registry (type 14): prefs is the ordered topic list and store maps each topic to its
     * entry list. A topic is recorded once and its list is created on first request, so callers
     * add entries to the returned list directly.
     */
    public final synchronized List getOrCreateList(String topic) {
        List<String> topics = (List<String>) prefs;
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
        List existing = (List) ((Map) store).get(topic);
        if (existing == null) {
            existing = new ArrayList();
            ((Map) store).put(topic, existing);
        }
        return existing;
    }

    /**
     * Walks topics in registration order. Collects each value class, once, of entries whose key
     * class is keyClass or a supertype and whose value class is a subtype of valueClass. For
     * example, an entry (Object, String) matches keyClass Integer with valueClass CharSequence.
     */
    public final synchronized ArrayList findListsByType(Class keyClass, Class valueClass) {
        ArrayList<Class> matches = new ArrayList<>();
        for (String topic : (List<String>) prefs) {
            List entries = (List) ((Map) store).get(topic);
            if (entries == null)
                continue;
            for (ClassTripleEntry entry : (List<ClassTripleEntry>) entries) {
                boolean keyMatch = entry.keyClass.isAssignableFrom(keyClass)
                        && valueClass.isAssignableFrom(entry.valueClass);
                if (keyMatch && !matches.contains(entry.valueClass)) {
                    matches.add(entry.valueClass);
                }
            }
        }
        return matches;
    }

    @Override
    public final String toString() {
        switch (type) {
            case 5: {
                return "AttributeStrategy:\n  " + (FavoriteStore) store;
            }
            case 6: {
                StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
                boolean hasItems = false;
                for (GroupedEntry entry = ((GroupedEntry) prefs).next; !entry.equals((GroupedEntry) prefs); entry = entry.next) {
                    hasItems = true;
                    sb.append('{').append(entry.key).append(':');
                    ArrayList bucket = entry.values;
                    int size = bucket != null ? bucket.size() : 0;
                    sb.append(size).append("}, ");
                }
                // Strips the trailing ", " after the last entry. With no entries the output is
                // "GroupedLinkedMap(  )".
                if (hasItems) {
                    sb.delete(sb.length() - 2, sb.length());
                }
                return sb.append(" )").toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Key-manager role (type 18). Parses and validates the key format, creates a key, and fills
     * type URL, serialized key and material type in that order. A malformed format becomes a
     * GeneralSecurityException.
     */
    public final KeyDataProto newKeyData(ByteString serializedKeyFormat) throws GeneralSecurityException {
        try {
            ObjectFactory keyFactory = (ObjectFactory) ((KeyManagerHandle) prefs).keyFactory();
            GeneratedMessageLite keyFormat = keyFactory.parseKeyFormat(serializedKeyFormat);
            keyFactory.validateKeyFormat(keyFormat);
            GeneratedMessageLite key = keyFactory.createKey(keyFormat);
            Builder keyDataBuilder = KeyDataProto.newBuilder();
            String typeUrl = ((KeyManagerHandle) prefs).getTypeUrl();
            // Each field write on the builder follows a copyOnWrite() call. Keep that pairing for new
            // fields.
            keyDataBuilder.copyOnWrite();
            KeyDataProto.setTypeUrl((KeyDataProto) keyDataBuilder.instance, typeUrl);
            LiteralByteString serializedKey;
            try {
                // Serializes into a type-22 buffer sized by getSerializedSize. Leftover space
                // means the computed size and the bytes actually written disagree, and that is
                // rejected.
                FavoriteStore buffer = new FavoriteStore(key.getSerializedSize(null), 0);
                key.writeTo((CodedOutputStream) buffer.prefs);
                CodedOutputStream output = (CodedOutputStream) buffer.prefs;
                if (output.limit - output.position != 0)
                    throw new IllegalStateException("Did not write as much data as expected.");
                serializedKey = new LiteralByteString((byte[]) buffer.store);
            } catch (IOException e) {
                throw new RuntimeException(key.getSerializingExceptionMessage("ByteString"), e);
            }
            keyDataBuilder.copyOnWrite();
            KeyDataProto.setValue((KeyDataProto) keyDataBuilder.instance, serializedKey);
            MaterialType keyMaterialType = ((KeyManagerHandle) prefs).getKeyMaterialType();
            keyDataBuilder.copyOnWrite();
            KeyDataProto.setKeyMaterialType((KeyDataProto) keyDataBuilder.instance, keyMaterialType);
            // buildPartial skips the initialization check that build() would run.
            return (KeyDataProto) keyDataBuilder.buildPartial();
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Unexpected proto", e);
        }
    }

    /**
     * Uses the pool in store when one is set; otherwise a fresh array of n bytes is made.
     */
    public final byte[] allocateBytes(int n) {
        ByteArrayPool pool = (ByteArrayPool) store;
        if (pool == null) {
            return new byte[n];
        } else {
            return (byte[]) pool.get(byte[].class, n);
        }
    }

    // Adds a value to the key's entry; a new entry goes to the end of the list.
    public final void putEntry(PooledKey key, Object value) {
        GroupedEntry entry = (GroupedEntry) ((Map) store).get(key);
        // A new entry is unlinked from its initial links and spliced in just before the head
        // sentinel, at the tail. evictOldest therefore reaches it before entries that takeEntry
        // moved to the front.
        if (entry == null) {
            entry = new GroupedEntry(key);
            GroupedEntry prev = entry.prev;
            prev.next = entry.next;
            entry.next.prev = prev;
            GroupedEntry head = (GroupedEntry) prefs;
            entry.prev = head.prev;
            entry.next = head;
            entry.prev.next = entry;
            entry.next.prev = entry;
            ((Map) store).put(key, entry);
        } else {
            // The key already stored in the map stays; the duplicate goes back to its pool.
            key.recycle();
        }
        // The bucket is created lazily. Values are appended, so takeEntry and evictOldest both pop
        // the most recent one.
        if (entry.values == null) {
            entry.values = new ArrayList();
        }
        entry.values.add(value);
    }

    /**
     * Per-key lock role (type 7): prefs maps keys to KeyLock and store holds a queue of spare
     * locks. The interested-thread count drops by one. At zero the lock leaves the map and is
     * queued for reuse. The lock itself is unlocked last, outside the synchronized block.
     */
    public final void releaseLock(String safeKey) {
        KeyLock stripedLock;
        synchronized (this) {
            stripedLock = (KeyLock) ((Map) prefs).get(safeKey);
            // An unknown key fails here before any count changes.
            com.bumptech.glide.util.Preconditions.checkNotNull(stripedLock);
            int count = stripedLock.interestedThreads;
            // Releasing more times than acquired throws instead of letting the count go negative.
            if (count < 1) {
                throw new IllegalStateException(
                        "Cannot release a lock that is not held, safeKey: " + safeKey
                                + ", interestedThreads: " + stripedLock.interestedThreads);
            }
            stripedLock.interestedThreads = count - 1;
            if (stripedLock.interestedThreads == 0) {
                KeyLock removed = (KeyLock) ((Map) prefs).remove(safeKey);
                if (removed.equals(stripedLock)) {
                    HistoryStore cache = (HistoryStore) store;
                    Queue queue = (Queue) cache.queue;
                    synchronized (queue) {
                        int size = queue.size();
                        // Keeps at most 10 spare locks. A lock released while the queue already
                        // holds 10 is simply dropped.
                        if (size < 10) {
                            queue.offer(removed);
                        }
                    }
                } else {
                    throw new IllegalStateException(
                            "Removed the wrong lock, expected to remove: " + stripedLock
                                    + ", but actually removed: " + removed + ", safeKey: " + safeKey);
                }
            }
        }
        stripedLock.lock.unlock();
    }

    // Walks from the tail, dropping emptied entries, until a stored value is found.
    public final Object evictOldest() {
        GroupedEntry node = (GroupedEntry) prefs;
        while (true) {
            // From the head sentinel, prev reaches the tail. Coming back to the head means every
            // entry was empty, so the result is null.
            node = node.prev;
            if (node.equals((GroupedEntry) prefs))
                return null;
            ArrayList bucket = node.values;
            int size = bucket != null ? bucket.size() : 0;
            Object value;
            if (size > 0) {
                ArrayList bucket2 = node.values;
                int last = size - 1;
                value = bucket2.remove(last);
            } else {
                value = null;
            }
            if (value != null) {
                return value;
            }
            // An entry with no values is unlinked, removed from the map and its key returned to
            // the pool. A later putEntry with that key then starts a new tail entry.
            GroupedEntry prev = node.prev;
            prev.next = node.next;
            node.next.prev = prev;
            ((Map) store).remove(node.key);
            ((PooledKey) node.key).recycle();
        }
    }

    /**
     * Overwrites the whole cached list with the given games, serialized by toJson in list order.
     * loadFavoriteGames reads this back and filters it by id.
     */
    public final void saveFavoriteGames(ArrayList favorites) {
        JSONArray arr = new JSONArray();
        java.util.Iterator<Game> favIterator = favorites.iterator();
        while (favIterator.hasNext()) {
            Game game = (Game) favIterator.next();
            arr.put(game.toJson());
        }
        ((SharedPreferences) prefs).edit().putString("favorite_games", arr.toString()).apply();
    }

    /**
     * Favourites role (type 0). Opens a private preferences file through the application context
     * and parses the comma-separated id list.
     */
    public FavoriteStore(Context context) {
        type = 0;
        Context appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("dratelin_favorites", 0);
        store = new java.util.HashSet<Integer>();
        String idsStr = ((SharedPreferences) prefs).getString("favorite_ids", "");
        // Each piece is trimmed and unparseable pieces are skipped, so " 4, x,9" gives {4, 9}.
        if (!idsStr.isEmpty()) {
            String[] idArray = idsStr.split(",");
            for (String id : idArray) {
                try {
                    ((java.util.Set<Integer>) store).add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Assigns both slots as given. The objects passed must match the casts made by the role that
     * type selects.
     */
    public FavoriteStore(int type, Object prefs, Object store) {
        this.type = type;
        this.prefs = prefs;
        this.store = store;
    }

    /**
     * Builds default state per type. 6 gets a head sentinel and a HashMap index; 7 a lock map and
     * spare-lock holder; 13 an AtomicReference and ArrayMap; 14 a topic list and map. 19 gets an
     * unset size with the default variant, 20 a loaded AndroidKeyStore, and 17 leaves both slots
     * null. Any other type gets a key pool paired with a new type-6 map.
     */
    public FavoriteStore(int type, Object unused) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        this.type = type;
        if (type != 6) {
            if (type != 7) {
                if (type != 13) {
                    if (type != 14) {
                        if (type != 17) {
                            if (type != 19) {
                                if (type != 20) {
                                    prefs = new AttributeKeyPool(0);
                                    store = new FavoriteStore(6, null);
                                } else {
                                    prefs = null;
                                    store = null;
                                    // Reads the shared keystore guard before the key store is loaded.
                                    Object guard = KeystoreGuard.INSTANCE;
                                    try {
                                        KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
                                        store = instance;
                                        // load(null) initializes the AndroidKeyStore, which takes
                                        // no input stream. Its failures are rethrown as
                                        // IllegalStateException.
                                        instance.load(null);
                                    } catch (GeneralSecurityException | IOException e) {
                                        throw new IllegalStateException(e);
                                    }
                                }
                            } else {
                                prefs = null;
                                store = KeyVariant.DEFAULT;
                            }
                        }
                    } else {
                        prefs = new java.util.ArrayList();
                        store = new java.util.HashMap();
                    }
                } else {
                    prefs = new java.util.concurrent.atomic.AtomicReference();
                    store = new androidx.collection.ArrayMap();
                }
            } else {
                prefs = new java.util.HashMap();
                store = new HistoryStore(2);
            }
        } else {
            prefs = new GroupedEntry(null);
            store = new java.util.HashMap();
        }
    }

    /**
     * The load callbacks read store as the SourceLoader and prefs as the LoadRequest, which they
     * compare with the loader's current request.
     */
    public FavoriteStore(FetcherCallback requestManager, Object requestTracker, int type) {
        this.type = type;
        this.store = requestManager;
        this.prefs = requestTracker;
    }

    /**
     * Type 19 key-parameter builder, starting with no key size.
     */
    public FavoriteStore(Object unused) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        this(19, null);
        this.type = 19;
    }

    public FavoriteStore(Bound minWrapper, Bound maxWrapper) {
        this.type = 15;
        // Rejects a minimum above the maximum; equal bounds are allowed.
        Preconditions.checkArgument(minWrapper.value <= maxWrapper.value);
        this.prefs = minWrapper;
        this.store = maxWrapper;
    }

    public FavoriteStore(KeyManagerHandle internalKeyManager, Class primitiveClass) {
        this.type = 18;
        // The primitive class must be one the manager lists, or Void. Anything else fails here at
        // construction.
        if (!internalKeyManager.primitives.keySet().contains(primitiveClass) && !Void.class.equals(primitiveClass)) {
            throw new IllegalArgumentException(String.format(
                    "Given internalKeyMananger %s does not support primitive class %s",
                    internalKeyManager.toString(), primitiveClass.getName()));
        }
        this.prefs = internalKeyManager;
        this.store = primitiveClass;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
