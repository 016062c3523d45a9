package de.galberex.web_server;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStringList;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;

/**
 * The caching {@link HandlerWrapper handler}.
 */
public final class WebServerCachingHandler extends HandlerWrapper {
	
	/**
	 * Creates a new caching handler.
	 * 
	 * @param options
	 * 		The options. Must not be {@code null}.
	 * @param anchorFactory
	 * 		The {@link TraceAnchorFactory trace factory}. Must not be {@code null}.
	 * 
	 * @return The new instance. Never {@code null}.
	 * 
	 * @throws NullPointerException
	 * 		Thrown if {@code options} or {@code anchorFactory} is {@code null}.
	 */
	public static WebServerCachingHandler newInstance(
			WebServerCachingOptions options,
			TraceAnchorFactory anchorFactory){
		// Regular expressions are compiled here, so an invalid expression throws
		// PatternSyntaxException before the handler exists.
		return new WebServerCachingHandler(options, anchorFactory);
	}													// newInstance(WebServerCachingOptions, TraceAnchorFactory)
	
	/**
	 * Guards the options and the compiled patterns.
	 */
	private final Object isMonitor = new Object();
	
	/**
	 * The {@link TraceStream trace stream}.
	 */
	private final TraceStream isTrs = Trace.newStream(WebServerCachingHandler.class);
	
	/**
	 * The regular expressions of URIs which must not be cached.
	 */
	private PbStringList intNoCacheRegularExpressions;
	
	/**
	 * The compiled regular expression patterns of URIs which must not be cached.
	 */
	private ImmutableList<Pattern> intNoCachePatterns = ImmutableList.of();
	
	/**
	 * The {@link WebServerCachingOptions}.
	 */
	private WebServerCachingOptions extOptions;

	/**
	 * Creates and initializes the new caching handler.
	 * 
	 * @param options
	 * 		The options. Must not be {@code null}.
	 * @param anchorFactory
	 * 		The {@link TraceAnchorFactory trace factory}. Must not be {@code null}.
	 * 
	 * @throws NullPointerException
	 * 		Thrown if {@code options} or {@code anchorFactory} is {@code null}.
	 */
	private WebServerCachingHandler(WebServerCachingOptions options, TraceAnchorFactory anchorFactory) {
		
		super();
		
		PbArguments.checkNotNull(options, "options");
		
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		
		extOptions = options;
		processNoCachePatternsUpdate();
		
		// The trace stream is configured only once, here. Later setOptions calls do not
		// reconfigure it.
		isTrs.setConfiguration(options.store());
		
	}			// WebServerCachingHandler(WebServerCachingOptions, TraceAnchorFactory)
	
	/**
	 * Returns the {@link WebServerCachingOptions}.
	 * 
	 * @return The {@link WebServerCachingOptions}. Never {@code null}.
	 */
	public WebServerCachingOptions getOptions() {
		synchronized (isMonitor) {
			return extOptions;
		}
	}														// getOptions()
	
	/**
	 * Sets the new {@link WebServerCachingOptions}.
	 * 
	 * @param options
	 * 		The options. Must not be {@code null}. 
	 */
	public void setOptions(WebServerCachingOptions options) {		
		synchronized (isMonitor) {
			// Options equal to the current ones are ignored, so no recompilation is done.
			if (extOptions.equals(options))
				return;
		
			extOptions = options;
			// Runs under the monitor, so handle() never sees the new options paired with the old
			// patterns.
			processNoCachePatternsUpdate();
		}
	}														// setOptions(WebServerCachingOptions)
	
	//---Handler methods---------------------------------------------------------------------------
	
	@Override
	public void handle(String target,
						Request baseRequest,
						HttpServletRequest request,
						HttpServletResponse response)
						throws IOException, ServletException{
		
		final String trsMethod = "handle";

		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(response, "response");

		final ImmutableList<Pattern> noCachePatterns;
		
		// Only the reference is read under the lock. Matching then runs without holding it, so a
		// concurrent setOptions does not block requests.
		synchronized (isMonitor) {
			noCachePatterns = intNoCachePatterns;
		}
		
		// The servlet request URI excludes the query string, so patterns never see "?...".
		final String requestUri = request.getRequestURI();
		boolean noCache = false;
		for (Pattern noCachePattern : noCachePatterns) {
			// matches() requires the whole URI to match. For example, ".*\\.html" matches
			// "/a/index.html", but "index" does not.
			if (noCachePattern.matcher(requestUri).matches()) {
				noCache = true;
				break;
			}
		}
		
		if (noCache){
			isTrs.appendFmt(getClass(), trsMethod, "No caching for \"%s\".", new Object[]{requestUri});
						
			// Mark the response as already expired (one day ago) and forbid any caching.
			Date now = new Date();
			response.setDateHeader("Date", now.getTime());
			// 86400000 ms = 24 * 60 * 60 * 1000, one day.
			response.setDateHeader("Expires", now.getTime() - 86400000L);
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-control", "no-cache, no-store, must-revalidate");
		}
			
		
		// The headers are set before delegating, so they are in place before the wrapped handler
		// can commit the response. Requests always reach the wrapped handler, whether or not
		// caching is disabled.
		super.handle(target, baseRequest, request, response);
		
	}										// handle(String, Request, HttpServletRequest, HttpServletResponse)

	@Override
	public void destroy() {
		
		// The trace stream is released before the wrapped handlers are destroyed.
		PbRcReferences.cleanup(isTrs);
		
		super.destroy();
		
	}										// destroy()
	
	//---internal methods--------------------------------------------------------------------------
	
	/**
	 * Called to process an updated value of {@link WebServerCachingOptions#getNoCacheRegularExpressions()
	 * noCacheRegularExpressions} if required.
	 */
	private void processNoCachePatternsUpdate(){
		// Compiles only on first use (null) or when the expression list has changed. Equal lists
		// keep the existing compiled patterns.
		if (intNoCacheRegularExpressions == null ||
			!intNoCacheRegularExpressions.equals(extOptions.getNoCacheRegularExpressions())){
			
			intNoCacheRegularExpressions = extOptions.getNoCacheRegularExpressions();
		
			final ArrayList<Pattern> builder = new ArrayList<>(intNoCacheRegularExpressions.size());
			for (String regEx : intNoCacheRegularExpressions)
				builder.add(Pattern.compile(regEx));
			
			// An immutable list is published so that handle() can iterate it after releasing the
			// lock.
			intNoCachePatterns = ImmutableList.copyOf(builder);
		}
	}										// processNoCachePatternsUpdate()
	
}							// class WebServerCachingHandler
