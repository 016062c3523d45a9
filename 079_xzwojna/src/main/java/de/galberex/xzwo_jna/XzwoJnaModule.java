package de.galberex.xzwo_jna;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.base.refcount.RuntimeModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.anynodefe.JnaAnynodefeLibrary;
import de.galberex.xzwo_jna.cry.JnaCryLibrary;
import de.galberex.xzwo_jna.cs.JnaCsLibrary;
import de.galberex.xzwo_jna.in.JnaInLibrary;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.xzwo_jna.ldap.JnaLdapLibrary;
import de.galberex.xzwo_jna.pb.JnaPbLibrary;
import de.galberex.xzwo_jna.res.JnaResLibrary;
import de.galberex.xzwo_jna.rfc.JnaRfcLibrary;
import de.galberex.xzwo_jna.tr.JnaTrLibrary;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

/**
 * Runtime module that registers every JNA library binding and the domain trace stream after its
 * base and xzwo dependencies.
 */
public final class XzwoJnaModule extends RuntimeModule {
	public static final XzwoJnaModule INSTANCE = new XzwoJnaModule();

	private static final ImmutableSet<RuntimeModule> DEPENDENCIES = ImmutableSet.of(
			BaseModule.INSTANCE, XzwoModule.INSTANCE);

	/**
	 * Libraries start first and the domain last, because the domain's startup creates a
	 * JnaTrStream and needs the native libraries bound.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.<StartupFunction>of(
			JnaAnynodefeLibrary.MODULE_STARTUP,
			JnaCryLibrary.MODULE_STARTUP,
			JnaCsLibrary.MODULE_STARTUP,
			JnaInLibrary.MODULE_STARTUP,
			JnaIpcLibrary.MODULE_STARTUP,
			JnaLdapLibrary.MODULE_STARTUP,
			JnaPbLibrary.MODULE_STARTUP,
			JnaResLibrary.MODULE_STARTUP,
			JnaRfcLibrary.MODULE_STARTUP,
			JnaTrLibrary.MODULE_STARTUP,
			JnaTrioLibrary.MODULE_STARTUP,
			XzwoJnaDomain.MODULE_STARTUP, new StartupFunction[0]);
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	/**
	 * Shutdown is the reverse for the domain: it runs first, releasing the trace stream while the
	 * libraries are still registered.
	 */
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.<ShutdownFunction>of(
			XzwoJnaDomain.MODULE_SHUTDOWN,
			JnaAnynodefeLibrary.MODULE_SHUTDOWN,
			JnaCryLibrary.MODULE_SHUTDOWN,
			JnaCsLibrary.MODULE_SHUTDOWN,
			JnaInLibrary.MODULE_SHUTDOWN,
			JnaIpcLibrary.MODULE_SHUTDOWN,
			JnaLdapLibrary.MODULE_SHUTDOWN,
			JnaPbLibrary.MODULE_SHUTDOWN,
			JnaResLibrary.MODULE_SHUTDOWN,
			JnaRfcLibrary.MODULE_SHUTDOWN,
			JnaTrLibrary.MODULE_SHUTDOWN,
			JnaTrioLibrary.MODULE_SHUTDOWN, new ShutdownFunction[0]);
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	private XzwoJnaModule() {
		//default
	}

	@Override
	public ImmutableSet<RuntimeModule> getDependencies() {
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
