/*
 * Holds the shared default live trace redirector, built through the standard default factory.
 */
package de.galberex.trio_ipcxs.std;

import de.galberex.pb.PbDefaultInstance;
import de.galberex.trio_ipcxs.TrioIpcxsLiveTraceRedirector;

public final class TrioIpcxsStdLiveTraceRedirector {

    /**
     * Initialized when the class loads, so the factory's _startup must already have run or
     * getInstance's assertion fails.
     */
    public static final PbDefaultInstance<TrioIpcxsLiveTraceRedirector, TrioIpcxsStdLiveTraceRedirectorDefaultFactory> instance = PbDefaultInstance.newInstance(TrioIpcxsStdLiveTraceRedirectorDefaultFactory.getInstance());

    /*preventInstantiation*/
    private TrioIpcxsStdLiveTraceRedirector() {
    }
}
