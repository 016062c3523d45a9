/*
 * Sets the peer's admin password through the IPC function anaAdminSetAdminPassword. The new
 * password is encoded as a one-entry store under the key newPassword. The constructor checks its
 * arguments, keeps the password, encodes and sends it, and wraps the future. The reply must decode
 * to exactly one store, which is restored into AnaAdminSetAdminPasswordResponseData. Failures to
 * parse or restore it both become a PbException. The password appears in the diagnostic store only
 * when private data is requested, and toString never requests it.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminPasswordResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminSetAdminPasswordRequest {
    public static AnaAdminSetAdminPasswordRequest newInstance(IpcClientSession session, String password) {
        return new AnaAdminSetAdminPasswordRequest(session, password);
    }

    /**
     * Returns whether the table lists FUNCTION. A null table is refused by the argument check.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminSetAdminPassword");

    /**
     * The password is kept so that getPassword and store(true) can report what was sent.
     */
    private final String password;

    private final PbFutureResult<AnaAdminSetAdminPasswordResponseData, PbException> result;

    /**
     * Both arguments are checked before the password is stored or sent, so a null value causes no
     * call.
     */
    private AnaAdminSetAdminPasswordRequest(IpcClientSession session, String password) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(password, "password");

        this.password = password;

        // The payload is a store with the single entry newPassword, and the builder is sized for
        // that one entry.
        PbStore.Builder requestDataBuilder = PbStore.Builder.newInstance(1);
        requestDataBuilder.setValue("newPassword", password);
        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestDataBuilder.build());

        // The call is sent in the constructor, so each instance submits the password exactly once.
        result =
                PbTransformedFutureResult.<PbBuffer, AnaAdminSetAdminPasswordResponseData, PbException, PbException>newInstance(
                        session.send(FUNCTION, encoder.toBuffer()), new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminSetAdminPasswordResponseData, PbException, PbException>() {
                            @Override
                            public AnaAdminSetAdminPasswordResponseData transform(PbBuffer data) throws PbException {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                // The reply must be exactly one store. ensureEof rejects anything
                                // after it, and parsing errors are rewrapped as PbException.
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    throw PbException.newInstance(e);
                                }

                                // Unlike the other requests in this package, restoration is
                                // guarded here too. A PbRestorationException is rewrapped, so
                                // callers still see only PbException.
                                try {
                                    return AnaAdminSetAdminPasswordResponseData.restore(responseDataStore);
                                } catch (PbRestorationException e) {
                                    throw PbException.newInstance(e);
                                }
                            }

                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public String getPassword() {
        return password;
    }

    public PbFutureResult<AnaAdminSetAdminPasswordResponseData, PbException> getResult() {
        return result;
    }

    /**
     * The password is added under newPassword only when includePrivateData is true. The result's
     * store is always added under result.
     */
    public PbStore store(boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (includePrivateData) {
            storeBuilder.setValue("newPassword", password);
        }

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Passes false, so the printed form never contains the password.
        return store(false).toString();
    }
}
