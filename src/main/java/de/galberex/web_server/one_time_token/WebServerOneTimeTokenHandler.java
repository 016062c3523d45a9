/*
 * Checks each request for an "ott" parameter before passing it to the wrapped Jetty handler. If
 * the parameter is present, the token is parsed and looked up through the one-time-token service.
 * Expired or unknown tokens and a target that does not match the token's path spec are rejected. A
 * request with an accepted token continues with the session the token was issued in, so later
 * handlers act in that session. A rejection sends an error response and marks the request handled;
 * requests without the parameter pass through unchanged.
 */
package de.galberex.web_server.one_time_token;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnectionStatusCodeException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;

public final class WebServerOneTimeTokenHandler extends HandlerWrapper {

	public static WebServerOneTimeTokenHandler newInstance(
		WebServerOneTimeTokenService oneTimeTokenService,
		TraceAnchorFactory anchorFactory) {
		return new WebServerOneTimeTokenHandler(oneTimeTokenService, anchorFactory);
	}

	/**
	 * Anchored under the factory in the constructor and released in destroy, together with the
	 * retained service.
	 */
	private final TraceStream isTrs = Trace.newStream(WebServerOneTimeTokenHandler.class);
	private final WebServerOneTimeTokenService fixOneTimeTokenService;

	private WebServerOneTimeTokenHandler(
		WebServerOneTimeTokenService oneTimeTokenService,
		TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(oneTimeTokenService, "oneTimeTokenService");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// The stream's anchor is completed first, so the service can be anchored below it in the
		// next steps.
		anchorFactory.createAndComplete(isTrs);
		fixOneTimeTokenService = References.retain(oneTimeTokenService);
		fixOneTimeTokenService.completeAnchor(isTrs.parentAnchorFactory());
	}

	@Override
	public void handle(
		String target, Request baseRequest, HttpServletRequest request,
		HttpServletResponse response)
		throws IOException, ServletException {
		final String trsMethod = "handle";
		HttpServletRequest handledRequest = request;
		try {
			// Look for one-time token in request parameter.
			final String tokenStr = request.getParameter("ott");
			// When there is no parameter, handledRequest stays the original request and goes
			// straight to the wrapped handler.
			if (tokenStr != null) {
				final PbOptional<PbSecureIdentifier> token =
					PbSecureIdentifier.fromString(tokenStr);
				// A string that does not parse as a secure identifier is rejected with 400 before
				// the service is asked.
				if (!token.isPresent()) {
					throw WebServerConnectionStatusCodeException.newInstanceFmt(
						"The one-time token parameter \"%s\" is invalid.",
						HttpStatusCode.BAD_REQUEST,
						tokenStr);
				}
				if (target == null) {
					// Without a target the token's path spec cannot be checked.
					throw WebServerConnectionStatusCodeException.newInstanceFmt(
						"Executing this operation with a one-time token is not"
						+ " supported.",
						HttpStatusCode.BAD_REQUEST,
						tokenStr);
				}
				// The service is asked before the path check, so this lookup happens even for a
				// token that then fails with 403.
				final PbOptional<WebServerOneTimeTokenContext> tokenContext =
					fixOneTimeTokenService.lookupAndRemoveToken(
					token.get());
				try {
					// An expired context (isEnd) is treated exactly like a missing one, so both
					// give a 400 "unknown" response.
					if (!tokenContext.isPresent()
						|| tokenContext.get().isEnd()) {
						throw WebServerConnectionStatusCodeException.newInstanceFmt(
							"The one-time token parameter \"%s\" is unknown.",
							HttpStatusCode.BAD_REQUEST,
							token.get());
					}
					if (!isTargetForPathSpec(
						target, tokenContext.get().getPathSpecExpected())) {
						throw WebServerConnectionStatusCodeException.newInstanceFmt(
							"Executing this operation with this one-time token"
							+ " is forbidden.",
							HttpStatusCode.FORBIDDEN,
							token.get());
					}

					isTrs.appendFmt(
						getClass(), trsMethod,
						"One-time token accepted. OTT: %s,"
						+ " URI: %s",
						token.get(),
						target);
					// Use the session the token was issued for.
					final HttpSession httpSession =
						tokenContext.get().sessionEntity().session().getHttpSession();
					// Both the Jetty request and the servlet wrapper are pointed at the token's
					// session, so getSession() and getSession(true or false) all return it and
					// never create a new one.
					baseRequest.setSession(httpSession);
					handledRequest = new HttpServletRequestWrapper(request) {
						@Override
						public HttpSession getSession() {
							return httpSession;
						}

						@Override
						public HttpSession getSession(
							boolean create) {
							return httpSession;
						}
					};

				} finally {
					// Safe to release here because httpSession was read while the context was
					// still held; sessionEntity() took no extra reference.
					References.cleanup(tokenContext);
				}
			}
		} catch (WebServerConnectionStatusCodeException e) {
			isTrs.appendExceptionNotable(getClass(), trsMethod, e);
			// A 4xx status, such as 400 or 403 above, sends the message to the client; any other
			// status sends only a generic text.
			if (e.getStatusCode().isClientError()) {
				// Pass error message to client.
				response.sendError(e.getStatusCode().intValue(), e.getMessage());
			} else {
				// Hide error message from client.
				response.sendError(
					e.getStatusCode().intValue(), "Internal server error.");
			}
			// Marks the request handled so Jetty does not pass it to further handlers after the
			// error response.
			baseRequest.setHandled(true);
			return;
		} // Pass other exceptions up the line.

		// Gets the session-overriding wrapper when a token was accepted, and the original request
		// otherwise.
		super.handle(target, baseRequest, handledRequest, response);

	}

	@Override
	public void destroy() {
		References.cleanup(isTrs);
		References.cleanup(fixOneTimeTokenService);
		super.destroy();
	}

	// Compare paths, ignoring trailing slashes.
	public boolean isTargetForPathSpec(String target, String pathSpec) {
		// Example: "/api/x//" and "/api/x" both normalize to "/api/x" and match; the comparison is
		// exact and case-sensitive.
		PbArguments.checkNotNull(target, "target");
		PbArguments.checkNotNull(pathSpec, "pathSpec");
		// Normalize target.
		final String normTarget = normalizePath(target);
		// Normalize spec.
		final String normSpec = normalizePath(pathSpec);
		return normTarget.equals(normSpec);
	}

	private String normalizePath(String path) {
		PbArguments.checkNotNull(path, "path");
		// Remove trailing slashes.
		if (path.equals("/")) {
			// Exception to the rule, return immediately.
			return path;
		}
		// A path of just "/" has already been returned unchanged above; otherwise all trailing
		// slashes are cut, so "/a/b///" becomes "/a/b".
		if (path.endsWith("/")) {
			path = path.replaceAll("/+$", "");
		}
		return path;
	}

}
