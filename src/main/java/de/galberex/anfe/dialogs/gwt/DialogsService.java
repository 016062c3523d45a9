/*
 * Routes dialog requests from application code to a single pluggable UiBinding that draws them. A
 * binding is installed or cleared through setUiBinding. Every method that talks to the binding
 * locks the inherited monitor, calls checkReleased, throws IllegalStateException when no binding
 * is set, and returns the binding's future unchanged. The String overloads only convert their text
 * to SafeHtml and funnel into the SafeHtml overloads, and showReason chooses message, warning or
 * error from the exception's severity. Releasing the service cleans up its trace stream and the
 * held binding.
 */
package de.galberex.anfe.dialogs.gwt;

import com.google.gwt.safehtml.shared.SafeHtml;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.network_peer_whitelist_adaption.gwt.NetworkPeerWhitelistAdaptionOptions;
import de.galberex.anfe.paths.Path;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.gwt.SafeHtmlUtils;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class DialogsService
        extends BaseReferenceCountedObject
{

    /**
     * Type tag handed to the reference-counting base class by the constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            DialogsService.class);

    public static DialogsService newInstance(TraceAnchorFactory anchorFactory)
    {
        return new DialogsService(anchorFactory);
    }

    /**
     * Trace stream linked to its anchor in the constructor and cleaned up in onRelease.
     */
    private final TraceStream isTrs = Trace.newStream(DialogsService.class);

    /**
     * Starts empty, so every dialog call throws IllegalStateException until setUiBinding supplies
     * a present binding.
     */
    private PbOptional<DialogsService.UiBinding> extUiBinding = PbOptional.<DialogsService.UiBinding>empty();

    private DialogsService(TraceAnchorFactory anchorFactory)
    {
        super(SORT);

        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Field initializers run after super(SORT) and before this body, so isTrs already exists
        // when the anchor factory links it here.
        anchorFactory.createAndComplete(isTrs);
    }

    /**
     * Returns the held optional itself under the lock, not a copy made through References.
     */
    public PbOptional<DialogsService.UiBinding> getUiBinding()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return extUiBinding;
        }
    }

    /**
     * Passing an empty optional clears the binding, and later dialog calls then throw. The swap
     * goes through References.copy, which receives both the old and the new holder, rather than a
     * plain assignment.
     */
    public void setUiBinding(PbOptional<DialogsService.UiBinding> uiBinding)
    {
        PbArguments.checkNotNull(uiBinding, "uiBinding");

        synchronized (isMonitor)
        {
            checkReleased();

            extUiBinding = References.copy(extUiBinding, uiBinding);
        }
    }

    public void setUiBinding(DialogsService.UiBinding uiBinding)
    {
        // Convenience form that wraps a binding in PbOptional.of before delegating.
        setUiBinding(PbOptional.of(uiBinding));
    }

    /**
     * The binding is called while isMonitor is held, so setUiBinding cannot swap or clear it
     * partway through the call.
     */
    public PbFutureResultNoThrow<PbOptional<Void>> showMessage(SafeHtml message)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showMessage(message);
        }
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showMessage(String message)
    {
        // Arbitrary text goes through SafeHtmlUtils.fromString. The SafeConst variants below use
        // fromSafeConstant instead and are meant for constant markup, as their parameter names
        // indicate.
        return showMessage(SafeHtmlUtils.fromString(message));
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showMessageSafeConst(String safeConstMessage)
    {
        return showMessage(SafeHtmlUtils.fromSafeConstant(safeConstMessage));
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showWarning(SafeHtml message)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showWarning(message);
        }
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showWarning(String message)
    {
        return showWarning(SafeHtmlUtils.fromString(message));
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showWarningSafeConst(String safeConstMessage)
    {
        return showWarning(SafeHtmlUtils.fromSafeConstant(safeConstMessage));
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showError(SafeHtml message)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showError(message);
        }
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showError(String message)
    {
        return showError(SafeHtmlUtils.fromString(message));
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showErrorSafeConst(String safeConstMessage)
    {
        return showError(SafeHtmlUtils.fromSafeConstant(safeConstMessage));
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showConnectionLost()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showConnectionLost();
        }
    }

    /**
     * Translates a reason exception into the dialog that matches its severity. For example,
     * severity WARNING goes through showWarning with exception.getReason() and ends in the
     * binding's showWarning. A severity constant not handled here raises UnimplementedEnumError.
     */
    public PbFutureResultNoThrow<PbOptional<Void>> showReason(AnynodefeReasonRpcException exception)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            // The nested show calls take isMonitor again and repeat both checks. This works
            // because Java monitors are reentrant for the thread that already holds them.
            switch (exception.getSeverity())
            {
                case INFO:
                    return showMessage(exception.getReason());
                case WARNING:
                    return showWarning(exception.getReason());
                case ERROR:
                    return showError(exception.getReason());
                default:
                    throw new UnimplementedEnumError(exception.getSeverity());
            }
        }
    }

    /**
     * Unlike the show methods, the future carries the user's Boolean answer rather than an
     * optional Void.
     */
    public PbFutureResultNoThrow<Boolean> askQuestion(SafeHtml question)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().askQuestion(question);
        }
    }

    public PbFutureResultNoThrow<Boolean> askQuestion(String question)
    {
        return askQuestion(SafeHtmlUtils.fromString(question));
    }

    public PbFutureResultNoThrow<Boolean> askQuestionSafeConst(String safeConstQuestion)
    {
        return askQuestion(SafeHtmlUtils.fromSafeConstant(safeConstQuestion));
    }

    /**
     * The value string is handed to the binding unchanged beside the converted message, and the
     * future carries an optional string.
     */
    public PbFutureResultNoThrow<PbOptional<String>> askForValue(
            SafeHtml message,
            String value)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().askForValue(message, value);
        }
    }

    public PbFutureResultNoThrow<PbOptional<String>> askForValue(
            String message,
            String value)
    {
        return askForValue(SafeHtmlUtils.fromString(message), value);
    }

    public PbFutureResultNoThrow<PbOptional<String>> askForValueSafeConst(
            String safeConstMessage,
            String value)
    {
        return askForValue(SafeHtmlUtils.fromSafeConstant(safeConstMessage), value);
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showLoginInfoDialog(PbOptional<DateTime> lastLogin)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showLoginInfoDialog(lastLogin);
        }
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showFailedLoginsInfoDialog(
            PbOptional<DateTime> lastLogin,
            PbOptional<DateTime> lastFailedLogin,
            PbIntUnsigned failedLogins)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showFailedLoginsInfoDialog(lastLogin, lastFailedLogin, failedLogins);
        }
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showChangePasswordDialog()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showChangePasswordDialog();
        }
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showUpgradeLocalV0AccountDialog()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showUpgradeLocalV0AccountDialog();
        }
    }

    public PbFutureResultNoThrow<PbOptional<Void>> showAnynodeIncompatible()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showAnynodeIncompatible();
        }
    }

    /**
     * Forwarded as is. The returned optional pair, a configuration with an optional path, is
     * whatever the binding produces.
     */
    public PbFutureResultNoThrow<PbOptional<Pair<ConfigStatusConfiguration, PbOptional<Path<?, ?>>>>> showScenarioAssistent(
            ConfigStatusConfiguration configuration)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showScenarioAssistent(configuration);
        }
    }

    /**
     * Both host arguments are optional SafeHtml values and reach the binding unconverted, together
     * with the options.
     */
    public PbFutureResultNoThrow<PbOptional<NetworkPeerWhitelistAdaptionOptions>> showNetworkPeerListAdaptionDialog(
            NetworkPeerWhitelistAdaptionOptions options,
            PbOptional<SafeHtml> oldEntryHost, PbOptional<SafeHtml> newEntryHost)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showNetworkPeerListAdaptionDialog(options, oldEntryHost, newEntryHost);
        }
    }

    /**
     * The only dialog call that returns nothing, so callers cannot observe when or whether the
     * dialog completes.
     */
    public void showDisconnectDialog(DialogsService.DisconnectReason disconnectReason)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            extUiBinding.get().showDisconnectDialog(disconnectReason);
        }
    }

    /**
     * Runs without taking isMonitor and cleans up both the trace stream and the binding holder.
     */
    @Override
    protected void onRelease()
    {
        References.cleanup(isTrs);

        References.cleanup(extUiBinding);
    }

    /**
     * Shared precondition for every forwarding method, so a missing binding fails fast instead of
     * failing inside extUiBinding.get().
     */
    private void checkUiBindingPresent()
    {
        if (!extUiBinding.isPresent())
        {
            throw new IllegalStateException("UI binding is not present.");
        }
    }

    /**
     * Passed unchanged to the binding's showDisconnectDialog.
     */
    public enum DisconnectReason
    {
        UNKNOWN,
        PRODUCT_UPDATE
    }

    /**
     * Reference-counted receiver of every dialog request. Each method mirrors one DialogsService
     * method one to one and returns the future that the service hands back to its caller.
     */
    public static interface UiBinding
            extends PbRcObject
    {

        PbFutureResultNoThrow<PbOptional<Void>> showMessage(SafeHtml message);

        PbFutureResultNoThrow<PbOptional<Void>> showWarning(SafeHtml message);

        PbFutureResultNoThrow<PbOptional<Void>> showError(SafeHtml message);

        PbFutureResultNoThrow<PbOptional<Void>> showConnectionLost();

        PbFutureResultNoThrow<Boolean> askQuestion(SafeHtml question);

        PbFutureResultNoThrow<PbOptional<String>> askForValue(SafeHtml message, String value);

        PbFutureResultNoThrow<PbOptional<Void>> showLoginInfoDialog(PbOptional<DateTime> lastLogin);

        PbFutureResultNoThrow<PbOptional<Void>> showFailedLoginsInfoDialog(
                PbOptional<DateTime> lastLogin,
                PbOptional<DateTime> lastFailedLogin,
                PbIntUnsigned failedLogins);


        PbFutureResultNoThrow<PbOptional<Void>> showChangePasswordDialog();

        PbFutureResultNoThrow<PbOptional<Void>> showUpgradeLocalV0AccountDialog();

        PbFutureResultNoThrow<PbOptional<Void>> showAnynodeIncompatible();

        PbFutureResultNoThrow<PbOptional<Pair<ConfigStatusConfiguration, PbOptional<Path<?, ?>>>>> showScenarioAssistent(
                ConfigStatusConfiguration configuration);

        PbFutureResultNoThrow<PbOptional<NetworkPeerWhitelistAdaptionOptions>> showNetworkPeerListAdaptionDialog(
                NetworkPeerWhitelistAdaptionOptions options,
                PbOptional<SafeHtml> oldEntryHost, PbOptional<SafeHtml> newEntryHost);

        void showDisconnectDialog(DialogsService.DisconnectReason disconnectReason);
    }
}
