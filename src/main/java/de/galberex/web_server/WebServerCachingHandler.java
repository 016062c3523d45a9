/*
 * A Jetty handler wrapper that, for each request, adds headers forbidding caching when the request
 * URI fully matches one of the configured regular expressions, and then always passes the request
 * on to the wrapped handler. The expressions come from WebServerCachingOptions and are compiled to
 * patterns in the constructor and again in setOptions, but only when the expression list has
 * changed. The options, the compiled list and the source expressions are guarded by one monitor.
 * handle only copies the current pattern list under the lock and does the matching outside it.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStringList;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;

public final class WebServerCachingHandler extends HandlerWrapper {
	public static WebServerCachingHandler newInstance(WebServerCachingOptions options, TraceAnchorFactory anchorFactory) {
		return new WebServerCachingHandler(options, anchorFactory);
	}

	private final Object isMonitor = new Object();

	private final TraceStream isTrs = Trace.newStream(WebServerCachingHandler.class);

	/**
	 * The expression list last compiled; it stays null until the first compile so that the first
	 * call always compiles.
	 */
	private PbStringList intNoCacheRegularExpressions;
	private ImmutableList<Pattern> intNoCachePatterns = ImmutableList.of();

	private WebServerCachingOptions extOptions;

	private WebServerCachingHandler(WebServerCachingOptions options, TraceAnchorFactory anchorFactory) {
		super();
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		extOptions = options;
		processNoCachePatternsUpdate();

		isTrs.setConfiguration(options.store());
	}

	public WebServerCachingOptions getOptions() {
		synchronized (isMonitor) {
			return extOptions;
		}
	}

	public void setOptions(WebServerCachingOptions options) {
		synchronized (isMonitor) {
			// Equal options return early, leaving the compiled patterns untouched.
			if (extOptions.equals(options)) {
				return;
			}
			extOptions = options;
			processNoCachePatternsUpdate();
		}
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		final String trsMethod = "handle";
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(response, "response");

		final ImmutableList<Pattern> noCachePatterns;
		synchronized (isMonitor) {
			noCachePatterns = intNoCachePatterns;
		}

		final String requestUri = request.getRequestURI();
		boolean noCache = false;
		for (Pattern noCachePattern : noCachePatterns) {
			// matches() needs the whole URI to match, so "/static/.*" matches "/static/a.js" but
			// "static" does not. getRequestURI excludes the query string.
			if (noCachePattern.matcher(requestUri).matches()) {
				noCache = true;
				break;
			}
		}

		if (noCache) {
			isTrs.appendFmt(getClass(), trsMethod, "No caching for \"%s\".", requestUri);
			final Date now = new Date();
			response.setDateHeader("Date", now.getTime());
			// Expires is set one day before the Date header, so the response is already stale when
			// it arrives.
			response.setDateHeader("Expires", now.getTime() - Duration.ofDays(1).toMillis());
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-control", "no-cache, no-store, must-revalidate");
		}

		super.handle(target, baseRequest, request, response);
	}

	@Override
	public void destroy() {
		References.cleanup(isTrs);
		super.destroy();
	}

	/**
	 * Called from the constructor or with the monitor held. Pattern.compile throws
	 * PatternSyntaxException for an invalid expression.
	 */
	private void processNoCachePatternsUpdate() {
		if (intNoCacheRegularExpressions == null || !intNoCacheRegularExpressions.equals(extOptions.getNoCacheRegularExpressions())) {
			intNoCacheRegularExpressions = extOptions.getNoCacheRegularExpressions();
			final ArrayList<Pattern> builder = new ArrayList<>(intNoCacheRegularExpressions.size());
			for (String regEx : intNoCacheRegularExpressions) {
				builder.add(Pattern.compile(regEx));
			}
			intNoCachePatterns = ImmutableList.copyOf(builder);
		}
	}

}
