/*
 * Singleton runtime module with no dependencies and empty startup, halt, shutdown and
 * shutdown-wait function lists, so its work lies in startupImpl and shutdownImpl. startupImpl
 * starts PbUncaughtExceptions, sets the JVM-wide jdk.tls.ephemeralDHKeySize system property, then
 * runs the Friend.startup hook of each listed exception type. shutdownImpl runs the same
 * Friend.shutdown hooks in the same order and stops PbUncaughtExceptions last.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.base.DecodingException;
import de.galberex.base.EncodingException;
import de.galberex.base.MissingContextDataException;
import de.galberex.base.RevisionMismatchException;
import de.galberex.base.UnavailableException;
import de.galberex.base.ValueUnknownException;

public final class PbModule extends PbRuntimeModule
{
    /**
     * The only instance, since the constructor is private.
     */
    public static final PbModule INSTANCE = new PbModule();

    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of();

    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final ImmutableList<PbRuntimeModule.StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final ImmutableList<PbRuntimeModule.HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final ImmutableList<PbRuntimeModule.ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final ImmutableList<PbRuntimeModule.ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    private PbModule()
    {
        // empty
    }

    @Override
    protected void startupImpl()
    {
        // Started first here and stopped last in shutdownImpl, so it brackets all the Friend
        // hooks.
        PbUncaughtExceptions._startup();

        // Limit the ephemeral Diffie-Hellman key size to 2048 bits
        System.setProperty("jdk.tls.ephemeralDHKeySize", "2048");

        // Each Friend.startup here has a matching Friend.shutdown at the same position in
        // shutdownImpl; an exception type added to one list must be added to the other as well.
        PbConversionException.Friend.startup();
        DecodingException.Friend.startup();
        PbEmulatedException.Friend.startup();
        EncodingException.Friend.startup();
        PbHaltException.Friend.startup();
        PbInsufficientRemainingDataException.Friend.startup();
        MissingContextDataException.Friend.startup();
        PbParsingException.Friend.startup();
        PbRestorationException.Friend.startup();
        RevisionMismatchException.Friend.startup();
        PbTimeoutException.Friend.startup();
        UnavailableException.Friend.startup();
        // PbException's own hook runs after the hooks of the types listed above it.
        PbException.Friend.startup();

        PbIOException.Friend.startup();

        PbValueMissingException.Friend.startup();
        ValueUnknownException.Friend.startup();
    }

    @Override
    protected void shutdownImpl()
    {
        // The system property set in startupImpl is not reset here.
        PbConversionException.Friend.shutdown();
        DecodingException.Friend.shutdown();
        PbEmulatedException.Friend.shutdown();
        EncodingException.Friend.shutdown();
        PbHaltException.Friend.shutdown();
        PbInsufficientRemainingDataException.Friend.shutdown();
        MissingContextDataException.Friend.shutdown();
        PbParsingException.Friend.shutdown();
        PbRestorationException.Friend.shutdown();
        RevisionMismatchException.Friend.shutdown();
        PbTimeoutException.Friend.shutdown();
        UnavailableException.Friend.shutdown();
        PbException.Friend.shutdown();

        PbIOException.Friend.shutdown();

        PbValueMissingException.Friend.shutdown();
        ValueUnknownException.Friend.shutdown();

        PbUncaughtExceptions._shutdown();
    }

    /**
     * Empty, so this module declares no other PbRuntimeModule that it relies on.
     */
    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies()
    {
        return DEPENDENCIES;
    }

    /**
     * Empty, like the halt, shutdown and shutdown-wait lists below; startupImpl and shutdownImpl
     * do this module's work.
     */
    @Override
    protected ImmutableList<PbRuntimeModule.StartupFunction> getStartupFunctions()
    {
        return STARTUP_FUNCTIONS;
    }

    @Override
    protected ImmutableList<PbRuntimeModule.HaltFunction> getHaltFunctions()
    {
        return HALT_FUNCTIONS;
    }

    @Override
    protected ImmutableList<PbRuntimeModule.ShutdownFunction> getShutdownFunctions()
    {
        return SHUTDOWN_FUNCTIONS;
    }

    @Override
    protected ImmutableList<PbRuntimeModule.ShutdownWaitFunction> getShutdownWaitFunctions()
    {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }
}
