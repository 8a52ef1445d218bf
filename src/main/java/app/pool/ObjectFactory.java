package app.pool;

import com.google.crypto.tink.shaded.protobuf.b0_2;
import com.google.crypto.tink.shaded.protobuf.h0_2;
import com.google.crypto.tink.shaded.protobuf.k_2;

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

    default b0_2 parseKeyFormat(k_2 format) throws h0_2 {
        throw new UnsupportedOperationException();
    }

    default void validateKeyFormat(b0_2 format) throws GeneralSecurityException {
        throw new UnsupportedOperationException();
    }

    default b0_2 createKey(b0_2 format) throws GeneralSecurityException {
        throw new UnsupportedOperationException();
    }
}
