/*
 * Tracks which game packages are installed on the device. Depending on kind, the same three Object
 * fields are reused to build key parameters and keys, decode images, and apply drawable
 * transformations. For kind 0, created by getInstance, prefs is a SharedPreferences store,
 * packageManager the PackageManager, and gamePackages a gameId-to-package map mirrored as JSON
 * under game_package_map. savePendingInstall records a pending game and a snapshot of installed
 * packages; checkPendingInstalls, called directly or from pruneGamePackages, later matches pending
 * games to packages and passes them to recordInstalled. Each method casts the fields to the types
 * its kind's constructor stored, so callers must pair methods with the matching kind.
 */
package app.install;

import aead.AesEaxKey;
import aead.AesEaxParameters;
import aead.AesEaxVariant;
import aead.AesGcmKey;
import aead.AesGcmParameters;
import aead.AesGcmVariant;
import aead.AesGcmSivKey;
import aead.AesGcmSivParameters;
import aead.AesGcmSivVariant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import bitmap.Transformation;
import bytes.Bytes;
import downloader.AccountSession;
import gif.AnimatedDrawable;
import keyset.KeyInfo;
import keyset.Keyset;
import keyset.KeysetAnnotations;
import mac.AesCmacKey;
import mac.AesCmacParameters;
import mac.AesCmacVariant;
import mac.HmacKey;
import mac.HmacParameters;
import mac.HmacVariant;
import parser.HeaderParserUtils;
import util.ByteBufferStream;
import util.ByteBuffers;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

// Shared holder: what prefs, packageManager and gamePackages contain depends on kind.
public final class InstallTracker implements Transformation {

    /**
     * Selects how the three Object fields are read; the shown code uses 0 for install tracking, 1
     * to 3 for image sources, 5 to 10 for key and parameter building, and 11 for keyset building.
     * transform and the two setters never read it.
     */
    public int kind;

    /**
     * Created lazily by getInstance, the only shown code that stores into it.
     */
    public static InstallTracker instance;
    /**
     * Kind 0 stores SharedPreferences here; kind 1 a ByteBuffer; kind 2 the stream rewinder; kind
     * 3 the ArrayPool; key builders the parameters, the key size Integer or the KeyInfo list;
     * transform the BitmapPool.
     */
    public Object prefs;
    /**
     * Kind 0 stores the PackageManager here; kinds 1 and 3 the parser list; kind 2 the ArrayPool;
     * key builders the key material or the tag size Integer; the keyset builder its annotations;
     * transform the bitmap transformation.
     */
    public Object packageManager;
    /**
     * Kind 0 stores the Integer-to-package map here; kind 2 the parser list; kind 3 the descriptor
     * rewinder; key builders the Integer ID requirement or the CMAC variant; the keyset builder
     * the primary ID; transform the animated drawable transformation.
     */
    public Object gamePackages;

    /**
     * Synchronized so two threads cannot each create a tracker. The context is used only on the
     * first call; later calls return the existing instance and ignore their argument.
     */
    public static synchronized InstallTracker getInstance(Context context) {
        if (instance == null) {
            instance = new InstallTracker(context);
        }
        return instance;
    }

    public InstallTracker(Context context) {
        this.kind = 0;
        // Uses the application context, so the long-lived singleton holds no shorter-lived
        // context.
        this.prefs = context.getApplicationContext().getSharedPreferences("dratelin_installed_games", Context.MODE_PRIVATE);
        this.packageManager = context.getApplicationContext().getPackageManager();
        Map<Integer, String> packages = new HashMap<>();
        // Load saved mappings
        String saved = ((SharedPreferences) prefs).getString("game_package_map", "{}");
        // Keys are stored as decimal strings and parsed back to Integer. A malformed entry or
        // unparsable JSON ends the loop early, keeping the entries already read, and the exception
        // is swallowed.
        try {
            JSONObject json = new JSONObject(saved);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                packages.put(Integer.parseInt(key), json.getString(key));
            }
        } catch (Exception ignored) {}
        this.gamePackages = packages;
    }

    // Check if a pending install has now completed.
    // Uses two methods:
    // 1) Check each pending game's known package with isPackageInstalled2
    // 2) Compare current packages against the saved snapshot
    public final boolean checkPendingInstalls() {
        // An empty list means nothing is pending, so no preference is read further or changed.
        String pendingIds = ((SharedPreferences) prefs).getString("pending_game_ids", "");
        if (pendingIds.isEmpty()) return false;

        Log.d("DrateLin", "checkPendingInstalls: pendingIds=" + pendingIds);

        // Load pending gameId -> packageName JSON map
        String pendingJson = ((SharedPreferences) prefs).getString("pending_installs", "{}");
        Log.d("DrateLin", "checkPendingInstalls: pending_installs=" + pendingJson);

        boolean found = false;
        // Method 1: Walk the JSON map of pending installs
        try {
            // A game counts as installed only if a non-empty package name was stored for it.
            // Matched entries are recorded and dropped; the rest are copied into remaining, which
            // replaces pending_installs. A non-numeric key makes parseInt throw, which skips the
            // rewrite, but entries recorded before it stay recorded.
            JSONObject map = new JSONObject(pendingJson);
            JSONObject remaining = new JSONObject();
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String pkg = map.getString(key);
                int gid = Integer.parseInt(key);
                boolean installed = (!pkg.isEmpty() && isPackageInstalled2(pkg));
                Log.d("DrateLin", "checkPendingInstalls Method1: gameId=" + gid + " pkg='" + pkg + "' installed=" + installed);
                if (installed) {
                    recordInstalled(gid, pkg);
                    found = true;
                } else {
                    remaining.put(key, pkg);
                }
            }
            // Update pending_installs to only keep unfinished ones
            ((SharedPreferences) prefs).edit().putString("pending_installs", remaining.toString()).apply();
        } catch (Exception e) {
            Log.e("DrateLin", "checkPendingInstalls Method1 error: " + e.getMessage());
        }

        // Method 2: Fallback - diff the package list
        if (!found) {
            String snapshot = ((SharedPreferences) prefs).getString("packages_snapshot", "");
            if (!snapshot.isEmpty()) {
                Set<String> oldPackages = new HashSet<>();
                for (String pkg : snapshot.split("\n")) {
                    oldPackages.add(pkg);
                }
                try {
                    List<PackageInfo> currentPkgs = ((PackageManager) packageManager).getInstalledPackages(0);
                    for (PackageInfo pi : currentPkgs) {
                        if (!oldPackages.contains(pi.packageName)) {
                            // The inner break leaves after the first usable ID, and the found
                            // check below then stops the package scan.
                            String[] ids = pendingIds.split(",");
                            for (String idStr : ids) {
                                idStr = idStr.trim();
                                if (!idStr.isEmpty()) {
                                    int gid = Integer.parseInt(idStr);
                                    recordInstalled(gid, pi.packageName);
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
        // On any match all three keys are cleared, so unmatched IDs such as game 8 above also
        // leave the pending list. Their pending_title_ keys are not removed here.
        if (found) {
            ((SharedPreferences) prefs).edit().remove("pending_game_ids").remove("pending_installs").remove("packages_snapshot").apply();
        }
        return found;
    }

    // Remove a game from the pending list
    public final void removePendingGame(int gameId) {
        String pendingIds = ((SharedPreferences) prefs).getString("pending_game_ids", "");
        // Removes the ID as a whole list element. For "3,12,5" and 12, the first step gives "3,,5"
        // and the collapse gives "3,5". For 3, the result ",12,5" loses its leading comma. The
        // lookahead keeps 1 from matching inside 12.
        pendingIds = pendingIds.replaceAll("(^|,)" + gameId + "(?=,|$)", "$1").replace(",,", ",").replaceAll("^,|,$", "");
        ((SharedPreferences) prefs).edit().putString("pending_game_ids", pendingIds).remove("packages_snapshot").remove("pending_title_" + gameId).apply();
        try {
            // The JSON map is re-read and written separately. A parse failure leaves
            // pending_installs unchanged even though the ID list above was already updated.
            JSONObject map = new JSONObject(((SharedPreferences) prefs).getString("pending_installs", "{}"));
            map.remove(String.valueOf(gameId));
            ((SharedPreferences) prefs).edit().putString("pending_installs", map.toString()).apply();
        } catch (Exception ignored) {}
    }

    // Get last installed title
    public final String getLastInstalledTitle() {
        // Falls back to "Game" until recordInstalled has stored a pending title.
        return ((SharedPreferences) prefs).getString("last_installed_title", "Game");
    }

    /**
     * With a package name, the device decides. A confirmed install caches the name for gameId; a
     * missing package drops whatever mapping gameId had, even one to a different package. Without
     * a name, the cached mapping is checked and removed if its package is gone. Every change is
     * persisted immediately through saveGamePackageMap.
     */
    public final boolean isInstalled(int gameId, String packageName) {
        Map<Integer, String> packages = (Map<Integer, String>) gamePackages;
        if (packageName != null && !packageName.isEmpty()) {
            if (isPackageInstalled2(packageName)) {
                // Save to map if not already saved
                if (!packageName.equals(packages.get(gameId))) {
                    packages.put(gameId, packageName);
                    saveGamePackageMap();
                }
                Log.d("DrateLin", "InstallTracker.isInstalled(" + gameId + ", " + packageName + ") = TRUE (PackageManager confirmed)");
                return true;
            }
            if (packages.containsKey(gameId)) {
                packages.remove(gameId);
                saveGamePackageMap();
            }
            Log.d("DrateLin", "InstallTracker.isInstalled(" + gameId + ", " + packageName + ") = FALSE (not on device)");
            return false;
        }
        // No package passed - check if we have a saved mapping
        String saved = packages.get(gameId);
        if (saved != null && !saved.isEmpty()) {
            if (isPackageInstalled2(saved)) {
                Log.d("DrateLin", "InstallTracker.isInstalled(" + gameId + ", saved=" + saved + ") = TRUE");
                return true;
            }
            packages.remove(gameId);
            saveGamePackageMap();
            Log.d("DrateLin", "InstallTracker.isInstalled(" + gameId + ", saved=" + saved + ") = FALSE (uninstalled)");
            return false;
        }
        Log.d("DrateLin", "InstallTracker.isInstalled(" + gameId + ") = FALSE (no package name known)");
        return false;
    }

    /**
     * Tries four lookups in order and returns true on the first success. Any exception, such as
     * NameNotFoundException from the first two, just moves on to the next lookup. The last lookup
     * lists every installed package, so a name that is not installed costs a full scan.
     */
    public final boolean isPackageInstalled2(String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        PackageManager pm = (PackageManager) packageManager;
        // Try 1: Standard package info
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            Log.d("DrateLin", "isPackageInstalled(" + packageName + ") = TRUE (getPackageInfo)");
            return true;
        } catch (Exception ignored) {}

        // Try 2: Application info
        try {
            pm.getApplicationInfo(packageName, 0);
            Log.d("DrateLin", "isPackageInstalled(" + packageName + ") = TRUE (getApplicationInfo)");
            return true;
        } catch (Exception ignored) {}

        // Try 3: Check via launch intent
        try {
            // getLaunchIntentForPackage returns null instead of throwing when no launch intent
            // exists, hence the null check.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                Log.d("DrateLin", "isPackageInstalled(" + packageName + ") = TRUE (getLaunchIntent)");
                return true;
            }
        } catch (Exception ignored) {}

        // Try 4: Scan all installed packages
        try {
            List<PackageInfo> allPackages = pm.getInstalledPackages(0);
            for (PackageInfo pi : allPackages) {
                if (packageName.equals(pi.packageName)) {
                    Log.d("DrateLin", "isPackageInstalled(" + packageName + ") = TRUE (getInstalledPackages scan)");
                    return true;
                }
            }
        } catch (Exception ignored) {}

        Log.d("DrateLin", "isPackageInstalled(" + packageName + ") = FALSE (all methods failed)");
        return false;
    }

    // Record a game as installed with its package name
    public final void recordInstalled(int gameId, String packageName) {
        // A null or empty name records nothing and leaves the title pending. Otherwise the mapping
        // is saved, and a stored pending title becomes last_installed_title before its key is
        // removed.
        if (packageName != null && !packageName.isEmpty()) {
            ((Map<Integer, String>) gamePackages).put(gameId, packageName);
            saveGamePackageMap();
            // Lookup stored title
            String pendingTitle = ((SharedPreferences) prefs).getString("pending_title_" + gameId, "");
            if (!pendingTitle.isEmpty()) {
                ((SharedPreferences) prefs).edit().putString("last_installed_title", pendingTitle).apply();
                ((SharedPreferences) prefs).edit().remove("pending_title_" + gameId).apply();
            }
        }
    }

    // Remove entries for uninstalled packages
    public final boolean pruneGamePackages() {
        // Runs the pending check first so newly completed installs enter the map before it is
        // pruned. A true result also forces the save below.
        boolean changed = checkPendingInstalls(); // Try to catch pending installs
        // Removes through the iterator so the map can shrink while being walked without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Integer, String>> it = ((Map<Integer, String>) gamePackages).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            if (!isPackageInstalled2(entry.getValue())) {
                it.remove();
                changed = true;
            }
        }
        if (changed) saveGamePackageMap();
        return changed;
    }

    public final void saveGamePackageMap() {
        // Serialises the whole map with decimal string keys, replacing the previous value; this is
        // the format the kind 0 constructor parses.
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Integer, String> entry : ((Map<Integer, String>) gamePackages).entrySet()) {
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (Exception ignored) {}
        ((SharedPreferences) prefs).edit().putString("game_package_map", json.toString()).apply();
    }

    // Bitmaps go through the first transformation, animated drawables through the second.
    @Override
    public final Resource transform(Resource resource, Options options) {
        // A BitmapDrawable's bitmap is wrapped with the BitmapPool from prefs and transformed, so
        // that path returns a bitmap resource rather than the drawable. An AnimatedDrawable
        // resource is passed on unchanged. Any other drawable type yields null.
        Drawable drawable = (Drawable) resource.get();
        if (drawable instanceof BitmapDrawable) {
            Transformation bitmapTransformation = (Transformation) packageManager;
            return bitmapTransformation.transform(BitmapResource.obtain(
                            ((BitmapDrawable) drawable).getBitmap(),
                            (BitmapPool) prefs),
                    options);
        }
        if (drawable instanceof AnimatedDrawable) {
            Transformation transformation = (Transformation) gamePackages;
            return transformation.transform(resource, options);
        }
        return null;
    }

    // Output prefix: empty, or a marker byte followed by the key ID.
    public final Bytes buildParameters() {
        // The result is either empty or five bytes. With TINK and ID 258 it is 01 00 00 01 02:
        // marker 1 followed by the ID as four big-endian bytes, ByteBuffer's default order.
        // CRUNCHY with the same ID gives 00 00 00 01 02. Unboxing throws on a null ID, which the
        // build methods rule out before calling.
        switch (kind) {
            case 5: {
                AesEaxParameters parameters = (AesEaxParameters) prefs;
                AesEaxVariant v = parameters.variant;
                if (v == AesEaxVariant.NO_PREFIX) {
                    return Bytes.copyOf(new byte[0]);
                } else if (v == AesEaxVariant.CRUNCHY) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) gamePackages).intValue()).array());
                } else if (v == AesEaxVariant.TINK) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) gamePackages).intValue()).array());
                } else {
                    throw new IllegalStateException("Unknown AesEaxParameters.Variant: " + ((AesEaxParameters) prefs).variant);
                }
            }
            case 6: {
                AesGcmVariant v = ((AesGcmParameters) prefs).variant;
                if (v == AesGcmVariant.NO_PREFIX) {
                    return Bytes.copyOf(new byte[0]);
                } else if (v == AesGcmVariant.CRUNCHY) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) gamePackages).intValue()).array());
                } else if (v == AesGcmVariant.TINK) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) gamePackages).intValue()).array());
                } else {
                    throw new IllegalStateException("Unknown AesGcmParameters.Variant: " + ((AesGcmParameters) prefs).variant);
                }
            }
            case 7: {
                AesGcmSivVariant v = ((AesGcmSivParameters) prefs).variant;
                if (v == AesGcmSivVariant.NO_PREFIX) {
                    return Bytes.copyOf(new byte[0]);
                } else if (v == AesGcmSivVariant.CRUNCHY) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) gamePackages).intValue()).array());
                } else if (v == AesGcmSivVariant.TINK) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) gamePackages).intValue()).array());
                } else {
                    throw new IllegalStateException("Unknown AesGcmSivParameters.Variant: " + ((AesGcmSivParameters) prefs).variant);
                }
            }
            case 8: {
                AesCmacParameters parameters = (AesCmacParameters) prefs;
                AesCmacVariant v = parameters.variant;
                if (v == AesCmacVariant.NO_PREFIX) {
                    return Bytes.copyOf(new byte[0]);
                } else if (v == AesCmacVariant.LEGACY || v == AesCmacVariant.CRUNCHY) {
                    // LEGACY and CRUNCHY both produce marker 0 here, and the HMAC branch pairs
                    // them the same way.
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) gamePackages).intValue()).array());
                } else if (v == AesCmacVariant.TINK) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) gamePackages).intValue()).array());
                } else {
                    throw new IllegalStateException("Unknown AesCmacParametersParameters.Variant: " + ((AesCmacParameters) prefs).variant);
                }
            }
            // Every kind other than 5 to 8 lands here, so prefs must then hold HmacParameters.
            default: {
                HmacParameters parameters = (HmacParameters) prefs;
                HmacVariant v = parameters.variant;
                if (v == HmacVariant.NO_PREFIX) {
                    return Bytes.copyOf(new byte[0]);
                } else if (v == HmacVariant.LEGACY || v == HmacVariant.CRUNCHY) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 0).putInt(((Integer) gamePackages).intValue()).array());
                } else if (v == HmacVariant.TINK) {
                    return Bytes.copyOf(ByteBuffer.allocate(5).put((byte) 1).putInt(((Integer) gamePackages).intValue()).array());
                } else {
                    throw new IllegalStateException("Unknown HmacParameters.Variant: " + ((HmacParameters) prefs).variant);
                }
            }
        }
    }

    public final Keyset buildKeyset() throws GeneralSecurityException {
        // prefs holds the KeyInfo entries until the first build and is set to null afterwards;
        // that null is what this check detects.
        if (((ArrayList) prefs) == null) {
            throw new IllegalStateException("cannot call build() twice");
        }
        // Before we build, let's verify that if the primaryKeyId is present, then
        // it is one of the entries.
        Integer temp = (Integer) gamePackages;
        // A null primary ID skips the check. Otherwise it must equal some entry's keyId; for
        // example, primary 7 with entries 3 and 9 fails.
        if (temp != null) {
            int primaryKeyId = temp.intValue();
            boolean found = false;
            for (Object entry : (ArrayList) prefs) {
                if (((KeyInfo) entry).keyId == primaryKeyId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new GeneralSecurityException("primary key ID is not present in entries");
            }
        }
        // The keyset receives an unmodifiable view of the list, and nulling prefs next means this
        // builder can no longer reach or extend it.
        Keyset byId = new Keyset((KeysetAnnotations) packageManager, Collections.unmodifiableList((ArrayList) prefs), (Integer) gamePackages);
        prefs = null;
        return byId;
    }

    /**
     * packageManager holds the key material, whose size() must equal the parameters' key size, and
     * gamePackages holds the optional ID. A prefixed variant needs an ID and NO_PREFIX forbids
     * one. buildParameters switches on kind, so this method needs kind 5.
     */
    public final AesEaxKey buildAesEax() throws GeneralSecurityException {
        AesEaxParameters param = (AesEaxParameters) prefs;
        if (param == null || (AccountSession) packageManager == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (param.keySizeBytes != ((AccountSession) packageManager).size()) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        if (((AesEaxParameters) prefs).variant != AesEaxVariant.NO_PREFIX && (Integer) gamePackages == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (((AesEaxParameters) prefs).variant == AesEaxVariant.NO_PREFIX && (Integer) gamePackages != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        buildParameters();
        return new AesEaxKey();
    }
    /**
     * Same checks as buildAesEax with the GCM types; kind must be 6, or buildParameters casts
     * prefs to a different parameters class.
     */
    public final AesGcmKey buildAesGcm() throws GeneralSecurityException {
        AesGcmParameters param = (AesGcmParameters) prefs;
        if (param == null || (AccountSession) packageManager == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (param.keySizeBytes != ((AccountSession) packageManager).size()) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        if (((AesGcmParameters) prefs).variant != AesGcmVariant.NO_PREFIX && (Integer) gamePackages == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (((AesGcmParameters) prefs).variant == AesGcmVariant.NO_PREFIX && (Integer) gamePackages != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        buildParameters();
        return new AesGcmKey();
    }
    /**
     * Same checks again with the GCM-SIV types; kind must be 7 for buildParameters to read the
     * matching variant.
     */
    public final AesGcmSivKey buildAesGcmSiv() throws GeneralSecurityException {
        AesGcmSivParameters param = (AesGcmSivParameters) prefs;
        if (param == null || (AccountSession) packageManager == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (param.keySizeBytes != ((AccountSession) packageManager).size()) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        if (((AesGcmSivParameters) prefs).variant != AesGcmSivVariant.NO_PREFIX && (Integer) gamePackages == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (((AesGcmSivParameters) prefs).variant == AesGcmSivVariant.NO_PREFIX && (Integer) gamePackages != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        buildParameters();
        return new AesGcmSivKey();
    }
    /**
     * Needs kind 8 so buildParameters takes the CMAC branch. The returned key carries both the
     * parameters and the computed prefix.
     */
    public final AesCmacKey buildAesCmac() throws GeneralSecurityException {
        AesCmacParameters param = (AesCmacParameters) prefs;
        if (param == null || (AccountSession) packageManager == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (param.keySizeBytes != ((AccountSession) packageManager).size()) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        if (((AesCmacParameters) prefs).variant != AesCmacVariant.NO_PREFIX && (Integer) gamePackages == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (((AesCmacParameters) prefs).variant == AesCmacVariant.NO_PREFIX && (Integer) gamePackages != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        Bytes outputPrefix = buildParameters();
        AesCmacKey aesCmac = new AesCmacKey((AesCmacParameters) prefs, outputPrefix);
        return aesCmac;
    }
    /**
     * Kind 10, set by the HmacKeyTag constructor, reaches the default branch of buildParameters,
     * which handles HMAC.
     */
    public final HmacKey buildHmac() throws GeneralSecurityException {
        HmacParameters param = (HmacParameters) prefs;
        if (param == null || (AccountSession) packageManager == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        if (param.keySizeBytes != ((AccountSession) packageManager).size()) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        if (((HmacParameters) prefs).variant != HmacVariant.NO_PREFIX && (Integer) gamePackages == null) {
            throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
        }
        if (((HmacParameters) prefs).variant == HmacVariant.NO_PREFIX && (Integer) gamePackages != null) {
            throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
        }
        Bytes outputPrefix = buildParameters();
        HmacKey hmac = new HmacKey((HmacParameters) prefs, outputPrefix);
        return hmac;
    }
    /**
     * Reads the state filled by setKeySize and setTagSize. When built through the one-argument
     * constructor the variant starts as NO_PREFIX, so only the sizes can still be missing.
     */
    public final AesCmacParameters buildAesCmacParameters() throws GeneralSecurityException {
        if ((Integer) prefs == null) {
            throw new GeneralSecurityException("key size not set");
        }
        if ((Integer) packageManager == null) {
            throw new GeneralSecurityException("tag size not set");
        }
        if ((AesCmacVariant) gamePackages == null) {
            throw new GeneralSecurityException("variant not set");
        }
        AesCmacParameters aesCmacParameters = new AesCmacParameters((Integer) prefs, (Integer) packageManager, (AesCmacVariant) gamePackages);
        return aesCmacParameters;
    }

    /**
     * Adds gameId to the comma list only once. An empty list splits to a single empty string, so
     * saving 7 and then 9 gives "7" and then "7,9", and saving 7 again leaves it unchanged. The
     * package and title are stored only when non-empty. The snapshot is retaken on every call,
     * replacing the one earlier pending games were saved with.
     */
    public final void savePendingInstall(int gameId, String packageName, String gameTitle) {
        Log.d("DrateLin", "savePendingInstall: gameId=" + gameId + " pkg='" + packageName + "' title='" + gameTitle + "'");
        // Save pending game IDs (comma-separated list)
        String pendingIds = ((SharedPreferences) prefs).getString("pending_game_ids", "");
        if (!Arrays.asList(pendingIds.split(",")).contains(String.valueOf(gameId))) {
            pendingIds = pendingIds.isEmpty() ? String.valueOf(gameId) : pendingIds + "," + gameId;
        }
        ((SharedPreferences) prefs).edit().putString("pending_game_ids", pendingIds).apply();

        // Keep a JSON map of gameId -> packageName for all pending installs
        if (packageName != null && !packageName.isEmpty()) {
            String existingMap = ((SharedPreferences) prefs).getString("pending_installs", "{}");
            try {
                JSONObject map = new JSONObject(existingMap);
                map.put(String.valueOf(gameId), packageName);
                ((SharedPreferences) prefs).edit().putString("pending_installs", map.toString()).apply();
            } catch (Exception ignored) {}
        }

        if (gameTitle != null && !gameTitle.isEmpty()) {
            ((SharedPreferences) prefs).edit().putString("pending_title_" + gameId, gameTitle).apply();
        }

        // Snapshot all installed packages so we can diff later
        try {
            // Joins names with newlines, the separator checkPendingInstalls splits on. A failure
            // leaves the previous snapshot in place.
            StringBuilder sb = new StringBuilder();
            for (PackageInfo pi : ((PackageManager) packageManager).getInstalledPackages(0)) {
                if (sb.length() > 0) sb.append("\n");
                sb.append(pi.packageName);
            }
            ((SharedPreferences) prefs).edit().putString("packages_snapshot", sb.toString()).apply();
        } catch (Exception ignored) {}
    }

    /**
     * Kind 1 rewinds the ByteBuffer in prefs and reads it as a stream. Kind 2 resets the buffered
     * stream inside the rewinder in prefs to its mark. Any other kind, such as 3, rewinds the
     * descriptor held in gamePackages. Because each path restarts its source, decoding can follow
     * getImageType or an earlier decode.
     */
    public final Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
        switch (this.kind) {
            case 1: {
                ByteBuffer buffer = ByteBuffers.rewind((ByteBuffer) prefs);
                return BitmapFactory.decodeStream(new ByteBufferStream(buffer), null, options);
            }
            case 2: {
                RecyclableBufferedInputStream stream = (RecyclableBufferedInputStream) ((com.bumptech.glide.load.data.SourceRewinder) prefs).source;
                stream.reset();
                return BitmapFactory.decodeStream(stream, null, options);
            }
            default:
                return BitmapFactory.decodeFileDescriptor(((com.bumptech.glide.load.data.SourceRewinder) gamePackages).rewindDescriptor().getFileDescriptor(),
                        null, options);
        }
    }

    /**
     * Field roles differ by kind. Kind 1 takes parsers from packageManager; kind 2 takes them from
     * gamePackages, with the ArrayPool in packageManager; kind 3 takes them from packageManager,
     * with the ArrayPool in prefs.
     */
    public final ImageHeaderParser.ImageType getImageType() throws IOException {
        switch (this.kind) {
            case 1:
                return HeaderParserUtils.getTypeFromBuffer(
                        (List) packageManager,
                        ByteBuffers.rewind((ByteBuffer) prefs));
            case 2: {
                List parsers = (List) gamePackages;
                RecyclableBufferedInputStream stream = (RecyclableBufferedInputStream) ((com.bumptech.glide.load.data.SourceRewinder) prefs).source;
                stream.reset();
                return HeaderParserUtils.getTypeFromStream(
                        (ArrayPool) packageManager,
                        stream,
                        parsers);
            }
            default: {
                List parsers = (List) packageManager;
                com.bumptech.glide.load.data.SourceRewinder rewinder = (com.bumptech.glide.load.data.SourceRewinder) gamePackages;
                ArrayPool arrayPool = (ArrayPool) prefs;
                int size = parsers.size();
                // Ask each parser in turn, rewinding the descriptor after every attempt
                for (int i = 0; i < size; i++) {
                    ImageHeaderParser parser = (ImageHeaderParser) parsers.get(i);
                    RecyclableBufferedInputStream stream = null;
                    ImageHeaderParser.ImageType type;
                    try {
                        // Each attempt wraps a fresh FileInputStream over the rewound descriptor.
                        // release returns the pooled buffer, and the rewind in finally resets the
                        // descriptor for the next parser or for decodeBitmap, even when getType
                        // throws.
                        stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindDescriptor().getFileDescriptor()), arrayPool);
                        type = parser.getType(stream);
                    } finally {
                        if (stream != null) {
                            stream.release();
                        }
                        rewinder.rewindDescriptor();
                    }
                    // The first parser that recognises the data wins; an empty list, or UNKNOWN
                    // from every parser, ends in UNKNOWN.
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type;
                    }
                }
                return ImageHeaderParser.ImageType.UNKNOWN;
            }
        }
    }

    /**
     * Accepts only 16 or 32 bytes. The message reports bits, so 24 is rejected as an invalid key
     * size of 192.
     */
    public final void setKeySize(int keySizeBytes) throws InvalidAlgorithmParameterException {
        if (keySizeBytes != 16 && keySizeBytes != 32) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                    keySizeBytes * 8));
        }
        prefs = keySizeBytes;
    }

    /**
     * Accepts 10 to 16 bytes inclusive, so 9 and 17 are rejected.
     */
    public final void setTagSize(int tagSizeBytes) throws GeneralSecurityException {
        if (tagSizeBytes < 10 || 16 < tagSizeBytes) {
            throw new GeneralSecurityException("Invalid tag size for AesCmacParameters: " + tagSizeBytes);
        }
        packageManager = tagSizeBytes;
    }

    /**
     * Equivalent to the kind 5 builder with all fields null.
     */
    public InstallTracker() {
        this(5, 0);
    }

    /**
     * Kind 11 starts a keyset builder with an empty entry list, empty annotations and no primary
     * ID. Any other kind, such as 9, starts a CMAC parameters builder with both sizes unset and
     * variant NO_PREFIX.
     */
    public InstallTracker(int kind) {
        this.kind = kind;
        if (kind != 11) {
            prefs = null;
            packageManager = null;
            gamePackages = AesCmacVariant.NO_PREFIX;
            return;
        }
        prefs = new ArrayList<>();
        packageManager = KeysetAnnotations.EMPTY;
        gamePackages = null;
    }

    /**
     * The int argument only selects this overload and is not stored.
     */
    public InstallTracker(int kind, int unused) {
        this.kind = kind;
        prefs = null;
        packageManager = null;
        gamePackages = null;
    }

    /**
     * Kind 3, a descriptor source. A null pool or parser list is rejected before that field is
     * assigned.
     */
    public InstallTracker(ParcelFileDescriptor descriptor, List parsers, ArrayPool arrayPool) {
        kind = 3;
        com.bumptech.glide.util.Preconditions.checkNotNull(arrayPool);
        prefs = arrayPool;
        com.bumptech.glide.util.Preconditions.checkNotNull(parsers);
        packageManager = parsers;
        gamePackages = new com.bumptech.glide.load.data.SourceRewinder(descriptor);
    }

    /**
     * Marker constructors like this one only choose a kind; the argument itself is not kept.
     */
    public InstallTracker(AesGcmSivKeyTag marker) {
        this(7, 0);
    }

    /**
     * Kind 2, a stream source. The rewinder shares the ArrayPool, which is checked first.
     */
    public InstallTracker(ArrayPool arrayPool, InputStream source, List parsers) {
        kind = 2;
        com.bumptech.glide.util.Preconditions.checkNotNull(arrayPool);
        packageManager = arrayPool;
        com.bumptech.glide.util.Preconditions.checkNotNull(parsers);
        gamePackages = parsers;
        prefs = new com.bumptech.glide.load.data.SourceRewinder(source, arrayPool);
    }

    /**
     * Java chooses this Object overload only when no more specific marker constructor matches the
     * argument's static type.
     */
    public InstallTracker(Object marker) {
        this(6, 0);
    }

    /**
     * Stores the three values as given, without checks. Among the shown constructors, this is the
     * only one that can give a kind 1 tracker or a transform holder its fields.
     */
    public InstallTracker(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        prefs = first;
        packageManager = second;
        gamePackages = third;
    }

    /**
     * Kind 9 goes through the one-argument constructor, so the variant defaults to NO_PREFIX.
     */
    public InstallTracker(AesCmacParametersTag marker) {
        this(9);
    }

    /**
     * Kind 10 starts with all fields null; buildHmac needs its parameters, key material and ID to
     * be stored later.
     */
    public InstallTracker(HmacKeyTag marker) {
        this(10, 0);
    }

    /**
     * Kind 8 starts with all fields null, ready for buildAesCmac.
     */
    public InstallTracker(AesCmacKeyTag marker) {
        this(8, 0);
    }
}
