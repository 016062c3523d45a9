/*
 * Runtime module that brings up every JNA binding of this layer after the base and xzwo modules.
 * Startup registers each native library in list order and installs the domain's callback exception
 * handler last; shutdown removes that handler first and then unregisters the libraries. Some
 * bindings expose ready-made module functions, and others have plain _startup and _shutdown
 * methods that startupOf and shutdownOf adapt. The module has no halt or shutdown-wait steps.
 */
package de.galberex.xzwo_jna;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.anynodefe.JnaAnynodefeLibrary;
import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cs.jna.CsJnaLibrary;
import de.galberex.in.jna.InJnaLibrary;
import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.xzwo_jna.ldap.JnaLdapLibrary;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.res.jna.ResJnaLibrary;
import de.galberex.xzwo_jna.rfc.JnaRfcLibrary;
import de.galberex.trace.jna.TrJnaLibrary;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

public final class XzwoJnaModule extends PbRuntimeModule {
	/**
	 * Single instance; the private constructor keeps callers on this one.
	 */
	public static final XzwoJnaModule INSTANCE = new XzwoJnaModule();

	/**
	 * Declares the modules this one depends on; the set itself starts nothing.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
			BaseModule.INSTANCE, XzwoModule.INSTANCE);

	/**
	 * Twelve functions plus an empty array match Guava's overload of ImmutableList.of that takes
	 * twelve elements and then varargs, and the array adds no element. XzwoJnaDomain comes last,
	 * after TrJnaLibrary, because its startup creates a trace stream.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.<StartupFunction>of(
			JnaAnynodefeLibrary.MODULE_STARTUP,
			startupOf(CryJnaLibrary::_startup),
			startupOf(CsJnaLibrary::_startup),
			InJnaLibrary.MODULE_STARTUP,
			JnaIpcLibrary.MODULE_STARTUP,
			JnaLdapLibrary.MODULE_STARTUP,
			startupOf(PbJnaLibrary::_startup),
			startupOf(ResJnaLibrary::_startup),
			JnaRfcLibrary.MODULE_STARTUP,
			TrJnaLibrary.MODULE_STARTUP,
			JnaTrioLibrary.MODULE_STARTUP,
			XzwoJnaDomain.MODULE_STARTUP, new StartupFunction[0]);
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	/**
	 * The domain shuts down first, so the callback handler is restored and the trace stream
	 * released before any library is unregistered; the libraries then follow in the same order as
	 * at startup, not reversed.
	 */
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.<ShutdownFunction>of(
			XzwoJnaDomain.MODULE_SHUTDOWN,
			JnaAnynodefeLibrary.MODULE_SHUTDOWN,
			shutdownOf(CryJnaLibrary::_shutdown),
			shutdownOf(CsJnaLibrary::_shutdown),
			InJnaLibrary.MODULE_SHUTDOWN,
			JnaIpcLibrary.MODULE_SHUTDOWN,
			JnaLdapLibrary.MODULE_SHUTDOWN,
			shutdownOf(PbJnaLibrary::_shutdown),
			shutdownOf(ResJnaLibrary::_shutdown),
			JnaRfcLibrary.MODULE_SHUTDOWN,
			TrJnaLibrary.MODULE_SHUTDOWN,
			JnaTrioLibrary.MODULE_SHUTDOWN, new ShutdownFunction[0]);
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	/**
	 * The libraries that are bound through PbJnaUtils have plain _startup and _shutdown methods
	 * instead of module functions; these wrap them.
	 */
	private static StartupFunction startupOf(final Runnable startup) {
		return new StartupFunction() {
			@Override
			protected void startup() {
				// Any exception the runnable throws propagates to the caller of startup().
				startup.run();
			}
		};
	}

	private static ShutdownFunction shutdownOf(final Runnable shutdown) {
		return new ShutdownFunction() {
			@Override
			protected void shutdown() {
				shutdown.run();
			}
		};
	}

	private XzwoJnaModule() {
		//default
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
