/*
 * A fieldless message: its size is always 0 and writeTo emits nothing, so its encoding is empty.
 * defaultInstance returns one shared object created when the class loads.
 */
package app.crypto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream;

/**
 * A message without fields: it serializes to no bytes.
 */
public final class ProtoMessageData extends GeneratedMessageLite {
	private static final ProtoMessageData DEFAULT_INSTANCE = new ProtoMessageData();

	public static ProtoMessageData defaultInstance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public final int getSerializedSize(Object schema) {
		return 0;
	}

	@Override
	public final void writeTo(CodedOutputStream output) {
	}
}
