/*
 * Starts and stops the anfe native bindings as a runtime module that depends only on
 * AnynodefeModule. Startup starts AnfeJnaLibrary and AnynodefeJnaLibrary, registers the native
 * methods, and then runs the static Friend startup hook of each listed options and exception
 * class. Shutdown runs the same Friend hooks' shutdown in the same order, then unregisters the
 * natives and shuts the two libraries down in reverse of their startup order.
 */
package de.galberex.anfe;

import de.galberex.anfe.acme.AcmeChallengePreparationOptionsImpl;
import de.galberex.anfe.anynode_session.CommitProtectionException;
import de.galberex.anfe.backend.anynode.replication.FileReplicationException;
import de.galberex.anfe.backend.anynode.replication.PreReplicationCheckException;
import de.galberex.anfe.community.CommunityRequestServiceException;
import de.galberex.anfe.community.HashMismatchException;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRestorationException;
import de.galberex.anfe.rest.RestVersionIncompatibleException;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.to_do_task.ToDoTaskException;
import de.galberex.anfe.to_do_task.ToDoTaskTypeMismatchException;
import de.galberex.anfe.user_experience_program.UserExperienceProgramDataAlreadySentException;
import de.galberex.pb.runtime.PbRuntimeModule;

import com.google.common.collect.ImmutableSet;

/**
 * Anfe module: the module of the anfe tools. It loads the whole program through
 * {@link AnynodefeModule} and adds the bindings of the anfe native libraries.
 */
public final class AnfeModule extends PbRuntimeModule {

    /** Singleton. */
    public static final AnfeModule INSTANCE = new AnfeModule();

    /** Singleton. */
    private AnfeModule() {
    }

    /**
     * The whole program is loaded before this module, so the classes started below can rely on
     * every module the program uses.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(AnynodefeModule.INSTANCE);

    /**
     * Returns the one shared immutable set, so every call yields the same single dependency and
     * callers cannot change it.
     */
    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    @Override
    protected void startupImpl() {
        // Both libraries are started before the native registration and before any Friend hook, so
        // every later step here runs with both libraries already started.
        AnfeJnaLibrary._startup();
        AnynodefeJnaLibrary._startup();

        AnynodefeJnaLibrary.anynodefe___jniRegisterNatives();

        // Each Friend startup call here has a matching Friend shutdown call in shutdownImpl, so a
        // class added to or removed from this list needs the same change there.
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
    }

    @Override
    protected void shutdownImpl() {
        // Shutdown runs in roughly the reverse order of startup.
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

        // Natives are unregistered only after all Friend hooks have shut down, and
        // AnynodefeJnaLibrary stops before AnfeJnaLibrary, mirroring the startup order.
        AnynodefeJnaLibrary.anynodefe___jniUnregisterNatives();
        AnynodefeJnaLibrary._shutdown();
        AnfeJnaLibrary._shutdown();
    }

}
