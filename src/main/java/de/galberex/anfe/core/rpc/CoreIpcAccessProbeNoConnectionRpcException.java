/*
 * Defines the RPC error for an IPC access probe that has no connection, identified by a fixed
 * error name. The decoder turns a response error carrying that name into a new instance and
 * ignores the error data. extract looks for an instance of this type in a throwable through
 * Exceptions.extract. The constructors are protected, so outside subclasses newInstance() is the
 * only way to create one, and it always has an empty message.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcErrorName;
import de.galberex.rpc.RpcReponseErrorDecoder;

public class CoreIpcAccessProbeNoConnectionRpcException extends RpcClientSessionRequestErrorException {

  public static final RpcReponseErrorDecoder RPC_RESPONSE_ERROR_DECODER;

  private static final RpcErrorName NAME;

  static {
    // Client-side decoder, exposed so it can be registered to recognise this error name in
    // responses.
    RPC_RESPONSE_ERROR_DECODER = new ReponseErrorDecoderImpl();
    NAME = RpcErrorName.newInstance("ANYNODEFE_CORE_IPC_ACCESS_PROBE_NO_CONNECTION_ERROR");
  }

  public static CoreIpcAccessProbeNoConnectionRpcException newInstance() {
    return new CoreIpcAccessProbeNoConnectionRpcException("");
  }

  /**
   * Delegates the search to Exceptions.extract. The extractor accepts any instance of this class
   * or a subclass and casts it.
   */
  public static PbOptional<? extends CoreIpcAccessProbeNoConnectionRpcException> extract(final Throwable throwable) {
    return Exceptions.extract(throwable, new Exceptions.Extractor<CoreIpcAccessProbeNoConnectionRpcException>() {
          @Override
          public boolean test(final Throwable instance) {
            return (instance instanceof CoreIpcAccessProbeNoConnectionRpcException);
          }

          @Override
          public CoreIpcAccessProbeNoConnectionRpcException transform(final Throwable instance) {
            return (CoreIpcAccessProbeNoConnectionRpcException) instance;
          }

        });
  }

  protected CoreIpcAccessProbeNoConnectionRpcException(final String message, final Throwable cause) {
    super(message, cause);
  }

  protected CoreIpcAccessProbeNoConnectionRpcException(final String message) {
    super(message);
  }

  protected CoreIpcAccessProbeNoConnectionRpcException(final Throwable cause) {
    super(cause);
  }

  @Override
  public RpcErrorName getName() {
    return CoreIpcAccessProbeNoConnectionRpcException.NAME;
  }

  private static final class ReponseErrorDecoderImpl implements RpcReponseErrorDecoder {

    @Override
    public PbOptional<? extends RpcClientSessionRequestErrorException> decode(final RpcErrorName name, final PbStore exceptionData) throws RpcClientSessionProtocolException {
      if (CoreIpcAccessProbeNoConnectionRpcException.NAME.equals(name)) {
        return PbOptional.of(CoreIpcAccessProbeNoConnectionRpcException.newInstance());
      } else {
        return PbOptional.empty();
      }
    }

  }

}
