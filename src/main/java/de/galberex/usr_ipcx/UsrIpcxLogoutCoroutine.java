/*
 * Handles a logout request using the same resumable structure as the login coroutine. The first
 * pass restores the payload as login options, but only to attach them to the trace as the
 * "options" property. It then clears the channel's user and wraps the known PbVoid outcome in a
 * ConstFutureResult, so the same wait-and-resume steps apply. Next it starts a configuration save
 * and returns until that future ends and the task is signalled. A PbException caught during the
 * steps becomes a "Setting connector failed." response.
 */
package de.galberex.usr_ipcx;

import de.galberex.base.ConstFutureResult;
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
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.task.Task;

public final class UsrIpcxLogoutCoroutine extends IpcxInvokeCoroutine<PbRcObject> {

    public static UsrIpcxLogoutCoroutine newInstance(Task task, IpcxRequest request, PbOptional<PbRcObject> closure) {
        return new UsrIpcxLogoutCoroutine(task, request, closure);
    }

    /**
     * Set once the options step has finished, so resumed passes go straight to saving.
     */
    private boolean intSetOptionsDone;

    /**
     * Non-null marks that the payload was restored and the user was cleared, which keeps both from
     * being repeated on a later pass.
     */
    private PbFutureResult<PbVoid, PbException> intSetOptionsResult;
    private PbFutureResult<PbVoid, PbException> intSaveConfigResult;

    private boolean intReleased;

    private UsrIpcxLogoutCoroutine(Task task, IpcxRequest request, PbOptional<PbRcObject> closure) {
        super(task, request, closure);
    }

    @Override
    protected void processImpl() {
        final String trsMethod = "processImpl";

        try {
            if (!intSetOptionsDone) {
                if (intSetOptionsResult == null) {
                    fixRequest.trs().append(getClass(), trsMethod, "Setting connector...");

                    // get options
                    UsrIpcxLoginOptions options;
                    try {
                        options = UsrIpcxLoginOptions.restore(fixRequest.getPayload(), PbRestoreOptions.SERIALIZATION_INSTANCE);
                    } catch (PbRestorationException e) {
                        // Rejects an unreadable payload before the channel's user is touched.
                        throw IpcxBadRequestException.newInvalidPayloadInstance(e);
                    }
                    fixRequest.trs().setProperty("options", options);

                    // log out
                    fixRequest.channel().setUser(PbRcOptional.empty());
                    intSetOptionsResult = ConstFutureResult.newInstance(PbVoid.getInstance());
                    // Registered like a real future, so the wait below and releaseImpl treat both
                    // steps alike.
                    intSetOptionsResult.addEndSignalable(fixTask.asSignalable());

                    fixRequest.trs().append(getClass(), trsMethod, "Setting options...");
                }

                if (!intSetOptionsResult.isEnd()) {
                    if (extHalt2) {
                        throw PbHaltException.newInstance();
                    }

                    // Pauses; the next call resumes here because intSetOptionsResult is already
                    // set.
                    return;
                }

                // Rethrows a failure if this future ended with one.
                intSetOptionsResult.get();

                fixRequest.trs().append(getClass(), trsMethod, "Setting options successful.");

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

            // Rethrows a failure if the save ended with one.
            intSaveConfigResult.get();

            fixRequest.trs().append(getClass(), trsMethod, "Saving configuration successful.");

            fixRequest.trs().append(getClass(), trsMethod, "Setting connector successful.");

            fixRequest.setResponse();
        } catch (PbException e) {
            fixRequest.setResponseError(PbException.newInstance("Setting connector failed.", e));
        }

        // Runs after either response is set; the paths that are still waiting return before
        // reaching it.
        setResult(PbVoid.getInstance());
    }

    @Override
    protected boolean releaseImpl() {
        // Guarded so both signal removals happen at most once.
        if (!intReleased) {
            // callback
            if (intSetOptionsResult != null) {
                intSetOptionsResult.removeEndSignalable(fixTask.asSignalable());
            }
            if (intSaveConfigResult != null) {
                intSaveConfigResult.removeEndSignalable(fixTask.asSignalable());
            }

            intReleased = true;
        }

        return super.releaseImpl();
    }
}
