package app.crypto;

import com.google.crypto.tink.shaded.protobuf.b0_2;
import com.google.crypto.tink.shaded.protobuf.y0_2;
import com.google.crypto.tink.shaded.protobuf.y_2;

/**
 Builder for {@link ProtoMessageData}.
 */
public final class ProtoMessage extends y_2
	implements y0_2 {
	public ProtoMessage() {
		super(ProtoMessageData.defaultInstance());
	}

	@Override
	public final b0_2 a() {
		return c;
	}

	@Override
	public final Object clone() {
		return e_3();
	}
}
