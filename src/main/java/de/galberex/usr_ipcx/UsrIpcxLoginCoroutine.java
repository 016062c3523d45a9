/*
 * Handles a login request as a coroutine that can pause and resume: each call to processImpl picks
 * up where the fields show it stopped. The first pass restores the payload into login options and
 * starts an asynchronous authentication. The method then returns until that future ends and the
 * task is signalled to run it again. Once authentication ends, the user is set on the request's
 * channel, and a configuration save is started and awaited the same way. A PbException caught
 * during the steps becomes an error response. releaseImpl undoes the signal registrations once.
 */
package de.galberex.usr_ipcx;

import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeCoroutine;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.main.std.MainStdStorageService;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.usr.UsrUser;
import de.galberex.usr.std.UsrStdAuthenticator;

public final class UsrIpcxLoginCoroutine extends IpcxInvokeCoroutine<PbRcObject> {

    public static UsrIpcxLoginCoroutine newInstance(Task task, IpcxRequest request, PbOptional<PbRcObject> closure) {
        return new UsrIpcxLoginCoroutine(task, request, closure);
    }

    /**
     * Set after the user is placed on the channel, so later passes skip the whole authentication
     * branch and go straight to the save step.
     */
    private boolean intSetOptionsDone;

    /**
     * Stays null until authentication starts. Its being non-null also marks that the payload was
     * already restored, so parsing happens once per request. It is released in releaseImpl.
     */
    private ReferenceCountedFutureResult<UsrUser, PbException> intAuthenticateResult;
    /**
     * Stays null until the save starts, following the same start-once pattern.
     */
    private PbFutureResult<PbVoid, PbException> intSaveConfigResult;

    /**
     * Guards releaseImpl so signal removal and cleanup run at most once, even if it is called
     * again.
     */
    private boolean intReleased;

    private UsrIpcxLoginCoroutine(Task task, IpcxRequest request, PbOptional<PbRcObject> closure) {
        super(task, request, closure);
    }

    @Override
    protected void processImpl() {
        final String trsMethod = "processImpl";

        try {
            if (!intSetOptionsDone) {
                if (intAuthenticateResult == null) {
                    fixRequest.trs().append(getClass(), trsMethod, "Logging in...");

                    // get options
                    UsrIpcxLoginOptions options;
                    try {
                        options = UsrIpcxLoginOptions.restore(fixRequest.getPayload(), PbRestoreOptions.SERIALIZATION_INSTANCE);
                    } catch (PbRestorationException e) {
                        // A payload that cannot be restored ends the request before any
                        // authentication is started.
                        throw IpcxBadRequestException.newInvalidPayloadInstance(e);
                    }

                    fixRequest.trs().appendFmt(getClass(), trsMethod, "Authenticating... User name: %s, Realm: %s", options.getUserName(), options.getBackendName());

                    // authenticate
                    intAuthenticateResult = UsrStdAuthenticator.instance.get().authenticate(
                            options.getUserName(), options.getPassword(), options.getBackendName(), fixRequest.getOriginator());
                    // Registers the task so that the end of the future wakes it and processImpl
                    // runs again; nothing in this class resumes it otherwise.
                    intAuthenticateResult.addEndSignalable(fixTask.asSignalable());
                }

                if (!intAuthenticateResult.isEnd()) {
                    // While still waiting, a halt request aborts with PbHaltException instead of
                    // pausing again.
                    if (extHalt2) {
                        throw PbHaltException.newInstance();
                    }

                    // Pauses without a result; the next call lands back on the isEnd check because
                    // intAuthenticateResult is already set.
                    return;
                }

                // Yields the authenticated user, or throws the failure with which the future
                // ended.
                UsrUser user = intAuthenticateResult.get();
                try {
                    fixRequest.channel().setUser(user);
                } finally {
                    // Releases the reference returned by get() whether or not setUser throws.
                    References.cleanup(user);
                }

                fixRequest.trs().append(getClass(), trsMethod, "Authenticating successful.");

                intSetOptionsDone = true;
            }

            if (intSaveConfigResult == null) {
                // save configuration
                intSaveConfigResult = MainStdStorageService.instance.get().saveConfig();
                intSaveConfigResult.addEndSignalable(fixTask.asSignalable());

                fixRequest.trs().append(getClass(), trsMethod, "Saving configuration...");
            }

            if (!intSaveConfigResult.isEnd()) {
                if (extHalt2) {
                    throw PbHaltException.newInstance();
                }

                return;
            }

            // Called for its effect: it rethrows the failure if the save ended with an error.
            intSaveConfigResult.get();

            fixRequest.trs().append(getClass(), trsMethod, "Saving configuration successful.");

            fixRequest.trs().append(getClass(), trsMethod, "Logging in successful.");

            fixRequest.setResponse();
        } catch (PbException e) {
            fixRequest.setResponseError(PbException.newInstance("Logging in failed.", e));
        }

        // Reached after either a success or an error response; the early returns while waiting
        // skip it.
        setResult(PbVoid.getInstance());
    }

    @Override
    protected boolean releaseImpl() {
        if (!intReleased) {
            // callback
            if (intAuthenticateResult != null) {
                // Unregisters the task's wake-up signal before releasing the reference held since
                // authenticate was called.
                intAuthenticateResult.removeEndSignalable(fixTask.asSignalable());

                References.cleanup(intAuthenticateResult);
            }
            if (intSaveConfigResult != null) {
                intSaveConfigResult.removeEndSignalable(fixTask.asSignalable());
            }

            intReleased = true;
        }

        return super.releaseImpl();
    }
}
