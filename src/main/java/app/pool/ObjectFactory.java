/*
 * Every method has a default that throws UnsupportedOperationException, so calling a method
 * outside an implementation's role fails at run time rather than at compile time. AttributeKeyPool
 * overrides only obtain, so any key-factory call on it throws. A key-manager factory, in turn,
 * inherits the throwing obtain. Checked exceptions are declared only on the key-factory methods.
 */
package app.pool;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.security.GeneralSecurityException;

/**
 * Merged base of two factories: a bitmap key pool hands out keys through obtain, and a key
 * manager's key factory parses, checks and creates keys. Each implementation overrides the
 * methods of its own role.
 */
public interface ObjectFactory {

    default Object obtain() {
        throw new UnsupportedOperationException();
    }

    default GeneratedMessageLite parseKeyFormat(ByteString format) throws InvalidProtocolBufferException {
        throw new UnsupportedOperationException();
    }

    default void validateKeyFormat(GeneratedMessageLite format) throws GeneralSecurityException {
        throw new UnsupportedOperationException();
    }

    default GeneratedMessageLite createKey(GeneratedMessageLite format) throws GeneralSecurityException {
        throw new UnsupportedOperationException();
    }
}
