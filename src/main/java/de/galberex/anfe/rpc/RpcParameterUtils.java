/*
 * Reads named parameters from an RPC request payload for controller code. Each required getter
 * returns the value. If the value is absent or does not parse, it logs a notable trace entry,
 * completes the request as a bad request and throws RpcRequestCompletedException so the controller
 * leaves its handler. The getters for identifiers, record names and backend names build on
 * getString and getStore, so they inherit the missing-key handling. The optional and defaultable
 * getters do not trace or complete the request themselves and leave a missing value to the caller.
 */
package de.galberex.anfe.rpc;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;

/**
 * Holder of static helpers only; the private constructor at the end prevents instances.
 */
public final class RpcParameterUtils {


    /**
     * Returns the boolean stored under name. trsMethod is not null-checked and is passed straight
     * through to the trace call.
     */
    public static boolean getBool(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        final PbOptional<Boolean> value = request.getPayload().getValueBool(name);

        // Order matters: the request is completed before the exception is thrown, so code that
        // catches RpcRequestCompletedException can rely on the request already being completed.
        if (!value.isPresent()) {
            trs.appendNotable(clazz, trsMethod, String.format("The parameter \"%s\" was not found.", name));
            request.completeWithBadRequest();
            throw RpcRequestCompletedException.newInstance();
        }

        return value.get();
    }

    /**
     * Same contract as getBool but reads through getValueInt; only a missing key triggers the bad
     * request, and a stored zero is returned normally.
     */
    public static int getInt(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        final PbOptional<Integer> value = request.getPayload().getValueInt(name);

        if (!value.isPresent()) {
            trs.appendNotable(clazz, trsMethod, String.format("The parameter \"%s\" was not found.", name));
            request.completeWithBadRequest();
            throw RpcRequestCompletedException.newInstance();
        }

        return value.get();
    }

    /**
     * Base for the parsed getters below, which turn the string it returns into richer types.
     */
    public static String getString(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        final PbOptional<String> value = request.getPayload().getValue(name);

        if (!value.isPresent()) {
            trs.appendNotable(clazz, trsMethod, String.format("The parameter \"%s\" was not found.", name));
            request.completeWithBadRequest();
            throw RpcRequestCompletedException.newInstance();
        }

        return value.get();
    }

    /**
     * Reads a nested store rather than a scalar; getBackendName uses it to fetch the record
     * holding variant and id.
     */
    public static PbStore getStore(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        final PbOptional<PbStore> store = request.getPayload().getStore(name);

        if (!store.isPresent()) {
            trs.appendNotable(clazz, trsMethod, String.format("The parameter \"%s\" was not found.", name));
            request.completeWithBadRequest();
            throw RpcRequestCompletedException.newInstance();
        }

        return store.get();
    }


    /*
     * PbIdentifier
     */

    public static PbIdentifier getPbIdentifier(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        // There are two failure points: getString already completes and throws when the key is
        // missing, so the branch below only handles a value that is present but does not parse,
        // and its trace message includes that raw value.
        final String valueStr = getString(request, trs, clazz, trsMethod, name);
        final PbOptional<PbIdentifier> value = PbIdentifier.fromString(valueStr);

        if (!value.isPresent()) {
            trs.appendNotable(clazz, trsMethod, String.format("The parameter \"%s\" is an invalid PbIdentifier. Value: %s", name, valueStr));
            request.completeWithBadRequest();
            throw RpcRequestCompletedException.newInstance();
        }

        return value.get();
    }


    /*
     * CsObjectRecordName
     */

    public static CsObjectRecordName getCsObjectRecordName(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        // As in getPbIdentifier, a missing key is rejected inside getString, and only an
        // unparseable value reaches the check below.
        final String valueStr = getString(request, trs, clazz, trsMethod, name);
        final PbOptional<CsObjectRecordName> value = CsObjectRecordName.fromString(valueStr);

        if (!value.isPresent()) {
            trs.appendNotable(clazz, trsMethod, String.format("The parameter \"%s\" is an invalid CsObjectRecordName. Value: %s", name, valueStr));
            request.completeWithBadRequest();
            throw RpcRequestCompletedException.newInstance();
        }

        return value.get();
    }


    /*
     * AnynodefeBackendName
     */
    public static PbOptional<AnynodefeBackendName> getBackendName(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod,
            final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        // Expects a store such as {variant: "local"} or {variant: "remote", id: ...}. A local
        // variant yields an empty optional, and a remote variant yields the parsed id. A missing
        // variant, an unknown variant, or a remote entry whose id gives no name all fall through
        // to the bad request below.
        final PbStore store = getStore(request, trs, clazz, trsMethod, name);
        final PbOptional<String> backendVariant = store.getValue("variant");

        if (backendVariant.isPresent()) {
            if (backendVariant.get().equals("local")) {
                return PbOptional.empty();
            } else if (backendVariant.get().equals("remote")) {
                // The id is handed to fromString as the optional returned by getValue, without
                // being unwrapped here.
                final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName.fromString(store.getValue("id"));
                if (backendName.isPresent()) {
                    return backendName;
                }
            }
        }

        // Reached only when no valid return happened above. It follows the same trace, completion
        // and throw sequence as the other required getters, with the store passed to the trace
        // call.
        trs.appendFmtBufferNotable(clazz, trsMethod, "The parameter \"%s\" is an invalid backend name.", store, false, name);
        request.completeWithBadRequest();
        throw RpcRequestCompletedException.newInstance();
    }


    /**
     * Returns the payload lookup unchanged; an absent value comes back as an empty PbOptional for
     * the caller to decide on.
     */
    public static PbOptional<Boolean> getOptionalBool(final RpcRequest request, final String name) {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(name, "name");

        return request.getPayload().getValueBool(name);
    }

    public static PbOptional<String> getOptionalString(final RpcRequest request, final String name) {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(name, "name");

        return request.getPayload().getValue(name);
    }


    /**
     * No null checks here because getOptionalString performs them before fromString receives the
     * optional.
     */
    public static PbOptional<CsObjectRecordName> getOptionalCsObjectRecordName(final RpcRequest request, final String name) {
        return CsObjectRecordName.fromString(getOptionalString(request, name));
    }


    /**
     * Same lookup as getOptionalBool, converted with PbDefaultable.ofOptional.
     */
    public static PbDefaultable<Boolean> getDefaultableBool(final RpcRequest request, final String name) {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(name, "name");

        return PbDefaultable.<Boolean>ofOptional(request.getPayload().getValueBool(name));
    }


    private RpcParameterUtils() {
    }
}
