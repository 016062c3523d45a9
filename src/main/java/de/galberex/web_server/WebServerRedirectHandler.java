/*
 * Answers each request it handles with a redirect to the HTTPS form of the same address. The
 * server name, request path and query string are kept, and the port is replaced by the one fixed
 * at construction. The trace stream is retained in the constructor and released in destroy, so
 * each handler holds one reference for its lifetime.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.in.tcp.TcpPort;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpScheme;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.URIUtil;

public final class WebServerRedirectHandler extends AbstractHandler {
	public static WebServerRedirectHandler newInstance(final TraceStream trs, final TcpPort port) {
		return new WebServerRedirectHandler(trs, port);
	}

	private final TraceStream fixTrs;
	private final TcpPort fixPort;

	public WebServerRedirectHandler(final TraceStream trs, final TcpPort port) {
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(port, "port");
		this.fixTrs = References.retain(trs);
		this.fixPort = port;
	}

	@Override
	public void handle(
			final String target,
			final Request baseRequest,
			final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final String trsMethod = "handle";
		PbArguments.checkNotNull(baseRequest, "baseRequest");
		PbArguments.checkNotNull(response, "response");
		
		// Example: with port 8443, a request for path /a with query x=1 is sent to https on the
		// same server name, port 8443, path /a, query x=1.
		final String url = URIUtil.newURI(
				HttpScheme.HTTPS.toString(),
				baseRequest.getServerName(),
				this.fixPort.intValue(),
				baseRequest.getRequestURI(),
				baseRequest.getQueryString());
		this.fixTrs.appendFmt(
				getClass(),
				trsMethod,
				"Redirect \"%s\" to \"%s\"",
				baseRequest.getRequestURL(),
				url);

		// Sends an empty body with the redirect. setHandled(true) marks the request finished, so
		// Jetty does not pass it on to later handlers.
		response.setContentLength(0);
		response.sendRedirect(url);
		baseRequest.setHandled(true);
	}
	
	@Override
	public void destroy() {
		// Releases the trace-stream reference taken in the constructor before the parent's destroy
		// runs.
		References.cleanup(this.fixTrs);
		super.destroy();
	}
}
