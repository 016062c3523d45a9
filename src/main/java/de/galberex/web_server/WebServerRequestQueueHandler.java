package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import java.io.IOException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Jetty handler that puts each matching request as a connection into a Request queue.
 */
public final class WebServerRequestQueueHandler extends AbstractHandler
{
	/**
	 * Jetty handler bound to one path spec that turns each accepted request into a connection and
	 * offers it to the queue.
	 */
	private final TraceStream isTrs;
	
	private final String fixPathSpec;
	private final ImmutableSet<WebServerHttpMethod> fixSupportedMethods;
	private final WebServerConnectionQueue fixQueue;
	private final PbIntUnsigned fixReceiveBufferSize;
	private final WebServerConnectionCounter fixConnectionCounter;
	private final Alert fixShutdownAlert;
	
	/**
	 * Constructor.
	 * @param pathSpec the context of the root of the serviceable application.
	 * @param queue for each request matching the pathSpec one entry is created in the
	 *  <b>queue</b> and the application is responsible for releasing it.
	 * @param connectionCounter used for counting active connections to the handler.
	 */
	public static WebServerRequestQueueHandler newInstance(
		String pathSpec,
		ImmutableSet<WebServerHttpMethod> supportedMethods,
		WebServerConnectionQueue queue,
		PbIntUnsigned receiveBufferSize,
		WebServerConnectionCounter connectionCounter,
		Alert shutdownAlert
	)
	{
		return new WebServerRequestQueueHandler(
			pathSpec,
			supportedMethods,
			queue,
			receiveBufferSize,
			connectionCounter,
			shutdownAlert
		);
	}
	
	/**
	 * Constructor.
	 * @param pathSpec the context of the root of the serviceable application.
	 * @param queue for each request matching the pathSpec one entry is created in the
	 *  <b>queue</b> and the application is responsible for releasing it.
	 * @param connectionCounter used for counting active connections to the handler.
	 */
	private WebServerRequestQueueHandler(
		String pathSpec,
		ImmutableSet<WebServerHttpMethod> supportedMethods,
		WebServerConnectionQueue queue,
		PbIntUnsigned receiveBufferSize,
		WebServerConnectionCounter connectionCounter,
		Alert shutdownAlert
	)
	{
		PbArguments.checkNotNull(pathSpec, "pathSpec");
		PbArguments.checkNotNull(supportedMethods, "supportedMethods");
		PbArguments.checkNotNull(queue, "queue");
		PbArguments.checkNotNull(receiveBufferSize, "receiveBufferSize");
		PbArguments.checkNotNull(connectionCounter, "connectionCounter");
		PbArguments.checkNotNull(shutdownAlert, "shutdownAlert");
		
		isTrs = Trace.newStream(WebServerRequestQueueHandler.class);
		
		fixPathSpec = pathSpec;
		fixSupportedMethods = supportedMethods;
		// The queue and counter are retained here and released in destroy; the shutdown alert is
		// not reference counted here.
		fixQueue = References.retain(queue);
		fixReceiveBufferSize = receiveBufferSize;
		fixConnectionCounter = References.retain(connectionCounter);
		fixShutdownAlert = shutdownAlert;
	}
	
	/**
	 * Handles a request.
	 */
	@Override
	public void handle(
		String target,
		Request baseRequest,
		HttpServletRequest request,
		HttpServletResponse response
	)
	throws IOException, ServletException
	{
		PbArguments.checkNotNull(baseRequest, "baseRequest");
		
		// Only requests for the root of the context are handled here.
		
		final String pathInfo = baseRequest.getPathInfo();
		
		// A null path info counts as the context root; any other path is left unhandled for later
		// handlers.
		if (pathInfo != null && !pathInfo.equals("/"))
			return;
		
		final String methodStr = request.getMethod();
		
		final PbOptional<WebServerHttpMethod> method = WebServerHttpMethod.fromString(methodStr);
		
		try
		{
			if (!method.isPresent())
			{
				// Methods unknown to WebServerHttpMethod get 501, while known but unsupported ones
				// get 405.
				response.sendError(
					HttpServletResponse.SC_NOT_IMPLEMENTED,
					String.format("The HTTP method \"%s\" is not implemented.", methodStr)
				);
				
				return;
			}
			
			if (!fixSupportedMethods.contains(method.get()))
			{
				// An unsupported OPTIONS answers with an Allow header listing the supported
				// methods, for example "GET, POST", instead of an error.
				if (method.get() == WebServerHttpMethod.OPTIONS)
				{
					final StringBuilder sb = new StringBuilder();
					
					for (WebServerHttpMethod supportedMethod : fixSupportedMethods)
					{
						if (sb.length() > 0)
							sb.append(", "); // Separator: comma+space
						
						sb.append(supportedMethod.toString());
					}
					
					// An empty list sets the header value to null.
					response.setHeader("Allow", sb.length() > 0 ? sb.toString() : null);
				}
				else
				{
					response.sendError(
						HttpServletResponse.SC_METHOD_NOT_ALLOWED
					);
				}
				
				return;
			}
			
			WebServerConnectorName connectorName;
			
			try
			{
				connectorName = WebServerConnectorName.fromStringOrFail(
					baseRequest.getHttpChannel().getConnector().getName()
				);
			}
			catch (WebServerConnectorNameInvalidException ex)
			{
				// Connector names are expected to be valid here, so a parse failure is treated as
				// a broken invariant.
				throw new AssertionError(ex);
			}
			
			final PbOptional<String> pathSpecMatched = PbOptional.of(fixPathSpec);
			
			final WebServerConnection connection = WebServerConnection.newInstance(
				pathSpecMatched,
				request,
				response,
				connectorName,
				fixReceiveBufferSize,
				fixConnectionCounter,
				fixShutdownAlert,
				isTrs.parentAnchorFactory()
			);
			
			try
			{
				// When the queue is full the request gets 503; on success the queue holds its own
				// reference, which is why the local one is always released.
				if (!fixQueue.offer(connection))
					connection.setResponseStatus(
						HttpServletResponse.SC_SERVICE_UNAVAILABLE
					);
			}
			finally
			{
				References.cleanup(connection);
			}
		}
		finally
		{
			// Mark as handled
			baseRequest.setHandled(true);
		}
	}
	
	/**
	 * Called by Jetty if the handler is no longer needed.
	 */
	@Override
	public void destroy()
	{
		isTrs.append(getClass(), "destroy", "destroy");
		
		// Releases the references taken in the constructor before Jetty's own teardown.
		References.cleanup(fixQueue);
		References.cleanup(fixConnectionCounter);
		References.cleanup(isTrs);
		
		super.destroy();
	}
}
