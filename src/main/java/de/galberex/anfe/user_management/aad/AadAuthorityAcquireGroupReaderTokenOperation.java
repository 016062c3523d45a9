/*
 * Starts one client-credentials token request as soon as it is created and exposes its outcome
 * through a future result. newInstance builds the object, which links its trace stream to the
 * given anchor, and then calls start, which checks the settings, builds a confidential client
 * application for the directory and asks it for a token; the completion callback fills the result
 * with the token or the failure. The object is reference counted: getResult refuses to work once
 * it is released, and releasing cleans up the trace stream.
 */
package de.galberex.anfe.user_management.aad;

import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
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

import java.util.Collections;

/**
 * Acquires an application token with which the frontend reads the groups and directory roles of
 * the directory through Microsoft Graph. The application authenticates with its client secret; the
 * request runs asynchronously and the result ends when the answer arrives.
 */
public final class AadAuthorityAcquireGroupReaderTokenOperation extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			AadAuthorityAcquireGroupReaderTokenOperation.class);

	/**
	 * The application permissions granted to the application in the directory.
	 */
	private static final String SCOPE = "https://graph.microsoft.com/.default";

	public static AadAuthorityAcquireGroupReaderTokenOperation newInstance(final AadApplicationSettings applicationSettings,
			final TraceAnchorFactory anchorFactory) {
		// start runs only after construction, so the trace stream and the result already exist
		// before any callback can use them.
		final AadAuthorityAcquireGroupReaderTokenOperation operation = new AadAuthorityAcquireGroupReaderTokenOperation(anchorFactory);
		operation.start(applicationSettings);
		return operation;
	}

	private final TraceStream isTrs = Trace.newStream(AadAuthorityAcquireGroupReaderTokenOperation.class);

	private final SimpleFutureResult<IAuthenticationResult, PbException> extResult = SimpleFutureResult.newInstance();

	private AadAuthorityAcquireGroupReaderTokenOperation(final TraceAnchorFactory anchorFactory) {
		super(SORT);

		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Field initializers run after super(SORT) and before this body, so the stream already
		// exists when the anchor factory completes it.
		anchorFactory.createAndComplete(isTrs);
	}

	/**
	 * Missing settings end the result at once with an exception.
	 */
	private void start(final AadApplicationSettings applicationSettings) {
		PbArguments.checkNotNull(applicationSettings, "applicationSettings");

		// The checks run in this order and stop at the first gap; for example settings with
		// neither ID nor secret fail with the application ID message only.
		if (!applicationSettings.getApplicationId().isPresent()) {
			extResult.setException(PbException.newInstance("No application ID available."));
			return;
		}
		if (!applicationSettings.getDirectoryId().isPresent()) {
			extResult.setException(PbException.newInstance("No directory ID available."));
			return;
		}
		if (applicationSettings.getClientSecret().isEmpty()) {
			extResult.setException(PbException.newInstance("No client secret available."));
			return;
		}

		final ConfidentialClientApplication clientApplication;
		try {
			// The authority is the login endpoint followed by the directory ID and a trailing
			// slash; if building throws, the catch turns it into a failed result instead of an
			// exception out of newInstance.
			clientApplication = ConfidentialClientApplication
					.builder(applicationSettings.getApplicationId().get(),
							ClientCredentialFactory.createFromSecret(applicationSettings.getClientSecret()))
					.authority("https://login.microsoftonline.com/" + applicationSettings.getDirectoryId().get() + "/")
					.build();
		} catch (final Exception e) {
			isTrs.appendExceptionNotable(getClass(), "start", "Creating the client application failed.", e);
			extResult.setException(PbException.newInstance("Invalid application settings.", e));
			return;
		}

		isTrs.append(getClass(), "start", "Acquiring group reader token...");
		// acquireToken returns at once and whenComplete fills the result later, possibly on
		// another thread, so callers must wait on the result rather than read it right after
		// newInstance.
		clientApplication.acquireToken(ClientCredentialParameters.builder(Collections.singleton(SCOPE)).build())
				.whenComplete((result, throwable) -> {
					if (throwable != null) {
						isTrs.appendExceptionNotable(getClass(), "start", "Acquiring group reader token failed.", throwable);
						extResult.setException(PbException.newInstance("Acquiring group reader token failed.", throwable));
					} else {
						isTrs.append(getClass(), "start", "Group reader token acquired.");
						extResult.set(result);
					}
				});
	}

	public PbFutureResult<IAuthenticationResult, PbException> getResult() {
		// Holding the monitor makes the release check and the hand-out one step; every call
		// returns the same result object.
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
