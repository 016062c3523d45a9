/*
 * Defines shared constants: two function handles created under the same module instance, each
 * paired with an unsigned version value of zero.
 */
package de.galberex.trio_ipcx;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.pb.PbIntUnsigned;

public final class TrioIpcxFunctions {
    public static final IpcxFunction TRACE_GET_FILE_FUNCTION = IpcxFunction.newInstance(TrioIpcxModule.INSTANCE, "traceGetFile");

    public static final PbIntUnsigned TRACE_GET_FILE_VERSION = PbIntUnsigned.valueOf(0);

    public static final IpcxFunction LIVE_TRACE_START_FUNCTION = IpcxFunction.newInstance(TrioIpcxModule.INSTANCE, "liveTraceStart");

    public static final PbIntUnsigned LIVE_TRACE_START_MAX_VERSION = PbIntUnsigned.valueOf(0);

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private TrioIpcxFunctions() {
    }
}
