/*
 * Represents the remote "monitor unavailable" RPC error as a typed request-error exception that is
 * identified by one fixed error name. A shared decoder turns an incoming error whose name matches
 * into a fresh instance of this class, and gives an empty result for any other name. extract
 * searches a throwable for an instance of this class through Exceptions.extract. Decoded instances
 * carry an empty message, and they carry nothing from the error data.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class MonitorUnavailableRpcException extends RpcClientSessionRequestErrorException {
    // ===========================================================
    // Constants
    // ===========================================================
    public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();

    /**
     * This is the single name that getName reports and the decoder matches, so changing it changes
     * which remote errors decode to this type.
     */
    private static final RpcErrorName NAME = RpcErrorName.newInstance("ANYNODEFE_RPC_MONITOR_UNAVAILABLE");

    // ===========================================================
    // Constructors
    // ===========================================================
    public static MonitorUnavailableRpcException newInstance() {
        // The decoder builds its instances through this factory, so they have an empty message and
        // no cause.
        return new MonitorUnavailableRpcException("");
    }

    /**
     * The extractor's test accepts only instances of this class, and transform's cast relies on
     * being applied only to throwables that passed test.
     */
    public static PbOptional<? extends MonitorUnavailableRpcException> extract(Throwable throwable) {
        return Exceptions.extract(throwable, new Exceptions.Extractor<MonitorUnavailableRpcException>() {

            @Override
            public boolean test(final Throwable instance) {
                return instance instanceof MonitorUnavailableRpcException;
            }

            @Override
            public MonitorUnavailableRpcException transform(final Throwable instance) {
                return (MonitorUnavailableRpcException) instance;
            }
        });
    }

    protected MonitorUnavailableRpcException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected MonitorUnavailableRpcException(final String message) {
        super(message);
    }

    protected MonitorUnavailableRpcException(final Throwable cause) {
        super(cause);
    }

    // ===========================================================
    // Methods from Superclass
    // ===========================================================

    @Override
    public RpcErrorName getName() {
        return NAME;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

        @Override
        public PbOptional<? extends RpcClientSessionRequestErrorException> decode(
                final RpcErrorName name,
                final PbStore exceptionData)
            throws RpcClientSessionProtocolException {

            // exceptionData is never read, so any error with a matching name decodes to the same
            // kind of empty-message instance.
            if (NAME.equals(name)) {
                return PbOptional.of(MonitorUnavailableRpcException.newInstance());
            }
            return PbOptional.empty();
        }
    }
}
