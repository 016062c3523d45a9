/*
 * Asks the peer for its current time zone through the IPC function anaAdminTimezone. An optional
 * IANA zone can be passed as a hint. When the hint is present, it is encoded as a one-entry store
 * under the key hint; when it is absent, the payload is empty. The constructor sends at once and
 * wraps the future. The reply must decode to one store whose currentTimezone string parses as a
 * PbTimezone.Iana, and that value becomes the result. Error results pass through unchanged.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimezone;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminGetTimezoneRequest {
    public static AnaAdminGetTimezoneRequest newInstance(IpcClientSession session, PbOptional<PbTimezone.Iana> hint) {
        return new AnaAdminGetTimezoneRequest(session, hint);
    }

    /**
     * Returns whether the table lists FUNCTION. A null table is rejected by the argument check.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminTimezone");

    private final PbFutureResult<PbTimezone.Iana, PbException> result;

    /**
     * hint must be a non-null PbOptional. An absent hint is shown by an empty optional, never by
     * null.
     */
    private AnaAdminGetTimezoneRequest(IpcClientSession session, PbOptional<PbTimezone.Iana> hint) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(hint, "hint");

        PbBuffer buffer;
        // With a hint such as Europe/Berlin, the payload is a store {hint: Europe/Berlin}. Without
        // one, nothing is encoded and the shared empty buffer is sent. A peer therefore sees no
        // hint key at all, not an empty one.
        if (hint.isPresent()) {
            // The builder is sized for its one entry, hint.
            PbStore.Builder storeBuilder = PbStore.Builder.newInstance(1);
            storeBuilder.setValue("hint", hint.get());
            PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore(storeBuilder.build());
            buffer = encoder.toBuffer();
        } else {
            buffer = PbBuffer.getEmptyInstance();
        }

        // The call is sent here, so every instance issues exactly one request.
        result =
                PbTransformedFutureResult.<PbBuffer, PbTimezone.Iana, PbException, PbException>newInstance(
                        session.send(FUNCTION, buffer), new PbTransformedFutureResult.Transformation<PbBuffer, PbTimezone.Iana, PbException, PbException>() {
                            @Override
                            public PbTimezone.Iana transform(PbBuffer data) throws PbException  {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                // The reply must be exactly one store. Trailing bytes or a
                                // malformed store end up as a PbException.
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    throw PbException.newInstance(e);
                                }

                                // A reply that lacks currentTimezone fails with a fixed message
                                // instead of giving an empty result.
                                PbOptional<String> timezoneStr = responseDataStore.getValue("currentTimezone");
                                if (!timezoneStr.isPresent()) {
                                    throw PbException.newInstance("Parameter currentTimezone not found.");
                                }

                                // A value that is present but does not parse, for example
                                // Nowhere/Foo, fails with the message "Parameter currentTimezone
                                // invalid: Nowhere/Foo." The offending string is put into the
                                // message so it can be diagnosed.
                                PbOptional<PbTimezone.Iana> timezone = PbTimezone.Iana.fromString(timezoneStr);
                                if (!timezone.isPresent()) {
                                    throw PbException.newInstance("Parameter currentTimezone invalid: " + timezoneStr.get() + ".");
                                }

                                return timezone.get();
                            }

                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public PbFutureResult<PbTimezone.Iana, PbException> getResult() {
        return result;
    }

    /**
     * Only the result's store is recorded under result. The hint is left out.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
