/*
 * Builder for ProtoMessageData messages: it is seeded with ProtoMessageData's default instance,
 * reports the inherited defaultInstance field as the default for its type, and clones by
 * delegating to cloneBuilder.
 */
package app.crypto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.shaded.protobuf.Builder;

/**
 Builder for {@link ProtoMessageData}.
 */
public final class ProtoMessage extends Builder
	implements MessageLiteOrBuilder {
	public ProtoMessage() {
		super(ProtoMessageData.defaultInstance());
	}

	@Override
	public final GeneratedMessageLite getDefaultInstanceForType() {
		return defaultInstance;
	}

	@Override
	public final Object clone() {
		return cloneBuilder();
	}
}
