package de.galberex.network.tls;

import de.galberex.pb.PbException;

/**
 * Failure while turning TLS settings into key or trust stores, for example a missing certificate
 * or a key the key store does not accept.
 */
public final class TlsException extends PbException {

    /**
     * Kept at 1; changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    public TlsException(final String message) {
        super(message);
    }

    public TlsException(final Throwable cause) {
        super(cause);
    }

    public TlsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
