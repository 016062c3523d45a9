/*
 * Defines the single ACME runtime module. It declares the modules this one depends on, runs
 * startup and shutdown hooks on three ACME classes through their Friend types, and reports empty
 * startup, halt, shutdown and shutdown-wait function lists.
 */
package de.galberex.acme;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceState;
import de.galberex.acme.protocol.AcmeErrorException;
import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.config_status.ConfigStatusModule;
import de.galberex.crypt.CryptModule;
import de.galberex.email.EmailModule;
import de.galberex.http.HttpModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.web_server.WebServerModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.XzwoJnaModule;
import de.galberex.xzwo_jni.XzwoJniModule;

/**
 * Runtime module for ACME; its dependencies are declared here and it has no startup, halt or
 * shutdown functions of its own.
 */
public final class AcmeModule extends PbRuntimeModule
{
	/**
	 * Built during class initialisation before the static fields below are assigned. This works
	 * only because the constructor reads none of them.
	 */
	public static final AcmeModule INSTANCE = new AcmeModule();

	/**
	 * An ImmutableSet, so a module listed twice appears only once, and iteration follows the order
	 * written here.
	 */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
			BaseModule.INSTANCE,
			ConfigStatusModule.INSTANCE,
			EmailModule.INSTANCE,
			HttpModule.INSTANCE,
			CryptModule.INSTANCE,
			TaskModule.INSTANCE,
			TraceModule.INSTANCE,
			WebServerModule.INSTANCE,

			XzwoModule.INSTANCE,
			XzwoJnaModule.INSTANCE,
			XzwoJniModule.INSTANCE
	);

	/**
	 * Each getter returns one of these shared immutable lists, so every call hands back the same
	 * object instead of building a new list.
	 */
	private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS = ImmutableList.of();
	private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS = ImmutableList.of();

	/**
	 * Private, so INSTANCE is the only instance.
	 */
	private AcmeModule()
	{
	}

	@Override
	protected void startupImpl()
	{
		// Friend hooks run in a fixed order, and shutdownImpl calls them in that same order.
		AcmeErrorException.Friend.startup();
		AcmeCertificateIssuanceKey.Friend.startup();
		AcmeCertificateIssuanceState.Friend.startup();
	}

	@Override
	protected void shutdownImpl()
	{
		// Uses the same order as startupImpl, so the three classes are shut down in the order they
		// were started.
		AcmeErrorException.Friend.shutdown();
		AcmeCertificateIssuanceKey.Friend.shutdown();
		AcmeCertificateIssuanceState.Friend.shutdown();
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
