package de.galberex.anfe.dialogs.gwt;

import com.google.gwt.safehtml.shared.SafeHtml;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.network_peer_whitelist_adaption.gwt.NetworkPeerWhitelistAdaptionOptions;
import de.galberex.anfe.paths.Path;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.DateTime;
import de.galberex.base.FutureResultNoThrow;
import de.galberex.base.Optional;
import de.galberex.base.Pair;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.gwt.SafeHtmlUtils;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Facade that forwards every dialog request to one replaceable UiBinding. All access to the
 * binding goes through isMonitor, and every call fails once the service is released.
 */
public final class DialogsService
        extends BaseReferenceCountedObject
{

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            DialogsService.class);

    public static DialogsService newInstance(TraceAnchorFactory anchorFactory)
    {
        return new DialogsService(anchorFactory);
    }

    private final TraceStream isTrs = Trace.newStream(DialogsService.class);

    /**
     * Empty until a UI registers through setUiBinding. While it is empty, every dialog method
     * throws IllegalStateException instead of dropping the request.
     */
    private Optional<DialogsService.UiBinding> extUiBinding = Optional.<DialogsService.UiBinding>empty();

    private DialogsService(TraceAnchorFactory anchorFactory)
    {
        super(SORT);

        Arguments.checkNotNull(anchorFactory, "anchorFactory");

        // Connects this service's trace stream to the caller's anchor. onRelease cleans the stream
        // up again.
        anchorFactory.createAndComplete(isTrs);
    }

    /**
     * Returns the current binding without retaining it. A caller that keeps it beyond the call has
     * to take its own reference.
     */
    public Optional<DialogsService.UiBinding> getUiBinding()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return extUiBinding;
        }
    }

    /**
     * Replaces the binding under the monitor. References.copy takes over the new value in place of
     * the old one, which keeps the reference count balanced. Passing an empty Optional unbinds the
     * UI, so later dialog calls throw.
     */
    public void setUiBinding(Optional<DialogsService.UiBinding> uiBinding)
    {
        Arguments.checkNotNull(uiBinding, "uiBinding");

        synchronized (isMonitor)
        {
            checkReleased();

            extUiBinding = References.copy(extUiBinding, uiBinding);
        }
    }

    /**
     * Convenience overload that wraps the binding. The one-argument Optional overload then
     * performs the swap.
     */
    public void setUiBinding(DialogsService.UiBinding uiBinding)
    {
        setUiBinding(Optional.of(uiBinding));
    }

    /**
     * Runs the binding call while isMonitor is held, so the binding cannot be swapped or released
     * halfway through. The returned future completes later, outside the lock.
     */
    public FutureResultNoThrow<Optional<Void>> showMessage(SafeHtml message)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showMessage(message);
        }
    }

    /**
     * Plain text is escaped into SafeHtml before display, so markup characters show up literally.
     */
    public FutureResultNoThrow<Optional<Void>> showMessage(String message)
    {
        return showMessage(SafeHtmlUtils.fromString(message));
    }

    /**
     * The text is used as HTML without escaping. Pass only constant markup here, never user or
     * server data.
     */
    public FutureResultNoThrow<Optional<Void>> showMessageSafeConst(String safeConstMessage)
    {
        return showMessage(SafeHtmlUtils.fromSafeConstant(safeConstMessage));
    }

    public FutureResultNoThrow<Optional<Void>> showWarning(SafeHtml message)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showWarning(message);
        }
    }

    public FutureResultNoThrow<Optional<Void>> showWarning(String message)
    {
        return showWarning(SafeHtmlUtils.fromString(message));
    }

    /**
     * The text is used as HTML without escaping, so only constant markup belongs here.
     */
    public FutureResultNoThrow<Optional<Void>> showWarningSafeConst(String safeConstMessage)
    {
        return showWarning(SafeHtmlUtils.fromSafeConstant(safeConstMessage));
    }

    public FutureResultNoThrow<Optional<Void>> showError(SafeHtml message)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showError(message);
        }
    }

    public FutureResultNoThrow<Optional<Void>> showError(String message)
    {
        return showError(SafeHtmlUtils.fromString(message));
    }

    /**
     * The text is used as HTML without escaping, so only constant markup belongs here.
     */
    public FutureResultNoThrow<Optional<Void>> showErrorSafeConst(String safeConstMessage)
    {
        return showError(SafeHtmlUtils.fromSafeConstant(safeConstMessage));
    }

    public FutureResultNoThrow<Optional<Void>> showConnectionLost()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showConnectionLost();
        }
    }

    /**
     * Routes the exception to the dialog kind that matches its severity. The nested show calls
     * re-enter isMonitor, which Java monitors allow on the same thread. A severity this switch
     * does not handle raises UnimplementedEnumError instead of showing nothing.
     */
    public FutureResultNoThrow<Optional<Void>> showReason(AnynodefeReasonRpcException exception)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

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
     * The future's Boolean carries the user's answer. Its exact meaning is defined by the binding.
     */
    public FutureResultNoThrow<Boolean> askQuestion(SafeHtml question)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().askQuestion(question);
        }
    }

    public FutureResultNoThrow<Boolean> askQuestion(String question)
    {
        return askQuestion(SafeHtmlUtils.fromString(question));
    }

    /**
     * The question is used as HTML without escaping, so only constant markup belongs here.
     */
    public FutureResultNoThrow<Boolean> askQuestionSafeConst(String safeConstQuestion)
    {
        return askQuestion(SafeHtmlUtils.fromSafeConstant(safeConstQuestion));
    }

    /**
     * The value argument goes to the binding together with the message. An empty Optional result
     * comes from the binding, so its meaning is decided there.
     */
    public FutureResultNoThrow<Optional<String>> askForValue(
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

    public FutureResultNoThrow<Optional<String>> askForValue(
            String message,
            String value)
    {
        return askForValue(SafeHtmlUtils.fromString(message), value);
    }

    /**
     * The message is used as HTML without escaping, so only constant markup belongs here.
     */
    public FutureResultNoThrow<Optional<String>> askForValueSafeConst(
            String safeConstMessage,
            String value)
    {
        return askForValue(SafeHtmlUtils.fromSafeConstant(safeConstMessage), value);
    }

    public FutureResultNoThrow<Optional<Void>> showLoginInfoDialog(Optional<DateTime> lastLogin)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showLoginInfoDialog(lastLogin);
        }
    }

    public FutureResultNoThrow<Optional<Void>> showFailedLoginsInfoDialog(
            Optional<DateTime> lastLogin,
            Optional<DateTime> lastFailedLogin,
            Count failedLogins)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showFailedLoginsInfoDialog(lastLogin, lastFailedLogin, failedLogins);
        }
    }

    public FutureResultNoThrow<Optional<Void>> showChangePasswordDialog()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showChangePasswordDialog();
        }
    }

    public FutureResultNoThrow<Optional<Void>> showUpgradeLocalV0AccountDialog()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showUpgradeLocalV0AccountDialog();
        }
    }

    public FutureResultNoThrow<Optional<Void>> showAnynodeIncompatible()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showAnynodeIncompatible();
        }
    }

    public FutureResultNoThrow<Optional<Pair<ConfigStatusConfiguration, Optional<Path<?, ?>>>>> showScenarioAssistent(
            ConfigStatusConfiguration configuration)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showScenarioAssistent(configuration);
        }
    }

    public FutureResultNoThrow<Optional<NetworkPeerWhitelistAdaptionOptions>> showNetworkPeerListAdaptionDialog(
            NetworkPeerWhitelistAdaptionOptions options,
            Optional<SafeHtml> oldEntryHost, Optional<SafeHtml> newEntryHost)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            checkUiBindingPresent();

            return extUiBinding.get().showNetworkPeerListAdaptionDialog(options, oldEntryHost, newEntryHost);
        }
    }

    /**
     * Unlike the other dialogs, this returns nothing, so the caller cannot wait for it to close.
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
     * Releases the trace stream and the binding reference. After this, checkReleased makes every
     * public method fail.
     */
    @Override
    protected void onRelease()
    {
        References.cleanup(isTrs);

        References.cleanup(extUiBinding);
    }

    private void checkUiBindingPresent()
    {
        if (!extUiBinding.isPresent())
        {
            throw new IllegalStateException("UI binding is not present.");
        }
    }

    public enum DisconnectReason
    {
        UNKNOWN,
        PRODUCT_UPDATE
    }

    public static interface UiBinding
            extends ReferenceCountedObject
    {

        FutureResultNoThrow<Optional<Void>> showMessage(SafeHtml message);

        FutureResultNoThrow<Optional<Void>> showWarning(SafeHtml message);

        FutureResultNoThrow<Optional<Void>> showError(SafeHtml message);

        FutureResultNoThrow<Optional<Void>> showConnectionLost();

        FutureResultNoThrow<Boolean> askQuestion(SafeHtml question);

        FutureResultNoThrow<Optional<String>> askForValue(SafeHtml message, String value);

        FutureResultNoThrow<Optional<Void>> showLoginInfoDialog(Optional<DateTime> lastLogin);

        FutureResultNoThrow<Optional<Void>> showFailedLoginsInfoDialog(
                Optional<DateTime> lastLogin,
                Optional<DateTime> lastFailedLogin,
                Count failedLogins);


        FutureResultNoThrow<Optional<Void>> showChangePasswordDialog();

        FutureResultNoThrow<Optional<Void>> showUpgradeLocalV0AccountDialog();

        FutureResultNoThrow<Optional<Void>> showAnynodeIncompatible();

        FutureResultNoThrow<Optional<Pair<ConfigStatusConfiguration, Optional<Path<?, ?>>>>> showScenarioAssistent(
                ConfigStatusConfiguration configuration);

        FutureResultNoThrow<Optional<NetworkPeerWhitelistAdaptionOptions>> showNetworkPeerListAdaptionDialog(
                NetworkPeerWhitelistAdaptionOptions options,
                Optional<SafeHtml> oldEntryHost, Optional<SafeHtml> newEntryHost);

        void showDisconnectDialog(DialogsService.DisconnectReason disconnectReason);
    }
}
