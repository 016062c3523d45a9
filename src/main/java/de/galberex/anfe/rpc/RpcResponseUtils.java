/*
 * Static helpers for RPC controllers. getBool reads a required boolean from the request payload
 * with the same trace, bad-request and throw sequence as RpcParameterUtils.
 * completeWithUnknownFunction answers a request whose function the controller does not handle.
 */
package de.galberex.anfe.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.trace.TraceStream;

public final class RpcResponseUtils {


    public static boolean getBool(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final String name)
            throws RpcRequestCompletedException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(name, "name");

        final PbOptional<Boolean> value = request.getPayload().getValueBool(name);

        if (!value.isPresent()) {
            trs.appendNotable(clazz, trsMethod, String.format("The parameter \"%s\" was not found.", name));
            request.completeWithBadRequest();
            throw RpcRequestCompletedException.newInstance();
        }

        return value.get();
    }



    /**
     * Marks the trace notable before appending the function name, then completes with an internal
     * server error. Unlike getBool it does not throw, so control returns to the caller after the
     * request is completed.
     */
    public static void completeWithUnknownFunction(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod) {

        trs.setNotable();
        trs.appendFmt(clazz, trsMethod, "Unexpected request: %s", request.getFunction());

        request.completeWithInternalServerError();

    }


    private RpcResponseUtils() {
    }

}
