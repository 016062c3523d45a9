/*
 * Sends the parameterless anaAdminTimezonesList call once, when an instance is constructed, and
 * exposes a future of PbTimezoneIanaList. The reply must decode as exactly one store. Its nested
 * "timezones" store is restored into the list. Parse errors or a missing key fail the future with
 * PbException, and PbException failures from the send pass through unchanged. Callers may check
 * supported against the function table first, then read getResult; store and toString only render
 * the future.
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
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Wraps the "anaAdminTimezonesList" IPC function; it sends an empty body and yields the list of
 * time zones the server reports.
 */
public final class AnaAdminGetAvailableTimezonesRequest {
    /**
     * Creating an instance is what issues the call, so each newInstance call sends one request;
     * there is no separate send step.
     */
    public static AnaAdminGetAvailableTimezonesRequest newInstance(IpcClientSession session) {
        return new AnaAdminGetAvailableTimezonesRequest(session);
    }

    /**
     * Reports whether the given function table contains FUNCTION, so a caller can tell before
     * constructing a request whether the server offers this call.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminTimezonesList");

    /**
     * Assigned once in the constructor and never reassigned; it carries the decoded list on
     * success or a PbException on failure.
     */
    private final PbFutureResult<PbTimezoneIanaList, PbException> result;

    private AnaAdminGetAvailableTimezonesRequest(IpcClientSession session) {
        PbArguments.checkNotNull(session, "session");

        // The future returned by send is wrapped rather than stored, so callers only ever see the
        // transformed result type; the empty buffer is the whole request body.
        result =
                PbTransformedFutureResult.<PbBuffer, PbTimezoneIanaList, PbException, PbException>newInstance(
                        session.send(FUNCTION, PbBuffer.getEmptyInstance()), new PbTransformedFutureResult.Transformation<PbBuffer, PbTimezoneIanaList, PbException, PbException>() {
                            @Override
                            public PbTimezoneIanaList transform(PbBuffer data) throws PbException  {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    // Any bytes after the response store count as a parse error.
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    // Rewrapped so the future's single failure type, PbException,
                                    // holds.
                                    throw PbException.newInstance(e);
                                }

                                // The list sits under the nested store "timezones"; the top-level
                                // reply is not the list itself.
                                PbOptional<PbStore> timezonesStore = responseDataStore.getStore("timezones");
                                if (!timezonesStore.isPresent()) {
                                    // A reply that lacks "timezones" fails the result and never
                                    // yields an empty list.
                                    throw PbException.newInstance("Timezones parameter not found.");
                                }

                                return PbTimezoneIanaList.restore(timezonesStore.get());
                            }

                            // Failure path: a PbException from the send is handed on as is,
                            // without being rewrapped.
                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public PbFutureResult<PbTimezoneIanaList, PbException> getResult() {
        return result;
    }

    /**
     * Renders the future under the single key "result"; what that nested store contains comes from
     * result.store() and the future's current state.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    /**
     * Built from store() on every call, so it reflects the future at that moment.
     */
    @Override
    public String toString() {
        return store().toString();
    }
}
