/*
 * Describes the runtime module for this package as one shared instance, handing the runtime its
 * dependency modules, its startup and shutdown function lists and its two lifecycle hooks. The
 * hooks call the Friend startup and shutdown entry points of the same thirteen classes, in the
 * same order both times. The startup and shutdown function lists name the same four classes, with
 * shutdown listing them in reverse, so the last one set up is the first taken down. The halt and
 * shutdown-wait lists are empty. Loader passes INSTANCE to RuntimeEnvironment.loadRuntimeModule to
 * bring all of this up.
 */
package de.galberex.anfe;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.galberex.acme.AcmeModule;
import de.galberex.anfe.acme.AcmeChallengePreparationOptionsImpl;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe.anynode_session.CommitProtectionException;
import de.galberex.anfe.backend.anynode.replication.FileReplicationException;
import de.galberex.anfe.backend.anynode.replication.PreReplicationCheckException;
import de.galberex.anfe.community.CommunityFileDownloadCryVerifier;
import de.galberex.anfe.community.CommunityRequestServiceException;
import de.galberex.anfe.community.HashMismatchException;
import de.galberex.anfe.planned_migrations.migration20210910.Migration20210910ConfigurationUpdaterFunction;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110ConfigurationUpdaterFunction;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201ConfigurationUpdaterFunction;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.to_do_task.ToDoTaskException;
import de.galberex.anfe.to_do_task.ToDoTaskTypeMismatchException;
import de.galberex.anfe.user_experience_program.UserExperienceProgramDataAlreadySentException;
import de.galberex.anynode.AnynodeModule;
import de.galberex.anynodead.AnynodeadModule;
import de.galberex.anynodemon.AnynodemonModule;
import de.galberex.anynodeucma.AnynodeucmaModule;
import de.galberex.base.BaseModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.cert.CertModule;
import de.galberex.cert_enrollment_win.CertEnrollmentWinModule;
import de.galberex.coding.CodingModule;
import de.galberex.config_status.ConfigStatusModule;
import de.galberex.crypt.CryptModule;
import de.galberex.email.EmailModule;
import de.galberex.gwt.GwtModule;
import de.galberex.http.HttpModule;
import de.galberex.ipc.IpcModule;
import de.galberex.ldap.LdapModule;
import de.galberex.lod.LodModule;
import de.galberex.network.NetworkModule;
import de.galberex.originator.OriginatorModule;
import de.galberex.platform.PlatformModule;
import de.galberex.rpc.RpcModule;
import de.galberex.servlet.ServletModule;
import de.galberex.task.TaskModule;
import de.galberex.trio_ipcxs.TrioIpcxsModule;
import de.galberex.trace.TraceModule;
import de.galberex.usr.UsrModule;
import de.galberex.web_server.WebServerModule;
import de.galberex.xzwo.XzwoModule;
import de.galberex.xzwo_jna.XzwoJnaModule;
import de.galberex.xzwo_jni.XzwoJniModule;

public final class
AnynodefeModule extends PbRuntimeModule
{
  /**
   * The only instance, since the constructor is private; code that loads or depends on this module
   * refers to it through this field.
   */
  public static final AnynodefeModule INSTANCE = new AnynodefeModule();

  private
  AnynodefeModule()
  {
    super();
  } // constructor

  @Override
  protected
  void
  startupImpl()
  {
    // Each line hands off to a class's own Friend hook, so adding a class here needs a matching
    // shutdown call in shutdownImpl. That method keeps this same order rather than reversing it.
    AcmeChallengePreparationOptionsImpl.Friend.startup();
    CommitProtectionException.Friend.startup();
    FileReplicationException.Friend.startup();
    PreReplicationCheckException.Friend.startup();
    CommunityRequestServiceException.Friend.startup();
    HashMismatchException.Friend.startup();
    RestRequestCompletedException.Friend.startup();
    RestRestorationException.Friend.startup();
    RestVersionIncompatibleException.Friend.startup();
    RpcRequestCompletedException.Friend.startup();
    ToDoTaskException.Friend.startup();
    ToDoTaskTypeMismatchException.Friend.startup();
    UserExperienceProgramDataAlreadySentException.Friend.startup();
  } // startupImpl

  @Override
  protected
  void
  shutdownImpl()
  {
    // Mirrors startupImpl line for line and in the same order, unlike SHUTDOWN_FUNCTIONS, which
    // reverses its startup list.
    AcmeChallengePreparationOptionsImpl.Friend.shutdown();
    CommitProtectionException.Friend.shutdown();
    FileReplicationException.Friend.shutdown();
    PreReplicationCheckException.Friend.shutdown();
    CommunityRequestServiceException.Friend.shutdown();
    HashMismatchException.Friend.shutdown();
    RestRequestCompletedException.Friend.shutdown();
    RestRestorationException.Friend.shutdown();
    RestVersionIncompatibleException.Friend.shutdown();
    RpcRequestCompletedException.Friend.shutdown();
    ToDoTaskException.Friend.shutdown();
    ToDoTaskTypeMismatchException.Friend.shutdown();
    UserExperienceProgramDataAlreadySentException.Friend.shutdown();
  } // shutdownImpl

  /**
   * Every module this one needs, held in one Guava ImmutableSet built once when the class loads.
   * The set keeps this listing order and would keep only one copy of a module listed twice.
   * getDependencies returns this same set object on each call, and callers cannot change it.
   */
  private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES =
    ImmutableSet.of
    (
      AcmeModule.INSTANCE,
      AnfeIpcxsModule.INSTANCE,
      AnynodeModule.INSTANCE,
      AnynodeadModule.INSTANCE,
      AnynodemonModule.INSTANCE,
      AnynodeucmaModule.INSTANCE,
      BaseModule.INSTANCE,
      CertModule.INSTANCE,
      CodingModule.INSTANCE,
      ConfigStatusModule.INSTANCE,
      CryptModule.INSTANCE,
      EmailModule.INSTANCE,
      GwtModule.INSTANCE,
      HttpModule.INSTANCE,
      IpcModule.INSTANCE,
      LdapModule.INSTANCE,
      LodModule.INSTANCE,
      NetworkModule.INSTANCE,
      OriginatorModule.INSTANCE,
      PlatformModule.INSTANCE,
      RpcModule.INSTANCE,
      ServletModule.INSTANCE,
      TaskModule.INSTANCE,
      TraceModule.INSTANCE,
      TrioIpcxsModule.INSTANCE,
      UsrModule.INSTANCE,
      WebServerModule.INSTANCE,
      CertEnrollmentWinModule.INSTANCE,
      XzwoJnaModule.INSTANCE,
      XzwoJniModule.INSTANCE,
      XzwoModule.INSTANCE
    ); // DEPENDENCIES

  @Override
  public
  ImmutableSet<PbRuntimeModule>
  getDependencies()
  {
    return DEPENDENCIES;
  } // getDependencies

  /**
   * The verifier comes first, then the configuration updaters in the order of their dated names.
   * SHUTDOWN_FUNCTIONS repeats these four in reverse, so a new entry here needs a matching
   * shutdown entry at the mirrored position.
   */
  private static final ImmutableList<StartupFunction> STARTUP_FUNCTIONS =
    ImmutableList.of
    (
      CommunityFileDownloadCryVerifier.MODULE_STARTUP,
      Migration20210910ConfigurationUpdaterFunction.MODULE_STARTUP,
      Migration20220110ConfigurationUpdaterFunction.MODULE_STARTUP,
      Migration20220201ConfigurationUpdaterFunction.MODULE_STARTUP
    ); // STARTUP_FUNCTIONS

  @Override
  protected
  ImmutableList<StartupFunction>
  getStartupFunctions()
  {
    return STARTUP_FUNCTIONS;
  } // getStartupFunctions

  /**
   * Empty, so this module adds no halt step; ImmutableList.of with no arguments yields an empty
   * list that cannot be changed.
   */
  private static final ImmutableList<HaltFunction> HALT_FUNCTIONS =
    ImmutableList.of
    (
    ); // HALT_FUNCTIONS

  @Override
  protected
  ImmutableList<HaltFunction>
  getHaltFunctions()
  {
    return HALT_FUNCTIONS;
  } // getHaltFunctions

  /**
   * Reverse of STARTUP_FUNCTIONS: the newest updater is shut down first, and the verifier, which
   * starts first, is shut down last.
   */
  private static final ImmutableList<ShutdownFunction> SHUTDOWN_FUNCTIONS =
    ImmutableList.of
    (
      Migration20220201ConfigurationUpdaterFunction.MODULE_SHUTDOWN,
      Migration20220110ConfigurationUpdaterFunction.MODULE_SHUTDOWN,
      Migration20210910ConfigurationUpdaterFunction.MODULE_SHUTDOWN,
      CommunityFileDownloadCryVerifier.MODULE_SHUTDOWN
    ); // SHUTDOWN_FUNCTIONS

  @Override
  protected
  ImmutableList<ShutdownFunction>
  getShutdownFunctions()
  {
    return SHUTDOWN_FUNCTIONS;
  } // getShutdownFunctions

  /**
   * Empty as well, so this module adds no shutdown-wait step.
   */
  private static final ImmutableList<ShutdownWaitFunction> SHUTDOWN_WAIT_FUNCTIONS =
    ImmutableList.of
    (
    ); // SHUTDOWN_WAIT_FUNCTIONS

  @Override
  protected
  ImmutableList<ShutdownWaitFunction>
  getShutdownWaitFunctions()
  {
    return SHUTDOWN_WAIT_FUNCTIONS;
  } // getShutdownWaitFunctions
} // AnynodefeModule
