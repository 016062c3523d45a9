/*
 * Maps raw numeric error codes from the native decode to the two failure kinds that get their own
 * exceptions. fromErrorCode scans the constants in order and returns empty for any other code,
 * which callers treat as a generic failure.
 */
package de.galberex.cry.pkcs12.jna;

import de.galberex.pb.PbOptional;

public enum Pkcs12DecodeErrorCode {
    WRONG_PASSWORD(293601393L), ENCRYPTION_METHOD_UNSUPPORTED(50856204L);

    private final long errorCode;

    Pkcs12DecodeErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public static PbOptional<Pkcs12DecodeErrorCode> fromErrorCode(long errorCode) {
        for (Pkcs12DecodeErrorCode value : values()) {
            if (value.getErrorCode() == errorCode) {
                return PbOptional.of(value);
            }
        }
        return PbOptional.empty();
    }
}
