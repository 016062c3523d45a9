/*
 * Turns an exception from an RPC client session into a reaction for the user: a localized dialog,
 * a redirect to the login page, or nothing. handleException tests the RPC exception kinds in a
 * fixed order, each through its extract method, and returns the reaction of the first one present.
 * Any exception that matches no tested kind gets a completed result holding an empty optional. The
 * dialog service is retained on construction and released together with the trace stream on
 * release.
 */
package de.galberex.anfe.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.dialogs.gwt.DialogsService;
import de.galberex.anfe.features.gwt.ExceptionsFeature;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.rpc.AnynodefeXzwoIncompatibleRpcException;
import de.galberex.anfe.web_frontend.proxies.StaticWebActions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConstFutureResultNoThrow;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcClientSessionBadRequestException;
import de.galberex.rpc.RpcClientSessionChannelSessionEndException;
import de.galberex.rpc.RpcClientSessionConflictException;
import de.galberex.rpc.RpcClientSessionInternalServerException;
import de.galberex.rpc.RpcClientSessionInvocationException;
import de.galberex.rpc.RpcClientSessionInvocationStatusCodeException;
import de.galberex.rpc.RpcClientSessionProtocolException;
import de.galberex.rpc.RpcClientSessionRequestErrorException;
import de.galberex.rpc.RpcClientSessionServiceUnavailableException;
import de.galberex.rpc.RpcClientSessionTimeoutException;
import de.galberex.rpc.RpcClientSessionUnsupportedException;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class FallbackExceptionService extends BaseReferenceCountedObject implements ExceptionsFeature {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FallbackExceptionService.class);

  @SuppressWarnings("unchecked")
  private static final PbFutureResultNoThrow<PbOptional<Void>> CONST_RESULT = PbConstFutureResultNoThrow.newInstance(PbOptional.<Void>empty());

  public static FallbackExceptionService newInstance(DialogsService dialogs, TraceAnchorFactory anchorFactory) {
    return new FallbackExceptionService(dialogs, anchorFactory);
  }

  private final TraceStream isTrs = Trace.newStream(FallbackExceptionService.class);
  private final DialogsService fixDialogs;

  private FallbackExceptionService(DialogsService dialogs, TraceAnchorFactory anchorFactory) {
    super(SORT);
    PbArguments.checkNotNull(dialogs, "dialogs");
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    // Retained here and released in onRelease, so the dialog service stays alive as long as this
    // object.
    this.fixDialogs = References.retain(dialogs);

    // The trace stream's anchor is completed during construction, before any exception is handled.
    anchorFactory.createAndComplete(isTrs);
  }

  @Override
  public PbFutureResultNoThrow<PbOptional<Void>> handleException(Exception exception) {
    PbArguments.checkNotNull(exception, "exception");
    synchronized (isMonitor) {
      checkReleased();

      // The order of these checks decides the outcome: an exception for which several extract
      // calls succeed gets the reaction of the earliest one.
      final PbOptional<? extends RpcClientSessionProtocolException> rpcProtocolException = RpcClientSessionProtocolException.extract(exception);
      if (rpcProtocolException.isPresent()) {
        return fixDialogs.showMessageSafeConst(I18nConstants.INSTANCE.protocolError());
      }

      final PbOptional<? extends RpcClientSessionServiceUnavailableException> rpcServiceUnavailableException = RpcClientSessionServiceUnavailableException.extract(exception);
      if (rpcServiceUnavailableException.isPresent()) {
        // Unavailable service, conflict, internal server error, channel session end, timeout and
        // unsupported all end here or below with the empty result and no dialog.
        return CONST_RESULT;
      }

      final PbOptional<? extends RpcClientSessionConflictException> rpcConflictException = RpcClientSessionConflictException.extract(exception);
      if (rpcConflictException.isPresent()) {
        return CONST_RESULT;
      }

      final PbOptional<? extends RpcClientSessionInvocationException> rpcInvocationException = RpcClientSessionInvocationException.extract(exception);
      if (rpcInvocationException.isPresent()) {
        // Only the status code 401 leads to the login redirect; any other invocation failure,
        // including other status codes, shows the invocation error text.
        if (rpcInvocationException.get() instanceof RpcClientSessionInvocationStatusCodeException) {
          final RpcClientSessionInvocationStatusCodeException statusCodeException = (RpcClientSessionInvocationStatusCodeException) rpcInvocationException.get();
          // 401: not authorized, the session has to log in again
          if (statusCodeException.getStatusCode() == 401) {
            StaticWebActions.redirectToLoginPage();

            return CONST_RESULT;
          }
        }
        return fixDialogs.showMessageSafeConst(I18nConstants.INSTANCE.invocationError());
      }

      final PbOptional<? extends RpcClientSessionInternalServerException> rpcInternalServerException = RpcClientSessionInternalServerException.extract(exception);
      if (rpcInternalServerException.isPresent()) {
        return CONST_RESULT;
      }

      final PbOptional<? extends RpcClientSessionBadRequestException> rpcBadRequestException = RpcClientSessionBadRequestException.extract(exception);
      if (rpcBadRequestException.isPresent()) {
        return fixDialogs.showMessageSafeConst(I18nConstants.INSTANCE.badRequestError());
      }

      final PbOptional<? extends RpcClientSessionChannelSessionEndException> rpcChannelSessionEndException = RpcClientSessionChannelSessionEndException.extract(exception);
      if (rpcChannelSessionEndException.isPresent()) {
        return CONST_RESULT;
      }

      final PbOptional<? extends RpcClientSessionTimeoutException> rpcTimeoutException = RpcClientSessionTimeoutException.extract(exception);
      if (rpcTimeoutException.isPresent()) {
        return CONST_RESULT;
      }

      final PbOptional<? extends RpcClientSessionUnsupportedException> rpcUnsupportedException = RpcClientSessionUnsupportedException.extract(exception);
      if (rpcUnsupportedException.isPresent()) {
        return CONST_RESULT;
      }

      final PbOptional<? extends RpcClientSessionRequestErrorException> rpcRequestErrorException = RpcClientSessionRequestErrorException.extract(exception);
      // Request errors are split by subtype: no permission shows a message, an incompatible
      // version shows a warning, a reason exception shows its reason, and any other request error
      // stays silent.
      if (rpcRequestErrorException.isPresent()) {
        final PbFutureResultNoThrow<PbOptional<Void>> returnResult;

        if (rpcRequestErrorException.get() instanceof AnynodefeNoPermissionRpcException) {
          final AnynodefeNoPermissionRpcException noPermissionRpcException = (AnynodefeNoPermissionRpcException) rpcRequestErrorException.get();
          // Unlike the fixed texts above, the shown text is the reason carried by the exception,
          // and it is shown with showMessage rather than showMessageSafeConst.
          returnResult = fixDialogs.showMessage(noPermissionRpcException.getReason());
        } else if (rpcRequestErrorException.get() instanceof AnynodefeXzwoIncompatibleRpcException) {
          final AnynodefeXzwoIncompatibleRpcException xzwoIncompatibleException = (AnynodefeXzwoIncompatibleRpcException) rpcRequestErrorException.get();
          returnResult = fixDialogs.showWarning(xzwoIncompatibleException.getReason());
        } else if (rpcRequestErrorException.get() instanceof AnynodefeReasonRpcException) {
          final AnynodefeReasonRpcException reasonRpcException = (AnynodefeReasonRpcException) rpcRequestErrorException.get();
          returnResult = fixDialogs.showReason(reasonRpcException);
        } else {
          returnResult = CONST_RESULT;
        }

        return returnResult;
      }

      // Reached by exceptions that none of the extract calls above recognize.
      return CONST_RESULT;
    }
  }

  @Override
  protected void onRelease() {
    References.cleanup(isTrs);

    References.cleanup(fixDialogs);
  }

  /**
   * GWT.create builds the implementation, and each DefaultStringValue is the text used when no
   * localized value replaces it.
   */
  interface I18nConstants extends Constants {
    I18nConstants INSTANCE = GWT.create(I18nConstants.class);

    @DefaultStringValue(value = "Serialization failed. Please contact technical support if the problem persists.")
    String protocolError();

    @DefaultStringValue(value = "Service invocation failed. Probably there is no connection to webserver.")
    String invocationError();

    @DefaultStringValue(value = "RPC invocation failed. Please refresh browser. Contact technical support if the problem persists.")
    String badRequestError();
  }
}
