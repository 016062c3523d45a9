/*
 * Sends the parameterless anaAdminTimezonesListEx call once, when an instance is constructed, and
 * exposes a future of PbTimezoneIanaToOffsetMinutesMap. The reply must decode as exactly one
 * store, whose nested "timezonesEx" store is restored into the map. Parse errors and a missing key
 * fail the future with PbException, while PbException failures from the send are passed on
 * unchanged. The class follows the plain time zone list request step for step, differing only in
 * function name, reply key and result type.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Wraps the "anaAdminTimezonesListEx" IPC function; the result maps each IANA zone name to its
 * offset in minutes.
 */
public final class AnaAdminGetAvailableTimezonesWithOffsetRequest {
    /**
     * Each call constructs an instance and thereby sends one request immediately.
     */
    public static AnaAdminGetAvailableTimezonesWithOffsetRequest newInstance(IpcClientSession session) {
        return new AnaAdminGetAvailableTimezonesWithOffsetRequest(session);
    }

    /**
     * True only when the table lists FUNCTION, the "Ex" name; this says nothing about whether the
     * plain list function is present.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminTimezonesListEx");

    /**
     * Assigned once in the constructor; on success it carries the zone-name-to-minutes map,
     * otherwise a PbException.
     */
    private final PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, PbException> result;

    private AnaAdminGetAvailableTimezonesWithOffsetRequest(IpcClientSession session) {
        PbArguments.checkNotNull(session, "session");

        // The request body is the shared empty buffer, and the raw reply future from send is kept
        // only inside the transformed future.
        result =
                PbTransformedFutureResult.<PbBuffer, PbTimezoneIanaToOffsetMinutesMap, PbException, PbException>newInstance(
                        session.send(FUNCTION, PbBuffer.getEmptyInstance()), new PbTransformedFutureResult.Transformation<PbBuffer, PbTimezoneIanaToOffsetMinutesMap, PbException, PbException>() {
                            @Override
                            public PbTimezoneIanaToOffsetMinutesMap transform(PbBuffer data) throws PbException  {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    // Trailing bytes after the store make the reply invalid.
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    // Parse errors become PbException, the only failure type the
                                    // future exposes.
                                    throw PbException.newInstance(e);
                                }

                                // The key here is "timezonesEx", not the "timezones" key used by
                                // the plain list request; mixing them up makes every reply fail.
                                PbOptional<PbStore> timezonesStore = responseDataStore.getStore("timezonesEx");
                                if (!timezonesStore.isPresent()) {
                                    // A missing map is an error; it is not treated as an empty
                                    // map.
                                    throw PbException.newInstance("TimezonesEx parameter not found.");
                                }

                                return PbTimezoneIanaToOffsetMinutesMap.restore(timezonesStore.get());
                            }

                            // Errors already typed as PbException need no conversion, so the
                            // identity mapping keeps them intact.
                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, PbException> getResult() {
        return result;
    }

    /**
     * Wraps the future's own store under the single key "result", giving a nested view of its
     * current state.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    /**
     * Recomputed from store() on every call rather than cached, so the text tracks the future's
     * state.
     */
    @Override
    public String toString() {
        return store().toString();
    }
}
