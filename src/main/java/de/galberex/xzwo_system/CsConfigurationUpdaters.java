/*
 * Keeps a process-wide registry of CsConfigurationUpdater objects and applies them to
 * configurations. register appends, deregister removes, and update copies the configuration into a
 * builder, runs every registered updater against it in registration order, and builds the result.
 * All access to the shared builder list holds updatersMonitor.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfiguration;

public final class CsConfigurationUpdaters
{
    private static final Object updatersMonitor = new Object();
    // INVARIANT: (synchronized (updatersMonitor))
    private static final CsConfigurationUpdaterList.Builder updaters =
            CsConfigurationUpdaterList.Builder.newInstance();
    
    public static void register(CsConfigurationUpdater updater)
    {
        PbArguments.checkNotNull(updater, "updater");
        synchronized (updatersMonitor)
        {
            updaters.add(updater);
        }
    }
    
    public static void deregister(CsConfigurationUpdater updater)
    {
        PbArguments.checkNotNull(updater, "updater");
        synchronized (updatersMonitor)
        {
            updaters.remove(updater);
        }
    }
    
    public static CsConfiguration update(TraceStream trs, CsConfiguration configuration)
    {
        CsConfiguration.Builder builder = configuration.newBuilder();
        // The monitor is held for the whole loop, so register or deregister from other threads
        // waits until every updater has run.
        synchronized (updatersMonitor)
        {
            for (CsConfigurationUpdater updater: updaters)
            {
                updater.update(trs, builder);
            }
        }
        // Each updater sees the builder as left by the one before it, so registration order
        // decides the result.
        return builder.build();
    }
    
    private CsConfigurationUpdaters()
    {
    }
}
