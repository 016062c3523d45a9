/*
 * Counts requests in flight through a servlet filter and traces each request and any failure from
 * the rest of the chain. doFilter increments the connection counter, logs a request summary when
 * the stream accepts high-volume messages, and passes the request down the chain. It traces and
 * rethrows failures, and decrements the counter in finally. The trace stream and counter are
 * retained in the constructor and released only by release(), not by the servlet destroy callback,
 * so the owner must call release after the filter is taken out of service.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

final class WebServerTracingServletFilter implements Filter
{
	private final TraceStream trs;
	/**
	 * Shared request counter, retained here and released in release().
	 */
	private final WebServerConnectionCounter connectionCounter;

	public WebServerTracingServletFilter(
			TraceStream trs,
			WebServerConnectionCounter connectionCounter)
	{
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(connectionCounter, "connectionCounter");
		this.trs = References.retain(trs);
		this.connectionCounter = References.retain(connectionCounter);
	}


	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
	}

	/**
	 * Leaves both references held. Releasing them is done only by release().
	 */
	@Override
	public void destroy()
	{
	}

	/**
	 * Cleans up both references taken in the constructor. The filter must not handle requests
	 * after this.
	 */
	public void release()
	{
		References.cleanup(trs);
		References.cleanup(connectionCounter);
	}

	@Override
	public void doFilter(
			ServletRequest request,
			ServletResponse response,
			FilterChain chain) throws IOException, ServletException
	{
		PbArguments.checkNotNull(chain, "chain");

		// The increment sits outside the try, so the finally decrement pairs with it exactly once.
		// With the count at 3, a request raises it to 4, and it returns to 3 whether the chain
		// succeeds or throws.
		connectionCounter.increment();

		try
		{
			// The cast sits inside the try. A non-HTTP request causes a ClassCastException that
			// the Throwable branch traces, and the counter is still decremented.
			var httpRequest = (HttpServletRequest) request;
			if(trs.isAcceptingMessages() && trs.isAcceptingHighVolumeMessages())
			{
				// Format pieces join into one pattern whose %s, %d and %s take the remote address,
				// port and URI in that order.
				trs.appendFmtBuffer(
						getClass(),
						"doFilter",
						"HTTP request received. IP: %s, Port: " + "%d, URI: " + "\"%s\"",
						storeRequest((HttpServletRequest) request),
						true,
						httpRequest.getRemoteAddr(),
						httpRequest.getRemotePort(),
						httpRequest.getRequestURI()
				);
			}

			chain.doFilter(request, response);
		}
		catch(IOException e)
		{
			// I/O failures are traced but not marked notable, then rethrown.
			trs.appendBuffer(
					getClass(),
					"doFilter",
					"IOException occurred.",
					e,
					false
			);
			throw e;
		}
		catch(ServletException e)
		{
			// Servlet failures mark the stream notable before being traced and rethrown.
			trs.setNotable();
			trs.appendBuffer(
					getClass(),
					"doFilter",
					"ServletException occurred.",
					e,
					false
			);
			throw e;
		}
		catch(Throwable e)
		{
			trs.setNotable();
			trs.appendBuffer(
					getClass(),
					"doFilter",
					"Uncaught exception occurred.",
					e,
					false
			);
			// Remaining throwables, including errors, are marked notable, traced and handed to
			// Exceptions.throwThrowable for rethrowing.
			Exceptions.throwThrowable(e);
		}
		finally
		{
			// Runs on success and on every failure path, keeping the counter in step with requests
			// actually in progress.
			connectionCounter.decrement();
		}
	}

	/**
	 * Collects the header names and all their values first, then writes each header as a store
	 * with "name" and "values" into an array store. It then adds URI, content length, encoding,
	 * content type, method, local and remote address, and query string.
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
		// Stores -1 when the servlet reports an unknown content length.
		storeBuilder.setValueInt("contentLength", request.getContentLength());
		storeBuilder.setValue("characterEncoding", PbObjects.nullableToString(request.getCharacterEncoding()));
		storeBuilder.setValue("contentType", PbObjects.nullableToString(request.getContentType()));
		storeBuilder.setValue("method", PbObjects.nullableToString(request.getMethod()));
		storeBuilder.setValue("localAddr", PbObjects.nullableToString(request.getLocalAddr()));
		storeBuilder.setValue("remoteAddr", PbObjects.nullableToString(request.getRemoteAddr()));
		storeBuilder.setValue("queryString", PbObjects.nullableToString(request.getQueryString()));
		return storeBuilder.build();
	}

	/**
	 * One header name paired with all values read for it from the request.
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
