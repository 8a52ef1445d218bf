/*
 * A protobuf message written by hand. The static setters mutate a given instance, while
 * getSerializedSize and writeTo must agree byte for byte on the two length-delimited fields. Each
 * of those fields is written as a tag, a varint length, then the raw bytes. Nothing is written for
 * keyMaterialType, so it adds nothing to the size.
 */
package app.crypto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.LiteralByteString;
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;
import com.google.crypto.tink.shaded.protobuf.Builder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Key data: type URL (field 1) and serialized key (field 2); the key material type (field 3)
 * has only its default value. Fields at their default value are not written.
 */
public final class KeyDataProto extends GeneratedMessageLite {
	private static final KeyDataProto DEFAULT_INSTANCE = new KeyDataProto();

	public String typeUrl = "";
	public LiteralByteString value = new LiteralByteString(new byte[0]);
	public MaterialType keyMaterialType = MaterialType.UNKNOWN_KEYMATERIAL;

	/**
	 * Builders start from the shared default instance.
	 */
	public static Builder newBuilder() {
		return new Builder(DEFAULT_INSTANCE);
	}

	public static void setTypeUrl(KeyDataProto proto, String typeUrl) {
		proto.typeUrl = typeUrl;
	}

	public static void setValue(KeyDataProto proto, LiteralByteString value) {
		proto.value = value;
	}

	public static void setKeyMaterialType(KeyDataProto proto, MaterialType keyMaterialType) {
		proto.keyMaterialType = keyMaterialType;
	}

	@Override
	public final int getSerializedSize(Object schema) {
		int size = 0;
		// The size counts UTF-8 bytes, not chars, so a non-ASCII character can take two or more
		// bytes.
		int urlLength = typeUrl.getBytes(StandardCharsets.UTF_8).length;
		if (urlLength != 0) {
			// One tag byte, because tag 10 fits in a single varint byte, plus the length varint,
			// plus the bytes. Example: a 200-byte URL costs 1 + 2 + 200 = 203.
			size += 1 + CodedOutputStream.varintSize(urlLength) + urlLength;
		}
		if (value.bytes.length != 0) {
			size += 1 + CodedOutputStream.varintSize(value.bytes.length) + value.bytes.length;
		}
		return size;
	}

	@Override
	public final void writeTo(CodedOutputStream output) throws IOException {
		// Encoded again here, so the bytes written match the count from getSerializedSize.
		byte[] url = typeUrl.getBytes(StandardCharsets.UTF_8);
		if (url.length != 0) {
			// 1 << 3 | 2 = 10: field number 1 with the length-delimited wire type.
			output.writeVarint(1 << 3 | 2);
			output.writeVarint(url.length);
			output.writeRaw(url);
		}
		if (value.bytes.length != 0) {
			// 2 << 3 | 2 = 18: field number 2 with the length-delimited wire type.
			output.writeVarint(2 << 3 | 2);
			output.writeVarint(value.bytes.length);
			output.writeRaw(value.bytes);
		}
	}
}
