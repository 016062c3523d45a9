/*
 * Each instance makes one anStandbyMasterTryChangeRole IPC call and exposes its outcome as a
 * future. The constructor checks its arguments, encodes the object name and flags as two strings,
 * and sends them with the optional timeout. It wraps the send's future in a transformation that
 * decodes the reply into an AnStandbyMasterChangeRoleResult. Since sending happens in
 * construction, the getters and store only report the stored inputs and the future's current
 * state.
 */
package de.galberex.xzwo_system.ipc_modules.an_standby.master;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleFlag;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleResult;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnStandbyMasterTryChangeRoleRequest {
    public static AnStandbyMasterTryChangeRoleRequest newInstance(
            final IpcClientSession session,
            final CsObjectRecordName objectName,
            final PbFlagSet<AnStandbyMasterChangeRoleFlag> flags,
            final PbOptional<PbDuration> timeout
    ) {
        return new AnStandbyMasterTryChangeRoleRequest(
                session,
                objectName,
                flags,
                timeout
        );
    }

    public static AnStandbyMasterTryChangeRoleRequest newInstance(
            final IpcClientSession session,
            final CsObjectRecordName objectName,
            final PbFlagSet<AnStandbyMasterChangeRoleFlag> flags
    ) {
        // Delegates with an empty timeout, so the call is sent without one.
        return newInstance(session, objectName, flags, PbOptional.empty());
    }

    /**
     * Lets callers ask whether the peer's function table lists this function before creating a
     * request; a null table fails the argument check.
     */
    public static boolean supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The same object is passed to session.send and looked up by supported, so both use this one
     * name.
     */
    public static final IpcFunction FUNCTION =
            IpcFunction.newInstance("anStandbyMasterTryChangeRole");

    public CsObjectRecordName getObjectName() {
        return objectName;
    }
    public PbFlagSet<AnStandbyMasterChangeRoleFlag> getFlags() {
        return flags;
    }
    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnStandbyMasterChangeRoleResult, PbException> getResult() {
        return result;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue("objectName", objectName);
        storeBuilder.setValue("flags", flags);
        // The timeout key is written only when a timeout was given, and then as its intValue.
        if(timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Embeds the future's own store, so the output reflects whether the reply has arrived yet.
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    public String toString() {
        return store().toString();
    }

    /* private */

    private AnStandbyMasterTryChangeRoleRequest(
            final IpcClientSession session,
            final CsObjectRecordName objectName,
            final PbFlagSet<AnStandbyMasterChangeRoleFlag> flags,
            final PbOptional<PbDuration> timeout
    ) {
        // Every argument is checked before anything is encoded or sent, so a null never reaches
        // the session.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(objectName, "objectName");
        PbArguments.checkNotNull(flags, "flags");
        PbArguments.checkNotNull(timeout, "timeout");

        this.objectName = objectName;
        this.flags = flags;
        this.timeout = timeout;

        // The payload is exactly two strings, the object name first and the flags second, each
        // taken from toString.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeString(objectName.toString());
        encoder.encodeString(flags.toString());

        // The call is sent here, so building a request always puts it on the session.
        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout
                ),
                new PbTransformedFutureResult.Transformation<
                        PbBuffer,
                        AnStandbyMasterChangeRoleResult,
                        PbException,
                        PbException
                        >() {
                    public AnStandbyMasterChangeRoleResult transform(
                            final PbBuffer data
                    ) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);

                        PbOptional<AnStandbyMasterChangeRoleResult> changeRoleResult;

                        try {
                            // The reply must hold exactly one string; ensureEof rejects any
                            // trailing data.
                            final String changeRoleResultStr = decoder.decodeString();
                            decoder.ensureEof();
                            changeRoleResult = AnStandbyMasterChangeRoleResult.fromString(changeRoleResultStr);
                            // fromString yields an empty optional for text it does not recognise,
                            // and that case becomes a parsing error naming the received text.
                            if(!changeRoleResult.isPresent()) {
                                throw PbParsingException.newInstance(
                                        "Invalid change role result: " +
                                                changeRoleResultStr
                                );
                            }
                        } catch(final PbParsingException e) {
                            // Decoding errors, including the unknown-result case, are rewrapped as
                            // PbException, so the future fails with the same exception type as
                            // transport errors.
                            throw PbException.newInstance(e);
                        }

                        return changeRoleResult.get();
                    }

                    // Errors from the send itself pass through unchanged.
                    public PbException transform(final PbException exception) {
                        return exception;
                    }
                }
        );
    }

    private final CsObjectRecordName objectName;
    private final PbFlagSet<AnStandbyMasterChangeRoleFlag> flags;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<
            AnStandbyMasterChangeRoleResult,
            PbException
            > result;
}
