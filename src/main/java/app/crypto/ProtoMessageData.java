package app.crypto;

import com.google.crypto.tink.shaded.protobuf.b0_2;
import com.google.crypto.tink.shaded.protobuf.p_2;

/**
 * A message without fields: it serializes to no bytes.
 */
public final class ProtoMessageData extends b0_2 {
	private static final ProtoMessageData DEFAULT_INSTANCE = new ProtoMessageData();

	public static ProtoMessageData defaultInstance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public final int c(Object schema) {
		return 0;
	}

	@Override
	public final void g(p_2 output) {
	}
}
