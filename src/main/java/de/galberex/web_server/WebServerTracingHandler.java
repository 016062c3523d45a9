/*
 * Wraps a Jetty handler to trace each HTTP request, and any exception from the wrapped handler, to
 * a TraceStream. handle first logs the remote address, port and URI together with a store of
 * request details. It then delegates to super.handle, and on failure appends the exception to the
 * trace and rethrows it. The stream is retained at construction and cleaned up in destroy, so the
 * handler keeps its own reference for its lifetime.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;

public final class WebServerTracingHandler extends HandlerWrapper
{
	/**
	 * Trace stream retained in the constructor and released in destroy.
	 */
	private final TraceStream fixTrs;

	public static WebServerTracingHandler newInstance(TraceStream trs)
	{
		return new WebServerTracingHandler(trs);
	}

	private WebServerTracingHandler(TraceStream trs)
	{
		PbArguments.checkNotNull(trs, "trs");
		this.fixTrs = References.retain(trs);
	}

	@Override
	public void handle(
			String target,
			Request baseRequest,
			HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException
	{
		final String trsMethod = "handle";

		// Both flags must be on. Otherwise storeRequest, which walks every header, is skipped
		// entirely.
		if(fixTrs.isAcceptingMessages() && fixTrs.isAcceptingHighVolumeMessages())
		{
			// The literal pieces join into "HTTP request received. IP: %s, Port: %d, URI: \"%s\"".
			// These are filled in order by the remote address, the remote port and the request
			// URI.
			fixTrs.appendFmtBuffer(
					getClass(),
					trsMethod,
					"HTTP request received. IP: %s, Port: " + "%d, URI: " + "\"%s\"",
					storeRequest(request),
					true,
					request.getRemoteAddr(),
					request.getRemotePort(),
					request.getRequestURI()
			);
		}

		try
		{
			super.handle(target, baseRequest, request, response);
		}
		catch(IOException e)
		{
			// I/O failures are traced without setNotable, unlike the two branches below, and then
			// rethrown unchanged.
			fixTrs.appendBuffer(
					getClass(),
					trsMethod,
					"IOException occurred.",
					e,
					false
			);
			throw e;
		}
		catch(ServletException e)
		{
			// ServletException marks the stream notable before the exception is appended, then
			// rethrows.
			fixTrs.setNotable();
			fixTrs.appendBuffer(
					getClass(),
					trsMethod,
					"ServletException occurred.",
					e,
					false
			);
			throw e;
		}
		catch(Throwable e)
		{
			fixTrs.setNotable();
			fixTrs.appendBuffer(
					getClass(),
					trsMethod,
					"Uncaught exception occurred.",
					e,
					false
			);
			// Any other Throwable, including runtime exceptions and errors, is marked notable and
			// traced, then handed to Exceptions.throwThrowable for rethrowing.
			Exceptions.throwThrowable(e);
		}
	}

	/**
	 * Works in two passes. It first gathers each header name with all its values into Header
	 * objects, then turns each Header into a store with "name" and "values" and appends it to an
	 * array store. For example, Accept sent as "text/html" and "application/json" becomes one
	 * element: name Accept, values [text/html, application/json].
	 */
	private PbStore storeRequest(HttpServletRequest request)
	{
		PbArguments.checkNotNull(request, "request");
		var storeBuilder = PbStore.Builder.newInstance();
		var headersStoreBuilder = PbStore.Builder.newArrayInstance();
		var headerNamesEnumeration = request.getHeaderNames();
		var headers = new ArrayList<Header>();
		String headerName;
		@SuppressWarnings("unchecked")
		Enumeration<String> headerValuesEnumeration;
		while(headerNamesEnumeration.hasMoreElements())
		{
			headerName = headerNamesEnumeration.nextElement();
			headerValuesEnumeration = 	request.getHeaders(headerName);
			var headerValues = new ArrayList<String>();
			while(headerValuesEnumeration.hasMoreElements())
			{
				headerValues.add(headerValuesEnumeration.nextElement());
			}
			headers.add(new Header(headerName, headerValues));
		}
		Header header;
		PbStore.Builder headerStoreBuilder;
		for(int i = 0; i < headers.size(); i++)
		{
			header = headers.get(i);
			headerStoreBuilder = PbStore.Builder.newInstance();
			headerStoreBuilder.setValue("name", header.getName());
			headerStoreBuilder.setStore(
					"values",
					PbStore.Builder.newInstance().setValueCollection(header.getValues()).build()
			);
			headersStoreBuilder.appendStore(headerStoreBuilder.build());
		}
		storeBuilder.setStore("headers", headersStoreBuilder.build());
		storeBuilder.setValue("requestUri", PbObjects.nullableToString(request.getRequestURI()));
		// getContentLength returns -1 when the length is unknown, and that value is stored as is.
		storeBuilder.setValueInt("contentLength", request.getContentLength());
		storeBuilder.setValue("characterEncoding", PbObjects.nullableToString(request.getCharacterEncoding()));
		storeBuilder.setValue("contentType", PbObjects.nullableToString(request.getContentType()));
		storeBuilder.setValue("method", PbObjects.nullableToString(request.getMethod()));
		storeBuilder.setValue("localAddr", PbObjects.nullableToString(request.getLocalAddr()));
		storeBuilder.setValue("remoteAddr", PbObjects.nullableToString(request.getRemoteAddr()));
		storeBuilder.setValue("queryString", PbObjects.nullableToString(request.getQueryString()));
		return storeBuilder.build();
	}

	@Override
	public void destroy()
	{
		// Drops the reference taken in the constructor, then runs HandlerWrapper's own destroy.
		References.cleanup(fixTrs);
		super.destroy();
	}

	/**
	 * One header name paired with every value the request carried for it.
	 */
	private static final class Header
	{
		private final String name;
		private final List<String> values;

		private Header(String name, List<String> values)
		{
			PbArguments.checkNotNull(name, "name");
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			this.values = values;
		}

		public String getName()
		{
			return name;
		}

		public List<String> getValues()
		{
			return values;
		}
	}
}
