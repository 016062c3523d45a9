/*
 * Describes this package as a runtime module with a single INSTANCE. It declares six modules it
 * depends on and registers no startup, halt, shutdown or shutdown-wait functions, each getter
 * returning a shared empty list.
 */
package de.galberex.cert_enrollment_win;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.crypt.CryptModule;
import de.galberex.ldap.LdapModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.xzwo.XzwoModule;

public final class CertEnrollmentWinModule extends PbRuntimeModule {
	public static final CertEnrollmentWinModule INSTANCE = new CertEnrollmentWinModule();

	/**
	 * ImmutableSet keeps these in the order listed, and getDependencies returns this set itself.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule>of(
			BaseModule.INSTANCE,
			LdapModule.INSTANCE,
			CryptModule.INSTANCE,
			TaskModule.INSTANCE,
			TraceModule.INSTANCE,
			XzwoModule.INSTANCE
	);

	/**
	 * Private, so INSTANCE is the only instance created through normal code.
	 */
	private CertEnrollmentWinModule() {
	}

	@Override
	public ImmutableSet<PbRuntimeModule> getDependencies() {
		return DEPENDENCIES;
	}

	/**
	 * Empty, so this module adds no work at startup; the halt, shutdown and shutdown-wait lists
	 * below are empty in the same way.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

	@Override
	protected ImmutableList<StartupFunction> getStartupFunctions() {
		return STARTUP_FUNCTIONS;
	}

	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

	@Override
	protected ImmutableList<HaltFunction> getHaltFunctions() {
		return HALT_FUNCTIONS;
	}

	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();

	@Override
	protected ImmutableList<ShutdownFunction> getShutdownFunctions() {
		return SHUTDOWN_FUNCTIONS;
	}

	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	@Override
	protected ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
		return SHUTDOWN_WAIT_FUNCTIONS;
	}
}
