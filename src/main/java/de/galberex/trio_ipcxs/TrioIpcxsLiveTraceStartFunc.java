/*
 * Serves the live-trace start IPC function. It reads the optional traceVersion and traceFlags
 * parameters and records both on the request's trace. It then builds a buffer producer from them
 * and replies with an empty parameter store plus a receive stream fed by that producer. An absent
 * version falls back to VERSION_20191112, and absent flags fall back to an empty set.
 */
package de.galberex.trio_ipcxs;

import de.galberex.ipcx.IpcxBufferProducerReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.trio.TrioFlag;
import de.galberex.trio.TrioVersion;

public final
class TrioIpcxsLiveTraceStartFunc
    implements IpcxInvokeFunc<PbRcObject> {

  @Override
  public
  void invoke(
      IpcxRequest request,
      PbOptional<PbRcObject> closure
  ) {
    PbArguments.checkNotNull(request, "request");

    // An empty optional here is recorded on the trace as is, and the default is applied only when
    // the producer is built.
    PbOptional<TrioVersion> traceVersion =
        TrioVersion.fromString(
            request.getParams().getValue("traceVersion")
        );
    request.trs().setProperty("traceVersion", traceVersion);

    PbOptional<PbFlagSet<TrioFlag>> traceFlags =
        PbFlagSet.parseOptional(
            request.getParams().getValue("traceFlags"),
            TrioFlag.values(),
            TrioFlag.class
        );
    request.trs().setProperty("traceFlags", traceFlags);

    TrioIpcxsLiveTraceBufferProducer bufferProducer =
        TrioIpcxsLiveTraceBufferProducer.newInstance(
            traceVersion.orElse(TrioVersion.VERSION_20191112),
            traceFlags.orElse(PbFlagSet.getEmptyInstance()),
            request.trs().parentAnchorFactory()
        );
    try {
      // An empty total size leaves the stream's length unknown, which suits a trace that keeps
      // producing.
      PbOptional<PbLongUnsigned> totalSize = PbOptional.empty();
      IpcxBufferProducerReceiveStream stream =
        IpcxBufferProducerReceiveStream.newInstance(bufferProducer, totalSize);
      try {
        PbStore params = PbStore.getEmptyInstance();
        request.setResponse(params, stream);

      } finally {
        // The local stream reference is released after it has been handed to setResponse, and the
        // producer is released after it in the outer finally.
        References.cleanup(stream);
      }
    } finally {
      References.cleanup(bufferProducer);
    }
  }

}
