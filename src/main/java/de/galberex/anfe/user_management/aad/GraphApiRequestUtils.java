/*
 * Queries Microsoft Graph for directory groups and directory roles through resumable coroutines,
 * each driven by repeated calls to processImpl. GetMemberOfCoroutine sends one GET to me/memberOf
 * with a bearer token the caller supplies and turns the response's "value" array into an
 * AadDirectoryObjectInfoList. The two GetDirectoryObjectInfos coroutines first acquire a token
 * through AadAuthorityAcquireGroupReaderTokenOperation. They then run a groups request and a
 * directoryRoles request side by side, follow each side's @odata.nextLink pages, and gather the
 * entries into a list or an id-keyed map. Whenever an HTTP request, token operation or body read
 * is still pending, processImpl registers the task signalable and returns; the next call resumes
 * from the int* fields. A Graph "error" object is turned into a GraphApiRequestError or a
 * GraphApiRequestException by the two private helpers at the end.
 */
package de.galberex.anfe.user_management.aad;

import com.microsoft.aad.msal4j.IAuthenticationResult;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.base.JsonUnexpectedTypeException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpClientUtils;
import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpHeaderList;
import de.galberex.http.form.FormField;
import de.galberex.http.form.FormFieldList;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriInvalidException;

/**
 * Holder for the nested coroutine classes, the Graph version enum and the shared error helpers; it
 * declares no instance state of its own.
 */
public final class GraphApiRequestUtils
{
    private static final String URL_PREFIX = "https://graph.microsoft.com/";

    /**
     * Added only to the header lists used for directoryRoles requests. It goes in after the groups
     * list has been built from the same builder, so groups requests never carry it.
     */
    private static final HttpHeader CONSISTENCY_LEVEL_HTTP_HEADER = HttpHeader.newInstance("ConsistencyLevel", "eventual");
    /**
     * Restricts each returned object to its id and displayName. It is the first field of every
     * query built by the filter and ids coroutines.
     */
    private static final FormField SELECT_FORM_FIELD = FormField.newInstance("$select", "id,displayName");
    /**
     * Appended only to the role form fields, after any $filter. In the filter coroutine it is
     * added only when filter text is present.
     */
    private static final FormField COUNT_FORM_FIELD = FormField.newInstance("$count", "true");

    public static enum GraphApiVersion
    {
        V1_0("v1.0/"),

        BETA("beta/");

        private final String name;

        /**
         * Runs once per constant during enum initialisation; the null check only guards the two
         * literals above.
         */
        private GraphApiVersion(final String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        /**
         * Private, but still reachable from the coroutines because they are nested in the same
         * outer class.
         */
        private String getName()
        {
            return this.name;
        }
    }

    /**
     * Reads the groups and roles the token's user is a member of. A single response is read, and
     * its "value" array becomes the result. The caller must call setHalt to cancel; an error
     * object in the body becomes a GraphApiRequestException.
     */
    public static final class GetMemberOfCoroutine extends Coroutine<AadDirectoryObjectInfoList>
    {
        /**
         * The fix* fields are set once in the constructor. trs and domain are retained there and
         * released in releaseImpl.
         */
        private final TraceStream fixTrs;
        private final Signalable fixTaskSignalable;
        private final HttpClientDomain fixHttpClientDomain;
        private final GraphApiVersion fixVersion;
        private final String fixAccessToken;

        /**
         * Progress state kept across processImpl calls; a null field means that step has not been
         * reached yet. The response is kept here so releaseImpl can release it.
         */
        private HttpClientGetRequest intGetRequest;
        private HttpClientResponse intRespone;
        private HttpClientUtils.ReceiveJsonObjectCoroutine intJsonObjectCoroutine;

        /**
         * Written by setHalt from outside and read at each point where processImpl would otherwise
         * wait.
         */
        private boolean extHalt; // external

        /**
         * Only entry point; the private constructor rejects a null argument of any kind.
         */
        public static GetMemberOfCoroutine newInstance(final TraceStream trs,
            final Signalable taskSignalable,
            final HttpClientDomain domain,
            final GraphApiVersion version,
            final String accessToken)
        {
            return new GetMemberOfCoroutine(trs, taskSignalable, domain, version, accessToken);
        }

        private GetMemberOfCoroutine(final TraceStream trs,
            final Signalable taskSignalable,
            final HttpClientDomain domain,
            final GraphApiVersion version,
            final String userAccessToken)
        {
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(taskSignalable, "taskSignalable");
            PbArguments.checkNotNull(domain, "domain");
            PbArguments.checkNotNull(version, "version");
            PbArguments.checkNotNull(userAccessToken, "userAccessToken");

            // Retained because releaseImpl cleans up both; the signalable, version and token are
            // stored without retaining.
            this.fixTrs = References.retain(trs);
            this.fixTaskSignalable = taskSignalable;
            this.fixHttpClientDomain = References.retain(domain);
            this.fixVersion = version;
            this.fixAccessToken = userAccessToken;
        }

        /**
         * Reports only whether a halt was requested, not whether processing has stopped.
         */
        public boolean isHalt()
        {
            return this.extHalt;
        }

        /**
         * Only sets the flag. The halt takes effect on the next processImpl call, either as a halt
         * exception while the request is pending or forwarded to the body reader.
         */
        public void setHalt()
        {
            this.extHalt = true;
        }

        /**
         * Each call moves through at most three stages: create the GET request once, wait for it
         * and hand its response to a JSON body reader, then drive that reader to completion. Every
         * early return leaves the fields so that the next call picks up at the same stage.
         */
        protected void processImpl()
        {
            final String trsMethod = "processImpl";

            // Once the body reader exists, the whole request stage is skipped; later calls go
            // straight to driving the reader.
            if (this.intJsonObjectCoroutine == null)
            {
                if (this.intGetRequest == null)
                {
                    final Iri url = Iri.newInstance(URL_PREFIX + this.fixVersion.getName() + "me/memberOf");
                    final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(url);
                    // Sized for the two headers added below: JSON content type and the bearer
                    // authorization.
                    final HttpHeaderList.Builder httpHeaderList = HttpHeaderList.Builder.newInstance(2);
                    httpHeaderList.add(HttpHeader.ContentType.APPLICATION_JSON);
                    httpHeaderList.add(HttpHeader.newInstance("Authorization", "Bearer " + this.fixAccessToken));
                    optionsBuilder.setHeaders(httpHeaderList.build());
                    // Created only on the first call, because the null check above keeps later
                    // calls from sending a second request.
                    this.intGetRequest = HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory());
                }
                // While the request is pending: a halt request ends the coroutine with a halt
                // exception; otherwise the task signalable is registered so the task runs
                // processImpl again once the request ends.
                if (!this.intGetRequest.isEnd())
                {
                    if (this.extHalt)
                    {
                        this.setHaltException();
                        return;
                    }

                    this.intGetRequest.addEndSignalable(this.fixTaskSignalable);
                    return;
                }

                try
                {
                    // getResponse reports a failed request as a PbException. It is traced and set
                    // as this coroutine's exception unchanged.
                    this.intRespone = this.intGetRequest.getResponse();
                }
                catch (final PbException e)
                {
                    this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group and role affiliations failed.", e);
                    this.setException(e);
                    return;
                }

                // The response is also kept in intRespone so releaseImpl can release it after the
                // reader has consumed it.
                this.intJsonObjectCoroutine = HttpClientUtils.ReceiveJsonObjectCoroutine.newInstance(this.fixTrs, this.fixTaskSignalable, this.intRespone, PbDefaultable.getDefault());
            }

            // Checked again on every call, so a halt requested while the body is still being read
            // is forwarded to the reader.
            if (this.extHalt)
            {
                this.intJsonObjectCoroutine.setHalt();
            }

            // False means the body is not fully read; the reader is built with the task
            // signalable, so the task is woken to call again.
            if (!this.intJsonObjectCoroutine.process())
            {
                return;
            }

            JsonObject jsonObject;
            try
            {
                // A body that cannot be read as a JSON object surfaces here. The cause is wrapped
                // in a new PbException with a fixed message.
                jsonObject = this.intJsonObjectCoroutine.getResult();
            }
            catch (PbException e)
            {
                this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Invalid answer received.", e);
                this.setException(PbException.newInstance("Invalid answer from Azure Active Directory received.", e));
                return;
            }

            // A top-level "error" object means Graph refused the request. Its code and message are
            // copied into a GraphApiRequestException and no list is produced.
            final PbOptional<JsonObject> error = jsonObject.getObject("error");
            if (error.isPresent())
            {
                this.setException(createRequestException(this.fixTrs, "Error on requesting roles.", error.get()));
                return;
            }

            AadDirectoryObjectInfoList result;
            try
            {
                // A missing or malformed "value" array shows up as a PbConversionException and
                // fails the coroutine. This overload is called without an object type, unlike the
                // calls in the other two coroutines.
                result = AadDirectoryObjectInfoList.fromJson(jsonObject.getArray2("value"));
            }
            catch (final PbConversionException e)
            {
                this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting roles failed.", e);
                this.setException(PbException.newInstance("Error on requesting roles. Invalid response of Azure Active Directory received.", e));
                return;
            }

            this.setResult(result);
        }

        /**
         * Releases the references retained in the constructor and the request and response if they
         * were created. Returning true reports the release as done.
         */
        @Override
        protected boolean releaseImpl()
        {
            References.cleanup(this.fixTrs);
            References.cleanup(this.fixHttpClientDomain);
            References.cleanupNullable(this.intGetRequest);
            References.cleanupNullable(this.intRespone);
            return true;
        }
    }

    /**
     * Searches groups, directory roles or both by a displayName prefix and gathers the matches
     * into one list. A token failure or a Graph error on one side is recorded in the result rather
     * than thrown; only missing configuration, a bad URL or a failed transport becomes an
     * exception.
     */
    public static final class GetDirectoryObjectInfosByFilterCoroutine extends Coroutine<GetDirectoryObjectInfosByFilterResult>
    {
        /**
         * The limit is checked only after a whole page has been added, and against the combined
         * count of both sides. Example: 990 entries followed by a page of 100 gives 1090, and then
         * that side stops paging.
         */
        private static final int MAX_ENTRIES = 1000; // Paging stops once this many entries are collected

        private final TraceStream fixTrs;
        private final Signalable fixTaskSignalable;
        private final HttpClientDomain fixHttpClientDomain;
        private final GraphApiVersion fixVersion;
        private final AadApplicationSettings fixApplicationSettings;

        /**
         * Built once in the constructor. When there is no filter text both fields hold the same
         * list object.
         */
        private final FormFieldList fixGroupsFormFields;
        private final FormFieldList fixRolesFormFields;

        /**
         * Token stage state: the operation is created once and released in releaseImpl; a non-null
         * token result means the token stage is complete.
         */
        private AadAuthorityAcquireGroupReaderTokenOperation intAcquireGroupReaderTokenOperation;
        private IAuthenticationResult intAcquireTokenResult;
        /**
         * Built once the token is known. The role list additionally carries the ConsistencyLevel
         * header.
         */
        private HttpHeaderList intGroupsHttpHeaderList;
        private HttpHeaderList intRolesHttpHeaderList;

        /**
         * Current page request of each side, replaced by the next-page request while paging. A
         * null value means that side's first request has not been created.
         */
        private HttpClientGetRequest intGetGroupsRequest;
        private HttpClientGetRequest intGetRolesRequest;
        /**
         * Body reader of each side's current page; it is set back to null once its result has been
         * taken, so the next page gets a fresh reader.
         */
        private HttpClientUtils.ReceiveJsonObjectCoroutine intGroupJsonObjectCoroutine;
        private HttpClientUtils.ReceiveJsonObjectCoroutine intRoleJsonObjectCoroutine;

        /**
         * True once a side needs no more requests, either because the filter type excluded it or
         * because its paging ended; processing completes when both are true.
         */
        private boolean intSearchGroupsFinished;
        private boolean intSearchRolesFinished;

        /**
         * Only entry point; the constructor rejects null arguments and an unknown filter type.
         */
        public static GetDirectoryObjectInfosByFilterCoroutine newInstance(final TraceStream trs,
            final Signalable taskSignalable,
            final HttpClientDomain domain,
            final GraphApiVersion version,
            final AadApplicationSettings applicationSettings,
            final AadDirectoryObjectInfoFilter filter)
        {
            return new GetDirectoryObjectInfosByFilterCoroutine(trs, taskSignalable, domain, version, applicationSettings, filter);
        }

        /**
         * Collects the token, group and role errors and, at the end, the entry list. The built
         * result is what the caller sees even when errors are present.
         */
        GetDirectoryObjectInfosByFilterResult.Builder intResultBuilder = GetDirectoryObjectInfosByFilterResult.Builder.newInstance();
        /**
         * Shared by both sides, so groups and roles end up in one list and MAX_ENTRIES applies to
         * their sum.
         */
        private AadDirectoryObjectInfoList.Builder intResultListBuilder = AadDirectoryObjectInfoList.Builder.newInstance();

        /**
         * Written by setHalt from outside; forwarded to pending work at the next processImpl call.
         */
        private boolean extHalt; // external

        private GetDirectoryObjectInfosByFilterCoroutine(final TraceStream trs,
            final Signalable taskSignalable,
            final HttpClientDomain domain,
            final GraphApiVersion version,
            final AadApplicationSettings applicationSettings,
            final AadDirectoryObjectInfoFilter filter)
        {
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(taskSignalable, "taskSignalable");
            PbArguments.checkNotNull(domain, "domain");
            PbArguments.checkNotNull(version, "version");
            PbArguments.checkNotNull(applicationSettings, "applicationSettings");
            PbArguments.checkNotNull(filter, "filter");

            // Retained because releaseImpl cleans up both; the other arguments are stored as
            // given.
            this.fixTrs = References.retain(trs);
            this.fixTaskSignalable = taskSignalable;
            this.fixHttpClientDomain = References.retain(domain);
            this.fixVersion = version;
            this.fixApplicationSettings = applicationSettings;

            // A side the filter excludes is marked finished from the start, so its request is
            // never created. Example: DIRECTORY_ROLE_ONLY leaves only the directoryRoles search to
            // run.
            switch (filter.getType())
            {
            case ALL:
                this.intSearchGroupsFinished = false;
                this.intSearchRolesFinished = false;
                break;

            case DIRECTORY_ROLE_ONLY:
                this.intSearchGroupsFinished = true;
                this.intSearchRolesFinished = false;
                break;

            case GROUP_ONLY:
                this.intSearchGroupsFinished = false;
                this.intSearchRolesFinished = true;
                break;

            default:
                // Any filter type not listed fails at construction, before any request is made.
                throw new UnimplementedEnumError(filter.getType());
            }

            // $select is added first, so it comes before any $filter in both query strings.
            final FormFieldList.Builder formFieldBuilder = FormFieldList.Builder.newInstance();
            formFieldBuilder.add(SELECT_FORM_FIELD);
            // With empty filter text, both sides query with $select alone, and no $count is sent
            // for roles.
            if (filter.getFilterText().isEmpty())
            {
                this.fixGroupsFormFields = formFieldBuilder.build();
                this.fixRolesFormFields = this.fixGroupsFormFields;
            }
            else
            {
                // Single quotes are doubled to keep the text inside the OData string literal
                formFieldBuilder.add(FormField.newInstance("$filter", "startsWith(displayName,'" + filter.getFilterText().replace("'", "''") + "')"));
                // Example: text a'b gives startsWith(displayName,'a''b'). This list is built
                // before $count is added, so groups carry only $select and $filter.
                this.fixGroupsFormFields = formFieldBuilder.build();
                formFieldBuilder.add(COUNT_FORM_FIELD);
                // Built after $count is added, so the role query carries $count=true in addition
                // to $select and $filter.
                this.fixRolesFormFields = formFieldBuilder.build();
            }
        }

        /**
         * Reports only whether a halt was requested.
         */
        public boolean isHalt()
        {
            return this.extHalt;
        }

        /**
         * Only sets the flag; processImpl turns it into a halt exception or forwards it to active
         * body readers on its next run.
         */
        public void setHalt()
        {
            this.extHalt = true;
        }

        /**
         * Runs three stages per call: acquire the token once, create each active side's first
         * request once, then loop over finished pages. Any stage may return early to wait; the
         * fields record the progress so a later call resumes at the same stage.
         */
        @SuppressWarnings("CyclomaticComplexity")
        protected void processImpl()
        {
            final String trsMethod = "processImpl";

            // The whole token stage is skipped once a token result exists, so the directory ID
            // check and header setup run until the token is obtained.
            if (this.intAcquireTokenResult == null)
            {
                // Without a directory ID no URL can be built. The coroutine fails with an
                // exception instead of a result error.
                if (!this.fixApplicationSettings.getDirectoryId().isPresent())
                {
                    this.fixTrs.appendNotable(this.getClass(), trsMethod, "No directory ID available.");
                    this.setException(PbException.newInstance("No directory ID available."));
                    return;
                }

                // Created on the first call only and kept so releaseImpl can release it.
                if (this.intAcquireGroupReaderTokenOperation == null)
                {
                    this.intAcquireGroupReaderTokenOperation = AadAuthorityAcquireGroupReaderTokenOperation.newInstance(this.fixApplicationSettings, this.fixTrs.parentAnchorFactory());
                }

                // While the token is pending: a halt request ends the coroutine with a halt
                // exception; otherwise the task signalable is registered so processImpl runs again
                // when the operation ends.
                if (!this.intAcquireGroupReaderTokenOperation.getResult().isEnd())
                {
                    if (this.extHalt)
                    {
                        this.setHaltException();
                        return;
                    }

                    this.intAcquireGroupReaderTokenOperation.getResult().addEndSignalable(this.fixTaskSignalable);
                    return;
                }

                try
                {
                    // A token failure becomes a normal result carrying only a token error, not an
                    // exception, so callers must check the result's errors.
                    this.intAcquireTokenResult = this.intAcquireGroupReaderTokenOperation.getResult().get();
                }
                catch (PbException e)
                {
                    this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group reader token failed.", e);
                    // Falls back to a fixed text when the exception has no message, so the token
                    // error is never null.
                    if (e.getMessage() == null)
                    {
                        this.intResultBuilder.setTokenResultError("Aqcuiring access token failed.");
                    }
                    else
                    {
                        this.intResultBuilder.setTokenResultError(e.getMessage());
                    }

                    this.setResult(this.intResultBuilder.build());
                    return;
                }

                // Traces the granted scopes of the acquired token.
                this.fixTrs.append(this.getClass(), trsMethod, "Acquiring group reader token successful. Scopes: " + this.intAcquireTokenResult.scopes());

                // One builder serves both lists: it is built for groups with two headers, then the
                // ConsistencyLevel header is added and it is built again for roles with three.
                final HttpHeaderList.Builder httpHeaderListBuilder = HttpHeaderList.Builder.newInstance(2);
                httpHeaderListBuilder.add(HttpHeader.ContentType.APPLICATION_JSON);
                httpHeaderListBuilder.add(HttpHeader.newInstance("Authorization", "Bearer " + this.intAcquireTokenResult.accessToken()));
                this.intGroupsHttpHeaderList = httpHeaderListBuilder.build();
                httpHeaderListBuilder.add(CONSISTENCY_LEVEL_HTTP_HEADER);
                this.intRolesHttpHeaderList = httpHeaderListBuilder.build();
            }

            // Only the first request of each side is created here; later pages are requested from
            // inside the loop through the next link.
            if (!this.intSearchGroupsFinished)
            {
                if (this.intGetGroupsRequest == null)
                {
                    Iri url;
                    try
                    {
                        url = Iri.fromStringOrFail(URL_PREFIX + this.fixVersion.getName() + this.fixApplicationSettings.getDirectoryId().get() + "/groups");
                    }
                    catch (IriInvalidException e)
                    {
                        this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                        this.setException(e);
                        return;
                    }

                    // Appends the $select and optional $filter fields as the URL's query string.
                    url = url.insertQuery(this.fixGroupsFormFields.encodeToQueryString());
                    final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(url);
                    optionsBuilder.setHeaders(this.intGroupsHttpHeaderList);

                    this.intGetGroupsRequest = HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory());
                    // Registered at creation, because the loop below may return while this request
                    // is still pending.
                    this.intGetGroupsRequest.addEndSignalable(this.fixTaskSignalable);
                }
            }

            // Same as the groups side, but with the role form fields and the role headers that
            // include ConsistencyLevel.
            if (!this.intSearchRolesFinished)
            {
                if (this.intGetRolesRequest == null)
                {
                    Iri url;
                    try
                    {
                        url = Iri.fromStringOrFail(URL_PREFIX + this.fixVersion.getName() + this.fixApplicationSettings.getDirectoryId().get() + "/directoryRoles");
                    }
                    catch (IriInvalidException e)
                    {
                        this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                        this.setException(e);
                        return;
                    }

                    url = url.insertQuery(this.fixRolesFormFields.encodeToQueryString());
                    final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(url);
                    optionsBuilder.setHeaders(this.intRolesHttpHeaderList);

                    this.intGetRolesRequest = HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory());
                    this.intGetRolesRequest.addEndSignalable(this.fixTaskSignalable);
                }
            }

            // Each pass handles whatever pages have completed. The loop repeats until a body
            // reader is still receiving, or it returns because a request is pending or the
            // coroutine has ended.
            boolean wait;
            do
            {
                // Errors already recorded on either side stay in the result next to the entries
                // gathered so far.
                if (this.intSearchGroupsFinished && this.intSearchRolesFinished)
                {
                    this.intResultBuilder.setResultList(this.intResultListBuilder.build());
                    this.setResult(this.intResultBuilder.build());
                    return;
                }

                // A pending request on either side stops the whole pass, so a side whose page is
                // ready waits for the other. Both requests have their end signal registered, so
                // the task is woken again.
                if ((this.intGetGroupsRequest != null && !this.intGetGroupsRequest.isEnd())
                    || (this.intGetRolesRequest != null && !this.intGetRolesRequest.isEnd()))
                {
                    // A halt is turned into an exception only here while a request is pending;
                    // without a halt the method just returns and waits.
                    if (this.extHalt)
                    {
                        this.setHaltException();
                    }
                    return;
                }

                HttpClientResponse groupsResponse;
                HttpClientResponse roleResponse;

                // A response is fetched only when the side is active and has no reader, which
                // happens after its request ends and before its page is parsed.
                if (!this.intSearchGroupsFinished && this.intGroupJsonObjectCoroutine == null)
                {
                    groupsResponse = null;
                    try
                    {
                        try
                        {
                            groupsResponse = this.intGetGroupsRequest.getResponse(); // Hier kann eine UnexpectedException fliegen
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                            this.setException(e);
                            return;
                        }

                        // The finally block releases this method's reference to the response on
                        // every path, including the early return after a failed getResponse, where
                        // it is still null.
                        this.intGroupJsonObjectCoroutine = HttpClientUtils.ReceiveJsonObjectCoroutine.newInstance(this.fixTrs, this.fixTaskSignalable, groupsResponse, PbDefaultable.getDefault());
                    }
                    finally
                    {
                        References.cleanupNullable(groupsResponse);
                    }
                }

                // Same as for groups, using the current roles request.
                if (!this.intSearchRolesFinished && this.intRoleJsonObjectCoroutine == null)
                {
                    roleResponse = null;
                    try
                    {
                        try
                        {
                            roleResponse = this.intGetRolesRequest.getResponse(); // Hier kann eine UnexpectedException fliegen
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                            this.setException(e);
                            return;
                        }

                        this.intRoleJsonObjectCoroutine = HttpClientUtils.ReceiveJsonObjectCoroutine.newInstance(this.fixTrs, this.fixTaskSignalable, roleResponse, PbDefaultable.getDefault());
                    }
                    finally
                    {
                        References.cleanupNullable(roleResponse);
                    }
                }

                // Forwarded to whichever body readers are active, so reading can stop even when no
                // request is pending.
                if (this.extHalt)
                {
                    if (this.intGroupJsonObjectCoroutine != null)
                    {
                        this.intGroupJsonObjectCoroutine.setHalt();
                    }

                    if (this.intRoleJsonObjectCoroutine != null)
                    {
                        this.intRoleJsonObjectCoroutine.setHalt();
                    }
                }

                // Reset on each pass; either side's reader still receiving sets it and ends the
                // loop after this pass.
                wait = false;
                if (this.intGroupJsonObjectCoroutine != null)
                {
                    // False means the page body is not complete yet; the reader is built with the
                    // task signalable, so the task is woken again.
                    if (!this.intGroupJsonObjectCoroutine.process())
                    {
                        wait = true;
                    }
                    else
                    {
                        JsonObject jsonObject;
                        try
                        {
                            jsonObject = this.intGroupJsonObjectCoroutine.getResult();
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                            this.setException(e);
                            return;
                        }
                        finally
                        {
                            // Cleared in finally, so even a failed read leaves no stale reader;
                            // the next page needs a new one.
                            this.intGroupJsonObjectCoroutine = null;
                        }

                        final PbOptional<JsonObject> error = jsonObject.getObject("error");
                        if (error.isPresent())
                        {
                            // A Graph error ends only the groups side. It is stored in the result
                            // and the roles side goes on.
                            this.intResultBuilder.setGroupResultError(createResultError(this.fixTrs, "Requesting group information failed.", error.get()));
                            this.intSearchGroupsFinished = true;
                        }
                        else
                        {
                            try
                            {
                                this.intResultListBuilder.addAll(AadDirectoryObjectInfoList.fromJson(AadDirectoryObjectType.GROUP, jsonObject.getArray2("value")));
                            }
                            catch (final PbConversionException e)
                            {
                                // A page whose "value" cannot be converted is only traced and adds
                                // no entries; the next link is still followed.
                                this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                            }

                            // Paging stops once the combined list of both sides reaches
                            // MAX_ENTRIES.
                            if (this.intResultListBuilder.size() < MAX_ENTRIES) // Nur das Maximum der Pagination
                            {
                                final PbOptional<String> nextLink = jsonObject.getString("@odata.nextLink");
                                if (nextLink.isPresent())
                                {
                                    // Only links under URL_PREFIX are followed; any other link is
                                    // traced and ends the groups side.
                                    if (nextLink.get().startsWith(URL_PREFIX))
                                    {
                                        final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(nextLink.get());
                                        optionsBuilder.setHeaders(this.intGroupsHttpHeaderList);

                                        // References.set replaces the finished request with the
                                        // next-page request, reusing the groups headers; the
                                        // loop's pending check then waits for it.
                                        this.intGetGroupsRequest = References.set(this.intGetGroupsRequest, HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory()));
                                        this.intGetGroupsRequest.addEndSignalable(this.fixTaskSignalable);
                                    }
                                    else
                                    {
                                        this.fixTrs.appendNotable(this.getClass(), trsMethod, "Invalid nextLink for group information received: " + nextLink.get());
                                        this.intSearchGroupsFinished = true;
                                    }
                                }
                                else
                                {
                                    this.intSearchGroupsFinished = true;
                                }
                            }
                            else
                            {
                                this.intSearchGroupsFinished = true;
                            }
                        }
                    }
                }

                // Role pages are handled like group pages. Here each branch ends with continue,
                // which in this do-while jumps to the while condition, so a reader still receiving
                // on the groups side still ends the loop.
                if (this.intRoleJsonObjectCoroutine != null)
                {
                    if (!this.intRoleJsonObjectCoroutine.process())
                    {
                        wait = true;
                    }
                    else
                    {
                        JsonObject jsonObject;
                        try
                        {
                            jsonObject = this.intRoleJsonObjectCoroutine.getResult();
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                            this.setException(e);
                            return;
                        }
                        finally
                        {
                            this.intRoleJsonObjectCoroutine = null;
                        }

                        final PbOptional<JsonObject> error = jsonObject.getObject("error");
                        if (error.isPresent())
                        {
                            // Like the groups side, a Graph error ends only the role search and is
                            // recorded in the result.
                            this.intResultBuilder.setRoleResultError(createResultError(this.fixTrs, "Requesting role information failed.", error.get()));
                            this.intSearchRolesFinished = true;
                            continue;
                        }
                        else
                        {
                            try
                            {
                                this.intResultListBuilder.addAll(AadDirectoryObjectInfoList.fromJson(AadDirectoryObjectType.DIRECTORY_ROLE, jsonObject.getArray2("value")));
                            }
                            catch (final PbConversionException e)
                            {
                                this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                            }

                            // Counts group and role entries together, because both are in the same
                            // list builder.
                            if (this.intResultListBuilder.size() < MAX_ENTRIES) // Nur das Maximum der Pagination
                            {
                                final PbOptional<String> nextLink = jsonObject.getString("@odata.nextLink");
                                if (nextLink.isPresent())
                                {
                                    if (nextLink.get().startsWith(URL_PREFIX))
                                    {
                                        final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(nextLink.get());
                                        optionsBuilder.setHeaders(this.intRolesHttpHeaderList);

                                        // The new request uses the role headers, so
                                        // ConsistencyLevel is kept on every role page.
                                        this.intGetRolesRequest = References.set(this.intGetRolesRequest, HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory()));
                                        this.intGetRolesRequest.addEndSignalable(this.fixTaskSignalable);
                                        continue;
                                    }
                                    else
                                    {
                                        this.fixTrs.appendNotable(this.getClass(), trsMethod, "Invalid nextLink for role information received: " + nextLink.get());
                                        this.intSearchRolesFinished = true;
                                        continue;
                                    }
                                }
                                else
                                {
                                    this.intSearchRolesFinished = true;
                                    continue;
                                }
                            }
                            else
                            {
                                this.intSearchRolesFinished = true;
                                continue;
                            }
                        }
                    }
                }
            } while (!wait);
        }

        /**
         * Releases the retained trace stream and domain, plus the token operation and current page
         * requests if they were created. Returning true reports the release as done.
         */
        @Override
        protected boolean releaseImpl()
        {
            References.cleanup(this.fixTrs);
            References.cleanup(this.fixHttpClientDomain);
            References.cleanupNullable(this.intAcquireGroupReaderTokenOperation);
            References.cleanupNullable(this.intGetGroupsRequest);
            References.cleanupNullable(this.intGetRolesRequest);
            return true;
        }
    }

    /**
     * Resolves a set of directory object ids against both groups and directory roles and collects
     * them in a map keyed by id. Unlike the filter search, both sides always run, all next links
     * are followed without an entry limit, and a not-found error is not recorded.
     */
    @SuppressWarnings("CyclomaticComplexity")
    public static final class GetDirectoryObjectInfosByIdsCoroutine extends Coroutine<GetDirectoryObjectInfosByIdsResult>
    {
        private final TraceStream fixTrs;
        private final Signalable fixTaskSignalable;
        private final HttpClientDomain fixHttpClientDomain;
        private final GraphApiVersion fixVersion;
        private final AadApplicationSettings fixApplicationSettings;

        private final FormFieldList fixGroupsFormFields;
        private final FormFieldList fixRolesFormFields;

        private AadAuthorityAcquireGroupReaderTokenOperation intAcquireGroupReaderTokenOperation;
        private IAuthenticationResult intAcquireTokenResult;
        private HttpHeaderList intGroupsHttpHeaderList;
        private HttpHeaderList intRolesHttpHeaderList;

        private HttpClientGetRequest intGetGroupsRequest;
        private HttpClientGetRequest intGetRolesRequest;
        private HttpClientUtils.ReceiveJsonObjectCoroutine intGroupJsonObjectCoroutine;
        private HttpClientUtils.ReceiveJsonObjectCoroutine intRoleJsonObjectCoroutine;

        private boolean intSearchGroupsFinished;
        private boolean intSearchRolesFinished;

        public static GetDirectoryObjectInfosByIdsCoroutine newInstance(final TraceStream trs,
            final Signalable taskSignalable,
            final HttpClientDomain domain,
            final GraphApiVersion version,
            final AadApplicationSettings applicationSettings,
            final AadDirectoryObjectIdSet ids)
        {
            return new GetDirectoryObjectInfosByIdsCoroutine(trs, taskSignalable, domain, version, applicationSettings, ids);
        }

        /**
         * Collects the token, group and role errors and, at the end, the id-keyed map.
         */
        GetDirectoryObjectInfosByIdsResult.Builder intResultBuilder = GetDirectoryObjectInfosByIdsResult.Builder.newInstance();
        /**
         * Both sides put into this one map, keyed by each info's own id.
         */
        private AadDirectoryObjectIdToAadDirectoryObjectInfoMap.Builder intResultMapBuilder = AadDirectoryObjectIdToAadDirectoryObjectInfoMap.Builder.newInstance();

        /**
         * Written by setHalt from outside; acted on at the next processImpl call.
         */
        private boolean extHalt; // external

        private GetDirectoryObjectInfosByIdsCoroutine(final TraceStream trs,
            final Signalable taskSignalable,
            final HttpClientDomain domain,
            final GraphApiVersion version,
            final AadApplicationSettings applicationSettings,
            final AadDirectoryObjectIdSet ids)
        {
            PbArguments.checkNotNull(trs, "trs");
            PbArguments.checkNotNull(taskSignalable, "taskSignalable");
            PbArguments.checkNotNull(domain, "domain");
            PbArguments.checkNotNull(version, "version");
            PbArguments.checkNotNull(applicationSettings, "applicationSettings");
            PbArguments.checkNotNull(ids, "ids");

            // Retained because releaseImpl cleans up both; the other arguments are stored as
            // given.
            this.fixTrs = References.retain(trs);
            this.fixTaskSignalable = taskSignalable;
            this.fixHttpClientDomain = References.retain(domain);
            this.fixVersion = version;
            this.fixApplicationSettings = applicationSettings;

            final FormFieldList.Builder formFieldBuilder = FormFieldList.Builder.newInstance();
            formFieldBuilder.add(SELECT_FORM_FIELD);

            if (ids.isEmpty())
            {
                // Without ids a fixed placeholder id is used as filter
                formFieldBuilder.add(FormField.newInstance("$filter", "id in ('cd142998-ef14-11ed-a05b-0242ac120003')"));
            }
            else
            {
                // Quotes each id and separates them with commas. Example: ids a and b give
                // 'a','b', so the filter reads id in ('a','b').
                final StringBuilder idsStringBuilder = new StringBuilder();
                for (final AadDirectoryObjectId id : ids)
                {
                    // A comma goes only before the second and later ids, so the list never starts
                    // with one.
                    if (idsStringBuilder.length() > 0)
                    {
                        idsStringBuilder.append(",");
                    }
                    idsStringBuilder.append("'");
                    idsStringBuilder.append(id.toString());
                    idsStringBuilder.append("'");
                }
                formFieldBuilder.add(FormField.newInstance("$filter", "id in (" + idsStringBuilder.toString() + ")"));
            }
            // Both sides always carry a $filter. The roles list is built after $count is added, so
            // only it carries $count=true.
            this.fixGroupsFormFields = formFieldBuilder.build();
            formFieldBuilder.add(COUNT_FORM_FIELD);
            this.fixRolesFormFields = formFieldBuilder.build();

            // Both sides always start active; the id set does not limit the search to one type.
            this.intSearchGroupsFinished = false;
            this.intSearchRolesFinished = false;
        }

        /**
         * Reports only whether a halt was requested.
         */
        public boolean isHalt()
        {
            return this.extHalt;
        }

        /**
         * Only sets the flag; processImpl acts on it at its next wait point.
         */
        public void setHalt()
        {
            this.extHalt = true;
        }

        @SuppressWarnings("CyclomaticComplexity")
        protected void processImpl()
        {
            final String trsMethod = "processImpl";

            // Skipped once the token is acquired, as in the filter coroutine.
            if (this.intAcquireTokenResult == null)
            {
                if (!this.fixApplicationSettings.getDirectoryId().isPresent())
                {
                    this.fixTrs.appendNotable(this.getClass(), trsMethod, "No directory ID available.");
                    this.setException(PbException.newInstance("No directory ID available."));
                    return;
                }

                if (this.intAcquireGroupReaderTokenOperation == null)
                {
                    this.intAcquireGroupReaderTokenOperation = AadAuthorityAcquireGroupReaderTokenOperation.newInstance(this.fixApplicationSettings, this.fixTrs.parentAnchorFactory());
                }

                if (!this.intAcquireGroupReaderTokenOperation.getResult().isEnd())
                {
                    if (this.extHalt)
                    {
                        this.setHaltException();
                        return;
                    }

                    this.intAcquireGroupReaderTokenOperation.getResult().addEndSignalable(this.fixTaskSignalable);
                    return;
                }

                try
                {
                    // A token failure yields a result carrying only the token error, not an
                    // exception.
                    this.intAcquireTokenResult = this.intAcquireGroupReaderTokenOperation.getResult().get();
                }
                catch (PbException e)
                {
                    this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group reader token failed.", e);
                    if (e.getMessage() == null)
                    {
                        this.intResultBuilder.setTokenResultError("Aqcuiring access token failed.");
                    }
                    else
                    {
                        this.intResultBuilder.setTokenResultError(e.getMessage());
                    }

                    this.setResult(this.intResultBuilder.build());
                    return;
                }

                this.fixTrs.append(this.getClass(), trsMethod, "Acquiring group reader token successful. Scopes: " + this.intAcquireTokenResult.scopes());

                // Groups requests get two headers; roles requests also get ConsistencyLevel, added
                // after the groups list has been built.
                final HttpHeaderList.Builder httpHeaderListBuilder = HttpHeaderList.Builder.newInstance(2);
                httpHeaderListBuilder.add(HttpHeader.ContentType.APPLICATION_JSON);
                httpHeaderListBuilder.add(HttpHeader.newInstance("Authorization", "Bearer " + this.intAcquireTokenResult.accessToken()));
                this.intGroupsHttpHeaderList = httpHeaderListBuilder.build();
                httpHeaderListBuilder.add(CONSISTENCY_LEVEL_HTTP_HEADER);
                this.intRolesHttpHeaderList = httpHeaderListBuilder.build();
            }

            if (!this.intSearchGroupsFinished)
            {
                if (this.intGetGroupsRequest == null)
                {
                    Iri url;
                    try
                    {
                        url = Iri.fromStringOrFail(URL_PREFIX + this.fixVersion.getName() + this.fixApplicationSettings.getDirectoryId().get() + "/groups");
                    }
                    catch (IriInvalidException e)
                    {
                        this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                        this.setException(e);
                        return;
                    }

                    url = url.insertQuery(this.fixGroupsFormFields.encodeToQueryString());
                    final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(url);
                    optionsBuilder.setHeaders(this.intGroupsHttpHeaderList);

                    this.intGetGroupsRequest = HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory());
                    this.intGetGroupsRequest.addEndSignalable(this.fixTaskSignalable);
                }
            }

            if (!this.intSearchRolesFinished)
            {
                if (this.intGetRolesRequest == null)
                {
                    Iri url;
                    try
                    {
                        url = Iri.fromStringOrFail(URL_PREFIX + this.fixVersion.getName() + this.fixApplicationSettings.getDirectoryId().get() + "/directoryRoles");
                    }
                    catch (IriInvalidException e)
                    {
                        this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                        this.setException(e);
                        return;
                    }

                    url = url.insertQuery(this.fixRolesFormFields.encodeToQueryString());
                    final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(url);
                    optionsBuilder.setHeaders(this.intRolesHttpHeaderList);

                    this.intGetRolesRequest = HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory());
                    this.intGetRolesRequest.addEndSignalable(this.fixTaskSignalable);
                }
            }

            // The loop runs until a body reader is still receiving, a request is pending or the
            // coroutine has ended.
            boolean wait;
            do
            {
                if (this.intSearchGroupsFinished && this.intSearchRolesFinished)
                {
                    this.intResultBuilder.setResultMap(this.intResultMapBuilder.build());
                    this.setResult(this.intResultBuilder.build());
                    return;
                }

                // A pending request on either side makes the whole call wait; both requests signal
                // the task when they end.
                if ((this.intGetGroupsRequest != null && !this.intGetGroupsRequest.isEnd())
                    || (this.intGetRolesRequest != null && !this.intGetRolesRequest.isEnd()))
                {
                    if (this.extHalt)
                    {
                        this.setHaltException();
                    }
                    return;
                }

                HttpClientResponse groupsResponse;
                HttpClientResponse roleResponse;

                // A new response is taken only after the previous page's reader has been cleared.
                if (!this.intSearchGroupsFinished && this.intGroupJsonObjectCoroutine == null)
                {
                    groupsResponse = null;
                    try
                    {
                        try
                        {
                            groupsResponse = this.intGetGroupsRequest.getResponse(); // Hier kann eine UnexpectedException fliegen
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                            this.setException(e);
                            return;
                        }

                        // The finally block releases the local response reference on every path.
                        this.intGroupJsonObjectCoroutine = HttpClientUtils.ReceiveJsonObjectCoroutine.newInstance(this.fixTrs, this.fixTaskSignalable, groupsResponse, PbDefaultable.getDefault());
                    }
                    finally
                    {
                        References.cleanupNullable(groupsResponse);
                    }
                }

                if (!this.intSearchRolesFinished && this.intRoleJsonObjectCoroutine == null)
                {
                    roleResponse = null;
                    try
                    {
                        try
                        {
                            roleResponse = this.intGetRolesRequest.getResponse(); // Hier kann eine UnexpectedException fliegen
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                            this.setException(e);
                            return;
                        }

                        this.intRoleJsonObjectCoroutine = HttpClientUtils.ReceiveJsonObjectCoroutine.newInstance(this.fixTrs, this.fixTaskSignalable, roleResponse, PbDefaultable.getDefault());
                    }
                    finally
                    {
                        References.cleanupNullable(roleResponse);
                    }
                }

                // Forwards a halt to the body readers still running.
                if (this.extHalt)
                {
                    if (this.intGroupJsonObjectCoroutine != null)
                    {
                        this.intGroupJsonObjectCoroutine.setHalt();
                    }

                    if (this.intRoleJsonObjectCoroutine != null)
                    {
                        this.intRoleJsonObjectCoroutine.setHalt();
                    }
                }

                wait = false;
                if (this.intGroupJsonObjectCoroutine != null)
                {
                    if (!this.intGroupJsonObjectCoroutine.process())
                    {
                        wait = true;
                    }
                    else
                    {
                        JsonObject jsonObject;
                        try
                        {
                            jsonObject = this.intGroupJsonObjectCoroutine.getResult();
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                            this.setException(e);
                            return;
                        }
                        finally
                        {
                            // Cleared even when reading fails, so no stale reader survives.
                            this.intGroupJsonObjectCoroutine = null;
                        }

                        final PbOptional<JsonObject> error = jsonObject.getObject("error");
                        if (error.isPresent())
                        {
                            // Not-found errors are not reported
                            final PbOptional<String> errorCode = error.get().getString("code");
                            // Matching uses contains, so any code with that text is treated as not
                            // found. Example: code Request_ResourceNotFound records no group
                            // error, but the groups side still ends.
                            if (!errorCode.isPresent() || !errorCode.get().contains("Request_ResourceNotFound"))
                            {
                                this.intResultBuilder.setGroupResultError(createResultError(this.fixTrs, "Requesting group information failed.", error.get()));
                            }

                            this.intSearchGroupsFinished = true;
                        }
                        else
                        {
                            // Starts empty so that a conversion failure adds nothing to the map
                            // while paging goes on.
                            AadDirectoryObjectInfoList infoList = AadDirectoryObjectInfoList.getEmptyInstance();

                            try
                            {
                                infoList = AadDirectoryObjectInfoList.fromJson(AadDirectoryObjectType.GROUP, jsonObject.getArray2("value"));
                            }
                            catch (final PbConversionException e)
                            {
                                this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting group information failed.", e);
                            }

                            for (final AadDirectoryObjectInfo info : infoList)
                            {
                                // Each entry is keyed by the id it carries, not by the requested
                                // id.
                                this.intResultMapBuilder.put(info.getId(), info);
                            }

                            // There is no MAX_ENTRIES check here; every next link under URL_PREFIX
                            // is followed.
                            final PbOptional<String> nextLink = jsonObject.getString("@odata.nextLink");
                            if (nextLink.isPresent())
                            {
                                if (nextLink.get().startsWith(URL_PREFIX))
                                {
                                    final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(nextLink.get());
                                    optionsBuilder.setHeaders(this.intGroupsHttpHeaderList);

                                    this.intGetGroupsRequest = References.set(this.intGetGroupsRequest, HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory()));
                                    this.intGetGroupsRequest.addEndSignalable(this.fixTaskSignalable);
                                }
                                else
                                {
                                    this.fixTrs.appendNotable(this.getClass(), trsMethod, "Invalid nextLink for group information received: " + nextLink.get());
                                    this.intSearchGroupsFinished = true;
                                }
                            }
                            else
                            {
                                this.intSearchGroupsFinished = true;
                            }
                        }
                    }
                }

                if (this.intRoleJsonObjectCoroutine != null)
                {
                    if (!this.intRoleJsonObjectCoroutine.process())
                    {
                        wait = true;
                    }
                    else
                    {
                        JsonObject jsonObject;
                        try
                        {
                            jsonObject = this.intRoleJsonObjectCoroutine.getResult();
                        }
                        catch (final PbException e)
                        {
                            this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                            this.setException(e);
                            return;
                        }
                        finally
                        {
                            this.intRoleJsonObjectCoroutine = null;
                        }

                        final PbOptional<JsonObject> error = jsonObject.getObject("error");
                        if (error.isPresent())
                        {
                            // Not-found errors are not reported
                            final PbOptional<String> errorCode = error.get().getString("code");
                            // Same not-found rule as the groups side; the roles side ends either
                            // way.
                            if (!errorCode.isPresent() || !errorCode.get().contains("Request_ResourceNotFound"))
                            {
                                this.intResultBuilder.setRoleResultError(createResultError(this.fixTrs, "Requesting role information failed.", error.get()));
                            }
                            this.intSearchRolesFinished = true;
                            continue;
                        }
                        else
                        {
                            AadDirectoryObjectInfoList infoList = AadDirectoryObjectInfoList.getEmptyInstance();
                            try
                            {
                                infoList = AadDirectoryObjectInfoList.fromJson(AadDirectoryObjectType.DIRECTORY_ROLE, jsonObject.getArray2("value"));
                            }
                            catch (final PbConversionException e)
                            {
                                this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Requesting role information failed.", e);
                            }

                            // Role entries go into the same map as group entries.
                            for (final AadDirectoryObjectInfo info : infoList)
                            {
                                this.intResultMapBuilder.put(info.getId(), info);
                            }

                            final PbOptional<String> nextLink = jsonObject.getString("@odata.nextLink");
                            if (nextLink.isPresent())
                            {
                                if (nextLink.get().startsWith(URL_PREFIX))
                                {
                                    final HttpClientRequestOptions.Builder optionsBuilder = HttpClientRequestOptions.Builder.newInstance(nextLink.get());
                                    optionsBuilder.setHeaders(this.intRolesHttpHeaderList);

                                    this.intGetRolesRequest = References.set(this.intGetRolesRequest, HttpClientGetRequest.newInstance(this.fixHttpClientDomain, optionsBuilder.build(), this.fixTrs.parentAnchorFactory()));
                                    this.intGetRolesRequest.addEndSignalable(this.fixTaskSignalable);
                                    // continue goes to the while condition of the do-while, so the
                                    // loop still ends if the groups reader set wait.
                                    continue;
                                }
                                else
                                {
                                    this.fixTrs.appendNotable(this.getClass(), trsMethod, "Invalid nextLink for role information received: " + nextLink.get());
                                    this.intSearchRolesFinished = true;
                                    continue;
                                }
                            }
                            else
                            {
                                this.intSearchRolesFinished = true;
                                continue;
                            }
                        }
                    }
                }
            } while (!wait);
        }

        /**
         * Releases the retained references and whichever token operation and page requests were
         * created. Returning true reports the release as done.
         */
        @Override
        protected boolean releaseImpl()
        {
            References.cleanup(this.fixTrs);
            References.cleanup(this.fixHttpClientDomain);
            References.cleanupNullable(this.intAcquireGroupReaderTokenOperation);
            References.cleanupNullable(this.intGetGroupsRequest);
            References.cleanupNullable(this.intGetRolesRequest);
            return true;
        }

    }

    /**
     * Builds the error stored in a result. The raw error object is traced first; then "message"
     * and "code" are read as optional strings. An absent field gives null; a field of the wrong
     * type is traced and replaced by a fixed text. The caller's message is kept next to the Graph
     * code and message.
     */
    private static GraphApiRequestError createResultError(final TraceStream trs, final String message, final JsonObject errorObject)
    {
        final String trsMethod = "createErrorException";

        trs.appendBuffer(GraphApiRequestUtils.class, trsMethod, message, errorObject, false);

        String errorMessage = null;
        try
        {
            // The field is optional, so a missing message leaves null; only a wrong type reaches
            // the catch.
            errorMessage = errorObject.getOptionalString2("message", true).orElse(null);
        }
        catch (final JsonUnexpectedTypeException e)
        {
            trs.appendExceptionNotable(GraphApiRequestUtils.class, trsMethod, "Invalid response of server received.", e);
            errorMessage = "Invalid response of Azure Active Directory received.";
        }

        String errorCode = null;
        try
        {
            // Read separately, so a bad message field does not keep the code from being read.
            errorCode = errorObject.getOptionalString2("code", true).orElse(null);
        }
        catch (final JsonUnexpectedTypeException e)
        {
            trs.appendExceptionNotable(GraphApiRequestUtils.class, trsMethod, "Invalid response of server received.", e);
            errorCode = "Invalid error code of Azure Active Directory received.";
        }

        return GraphApiRequestError.Builder.newInstance().setMessage(message).setAadErrorCode(errorCode).setAadErrorMessage(errorMessage).build();
    }

    /**
     * Same extraction as createResultError, but the outcome is an exception rather than a result
     * entry. GetMemberOfCoroutine uses it to fail outright on a Graph error.
     */
    private static GraphApiRequestException createRequestException(final TraceStream trs, final String message, final JsonObject errorObject)
    {
        final String trsMethod = "createErrorException";

        trs.appendBuffer(GraphApiRequestUtils.class, trsMethod, message, errorObject, false);

        String errorMessage = null;
        try
        {
            errorMessage = errorObject.getOptionalString2("message", true).orElse(null);
        }
        catch (final JsonUnexpectedTypeException e)
        {
            trs.appendExceptionNotable(GraphApiRequestUtils.class, trsMethod, "Invalid response of server received.", e);
            errorMessage = "Invalid response of Azure Active Directory received.";
        }

        String errorCode = null;
        try
        {
            errorCode = errorObject.getOptionalString2("code", true).orElse(null);
        }
        catch (final JsonUnexpectedTypeException e)
        {
            trs.appendExceptionNotable(GraphApiRequestUtils.class, trsMethod, "Invalid response of server received.", e);
            errorCode = "Invalid error code of Azure Active Directory received.";
        }

        // Constructor argument order is code, Graph message, then the caller's message.
        return new GraphApiRequestException(errorCode, errorMessage, message);
    }

}
