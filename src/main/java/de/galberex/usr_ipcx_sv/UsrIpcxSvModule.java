/*
 * Runtime module that exposes login and logout as IPC functions. On startup it registers its
 * native library, then registers both functions, each with a factory that builds a new coroutine
 * for every request. Shutdown deregisters the functions first and then unregisters the library, in
 * reverse order.
 */
package de.galberex.usr_ipcx_sv;

import de.galberex.ipcx.Ipcx;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.usr_ipcx.UsrIpcxFunctions;
import de.galberex.usr_ipcx.UsrIpcxLoginCoroutine;
import de.galberex.usr_ipcx.UsrIpcxLogoutCoroutine;
import de.galberex.usr_ipcx_sv.jna.UsrIpcxSvJnaLibrary;

public final class UsrIpcxSvModule extends PbRuntimeModule {

    /**
     * Single shared instance; the private constructor prevents others.
     */
    public static final UsrIpcxSvModule INSTANCE = new UsrIpcxSvModule();

    public static PbJnaModule module() {
        // Wraps the native module pointer so the runtime can treat it as a PbJnaModule.
        return PbJnaModule.wrap(UsrIpcxSvJnaLibrary.j_usr_ipcx_svModule());
    }

    private UsrIpcxSvModule() {
        super();
    }

    @Override
    protected void startupImpl() {
        UsrIpcxSvJnaLibrary._startup();

        // The lambda runs once per incoming request and passes the request's task and closure
        // through; the registration itself supplies an empty optional.
        Ipcx.registerFunction(UsrIpcxFunctions.LOGIN_FUNCTION, UsrIpcxFunctions.LOGIN_MAX_VERSION, (task, request, closure) -> UsrIpcxLoginCoroutine.newInstance(task, request, closure), PbOptional.empty());
        Ipcx.registerFunction(UsrIpcxFunctions.LOGOUT_FUNCTION, UsrIpcxFunctions.LOGOUT_MAX_VERSION, (task, request, closure) -> UsrIpcxLogoutCoroutine.newInstance(task, request, closure), PbOptional.empty());

    }

    @Override
    protected void haltImpl() {
    }

    @Override
    protected void shutdownImpl() {
        Ipcx.deregisterFunction(UsrIpcxFunctions.LOGIN_FUNCTION);
        Ipcx.deregisterFunction(UsrIpcxFunctions.LOGOUT_FUNCTION);

        UsrIpcxSvJnaLibrary._shutdown();
    }
}
