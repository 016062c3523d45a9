/*
 * Wraps a Jetty handler so that each request is traced to a TraceStream and then passed to the
 * wrapped handler through super.handle. When the stream accepts high-volume messages, storeRequest
 * copies the request's headers and main properties into a PbStore that goes with the trace entry.
 * Exceptions from the wrapped handler are recorded in the stream and then passed on. The stream is
 * retained in the constructor and released in destroy, so the handler must be destroyed for that
 * reference to be freed.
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerWrapper;

public final class WebServerTracingHandler extends HandlerWrapper {

    /**
     * Retained when the handler is built and released in destroy; every request served by this
     * handler writes to it.
     */
    private final TraceStream fixTrs;

    public static WebServerTracingHandler newInstance(final TraceStream trs) {
        return new WebServerTracingHandler(trs);
    }

    /**
     * Creates a new tracing handler for a given {@code TraceStream}.
     */
    private WebServerTracingHandler(final TraceStream trs) {
        PbArguments.checkNotNull(trs, "trs");
        // Retains the stream so it stays usable until destroy calls cleanup; the cast is needed
        // because retain's result is not typed as TraceStream.
        this.fixTrs = (TraceStream) PbRcReferences.retain(trs);
    }

    @Override
    public void handle(final String target,
            final Request baseRequest,
            final HttpServletRequest request,
            final HttpServletResponse response)
                    throws IOException, ServletException {
        final String trsMethod = "handle";
        // Both checks must pass before storeRequest runs, so copying every header is paid for only
        // when high-volume tracing is on.
        if (fixTrs.isAcceptingMessages()) {
            if (fixTrs.isAcceptingHighVolumeMessages()) {
                fixTrs.appendFmtBuffer(getClass(), trsMethod, "HTTP request received. IP: %s, Port: %d, URI: \"%s\"", storeRequest(request), true,
                        request.getRemoteAddr(), request.getRemotePort(), request.getRequestURI());
            }
        }
        try {
            super.handle(target, baseRequest, request, response);
        } catch (final IOException e) {
            // IOExceptions are traced without setNotable, unlike the two cases below, and are then
            // rethrown unchanged.
            fixTrs.appendBuffer(getClass(), trsMethod, "IOException occurred.", e, false);
            throw e;
        } catch (final ServletException e) {
            fixTrs.setNotable();
            fixTrs.appendBuffer(getClass(), trsMethod, "ServletException occurred.", e, false);
            throw e;
        } catch (final Throwable e) {
            fixTrs.setNotable();
            fixTrs.appendBuffer(getClass(), trsMethod, "Uncaught exception occurred.", e, false);
            PbExceptions.throwThrowable(e);
        }
    }

    /**
     * Builds a snapshot with a "headers" substore holding one entry per header name, each with its
     * "name" and a "values" store of every value sent for that name, plus single request
     * properties such as the URI, method and addresses.
     */
    private PbStore storeRequest(final HttpServletRequest request) {
        PbArguments.checkNotNull(request, "request");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        PbStore.Builder headersStoreBuilder = PbStore.Builder.newInstance();

        final Enumeration<String> headerNamesEnumeration = request.getHeaderNames();
        // Headers are collected first so that their total count is known when the addresses are
        // built in the loop below.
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
            // Each header is addressed by its index together with the total count; with three
            // headers the addresses come from (0, 3), (1, 3) and (2, 3), keeping the order in
            // which the request listed them.
            headersStoreBuilder.setStore(PbStoreAddress.fromIndex(i, headers.size()), headerStoreBuilder.build());
        }

        storeBuilder.setStore("headers", headersStoreBuilder.build());
        storeBuilder.setValue("requestUri", PbObjects.nullableToString(request.getRequestURI()));
        // The servlet API returns -1 when the length is unknown, and that value is stored as it
        // is.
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
    public void destroy() {
        // Releases the stream retained in the constructor before the wrapper's own teardown runs.
        PbRcReferences.cleanup(fixTrs);
        super.destroy();
    }

    /**
     * Pairs a header name with all the values the request sent for it, in the order they were
     * listed.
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
