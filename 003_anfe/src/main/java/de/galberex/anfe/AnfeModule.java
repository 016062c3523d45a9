package de.galberex.anfe;

import de.galberex.anfe.acme.AcmeChallengePreparationOptionsImpl;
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
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.to_do_task.ToDoTaskException;
import de.galberex.anfe.to_do_task.ToDoTaskTypeMismatchException;
import de.galberex.anfe.user_experience_program.UserExperienceProgramDataAlreadySentException;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Anfe module.
 */
public final class AnfeModule extends PbRuntimeModule {

    /** Singleton. */
    public static final AnfeModule INSTANCE = new AnfeModule();

    /** Singleton. */
    private AnfeModule() {
    }

    @Override
    protected boolean startupImpl() {
        // The two native libraries must be started before any native registration or any class
        // below that may call into them.
        AnfeJnaLibrary._startup();
        AnynodefeJnaLibrary._startup();

        // Natives are registered before the other classes start, so their startup can already rely
        // on the bindings.
        AnynodefeJnaLibrary.anynodefe___jniRegisterNatives();

        CommunityFileDownloadCryVerifier._startup();
        Migration20210910ConfigurationUpdaterFunction._startup();
        Migration20220110ConfigurationUpdaterFunction._startup();
        Migration20220201ConfigurationUpdaterFunction._startup();
        AcmeChallengePreparationOptionsImpl.Friend.startup();
        CommitProtectionException.Friend.startup();
        FileReplicationException.Friend.startup();
        PreReplicationCheckException.Friend.startup();
        CommunityRequestServiceException.Friend.startup();
        HashMismatchException.Friend.startup();
        RestRequestCompletedException.Friend.startup();
        RpcRequestCompletedException.Friend.startup();
        ToDoTaskException.Friend.startup();
        ToDoTaskTypeMismatchException.Friend.startup();
        UserExperienceProgramDataAlreadySentException.Friend.startup();
        // The web backend starts last, after every migration function and exception type it may
        // use is ready.
        WebBackend._startup();
        return true;
    }

    @Override
    protected void shutdownImpl() {
        // Shutdown runs in roughly the reverse order of startup: the web backend stops first, so
        // nothing still uses the types torn down after it.
        WebBackend._shutdown();

        AcmeChallengePreparationOptionsImpl.Friend.shutdown();
        CommitProtectionException.Friend.shutdown();
        FileReplicationException.Friend.shutdown();
        PreReplicationCheckException.Friend.shutdown();
        CommunityRequestServiceException.Friend.shutdown();
        HashMismatchException.Friend.shutdown();
        RestRequestCompletedException.Friend.shutdown();
        RpcRequestCompletedException.Friend.shutdown();
        ToDoTaskException.Friend.shutdown();
        ToDoTaskTypeMismatchException.Friend.shutdown();
        UserExperienceProgramDataAlreadySentException.Friend.shutdown();
        // The migration functions are shut down in the reverse of their startup order.
        Migration20220201ConfigurationUpdaterFunction._shutdown();
        Migration20220110ConfigurationUpdaterFunction._shutdown();
        Migration20210910ConfigurationUpdaterFunction._shutdown();
        CommunityFileDownloadCryVerifier._shutdown();

        // Natives are unregistered before the libraries shut down, mirroring startup, where
        // registration came after library startup.
        AnynodefeJnaLibrary.anynodefe___jniUnregisterNatives();
        AnynodefeJnaLibrary._shutdown();
        AnfeJnaLibrary._shutdown();
    }

}
