/*
 * Guards requests against cross-site request forgery by deciding, per connection, whether the
 * request may pass. The public filter wraps an Imp that holds a builder map from path spec to
 * options. putOptions and removeOptions lock the wrapper, then the Imp, before changing that map.
 * For each connection the Imp creates a PassCoroutineImpl, whose processImpl sets a true result
 * when the matched options are disabled, a passing condition fits or there is no session, and
 * otherwise asks the session's CSRF plugin to check the token. A failed check ends in a 403
 * response and a false result.
 */
package de.galberex.web_server.csrf;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStringSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerFilter;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerHttpMethodSet;
import de.galberex.web_server.WebServerModule;
import de.galberex.web_server.WebServerSessionEntity;

/**
 * Filter protects against Cross-Site Request Forgeries.
 */
public final class WebServerCsrfWebFilter extends WebServerFilter {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
            WebServerCsrfWebFilter.class);

    /**
     * Builds the Imp first so the private constructor can be handed it; References.cleanup(imp)
     * runs in the finally on both the normal path and when the constructor throws.
     */
    public static WebServerCsrfWebFilter newInstance(final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(anchorFactory);
        try {
            return new WebServerCsrfWebFilter(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private WebServerCsrfWebFilter(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Locks the filter's monitor and checks it is not released, then delegates to the Imp, which
     * locks its own monitor as well; the result is whatever the Imp's builder map returns for the
     * put.
     */
    public PbOptional<WebServerCsrfWebFilterOptions> putOptions(final String pathSpec,
            final WebServerCsrfWebFilterOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().putOptions(pathSpec, options);
        }
    }

    public PbOptional<WebServerCsrfWebFilterOptions> removeOptions(final String pathSpec) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().removeOptions(pathSpec);
        }
    }

    /**
     * Narrows the inherited imp field to this filter's Imp; the only constructor is given an Imp
     * by newInstance.
     */
    private Imp imp() {
        return (Imp) (Object) imp;
    }

    private static final class Imp extends WebServerFilter.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE,
                Imp.class);

        /**
         * Path spec to options, changed under isMonitor by putOptions and removeOptions and looked
         * up by each PassCoroutineImpl.
         */
        private final WebServerCsrfWebFilterOptionsMap.Builder extOptionsMap;

        public Imp(final TraceAnchorFactory anchorFactory) {
            super(SORT, WebServerCsrfWebFilter.class, anchorFactory);

            extOptionsMap = WebServerCsrfWebFilterOptionsMap.Builder.newInstance();
        }

        @Override
        protected PassCoroutine newPassCoroutineImpl(
                final Signalable scheduleSignalable,
                final WebServerConnection connection) {
            return new PassCoroutineImpl(scheduleSignalable, connection);
        }

        public PbOptional<WebServerCsrfWebFilterOptions> putOptions(final String pathSpec,
                final WebServerCsrfWebFilterOptions options) {
            synchronized (isMonitor) {
                checkReleased();
                return extOptionsMap.put(pathSpec, options);
            }
        }

        public PbOptional<WebServerCsrfWebFilterOptions> removeOptions(final String pathSpec) {
            synchronized (isMonitor) {
                checkReleased();
                return extOptionsMap.remove(pathSpec);
            }
        }

        private class PassCoroutineImpl extends WebServerFilter.PassCoroutine {
            private PassCoroutineImpl(
                    final Signalable scheduleSignalable,
                    final WebServerConnection connection) {
                super(scheduleSignalable, connection);
            }

            /**
             * Each path that returns normally calls setResult once: true lets the request pass,
             * false comes after a 403 response has been sent.
             */
            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";
                try {
                    // Unless the matched path spec has its own entry, the default options apply
                    // (enabled, no passing conditions), so paths without an entry are still
                    // checked.
                    WebServerCsrfWebFilterOptions options = WebServerCsrfWebFilterOptions.getDefaultInstance();
                    PbOptional<String> pathSpecMatched = fixConnection.getPathSpecMatched();
                    if (pathSpecMatched.isPresent()) {
                        PbOptional<WebServerCsrfWebFilterOptions> pathSpecOptions =
                                extOptionsMap.get(pathSpecMatched.get());
                        if (pathSpecOptions.isPresent()) {
                            options = pathSpecOptions.get();
                        }
                    }

                    if (!options.isEnabled()) {
                        setResult(true);
                        return;
                    }

                    // The first condition whose method set and parameter names both fit lets the
                    // request through; an absent part matches anything, so a condition with
                    // neither part passes every request. Example: methods {GET} and parameters
                    // {token}: a POST fails the method test, while a GET with a parameter named
                    // Token passes, since names are compared ignoring case.
                    if (!options.getPassingConditions().isEmpty()) {
                        for (WebServerCsrfPassingCondition passingCondition : options.getPassingConditions()) {
                            if (passingCondition.getMethods().isPresent()) {
                                WebServerHttpMethod method = fixConnection.getMethod();
                                if (!passingCondition.getMethods().get().contains(method)) {
                                    continue;
                                }
                            }

                            if (passingCondition.getParameters().isPresent()) {
                                PbStringSet requestParameterNames = PbStringSet.copyOf(
                                        fixConnection.getRequestParameters().strings());

                                if (!requestParameterNames.containsAllIgnoreCase(passingCondition.getParameters().get())) {
                                    continue;
                                }
                            }

                            setResult(true);
                            return;
                        }
                    }

                    // Requests without a session skip the token check; the finally blocks clean up
                    // the session and plugin optionals on every path, including the early return
                    // and a failed check.
                    PbOptional<WebServerSessionEntity> sessionEntity = fixConnection.getSessionEntity();

                    try {
                        if (!sessionEntity.isPresent()) {
                            setResult(true);
                            return;
                        }

                        PbOptional<WebServerCsrfSessionPlugin> csrfSessionService = sessionEntity.get()
                                .getPlugin(WebServerCsrfSessionPlugin.class);
                        try {
                            if (!csrfSessionService.isPresent()) {
                                // A session without the CSRF plugin is treated as a failed check
                                // and gets the same 403 answer.
                                throw PbException.newInstanceFmt("Anti CSRF token session service not found.");
                            }

                            try {
                                csrfSessionService.get().checkToken(fixConnection);
                            } catch (PbException t) {
                                // Wraps the plugin's failure in a message of its own, keeping the
                                // original as the cause.
                                throw PbException.newInstance("The anti CSRF token check failed.", t);
                            }
                        } finally {
                            References.cleanup(csrfSessionService);
                        }
                    } finally {
                        References.cleanup(sessionEntity);
                    }
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    fixConnection.setResponseStatus(HttpStatusCode.FORBIDDEN.intValue());
                    fixConnection.sendUtf8String("Invalid or missing anti CSRF token.");
                    setResult(false);
                    return;
                }

                setResult(true);
            }

            @Override
            protected boolean releaseImpl() {
                return super.releaseImpl();
            }
        }
    }
}
