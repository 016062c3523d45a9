package de.galberex.xzwo_system.ipc_modules.cryipc;

import de.galberex.ipc.IpcClientSession;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Request for "cryipcX509SystemTrustedCertificates", which takes no arguments and returns the
 * certificates the system trusts.
 */
public final class CryipcX509SystemTrustedCertificatesRequest {
    public static CryipcX509SystemTrustedCertificatesRequest newInstance(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        return new CryipcX509SystemTrustedCertificatesRequest(session, timeout);
    }

    public static CryipcX509SystemTrustedCertificatesRequest newInstance(
            IpcClientSession session) {
        return newInstance(
                session,
                PbOptional.<PbDuration>empty());
    }

    public static boolean supported(IpcFunctionTable table) {
        checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION =
            IpcFunction.newInstance("cryipcX509SystemTrustedCertificates");

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<CryX509CertificateSet, PbException> result;

    private CryipcX509SystemTrustedCertificatesRequest(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        checkNotNull(session, "session");
        checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The argument buffer is empty because the function takes no parameters.
        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance(),
                        timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, CryX509CertificateSet, PbException, PbException>() {
                    public CryX509CertificateSet transform(PbBuffer data)
                            throws PbException {

                        PbDecoder decoder = PbDecoder.newInstance(data);

                        final PbStore store;
                        try {
                            // The reply is one store holding the certificate set and nothing
                            // after it.
                            store = decoder.decodeStore();
                            decoder.ensureEof();
                        } catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }

                        return CryX509CertificateSet.restore(store);
                    }

                    public PbException transform(PbException exception) {
                        return exception;
                    }
                });
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<CryX509CertificateSet, PbException> getResult() {
        return result;
    }

    /**
     * The timeout is written only when present, as an int taken from the duration.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (timeout.isPresent())
            storeBuilder.setValueInt("timeout", timeout.get()
                    .intValue());

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    public String toString() { return store().toString(); }
}
