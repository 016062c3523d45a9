/*
 * Runtime module for the ACME package. It declares which other runtime modules it depends on, and
 * on startup and shutdown it calls the Friend hooks of the error exception class and of the
 * certificate issuance key and state classes. It adds no startup, halt, shutdown or shutdown-wait
 * functions of its own: each getter returns an empty immutable list. The private constructor makes
 * INSTANCE the only instance.
 */
package de.galberex.acme;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceKey;
import de.galberex.acme.certificate_issuance.AcmeCertificateIssuanceState;
import de.galberex.acme.protocol.AcmeErrorException;
import de.galberex.config_status.ConfigStatusModule;
import de.galberex.crypt.CryptModule;
import de.galberex.email.EmailModule;
import de.galberex.http.HttpModule;
import de.galberex.pb.PbModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.TaskModule;
import de.galberex.trace.TraceModule;
import de.galberex.web_server.WebServerModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.XzwoJnaModule;
import de.galberex.xzwo_jni.XzwoJniModule;

public final class AcmeModule extends PbRuntimeModule {

  public static final AcmeModule INSTANCE = new AcmeModule();

  // config
  // ------

  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
          PbModule.INSTANCE,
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
   * Empty lists, held as constants, so each getter returns the same object and the module adds no
   * extra lifecycle steps.
   */
  private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS = ImmutableList.of();

  private static final ImmutableList<HaltFunction> HALT_FUNCTIONS = ImmutableList.of();

  private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS =
          ImmutableList.of();

  private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS =
          ImmutableList.of();

  // lifecycle
  // ---------

  private AcmeModule() {
    // do nothing
  }

  /**
   * The startup hooks run in a fixed order: the error exception first, then the issuance key, then
   * the issuance state.
   */
  @Override
  protected final void startupImpl() {
    // friends
    // -------

    AcmeErrorException.Friend.startup();

    AcmeCertificateIssuanceKey.Friend.startup();
    AcmeCertificateIssuanceState.Friend.startup();
  }

  @Override
  protected final void shutdownImpl() {
    // Shutdown calls the hooks in the same order as startup, not in reverse.
    AcmeErrorException.Friend.shutdown();

    AcmeCertificateIssuanceKey.Friend.shutdown();
    AcmeCertificateIssuanceState.Friend.shutdown();
  }

  // config
  // ------

  @Override
  public final ImmutableSet<PbRuntimeModule> getDependencies() {
    // Returns the same immutable set on every call.
    return DEPENDENCIES;
  }

  @Override
  protected final ImmutableList<StartupFunction> getStartupFunctions() {
    return STARTUP_FUNCTIONS;
  }

  @Override
  protected final ImmutableList<HaltFunction> getHaltFunctions() {
    return HALT_FUNCTIONS;
  }

  @Override
  protected final ImmutableList<ShutdownFunction> getShutdownFunctions() {
    return SHUTDOWN_FUNCTIONS;
  }

  @Override
  protected final ImmutableList<ShutdownWaitFunction> getShutdownWaitFunctions() {
    return SHUTDOWN_WAIT_FUNCTIONS;
  }

}
