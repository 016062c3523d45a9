/*
 * Runs Microsoft Graph directory queries on one asynchronous task. Each public request method
 * checks the session is not released and hands off to the private Imp. Imp wraps a request
 * coroutine together with a fresh future, queues it in a pending list and schedules the task. On
 * each run, Imp first ensures an HTTP client domain exists that matches the current proxy options,
 * then steps the queued coroutines. When a request finishes, its value or PbException is copied
 * into the caller's future. The proxy options provider and the client domain are reference-counted
 * and are released in onReleaseImpl.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class GraphApiSession
extends AsyncHaltTaskTemplate
{
    /**
     * Sort for the public session object, registered under the module; Imp declares its own sort
     * separately.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, GraphApiSession.class);


    /**
     * Builds the worker first and then the facade around it; the caller owns the returned session.
     */
    public static GraphApiSession newInstance(final HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
                                              final TraceAnchorFactory anchorFactory)
    {
        final Imp imp = new Imp(httpClientDomainProxyOptionsProvider, anchorFactory);
        try {
            return new GraphApiSession(imp);
        } finally {
            // Runs whether or not the constructor throws, dropping this method's local reference
            // to imp; after a successful construction the session reaches imp through the super
            // constructor.
            References.cleanup(imp);
        }
    }


    // *********************************************************************************************


    private GraphApiSession(final Imp imp)
    {
        super(SORT, imp);
    }


    /**
     * Returns at once with a future that completes only when the task later processes the queued
     * request; checkReleased rejects calls made after release.
     */
    public PbFutureResult<AadDirectoryObjectInfoList, PbException>
    getMembersOfList(final String accessToken)
    {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getMembersOfList(accessToken);
        }
    }


    /**
     * Same locking and release check as getMembersOfList; the filter is passed through unchanged.
     */
    public PbFutureResult<GetDirectoryObjectInfosByFilterResult, PbException>
    getDirectoryObjectInfosByFilter(final AadApplicationSettings applicationSettings,
                                    final AadDirectoryObjectInfoFilter filter)
    {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getDirectoryObjectInfosByFilter(applicationSettings, filter);
        }
    }


    /**
     * Same pattern for lookups by a set of directory object IDs.
     */
    public PbFutureResult<GetDirectoryObjectInfosByIdsResult, PbException>
    getDirectoryObjectInfosByIds(final AadApplicationSettings applicationSettings,
                                 final AadDirectoryObjectIdSet ids)
    {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getDirectoryObjectInfosByIds(applicationSettings, ids);
        }
    }


    /**
     * The cast holds because the private constructor is only reached from newInstance, which
     * always passes an Imp.
     */
    private Imp imp()
    {
        return (Imp) imp;
    }


    // *********************************************************************************************


    private static final class Imp
    extends AsyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);


        // *********************************************************************************************


        private final HttpClientDomainProxyOptionsProvider fixHttpClientDomainProxyOptionsProvider;
        /**
         * Null until the first run of the task; processHttpClientDomainUpdate creates it and may
         * replace it later when the proxy options change.
         */
        private HttpClientDomain intHttpClientDomain;

        /**
         * Filled by the three request methods under the monitor and drained by runImpl; each entry
         * is a WrappingRequestCoroutine, so processing it never throws a PbException.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();


        // *********************************************************************************************


        private Imp(final HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
                    final TraceAnchorFactory anchorFactory)
        {
            super(SORT, GraphApiSession.class, anchorFactory);

            PbArguments.checkNotNull(httpClientDomainProxyOptionsProvider, "httpClientDomainProxyOptionsProvider");

            // Retained so the provider stays valid until onReleaseImpl cleans it up.
            fixHttpClientDomainProxyOptionsProvider = References.retain(httpClientDomainProxyOptionsProvider);
        }


        public PbFutureResult<AadDirectoryObjectInfoList, PbException>
        getMembersOfList(final String accessToken)
        {
            synchronized (isMonitor) {
                checkReleased();

                // One new future per call, so concurrent requests never share a result.
                final SimpleFutureResult<AadDirectoryObjectInfoList, PbException> result = SimpleFutureResult.newInstance();
                // Only queues the work; no HTTP traffic starts here.
                intPendingCoroutines.add(new WrappingRequestCoroutine<>(
                        new GetMemberOfListCoroutine(accessToken), result
                ));

                // Without this the queued request would wait until something else triggered the
                // task.
                isTask.schedule();

                return result;
            }
        }


        public PbFutureResult<GetDirectoryObjectInfosByFilterResult, PbException>
        getDirectoryObjectInfosByFilter(final AadApplicationSettings applicationSettings,
                                        final AadDirectoryObjectInfoFilter filter)
        {
            synchronized (isMonitor) {
                checkReleased();

                final SimpleFutureResult<GetDirectoryObjectInfosByFilterResult, PbException> result =
                        SimpleFutureResult.newInstance();
                intPendingCoroutines.add(new WrappingRequestCoroutine<>(
                        new GetDirectoryObjectInfosByFilterCoroutine(applicationSettings, filter), result
                ));

                isTask.schedule();

                return result;
            }
        }


        public PbFutureResult<GetDirectoryObjectInfosByIdsResult, PbException>
        getDirectoryObjectInfosByIds(final AadApplicationSettings applicationSettings,
                                     final AadDirectoryObjectIdSet ids)
        {
            synchronized (isMonitor) {
                checkReleased();

                final SimpleFutureResult<GetDirectoryObjectInfosByIdsResult, PbException> result =
                        SimpleFutureResult.newInstance();
                intPendingCoroutines.add(new WrappingRequestCoroutine<>(
                        new GetDirectoryObjectInfosByIdsCoroutine(applicationSettings, ids), result
                ));

                isTask.schedule();

                return result;
            }
        }


        /**
         * Schedules an initial run so the HTTP client domain is created even before any request
         * arrives.
         */
        @Override
        protected void startImpl()
        {
            isTask.schedule();
        }


        @Override
        protected void runImpl()
        {
            // On halt, the pending coroutines get a final pass through processAllAndAssertEmpty
            // and the task is then halted; the early return skips the domain update and normal
            // processing.
            if (extHalt) {
                intPendingCoroutines.processAllAndAssertEmpty();
                haltTask();
                return;
            }

            // Must precede processOneByOne, because a request coroutine reads intHttpClientDomain
            // on its first step to build its inner Graph coroutine.
            processHttpClientDomainUpdate();

            intPendingCoroutines.processOneByOne();
        }


        @Override
        protected void onReleaseImpl()
        {
            // The domain is cleaned up through the nullable variant because it stays null if the
            // task never ran.
            References.cleanup(fixHttpClientDomainProxyOptionsProvider);
            References.cleanupNullable(intHttpClientDomain);
        }


        // *********************************************************************************************


        private void processHttpClientDomainUpdate()
        {
            // (re)create the HTTP client domain when none exists yet or the proxy settings changed
            if (intHttpClientDomain == null) {
                final HttpClientDomainOptions options = HttpClientDomainOptions.Builder.newInstance()
                        .setProxySettings(fixHttpClientDomainProxyOptionsProvider.getValue())
                        .build();
                // The domain traces under the task's own parent anchor factory.
                intHttpClientDomain = HttpClientDomain.newInstance(options, isTrs.parentAnchorFactory());
            } else {
                final HttpClientDomainProxyOptions newDomainProxyOptions = fixHttpClientDomainProxyOptionsProvider.getValue();
                // Recreates the domain when the current one has no proxy settings, or when the
                // provider now returns options that are not equal to the stored ones. For example,
                // if the provider switches from proxy A to proxy B, the next run builds a new
                // domain with B, and References.set swaps it into the field.
                if (!intHttpClientDomain.getOptions().getProxySettings().isPresent() ||
                    !newDomainProxyOptions.equals(intHttpClientDomain.getOptions().getProxySettings().get()))
                {
                    intHttpClientDomain = References.set(
                            intHttpClientDomain,
                            HttpClientDomain.newInstance(
                                    HttpClientDomainOptions.Builder.newInstance()
                                            .setProxySettings(newDomainProxyOptions)
                                            .build(),
                                    isTrs.parentAnchorFactory()));
                }
            }
        }


        // *********************************************************************************************


        private abstract class RequestCoroutine<RESULT>
        extends Coroutine<RESULT>
        {
            /**
             * Set only through setHalt by the wrapping coroutine; each subclass forwards it to its
             * inner coroutine on every step.
             */
            protected boolean extHalt;


            // *********************************************************************************************


            public void setHalt()
            {
                extHalt = true;
            }
        }


        /**
         * Adapts a throwing RequestCoroutine to the no-exception pending list. The outcome goes
         * into the caller's future, and the wrapper itself always ends with PbVoid.
         */
        private final class WrappingRequestCoroutine<RESULT>
        extends PbNoExceptCoroutine<PbVoid>
        {
            private final RequestCoroutine<RESULT> fixRequestCoroutine;
            private final SimpleFutureResult<RESULT, PbException> fixResult;


            // *********************************************************************************************


            public WrappingRequestCoroutine(final RequestCoroutine<RESULT> requestCoroutine,
                                            final SimpleFutureResult<RESULT, PbException> result)
            {
                PbArguments.checkNotNull(requestCoroutine, "requestCoroutine");
                PbArguments.checkNotNull(result, "result");

                fixRequestCoroutine = requestCoroutine;
                fixResult = result;
            }


            // *********************************************************************************************


            @Override
            protected final void processImpl()
            {
                final String trsMethod = "processImpl";

                // Passes a halt down before stepping, so the inner request can stop during this
                // same pass.
                if (extHalt) {
                    fixRequestCoroutine.setHalt();
                }

                // False means the request is still in progress; the list will step this wrapper
                // again on a later run.
                if (!fixRequestCoroutine.process()) {
                    return;
                }

                // getResult rethrows a failure of the request coroutine. That failure is traced as
                // notable and set on the future rather than propagated, and the wrapper still
                // finishes normally with PbVoid.
                try {
                    //noinspection ConstantConditions
                    fixResult.set(fixRequestCoroutine.getResult());
                }
                catch (final PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    fixResult.setException(e);

                    setResult(PbVoid.getInstance());
                    return;
                }

                setResult(PbVoid.getInstance());
            }
        }


        /**
         * Queries the memberOf relation for the holder of the given access token, using the BETA
         * Graph API version.
         */
        private final class GetMemberOfListCoroutine
        extends RequestCoroutine<AadDirectoryObjectInfoList>
        {
            protected String fixAccessToken;

            private GraphApiRequestUtils.GetMemberOfCoroutine intCoroutine;


            // *********************************************************************************************


            public GetMemberOfListCoroutine(final String accessToken)
            {
                super();

                PbArguments.checkNotNull(accessToken, "accessToken");

                fixAccessToken = accessToken;
            }


            // *********************************************************************************************


            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                // Created lazily on the first step, after runImpl has ensured the domain exists;
                // later steps reuse the same inner coroutine.
                if (intCoroutine == null) {
                    isTrs.append(getClass(), trsMethod, "Requesting memberOf...");
                    intCoroutine = GraphApiRequestUtils.GetMemberOfCoroutine.newInstance(
                            isTrs, isTask.asSignalable(), intHttpClientDomain, GraphApiRequestUtils.GraphApiVersion.BETA,
                            fixAccessToken);
                }

                if (extHalt) {
                    intCoroutine.setHalt();
                }

                // Stays pending until the inner HTTP coroutine completes; the task is signalled
                // through isTask.asSignalable to step it again.
                if (!intCoroutine.process()) {
                    return;
                }

                // Copies the inner outcome one to one: a value becomes the result, and a
                // PbException becomes this coroutine's exception.
                try {
                    setResult(intCoroutine.getResult());
                } catch (PbException e) {
                    setException(e);
                }
            }
        }


        /**
         * Fetches directory object infos matching a filter, using Graph API version V1_0 with the
         * given application settings.
         */
        private final class GetDirectoryObjectInfosByFilterCoroutine
        extends RequestCoroutine<GetDirectoryObjectInfosByFilterResult>
        {
            private final AadApplicationSettings fixApplicationSettings;
            private final AadDirectoryObjectInfoFilter fixFilter;

            private GraphApiRequestUtils.GetDirectoryObjectInfosByFilterCoroutine intCoroutine;


            // *********************************************************************************************


            public GetDirectoryObjectInfosByFilterCoroutine(final AadApplicationSettings applicationSettings,
                                                            final AadDirectoryObjectInfoFilter filter)
            {
                super();

                PbArguments.checkNotNull(applicationSettings, "applicationSettings");
                PbArguments.checkNotNull(filter, "filter");

                fixApplicationSettings = applicationSettings;
                fixFilter = filter;
            }


            // *********************************************************************************************


            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                // Created on the first step only, so it uses the domain that is current at that
                // moment, even if the domain is later replaced.
                if (intCoroutine == null) {
                    isTrs.append(getClass(), trsMethod, "Requesting group infos...");
                    intCoroutine = GraphApiRequestUtils.GetDirectoryObjectInfosByFilterCoroutine.newInstance(
                            isTrs, isTask.asSignalable(), intHttpClientDomain, GraphApiRequestUtils.GraphApiVersion.V1_0,
                            fixApplicationSettings, fixFilter);
                }

                if (extHalt) {
                    intCoroutine.setHalt();
                }

                // Returns while the request is still running; the wrapper retries on the next run.
                if (!intCoroutine.process()) {
                    return;
                }

                try {
                    setResult(intCoroutine.getResult());
                } catch (PbException e) {
                    setException(e);
                }
            }
        }


        /**
         * Fetches directory object infos for a set of IDs, using Graph API version V1_0 with the
         * given application settings.
         */
        private final class GetDirectoryObjectInfosByIdsCoroutine
        extends RequestCoroutine<GetDirectoryObjectInfosByIdsResult>
        {
            private final AadApplicationSettings fixApplicationSettings;
            private final AadDirectoryObjectIdSet fixIds;

            private GraphApiRequestUtils.GetDirectoryObjectInfosByIdsCoroutine intCoroutine;


            // *********************************************************************************************


            public GetDirectoryObjectInfosByIdsCoroutine(final AadApplicationSettings applicationSettings,
                                                         final AadDirectoryObjectIdSet ids)
            {
                super();

                PbArguments.checkNotNull(applicationSettings, "applicationSettings");
                PbArguments.checkNotNull(ids, "ids");

                fixApplicationSettings = applicationSettings;
                fixIds = ids;
            }


            // *********************************************************************************************


            @Override
            protected void processImpl()
            {
                final String trsMethod = "processImpl";

                // Created on the first step only, against the domain that is current then; later
                // steps reuse it.
                if (intCoroutine == null) {
                    isTrs.append(getClass(), trsMethod, "Requesting group infos...");
                    intCoroutine = GraphApiRequestUtils.GetDirectoryObjectInfosByIdsCoroutine.newInstance(
                            isTrs, isTask.asSignalable(), intHttpClientDomain, GraphApiRequestUtils.GraphApiVersion.V1_0,
                            fixApplicationSettings, fixIds);
                }

                if (extHalt) {
                    intCoroutine.setHalt();
                }

                if (!intCoroutine.process()) {
                    return;
                }

                // The result or the PbException is handed up to the wrapper, which moves it into
                // the caller's future.
                try {
                    setResult(intCoroutine.getResult());
                } catch (PbException e) {
                    setException(e);
                }
            }
        }
    }


    // *********************************************************************************************
}
