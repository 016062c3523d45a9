/*
 * Servlet filter that, around each request passing through the chain, counts the request as in
 * flight on a shared connection counter and traces it to a TraceStream. When high-volume tracing
 * is on, storeRequest copies the headers and request properties into a PbStore for the trace
 * entry. Exceptions from the rest of the chain are recorded and then passed on, and the counter is
 * decremented whatever the outcome. Both collaborators are retained in the constructor and freed
 * only by release, because the container's destroy callback does nothing.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExceptions;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

final class WebServerTracingServletFilter implements Filter {

    /**
     * Shared by all requests through this filter; freed in release.
     */
    private final TraceStream trs;
    /**
     * Counts requests currently inside doFilter; it goes up on entry and down in the finally
     * block.
     */
    private final WebServerConnectionCounter connectionCounter;

    /**
     * Creates a new tracing filter for a given {@code TraceStream} and
     * connection counter.
     */
    public WebServerTracingServletFilter(final TraceStream trs,
            final WebServerConnectionCounter connectionCounter) {
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(connectionCounter, "connectionCounter");
        // Both references are retained so they outlive the caller's own handles; release must run
        // once the filter is no longer used, or they stay held.
        this.trs = (TraceStream) PbRcReferences.retain(trs);
        this.connectionCounter = (WebServerConnectionCounter) PbRcReferences.retain(connectionCounter);
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        // do nothing
    }

    /**
     * Deliberately frees nothing; the references are released only by release.
     */
    @Override
    public void destroy() {
        // do nothing
    }

    /**
     * Releases the two references taken in the constructor; the filter must not handle requests
     * afterwards.
     */
    public void release() {
        PbRcReferences.cleanup(trs);
        PbRcReferences.cleanup(connectionCounter);
    }

    @Override
    public void doFilter(final ServletRequest request,
            final ServletResponse response,
            final FilterChain chain)
                    throws IOException, ServletException {
        PbArguments.checkNotNull(chain, "chain");
        // Incremented before the try so that the finally decrement pairs with it on every path,
        // including when the chain throws.
        connectionCounter.increment();
        try {
            // Assumes an HTTP request; a non-HTTP request fails here inside the try, so the
            // failure is traced as uncaught and the counter is still decremented.
            final HttpServletRequest httpRequest = (HttpServletRequest) request;
            final String trsMethod = "doFilter";
            if (trs.isAcceptingMessages()) {
                if (trs.isAcceptingHighVolumeMessages()) {
                    // storeRequest runs only when both checks pass, so headers are copied only for
                    // high-volume tracing.
                    trs.appendFmtBuffer(getClass(), trsMethod, "HTTP request received. IP: %s, Port: %d, URI: \"%s\"", storeRequest(httpRequest), true,
                            httpRequest.getRemoteAddr(), httpRequest.getRemotePort(), httpRequest.getRequestURI());
                }
            }
            chain.doFilter(request, response);
        } catch (final IOException e) {
            // IOExceptions are traced without setNotable and rethrown as they are.
            trs.appendBuffer(getClass(), "doFilter", "IOException occurred.", e, false);
            throw e;
        } catch (final ServletException e) {
            trs.setNotable();
            trs.appendBuffer(getClass(), "doFilter", "ServletException occurred.", e, false);
            throw e;
        } catch (final Throwable e) {
            // Anything not caught above, including unchecked exceptions and errors, is marked
            // notable and traced, then handed to PbExceptions.throwThrowable.
            trs.setNotable();
            trs.appendBuffer(getClass(), "doFilter", "Uncaught exception occurred.", e, false);
            PbExceptions.throwThrowable(e);
        } finally {
            connectionCounter.decrement();
        }
    }

    /**
     * Builds a "headers" substore with one entry per header name, holding its "name" and a
     * "values" store, followed by single request properties such as the URI, content data, method,
     * addresses and query string.
     */
    private PbStore storeRequest(final HttpServletRequest request) {
        PbArguments.checkNotNull(request, "request");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        PbStore.Builder headersStoreBuilder = PbStore.Builder.newInstance();

        final Enumeration<String> headerNamesEnumeration = request.getHeaderNames();
        // Collected first so the total count is known before the addresses are built.
        final ArrayList<Header> headers = new ArrayList<>();
        while (headerNamesEnumeration.hasMoreElements()) {
            final String headerName = headerNamesEnumeration.nextElement();
            final Enumeration<String> headerValuesEnumeration = request.getHeaders(headerName);
            final ArrayList<String> headerValues = new ArrayList<>();
            while (headerValuesEnumeration.hasMoreElements()) {
                headerValues.add(headerValuesEnumeration.nextElement());
            }
            headers.add(new Header(headerName, headerValues));
        }

        for (int i = 0; i < headers.size(); i++) {
            final Header header = headers.get(i);
            PbStore.Builder headerStoreBuilder = PbStore.Builder.newInstance();
            headerStoreBuilder.setValue("name", header.getName());
            headerStoreBuilder.setStore("values", PbStore.Builder.newInstance().setValueCollection(header.getValues()).build());
            // The address comes from the index and the total; for two headers they are built from
            // (0, 2) and (1, 2), in the order the request listed them.
            headersStoreBuilder.setStore(PbStoreAddress.fromIndex(i, headers.size()), headerStoreBuilder.build());
        }

        storeBuilder.setStore("headers", headersStoreBuilder.build());
        storeBuilder.setValue("requestUri", PbObjects.nullableToString(request.getRequestURI()));
        // The servlet API returns -1 when the length is unknown, and that is stored unchanged.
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
     * Holds one header name with all of its values in the order the request listed them.
     */
    private static final class Header {
        private final String name;
        private final List<String> values;

        private Header(final String name, final List<String> values) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            this.values = values;
        }

        public String getName() {
            return name;
        }

        public List<String> getValues() {
            return values;
        }

    }
}
