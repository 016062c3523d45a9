/*
 * Issues the start call that opens a rexec channel with the given options. The constructor encodes
 * the channel identifier followed by the stored options, sends them under the start function right
 * away and wraps the reply future. The reply is expected to carry no data: an empty buffer yields
 * an empty optional, and bytes left over make ensureEof raise a PbParsingException, which is
 * rethrown as PbException. Errors from the call itself pass through unchanged. store captures the
 * identifier, the options and the future for toString.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.rexec;

import de.galberex.anynodead.ana_admin.rexec.AnaAdminRexecOptions;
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
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminRexecStartRequest {

  public static AnaAdminRexecStartRequest newInstance(IpcClientSession session, String channelIdentifier,
      AnaAdminRexecOptions options) {
    return new AnaAdminRexecStartRequest(session, channelIdentifier, options);
  }

  /**
   * Reports whether the peer's function table lists the start function.
   */
  public static boolean supported(IpcFunctionTable table) {
    PbArguments.checkNotNull(table, "table");
    return table.contains(FUNCTION);
  }

  public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminRexecServerStart");

  private final String channelIdentifier;

  private final AnaAdminRexecOptions options;

  private final PbFutureResult<PbOptional<Void>, PbException> result;

  private AnaAdminRexecStartRequest(IpcClientSession session, String channelIdentifier, AnaAdminRexecOptions options) {
    PbArguments.checkNotNull(session, "session");
    PbArguments.checkNotNull(channelIdentifier, "channelIdentifier");
    PbArguments.checkNotNull(options, "options");

    this.channelIdentifier = channelIdentifier;
    this.options = options;

    PbEncoder encoder = PbEncoder.newInstance();
    encoder.encodeString(channelIdentifier);
    // The options are encoded with the same store(false) form that store() below records, so the
    // trace shows what was sent.
    encoder.encodeStore(options.store(false));

    this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer()),
        new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {

          @Override
          public PbOptional<Void> transform(PbBuffer data) throws PbException {
            // Example: a zero-byte reply passes ensureEof and yields an empty optional; a reply
            // with one leftover byte fails ensureEof and ends as a PbException.
            PbDecoder decoder = PbDecoder.newInstance(data);

            try {
              decoder.ensureEof();
            } catch (PbParsingException e) {
              throw PbException.newInstance(e);
            }

            return PbOptional.empty();
          }

          @Override
          public PbException transform(PbException exception) {
            return exception;
          }
        });
  }

  // Getters.

  public String getChannelIdentifier() {
    return channelIdentifier;
  }

  public AnaAdminRexecOptions getOptions() {
    return options;
  }

  public PbFutureResult<PbOptional<Void>, PbException> getResult() {
    return result;
  }

  /**
   * Records the identifier, the options in the encoded form and the future's state.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue("channelIdentifier", channelIdentifier);
    storeBuilder.setStore("options", options.store(false));
    storeBuilder.setStore("result", result.store());

    return storeBuilder.build();
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
