/*
 * Checks the key, parameter and keyset builders in InstallTracker and FavoriteStore, whose kind is
 * chosen by the constructor overload and whose inputs sit in public fields such as prefs,
 * packageManager, gamePackages and store. Each test sets those fields, calls one build method and
 * compares either the output prefix bytes or the exact exception message, then changes one field
 * and builds again to reach the next check. Key managers and keys are anonymous subclasses, so the
 * serialization path of newKeyData can be driven with reported sizes that match what is written or
 * not. No builder is shared between tests.
 */
package org.dratelin.store;

import static org.junit.Assert.*;

import aead.*;
import app.crypto.*;
import app.install.*;
import app.keymanager.KeyManagerHandle;
import app.pool.ObjectFactory;
import com.google.crypto.tink.shaded.protobuf.*;
import downloader.AccountSession;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Collections;
import keyset.KeyInfo;
import keyset.Keyset;
import mac.*;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** Key, parameter and keyset builders (InstallTracker kinds 5-11, FavoriteStore 18-20). */
public class CryptoTest {

    /**
     * Fills the three inputs every key build reads: parameters in prefs, key material of keyBytes
     * zero bytes in an AccountSession, and the ID requirement in gamePackages, where null means no
     * ID.
     */
    private static InstallTracker builder(InstallTracker b, Object params, int keyBytes, Integer id) {
        b.prefs = params;
        b.packageManager = new AccountSession(3, new byte[keyBytes]);
        b.gamePackages = id;
        return b;
    }

    private static final Class<GeneralSecurityException> GSE = GeneralSecurityException.class;

    private static String err(Class<? extends Throwable> type, ThrowingRunnable run) {
        // Returns the thrown message so each check can compare the exact wording.
        return assertThrows(type, run).getMessage();
    }

    @Test
    public void hmacTinkKeyHasMarkerAndIdPrefix() throws Exception {
        InstallTracker b = builder(new InstallTracker(new HmacKeyTag()), new HmacParameters(16, HmacVariant.TINK), 16, 0x01020304);
        // The TINK variant puts marker byte 1 before the ID written big-endian, so ID 0x01020304
        // gives 1, 1, 2, 3, 4.
        assertArrayEquals(new byte[] {1, 1, 2, 3, 4}, b.buildHmac().outputPrefix.data);
    }

    @Test
    public void keyBuildersCheckVariantIdAndSize() throws Exception {
        InstallTracker cmac = builder(new InstallTracker(new AesCmacKeyTag()),
                new AesCmacParameters(16, 16, AesCmacVariant.LEGACY), 16, 0x01020304);
        // The LEGACY variant uses marker 0 with the same four ID bytes.
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4}, cmac.buildAesCmac().outputPrefix.data);
        cmac.prefs = new AesCmacParameters(16, 16, AesCmacVariant.NO_PREFIX);
        // NO_PREFIX with an ID still set is rejected; clearing the ID next lets the build succeed
        // with an empty prefix.
        assertEquals("Cannot create key with ID requirement with parameters without ID requirement", err(GSE, cmac::buildAesCmac));
        cmac.gamePackages = null;
        assertEquals(0, cmac.buildAesCmac().outputPrefix.data.length);
        cmac.prefs = new AesCmacParameters(16, 16, AesCmacVariant.TINK);
        // The reverse mismatch: a TINK variant with no ID.
        assertEquals("Cannot create key without ID requirement with parameters with ID requirement", err(GSE, cmac::buildAesCmac));
        InstallTracker hmac = builder(new InstallTracker(new HmacKeyTag()), new HmacParameters(32, HmacVariant.CRUNCHY), 16, 7);
        // The parameters ask for 32 key bytes while builder() supplied 16.
        assertEquals("Key size mismatch", err(GSE, hmac::buildHmac));
        hmac.prefs = null;
        // With parameters gone the missing-input check is reported instead of the size one.
        assertEquals("Cannot build without parameters and/or key material", err(GSE, hmac::buildHmac));

        InstallTracker eax = builder(new InstallTracker(), new AesEaxParameters(16, AesEaxVariant.CRUNCHY), 16, 0x01020304);
        // The casts pick the constructor overload at compile time, and so which kind of builder
        // each one is; the EAX builder comes from the no-argument constructor.
        InstallTracker gcm = builder(new InstallTracker((Object) null), new AesGcmParameters(32, AesGcmVariant.TINK), 32, 0x01020304);
        InstallTracker siv = builder(new InstallTracker((AesGcmSivKeyTag) null),
                new AesGcmSivParameters(16, AesGcmSivVariant.NO_PREFIX), 16, null);
        assertTrue(eax.buildAesEax() != null && gcm.buildAesGcm() != null && siv.buildAesGcmSiv() != null);
        // The string holds the prefix bytes in hex: CRUNCHY uses marker 00 and TINK marker 01
        // before the ID, and NO_PREFIX with no ID gives no bytes.
        assertEquals("Bytes(0001020304)", eax.buildParameters().toString());
        assertEquals("Bytes(0101020304)", gcm.buildParameters().toString());
        assertEquals("Bytes()", siv.buildParameters().toString());
    }

    @Test
    public void aesCmacParametersRefuseBadSizes() throws Exception {
        InstallTracker b = new InstallTracker(new AesCmacParametersTag());
        // Nothing is set yet, and key size is checked first.
        assertEquals("key size not set", err(GSE, b::buildAesCmacParameters));
        // setKeySize takes bytes and reports bits: 24 bytes is 192 bits, neither 16 nor 32 bytes.
        assertEquals("Invalid key size 192; only 128-bit and 256-bit AES keys are supported",
                err(InvalidAlgorithmParameterException.class, () -> b.setKeySize(24)));
        // A 17-byte tag is refused when set, before any build.
        assertEquals("Invalid tag size for AesCmacParameters: 17", err(GSE, () -> b.setTagSize(17)));
        b.setKeySize(32);
        assertEquals("tag size not set", err(GSE, b::buildAesCmacParameters));
        b.setTagSize(10);
        AesCmacParameters p = b.buildAesCmacParameters();
        // The variant defaults to NO_PREFIX and is held in gamePackages, which is why clearing
        // that field next makes the build fail.
        assertEquals("32 10 NO_PREFIX", p.keySizeBytes + " " + p.tagSizeBytes + " " + p.variant);
        b.gamePackages = null;
        assertEquals("variant not set", err(GSE, b::buildAesCmacParameters));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void keysetNeedsItsPrimaryAmongEntriesAndBuildsOnce() throws Exception {
        // Kind 11 starts prefs as an ArrayList of keyset entries and reads gamePackages as the
        // primary key ID.
        InstallTracker b = new InstallTracker(11);
        KeyInfo info = new KeyInfo(null, 7, "hmac", "TINK");
        ((ArrayList<Object>) b.prefs).add(info);
        b.gamePackages = 7;
        Keyset keyset = b.buildKeyset();
        // The annotations are taken from the result itself, so the comparison checks only the
        // entry list and primary ID 7.
        assertEquals(new Keyset(keyset.annotations, Collections.singletonList(new KeyInfo(null, 7, "hmac", "TINK")), 7), keyset);
        assertEquals("cannot call build() twice", err(IllegalStateException.class, b::buildKeyset));
        InstallTracker other = new InstallTracker(11);
        ((ArrayList<Object>) other.prefs).add(info);
        other.gamePackages = 8;
        // Entry 7 with primary 8: the primary must name one of the entries.
        assertEquals("primary key ID is not present in entries", err(GSE, other::buildKeyset));
    }

    @Test
    public void keyParametersNeedSizeAndVariant() throws Exception {
        // Here prefs holds the key size and store the variant; only the size is reported missing
        // at first, so the variant starts set.
        FavoriteStore b = new FavoriteStore((Object) null);
        assertEquals("Key size is not set", err(GSE, b::buildKeyParameters));
        b.prefs = 32;
        assertEquals(32, b.buildKeyParameters().keySize);
        b.store = null;
        assertEquals("Variant is not set", err(GSE, b::buildKeyParameters));
    }

    /** A key manager whose factory makes the given key. */
    private static KeyManagerHandle manager(GeneratedMessageLite key) {
        // Maps String.class to a primitive; the check further down shows a store asking for
        // Integer being refused.
        return new KeyManagerHandle(Collections.singletonMap(String.class, "primitive")) {
            public String getTypeUrl() { return "type.example/test"; }
            public MaterialType getKeyMaterialType() { return MaterialType.UNKNOWN_KEYMATERIAL; }
            public Object keyFactory() {
                return new ObjectFactory() {
                    public GeneratedMessageLite parseKeyFormat(ByteString format) throws InvalidProtocolBufferException {
                        // A null format throws here, which is how the first error case below
                        // reaches its failure.
                        if (format == null) throw new InvalidProtocolBufferException();
                        return ProtoMessageData.defaultInstance();
                    }
                    public void validateKeyFormat(GeneratedMessageLite format) { }
                    public GeneratedMessageLite createKey(GeneratedMessageLite format) { return key; }
                };
            }
        };
    }

    /** A key whose reported size is off by extra bytes from what it writes. */
    private static GeneratedMessageLite badKey(int extra) {
        // The reported size sets the buffer length while writeTo always writes two bytes, so extra
        // 1 leaves the buffer short and extra -1 overruns it.
        return new GeneratedMessageLite() {
            public int getSerializedSize(Object schema) { return 2 + extra; }
            public void writeTo(CodedOutputStream out) throws java.io.IOException { out.writeRaw(new byte[] {5, 6}); }
        };
    }

    @Test
    public void newKeyDataWritesTheKeysSerializedBytes() throws Exception {
        Builder key = KeyDataProto.newBuilder();
        // Sets the fields on the builder's instance, which buildPartial then returns as the key.
        KeyDataProto.setTypeUrl((KeyDataProto) key.instance, "abc");
        KeyDataProto.setValue((KeyDataProto) key.instance, new LiteralByteString(new byte[] {1, 2}));
        FavoriteStore store = new FavoriteStore(manager(key.buildPartial()), String.class);
        KeyDataProto data = store.newKeyData(new LiteralByteString(new byte[0]));
        // The type URL comes from the key manager, not the key's own "abc".
        assertEquals("type.example/test", data.typeUrl);
        // Protobuf wire format of the key: tag 0x0a is field 1 length-delimited (1 << 3 | 2), then
        // length 3 and abc; tag 0x12 is field 2 (2 << 3 | 2), then length 2 and bytes 1, 2.
        assertArrayEquals(new byte[] {0x0a, 3, 'a', 'b', 'c', 0x12, 2, 1, 2}, data.value.bytes);
    }

    @Test
    public void newKeyDataErrorsAndPrimitiveCheck() throws Exception {
        // A null key format makes parseKeyFormat throw, and the failure comes back as a
        // GeneralSecurityException.
        assertEquals("Unexpected proto", err(GeneralSecurityException.class,
                () -> new FavoriteStore(manager(badKey(0)), Void.class).newKeyData(null)));
        // Reports 3 bytes, writes 2.
        assertEquals("Did not write as much data as expected.", err(IllegalStateException.class,
                () -> new FavoriteStore(manager(badKey(1)), String.class).newKeyData(new LiteralByteString(new byte[0]))));
        // Reports 1 byte, writes 2: the write overruns and the IOException comes back wrapped.
        assertTrue(err(RuntimeException.class, () -> new FavoriteStore(manager(badKey(-1)), String.class).newKeyData(new LiteralByteString(new byte[0])))
                .endsWith("to a ByteString threw an IOException (should never happen)."));
        assertTrue(err(IllegalArgumentException.class, () -> new FavoriteStore(manager(null), Integer.class))
                .endsWith("does not support primitive class java.lang.Integer"));
        // Kind 20 loads the Android key store, which a plain JVM lacks.
        assertTrue(assertThrows(IllegalStateException.class, () -> new FavoriteStore(20, null)).getCause() instanceof KeyStoreException);
    }

    @Test
    public void builtMessageStaysFixedAndClonedBuilderOwnsItsCopy() {
        Builder b = KeyDataProto.newBuilder();
        // copyOnWrite before each change gives the builder a fresh instance, so the message
        // already returned by buildPartial keeps "first" after the later setTypeUrl.
        b.copyOnWrite();
        KeyDataProto.setTypeUrl((KeyDataProto) b.instance, "first");
        KeyDataProto built = (KeyDataProto) b.buildPartial();
        b.copyOnWrite();
        KeyDataProto.setTypeUrl((KeyDataProto) b.instance, "second");
        assertEquals("first", built.typeUrl);
        // An untouched builder yields an empty type URL.
        assertEquals("", ((KeyDataProto) KeyDataProto.newBuilder().buildPartial()).typeUrl);
        ProtoMessage m = new ProtoMessage();
        ProtoMessage copy = (ProtoMessage) m.clone();
        assertSame(ProtoMessageData.defaultInstance(), copy.getDefaultInstanceForType());
        // The clone shares the default instance but holds its own message instance.
        assertNotSame(m.instance, copy.instance);
    }
}
