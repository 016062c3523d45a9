/*
 * Redeems an authorization code once, when created, and exposes the tokens or the failure through
 * a future result. newInstance constructs the object, which links its trace stream to the anchor,
 * then start passes the given parameters to the given client application and lets the completion
 * callback fill the result. The object is reference counted; getResult fails after release, and
 * releasing cleans up the trace stream.
 */
package de.galberex.anfe.user_management.aad;

import com.microsoft.aad.msal4j.AuthorizationCodeParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Redeems the authorization code of a user login at Azure AD for the user's tokens. The request
 * runs asynchronously in the client application; the result ends when the answer arrives.
 */
public final class AadAuthorityAcquireUserTokenOperation extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			AadAuthorityAcquireUserTokenOperation.class);

	public static AadAuthorityAcquireUserTokenOperation newInstance(final ConfidentialClientApplication clientApplication,
			final AuthorizationCodeParameters parameters, final TraceAnchorFactory anchorFactory) {
		final AadAuthorityAcquireUserTokenOperation operation = new AadAuthorityAcquireUserTokenOperation(anchorFactory);
		operation.start(clientApplication, parameters);
		return operation;
	}

	private final TraceStream isTrs = Trace.newStream(AadAuthorityAcquireUserTokenOperation.class);

	private final SimpleFutureResult<IAuthenticationResult, PbException> extResult = SimpleFutureResult.newInstance();

	private AadAuthorityAcquireUserTokenOperation(final TraceAnchorFactory anchorFactory) {
		super(SORT);

		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// isTrs is set by its field initializer before this body runs, so it can be completed
		// here.
		anchorFactory.createAndComplete(isTrs);
	}

	private void start(final ConfidentialClientApplication clientApplication, final AuthorizationCodeParameters parameters) {
		PbArguments.checkNotNull(clientApplication, "clientApplication");
		PbArguments.checkNotNull(parameters, "parameters");

		isTrs.append(getClass(), "start", "Acquiring user token...");
		// acquireToken returns without waiting; the callback then sets either the exception,
		// wrapping the cause, or the token result, and only one of the two branches runs.
		clientApplication.acquireToken(parameters).whenComplete((result, throwable) -> {
			if (throwable != null) {
				isTrs.appendExceptionNotable(getClass(), "start", "Acquiring user token failed.", throwable);
				extResult.setException(PbException.newInstance("Acquiring user token failed.", throwable));
			} else {
				isTrs.append(getClass(), "start", "User token acquired.");
				extResult.set(result);
			}
		});
	}

	public PbFutureResult<IAuthenticationResult, PbException> getResult() {
		// The monitor makes the release check and the hand-out one step, and the same result
		// object is returned every time.
		synchronized (isMonitor) {
			checkReleased();
			return extResult;
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(isTrs);
	}
}
