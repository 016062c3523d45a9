/*
 * Registers the LDAP layer as a singleton runtime module that names the modules it depends on and
 * adds no startup, halt or shutdown functions. Its startup hook turns on UnboundID SDK debugging
 * and lets the SDK's java.util.logging logger pass every level to the parent handlers. Its
 * shutdown hook turns SDK debugging off again.
 */
package de.galberex.ldap;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.unboundid.util.Debug;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.coding.CodingModule;
import de.galberex.crypt.CryptModule;
import de.galberex.network.NetworkModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo.XzwoModule;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LdapModule extends PbRuntimeModule {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final LdapModule INSTANCE = new LdapModule();

    /**
     * The runtime modules this module declares it depends on.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
            BaseModule.INSTANCE,
            CodingModule.INSTANCE,
            NetworkModule.INSTANCE,
            CryptModule.INSTANCE,
            TaskModule.INSTANCE,
            TraceModule.INSTANCE,
            XzwoModule.INSTANCE);

    /**
     * This and the next three lists are empty, so the module adds no functions to any lifecycle
     * phase.
     */
    private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

    private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

    private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

    private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

    private LdapModule() {
        // nothing to do
    }

    @Override
    protected void startupImpl() {
        // Enables SDK debug output; the logger fetched next is where the SDK sends that output.
        Debug.setEnabled(true);
        Logger logger = Debug.getLogger();
        // Level.ALL means this logger filters nothing itself, and with parent handlers on, the
        // root logging setup decides what is shown.
        logger.setLevel(Level.ALL);
        logger.setUseParentHandlers(true);
    }

    @Override
    protected void shutdownImpl() {
        // Only switches SDK debugging off; the logger level and handler setting from startup are
        // left as they were.
        Debug.setEnabled(false);
    }

    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected ImmutableList<StartupFunction> getStartupFunctions() {
        return STARTUP_FUNCTIONS;
    }

    @Override
    protected ImmutableList<HaltFunction> getHaltFunctions() {
        return HALT_FUNCTIONS;
    }

    @Override
    protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
        return SHUTDOWN_FUNCTIONS;
    }

    @Override
    protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
        return SHUTDOWN_WAIT_FUNCTIONS;
    }
}
