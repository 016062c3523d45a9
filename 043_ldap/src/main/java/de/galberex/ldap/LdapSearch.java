/*
 * Runs one LDAP search on a background task as soon as it is constructed and exposes the outcome
 * as a future result. The outer class is a reference-counted handle that delegates to the inner
 * Imp. Imp validates and stores the search parameters, then schedules the task. The task either
 * fetches everything in one call or loops over server pages using a cookie, converting each entry
 * as it arrives. It completes the future with the collected result or an exception. Releasing the
 * handle interrupts the task and cleans up Imp.
 */
package de.galberex.ldap;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;

import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStringSet;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.Base64;
import java.util.Collection;
import java.util.List;

final class LdapSearch extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(LdapModule.INSTANCE, LdapSearch.class);

    private final Imp imp;

    /**
     * Convenience overload with no result cap: it forwards an empty maxResults, so the size limit
     * sent to the server is 0.
     */
    public static LdapSearch newInstance(
            LDAPConnection connection,
            TraceAnchorFactory anchorFactory,
            X500Name baseDistinguishedName,
            LdapSearchScope searchScope,
            String filter,
            PbIntUnsigned pageSize,
            String... attributeNames) {
        return newInstance(
                connection,
                anchorFactory,
                baseDistinguishedName,
                searchScope,
                filter,
                PbOptional.empty(),
                pageSize,
                attributeNames);
    }

    /**
     * A maxResults of 0 yields the empty result without contacting the server. A page size of 0
     * disables paging.
     */
    public static LdapSearch newInstance(
            LDAPConnection connection,
            TraceAnchorFactory anchorFactory,
            X500Name baseDistinguishedName,
            LdapSearchScope searchScope,
            String filter,
            PbOptional<PbIntUnsigned> maxResults,
            PbIntUnsigned pageSize,
            String... attributeNames) {
        return new LdapSearch(
                connection, anchorFactory, baseDistinguishedName, searchScope, filter, maxResults, pageSize, attributeNames);
    }

    /**
     * The search starts here, so callers never call a separate start method; the future may
     * already be completing when the constructor returns.
     */
    private LdapSearch(
            LDAPConnection connection,
            TraceAnchorFactory anchorFactory,
            X500Name baseDistinguishedName,
            LdapSearchScope searchScope,
            String filter,
            PbOptional<PbIntUnsigned> maxResults,
            PbIntUnsigned pageSize,
            String... attributeNames) {
        super(SORT);
        imp = new Imp(
                connection, anchorFactory, baseDistinguishedName, searchScope, filter, maxResults, pageSize, attributeNames);
        // Scheduled only after Imp is fully constructed, because the task function reads Imp's
        // fields and completes its future.
        imp.start();
    }

    /**
     * The start time is taken when Imp is constructed, which is the moment this handle is created,
     * not when the task begins running.
     */
    public DateTime getSearchStartTime() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getSearchStartTime();
        }
    }

    /**
     * The returned future is the same object on every call, so callers may fetch it once and wait
     * on it outside the monitor.
     */
    public PbFutureResult<LdapSearchResult, LdapException> getResult() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.getResult();
        }
    }

    /**
     * The task is interrupted before Imp is cleaned up, so a search still blocked in the
     * connection can end and report itself as interrupted.
     */
    @Override
    protected void onRelease() {
        imp.halt();
        References.cleanup(imp);
    }

    /**
     * Fields prefixed fix are the immutable search inputs read by the task. Fields prefixed ext
     * are the values handed out through the outer class.
     */
    private static final class Imp extends BaseReferenceCountedObject {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(LdapModule.INSTANCE, Imp.class);

        private final TraceStream isTrs;
        private final Task isTask;

        private final LDAPConnection fixConnection;
        private final X500Name fixBaseDistinguishedName;
        private final LdapSearchScope fixSearchScope;
        private final String fixFilter;
        private final PbOptional<PbIntUnsigned> fixMaxResults;
        private final PbIntUnsigned fixPageSize;
        private final String[] fixAttributeNames;

        private final DateTime extSearchStartTime;
        private final SimpleFutureResult<LdapSearchResult, LdapException> extResult;

        private Imp(
                LDAPConnection connection,
                TraceAnchorFactory anchorFactory,
                X500Name baseDistinguishedName,
                LdapSearchScope searchScope,
                String filter,
                PbOptional<PbIntUnsigned> maxResults,
                PbIntUnsigned pageSize,
                String... attributeNames) {
            super(SORT);

            isTrs = Trace.newStream(LdapSearch.class);
            // The task and trace stream exist before the argument checks, so a failed check leaves
            // them created but the task never scheduled.
            isTask = Task.newExclusiveInstance(new TaskFunc());

            PbArguments.checkNotNull(connection, "connection");
            PbArguments.checkNotNull(baseDistinguishedName, "baseDistinguishedName");
            PbArguments.checkNotNull(searchScope, "searchScope");
            PbArguments.checkNotNull(filter, "filter");
            PbArguments.checkNotNull(maxResults, "maxResults");
            PbArguments.checkNotNull(pageSize, "pageSize");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Anchors the new trace stream so the messages written by the task can be correlated
            // with the caller.
            anchorFactory.createAndComplete(isTrs);

            fixConnection = connection;
            fixBaseDistinguishedName = baseDistinguishedName;
            fixSearchScope = searchScope;
            fixFilter = filter;
            fixMaxResults = maxResults;
            fixPageSize = pageSize;
            fixAttributeNames = attributeNames;

            extSearchStartTime = DateTime.newInstanceNow();
            extResult = SimpleFutureResult.newInstance();
        }

        public DateTime getSearchStartTime() {
            synchronized (isMonitor) {
                checkReleased();
                return extSearchStartTime;
            }
        }

        public PbFutureResult<LdapSearchResult, LdapException> getResult() {
            synchronized (isMonitor) {
                checkReleased();
                return extResult;
            }
        }

        /**
         * Only signals the task; it does not wait for the search to stop or for the future to be
         * completed.
         */
        public void halt() {
            isTask.interrupt();
        }

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                References.cleanup(isTrs);
            }
        }

        /**
         * Called once from the outer constructor, after every field has been assigned.
         */
        private void start() {
            isTask.setClosure(this);
            isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {

            /**
             * Runs on the task. Every exit path, including each early return after completing the
             * future, passes through the finally block that halts the task.
             */
            @Override
            public void run(final Task task) {
                PbArguments.checkNotNull(task, "task");

                try {
                    // A cap of 0 completes with the shared empty result and skips building a
                    // request.
                    if (fixMaxResults.isPresent()) {
                        if (fixMaxResults.get().intValue() == 0) {
                            extResult.set(LdapSearchResult.getEmptyInstance());
                            return;
                        }
                    }

                    // Translates the module's scope enum into the SDK's scope. Any constant not
                    // listed here fails with UnimplementedEnumError instead of silently searching
                    // a wrong scope.
                    final SearchScope scope;
                    switch (fixSearchScope) {
                        case BASE:
                            scope = SearchScope.BASE;
                            break;
                        case ONE_LEVEL:
                            scope = SearchScope.ONE;
                            break;
                        case SUBTREE:
                            scope = SearchScope.SUB;
                            break;
                        default:
                            throw new UnimplementedEnumError(fixSearchScope);
                    }

                    // Strips line breaks so a filter written over several lines becomes one filter
                    // string, e.g. "(&\n(cn=a)\r\n(sn=b))" becomes "(&(cn=a)(sn=b))".
                    final String filterStr = fixFilter.replaceAll("\n", "").replaceAll("\r", "");
                    final SearchRequest searchRequest;
                    try {
                        // The filter string is parsed here, so a malformed filter ends up as an
                        // exception in the future rather than being thrown to the caller.
                        searchRequest = new SearchRequest(fixBaseDistinguishedName.toRfc2253String(), scope, filterStr, fixAttributeNames);
                    } catch (LDAPException ex) {
                        extResult.setException(new LdapException("Generating search request failed.", ex));
                        return;
                    }
                    // A size limit of 0 requests no client-side limit. Otherwise the cap is sent
                    // to the server, which may stop with SIZE_LIMIT_EXCEEDED once it is reached.
                    if (!fixMaxResults.isPresent()) {
                        searchRequest.setSizeLimit(0);
                    } else {
                        searchRequest.setSizeLimit(fixMaxResults.get().intValue());
                    }
                    // A time limit of 0 requests no client-side time limit for the search.
                    searchRequest.setTimeLimitSeconds(0);

                    final LdapSearchResult.Builder resultBuilder = LdapSearchResult.Builder.newInstance();
                    // A page size of 0 selects one unpaged search that returns every entry in a
                    // single response.
                    if (fixPageSize.intValue() == 0) {
                        isTrs.append(getClass(), "run", "Search page size: Infinite");

                        SearchResult searchResult;
                        try {
                            searchResult = fixConnection.search(searchRequest);
                        } catch (LDAPSearchException ex) {
                            // The interrupt check comes first, so a failure caused by halt is
                            // reported as interrupted whatever result code the exception carries.
                            if (isTask.isInterrupted()) {
                                extResult.setException(new LdapException("Search failed. Interrupted.", ex));
                                return;
                            } else if (ResultCode.SIZE_LIMIT_EXCEEDED.equals(ex.getResultCode()) && fixMaxResults.isPresent() && ex.getEntryCount() <= fixMaxResults.get().intValue()) {
                                searchResult = ex.getSearchResult();
                            } else if (ResultCode.TIME_LIMIT_EXCEEDED.equals(ex.getResultCode())) {
                                extResult.setException(LdapTimeoutException.newInstance("Timeout on processing search.", ex));
                                return;
                            } else {
                                extResult.setException(new LdapException("Search failed.", ex));
                                return;
                            }
                        }

                        isTrs.append(getClass(), "run", "Search result entry count: " + searchResult.getEntryCount());
                        final List<SearchResultEntry> entries = searchResult.getSearchEntries();
                        // The first entry that fails to convert fails the whole search, and
                        // entries already converted are discarded.
                        for (SearchResultEntry entry : entries) {
                            try {
                                resultBuilder.add(convertEntry(entry));
                            } catch (LdapException ex) {
                                extResult.setException(ex);
                                return;
                            }
                        }
                    } else {
                        isTrs.append(getClass(), "run", "Search page size: " + fixPageSize.intValue());

                        // pageIndex is used only for trace output. The null cookie asks the server
                        // for the first page.
                        int pageIndex = 0;
                        ASN1OctetString cookie = null;

                        while (true) {
                            // A fresh control carries the cookie from the previous response.
                            // setControls replaces the request's controls, so exactly one paged
                            // control is sent on each round.
                            final SimplePagedResultsControl pagedResultsControl = new SimplePagedResultsControl(fixPageSize.intValue(), cookie);
                            searchRequest.setControls(new Control[]{pagedResultsControl});

                            SearchResult searchResult;
                            try {
                                searchResult = fixConnection.search(searchRequest);
                            } catch (LDAPSearchException ex) {
                                if (Thread.currentThread().isInterrupted()) {
                                    extResult.setException(new LdapException("Search failed. Interrupted.", ex));
                                    return;
                                } else if (ResultCode.SIZE_LIMIT_EXCEEDED.equals(ex.getResultCode()) && fixMaxResults.isPresent() && ex.getEntryCount() <= fixMaxResults.get().intValue()) {
                                    searchResult = ex.getSearchResult();
                                } else {
                                    extResult.setException(new LdapException("Search failed.", ex));
                                    return;
                                }
                            }

                            // The post-increment logs the first page as page 0.
                            isTrs.append(getClass(), "run", "Search result entry count: " + searchResult.getEntryCount() + " (Page: " + (pageIndex++) + ")");
                            final List<SearchResultEntry> entries = searchResult.getSearchEntries();
                            // Entries from every page accumulate in the same builder, in the order
                            // the pages arrive.
                            for (SearchResultEntry entry : entries) {
                                try {
                                    resultBuilder.add(convertEntry(entry));
                                } catch (LdapException ex) {
                                    extResult.setException(ex);
                                    return;
                                }
                            }

                            // The cookie is reset first, so a response without a paged results
                            // control ends the loop instead of repeating the previous cookie.
                            cookie = null;
                            final SimplePagedResultsControl control;
                            try {
                                control = SimplePagedResultsControl.get(searchResult);
                            } catch (LDAPException ex) {
                                extResult.setException(new LdapException("Decoding paged results control failed.", ex));
                                return;
                            }
                            if (control != null) {
                                cookie = control.getCookie();
                            }

                            // A missing or empty cookie means the server has no further pages.
                            if ((cookie == null) || (cookie.getValueLength() <= 0)) {
                                break;
                            }
                        }
                    }
                    // Reached only after every entry has been converted without an earlier
                    // exception being recorded.
                    extResult.set(resultBuilder.build());
                } finally {
                    task.halt();
                }
            }

            /**
             * Copies each attribute under its base name. Values the SDK marks as needing Base64
             * become Base64 text of their raw bytes; all other values stay strings. The DN is then
             * parsed into an X500Name.
             */
            private LdapSearchResultEntry convertEntry(final SearchResultEntry source) throws LdapException {
                PbArguments.checkNotNull(source, "source");

                final Collection<Attribute> sourceAttributes = source.getAttributes();
                final LdapAttributeTable.Builder attributesBuilder = LdapAttributeTable.Builder.newInstance();
                for (Attribute sourceAttribute : sourceAttributes) {
                    final LdapAttribute.Builder attributeBuilder = LdapAttribute.Builder.newInstance(sourceAttribute.getBaseName())
                            .setValues(sourceAttribute.getValues());
                    // For values that need Base64, the string values set above are replaced by the
                    // encoded raw bytes.
                    if (sourceAttribute.needsBase64Encoding()) { /* We need to BASE64 encode binary data manually.*/
                        final PbStringSet.Builder decodedValues = PbStringSet.Builder.newInstance();
                        for (ASN1OctetString asn1Str : sourceAttribute.getRawValues()) {
                            // Base64 output contains only ASCII characters, so turning the bytes
                            // into a String with the platform charset gives the same text on any
                            // platform.
                            decodedValues.add(new String(Base64.getEncoder().encode(asn1Str.getValue())));
                        }
                        attributeBuilder.setValues(decodedValues.build());
                    } else {
                        attributeBuilder.setValues(sourceAttribute.getValues());
                    }
                    attributesBuilder.add(attributeBuilder.build());
                }
                final X500Name name;
                try {
                    // A DN that X500Name cannot parse becomes an LdapException, which makes the
                    // caller fail the whole search.
                    name = X500Name.parse(source.getDN());
                } catch (PbParsingException ex) {
                    throw new LdapException("Parsing distinguished name (DN) failed.", ex);
                }
                return LdapSearchResultEntry.Builder.newInstance()
                        .setName(name)
                        .setAttributes(attributesBuilder.build())
                        .build();
            }

        }

    }

}
