/*
 * Declares the network runtime module as a single shared subclass of PbRuntimeModule. It hands the
 * base class fixed lists: the modules it depends on, startup functions of ChannelDomain and
 * NetworkSystem, a halt function of NetworkSystem only, matching shutdown functions, and no
 * shutdown-wait functions. Its own startup and shutdown hooks start and stop the Friend helpers of
 * the DNS, TCP and TLS channel exception types.
 */
package de.galberex.network;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.crypt.CryptModule;
import de.galberex.network.dns.DnsQueryException;
import de.galberex.network.tcp.TcpChannelException;
import de.galberex.network.tls.TlsChannelException;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo.XzwoModule;

public final class NetworkModule extends PbRuntimeModule
{
    /**
     * The only instance, since the constructor is private; other modules refer to this field, just
     * as DEPENDENCIES refers to theirs.
     */
    public static final NetworkModule INSTANCE = new NetworkModule();

    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES =
        ImmutableSet.of(
            PbModule.INSTANCE,
            CryptModule.INSTANCE,
            TaskModule.INSTANCE,
            TraceModule.INSTANCE,
            XzwoModule.INSTANCE );

    /**
     * These lists are fixed at class load and returned unchanged by the getters. The shutdown list
     * names the same two components as the startup list, in the same order.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS =
        ImmutableList.of(
            ChannelDomain.MODULE_STARTUP,
            NetworkSystem.MODULE_STARTUP );

    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS =
        ImmutableList.of(
            NetworkSystem.MODULE_HALT );

    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS =
        ImmutableList.of(
            ChannelDomain.MODULE_SHUTDOWN,
            NetworkSystem.MODULE_SHUTDOWN );

    /**
     * An empty list, so this module registers nothing to wait for during shutdown.
     */
    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS =
        ImmutableList.of();


    private NetworkModule()
    {
    }

    @Override
    protected void startupImpl()
    {
        // The three Friend helpers are started here and stopped in shutdownImpl in the same order.
        DnsQueryException.Friend.startup();
        TcpChannelException.Friend.startup();
        TlsChannelException.Friend.startup();
    }

    @Override
    protected void shutdownImpl()
    {
        DnsQueryException.Friend.shutdown();
        TcpChannelException.Friend.shutdown();
        TlsChannelException.Friend.shutdown();
    }

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies()
    {
        return DEPENDENCIES;
    }

    @Override
    protected ImmutableList<StartupFunction> getStartupFunctions()
    {
        return STARTUP_FUNCTIONS;
    }

    @Override
    protected ImmutableList<HaltFunction> getHaltFunctions()
    {
        return HALT_FUNCTIONS;
    }

    @Override
    protected ImmutableList<ShutdownFunction> getShutdownFunctions()
    {
        return SHUTDOWN_FUNCTIONS;
    }

    @Override
    protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions()
    {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }
}
