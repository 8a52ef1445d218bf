package app.crypto;

import com.google.crypto.tink.shaded.protobuf.b0_2;
import com.google.crypto.tink.shaded.protobuf.j_2;
import com.google.crypto.tink.shaded.protobuf.p_2;
import com.google.crypto.tink.shaded.protobuf.y_2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Key data: type URL (field 1) and serialized key (field 2); the key material type (field 3)
 * has only its default value. Fields at their default value are not written.
 */
public final class KeyDataProto extends b0_2 {
	private static final KeyDataProto DEFAULT_INSTANCE = new KeyDataProto();

	public String typeUrl = "";
	public j_2 value = new j_2(new byte[0]);
	public MaterialType keyMaterialType = MaterialType.UNKNOWN_KEYMATERIAL;

	public static y_2 newBuilder() {
		return new y_2(DEFAULT_INSTANCE);
	}

	public static void setTypeUrl(KeyDataProto proto, String typeUrl) {
		proto.typeUrl = typeUrl;
	}

	public static void setValue(KeyDataProto proto, j_2 value) {
		proto.value = value;
	}

	public static void setKeyMaterialType(KeyDataProto proto, MaterialType keyMaterialType) {
		proto.keyMaterialType = keyMaterialType;
	}

	@Override
	public final int c(Object schema) {
		int size = 0;
		int urlLength = typeUrl.getBytes(StandardCharsets.UTF_8).length;
		if (urlLength != 0) {
			size += 1 + p_2.varintSize(urlLength) + urlLength;
		}
		if (value.bytes.length != 0) {
			size += 1 + p_2.varintSize(value.bytes.length) + value.bytes.length;
		}
		return size;
	}

	@Override
	public final void g(p_2 output) throws IOException {
		byte[] url = typeUrl.getBytes(StandardCharsets.UTF_8);
		if (url.length != 0) {
			output.writeVarint(1 << 3 | 2);
			output.writeVarint(url.length);
			output.writeRaw(url);
		}
		if (value.bytes.length != 0) {
			output.writeVarint(2 << 3 | 2);
			output.writeVarint(value.bytes.length);
			output.writeRaw(value.bytes);
		}
	}
}
