/*
 * Runs four asynchronous operations against a certificate enrollment service, each as a
 * Task.TaskFunction whose result reaches the caller through a SimpleFutureResult that is returned
 * right after scheduling. Service host names come from a one-level LDAP search below a base DN
 * built from the domain labels and four fixed common names. A small state machine drives that
 * search and resumes when the connection or search future ends. The CA root certificate, the
 * template list and a newly issued certificate are fetched over HTTPS from pages under /certsrv/,
 * using a client from newHttpClient that offers NTLM credentials for the given domain. The HTTP
 * tasks finish in a single run call, trace their steps to their own stream and turn each failure
 * into a CertEnrollmentServiceException or subclass on the future; every one of them halts the
 * task and releases the trace stream on every exit path.
 */
package de.galberex.cert_enrollment_win;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.BufferInputStream;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.References;
import de.galberex.crypt.auth.AttributeTypeAndValue;
import de.galberex.crypt.auth.ObjectIdentifier;
import de.galberex.crypt.auth.X500Name;
import de.galberex.ldap.LdapAttribute;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapConnectionAuthentication;
import de.galberex.ldap.LdapConnectionOptions;
import de.galberex.ldap.LdapEncryptionType;
import de.galberex.ldap.LdapException;
import de.galberex.ldap.LdapSearchResult;
import de.galberex.ldap.LdapSearchResultEntry;
import de.galberex.ldap.LdapSearchScope;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;
import de.galberex.in.dns.IdnaLabel;
import de.galberex.in.dns.IdnaLabelList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * <p>
 * Communicates with a certificate enrollment service via LDAP and its HTTP interface.
 * </p>
 */
public final class CertEnrollmentService {

    /**
     * Byte limit passed to PbBuffer appendMax for each HTTP response body read in this class: 1024
     * * 1024 = 1,048,576 bytes (1 MiB). The same limit covers HTML pages and certificate
     * downloads.
     */
    private static final int MAX_RESPONSE_SIZE = 1024 * 1024;
    private static final int MAX_CERTIFICATE_FILE_SIZE = 1 * 1024 * 1024;

    /**
     * <p>
     * Returns the DNS host names of the certificate enrollment services listed in the 'Enrollment Services' container
     * of the directory configuration.
     * </p>
     *
     * @param domain            the domain to use for authentication
     * @param userName          the domain user name
     * @param password          the domain user password
     * @param ldapServer        the domain name of the LDAP server to use
     * @return                  a future result with the service domain names or an exception to complete the operation
     */
    public static PbFutureResult<IdnaDomainNameList, CertEnrollmentServiceException> getServiceDomainNames(
            IdnaDomainName domain,
            String userName,
            String password,
            IdnaDomainName ldapServer
    ) {
        // The constructor passes all four arguments through PbArguments.checkNotNull, so a null
        // argument is caught here, before anything is scheduled.
        GetServiceDomainNamesTaskFunc taskFunc = new GetServiceDomainNamesTaskFunc(
                domain,
                userName,
                password,
                ldapServer
        );
        // Scheduling returns at once. The LDAP connection is opened later inside run, so the
        // returned future is still pending when the caller receives it.
        Task.schedule(taskFunc);
        return taskFunc.getFutureResult();
    }

    /**
     * <p>
     * Returns the CA root certificate of the certificate enrollment service.
     * </p>
     *
     * @param serviceDomainName     the domain name of the enrollment service
     * @param userName              the domain user name
     * @param password              the domain user password
     * @param domain                the domain to which the domain user belongs to under which the certificate
     *                              enrollment service is to be accessed
     * @return                      a future result with the CA root certificate or an exception to complete the
     *                              operation
     */
    public static PbFutureResult<CryX509Certificate, CertEnrollmentServiceException> getCaRootCertificate(
            IdnaDomainName serviceDomainName,
            String userName,
            String password,
            IdnaDomainName domain
    ) {
        // The task function does the whole HTTPS download in one run call and completes its own
        // future; the caller only keeps the future.
        GetCaRootCertificateTaskFunc taskFunc = new GetCaRootCertificateTaskFunc(serviceDomainName, userName, password,
                domain);
        // Unlike getServiceDomainNames, the three HTTP operations use scheduleExclusive, and their
        // run methods block on network I/O until the response has been handled.
        Task.scheduleExclusive(taskFunc);
        return taskFunc.getFutureResult();
    }

    /**
     * <p>
     * Returns the list of templates the certificate enrollment service offers for certificate requests.
     * </p>
     *
     * @param serviceDomainName     the DNS name of the enrollment service
     * @param userName              the domain user name
     * @param password              the domain user password
     * @param domain                the domain to which the domain user belongs to under which the certificate
     *                              enrollment service is to be accessed
     * @return                      a future result with the template list or an exception to complete the operation
     */
    public static PbFutureResult<
        CertEnrollmentServiceTemplateList,
        CertEnrollmentServiceException
    > getTemplates(
            IdnaDomainName serviceDomainName,
            String userName,
            String password,
            IdnaDomainName domain
    ) {
        // Same pattern as getCaRootCertificate. The template list is taken from an HTML page
        // instead of a certificate body.
        GetTemplatesTaskFunc taskFunc = new GetTemplatesTaskFunc(serviceDomainName, userName, password, domain);
        Task.scheduleExclusive(taskFunc);
        return taskFunc.getFutureResult();
    }

    /**
     * <p>
     * Requests a certificate for the given CSR from the certificate enrollment service using the given template.
     * </p>
     *
     * @param csr                   the CSR of the requesting entity
     * @param templateRealName      the real name of the template which shall be used to request for the certificate
     * @param serviceDomainName     the DNS name of the enrollment service
     * @param userName              the domain user name
     * @param password              the domain user password
     * @param domain                the domain to which the domain user belongs to under which the certificate
     *                              enrollment service is to be accessed
     * @return                      a future result with the certificate or an exception to complete the operation
     */
    public static PbFutureResult<
        CryX509Certificate,
        CertEnrollmentServiceException
    > getCertificate(
            CryX509Csr csr,
            String templateRealName,
            IdnaDomainName serviceDomainName,
            String userName,
            String password,
            IdnaDomainName domain
    ) {
        // Both the CSR and the template real name go into the form posted by the task; every
        // argument is checked for null in the task constructor.
        GetCertificateTaskFunc taskFunc = new GetCertificateTaskFunc(csr, templateRealName, serviceDomainName,
                userName, password, domain);
        Task.scheduleExclusive(taskFunc);
        return taskFunc.getFutureResult();
    }

    /**
     * Not instantiable; all access goes through the static entry points, each of which creates a
     * new single-use task function.
     */
    private CertEnrollmentService() { }

    /**
     * State machine that opens an LDAP connection, searches the enrollment services container and
     * collects the dNSHostName values. Each step starts an asynchronous operation, registers the
     * task for its end signal and returns, and run picks up again when the task is signalled.
     */
    private static final class GetServiceDomainNamesTaskFunc implements Task.TaskFunction {

        /**
         * Lock held for the whole of run. If the task is signalled again while an earlier run call
         * is still working, the state and the int fields are still changed by only one thread at a
         * time.
         */
        private final Object isMonitor;
        /**
         * Future handed to the caller. Each path completes it exactly once, with either the host
         * name list or an exception, and then moves to END.
         */
        private final SimpleFutureResult<
            IdnaDomainNameList,
            CertEnrollmentServiceException
        > extFutureResult;
        private final IdnaDomainName fixDomain;
        private final IdnaDomainName fixLdapServer;
        private final String fixUserName;
        private final String fixPassword;
        /**
         * Moves only forward, IDLE to CONNECTED to SEARCH_END to END; any failure sets END
         * directly after completing the future with an exception.
         */
        private State intState;
        /**
         * Pending connection attempt. It is non-null only while in CONNECTED and is released and
         * cleared in connectedState's finally block on both success and failure.
         */
        private ReferenceCountedFutureResult<
            LdapConnection,
            LdapException
        > intConnectionNewInstanceResult;
        /**
         * Open connection, held from a successful connectedState until searchEndState releases it
         * once the search has ended.
         */
        private LdapConnection intConnection;
        /**
         * Pending search started in connectedState and read in searchEndState.
         */
        private PbFutureResult<
            LdapSearchResult,
            LdapException
        > intSearchResult;

        /**
         * Captures the arguments for later states; nothing touches the network until the scheduled
         * task first calls run.
         */
        private GetServiceDomainNamesTaskFunc(
                IdnaDomainName domain,
                String userName,
                String password,
                IdnaDomainName ldapServer
        ) {
            this.isMonitor = new Object();
            this.extFutureResult = SimpleFutureResult.newInstance();
            PbArguments.checkNotNull(domain, "domain");
            PbArguments.checkNotNull(userName, "userName");
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(ldapServer, "ldapServer");
            this.fixDomain = domain;
            this.fixUserName = userName;
            this.fixPassword = password;
            this.fixLdapServer = ldapServer;
            this.intState = State.IDLE;
        }

        /**
         * Returns the same future instance every time, so it can be read before or after the task
         * has finished.
         */
        public SimpleFutureResult<IdnaDomainNameList, CertEnrollmentServiceException> getFutureResult() {
            return this.extFutureResult;
        }

        /**
         * Each pass of the loop handles the current state; it repeats while a handler changed the
         * state and stops when a handler leaves it unchanged (waiting on a future, or END).
         * Example: first call IDLE to CONNECTED, then CONNECTED returns because the connection is
         * pending, and the loop exits; a later signalled call runs CONNECTED to SEARCH_END and
         * waits again; the final call runs SEARCH_END to END, then END halts the task.
         */
        @Override
        public void run(Task task) {
            PbArguments.checkNotNull(task, "task");
            synchronized (this.isMonitor) {
                State oldState;
                do {
                    oldState = this.intState;
                    switch (this.intState) {
                        case IDLE :
                            idleState(task);
                            break;
                        case CONNECTED :
                            connectedState(task);
                            break;
                        case SEARCH_END :
                            searchEndState();
                            break;
                        case END :
                            endState(task);
                            break;
                        // Reached only if a State constant is added without a matching case here.
                        default :
                            throw new UnimplementedEnumError(this.intState);
                    }
                }
                while (oldState != this.intState);
            }
        }

        /**
         * Converts both domain names to ASCII and starts the asynchronous connection. Any
         * conversion failure completes the future with an exception and ends the task without
         * touching the network.
         */
        private void idleState(
                Task task
        ) {
            PbArguments.checkNotNull(task, "task");
            String ldapServer;
            try {
                // The LDAP host must be ASCII; an internationalized name that cannot be encoded
                // yields an EncodingException, which is reported with the original name.
                ldapServer = this.fixLdapServer.toAscii();
            }
            catch (EncodingException e) {
                this.extFutureResult.setException(new CertEnrollmentServiceException(
                        "Invalid LDAP server domain name: " + this.fixLdapServer,
                        e
                ));
                this.intState = State.END;
                return;
            }
            String domain;
            try {
                // The ASCII domain forms the bind name below; the base DN in connectedState is
                // built from the labels separately.
                domain = this.fixDomain.toAscii();
            }
            catch (EncodingException e) {
                this.extFutureResult.setException(new CertEnrollmentServiceException(
                        "Invalid domain: " + this.fixDomain,
                        e
                ));
                this.intState = State.END;
                return;
            }
            LdapConnectionOptions options = LdapConnectionOptions.Builder.newInstance()
                    .setHost(ldapServer)
                    .setEncryptionType(LdapEncryptionType.SSL)
                    .setValidateServerCertificate(false)
                    .setHostnameVerification(false)
                    .setUserName(this.fixUserName + "@" + domain)
                    .setPassword(this.fixPassword)
                    .setAuthentication(LdapConnectionAuthentication.SIMPLE)
                    .build();
            // Only starts the connection. The result is read in CONNECTED, which is why the state
            // advances before the connection exists.
            this.intConnectionNewInstanceResult = LdapConnection.newInstance(options);
            // Registers the task's signalable with the future so the task is signalled when the
            // connection attempt ends, successfully or not.
            this.intConnectionNewInstanceResult.addEndSignalable(task.asSignalable());
            this.intState = State.CONNECTED;
        }

        /**
         * Waits for the connection, then builds the base DN and starts the one-level search. The
         * connection future is released whether or not the connect succeeded.
         */
        private void connectedState(
                Task task
        ) {
            PbArguments.checkNotNull(task, "task");
            PbAsserts.assertNotNull(this.intConnectionNewInstanceResult, "intConnectionNewInstanceResult");
            // Returning with the state unchanged ends the run loop; the end signal registered in
            // idleState brings the task back here later.
            if (!this.intConnectionNewInstanceResult.isEnd()) {
                return;
            }
            // get throws the LdapException of a failed connect; the finally block below then runs
            // on both outcomes, so the connection future never leaks.
            try {
                this.intConnection = this.intConnectionNewInstanceResult.get();
            }
            catch (LdapException e) {
                // Only the LDAP result code and error message are copied into the new exception;
                // the LdapException itself is not attached.
                this.extFutureResult.setException(CertEnrollmentLdapException.newInstance(
                        e.getLdapResultCode(),
                        e.getLdapErrorMessage()
                ));
                this.intState = State.END;
                return;
            }
            finally {
                References.cleanup(this.intConnectionNewInstanceResult);
                this.intConnectionNewInstanceResult = null;
            }

            // Labels are added from last to first to build the DN. Example: corp.example.com
            // splits into corp, example, com, and the loop adds DC=com, DC=example, DC=corp,
            // followed by CN=Configuration, CN=Services, CN=Public Key Services and CN=Enrollment
            // Services.
            IdnaLabelList domainLabels = this.fixDomain.split();
            // Capacity is the four fixed CN components plus one DC per label; for corp.example.com
            // that is 4 + 3 = 7.
            X500Name.Builder baseDnBuilder = X500Name.Builder.newInstance(4 + domainLabels.size());
            for (int i = domainLabels.size() - 1; i >= 0; --i) {
                IdnaLabel label = domainLabels.get(i);
                baseDnBuilder.add(AttributeTypeAndValue.newInstance(
                        ObjectIdentifier.X500_NAME_DOMAIN_COMPONENT,
                        label.toAscii()
                ));
            }
            baseDnBuilder.add(AttributeTypeAndValue.newInstance(
                    ObjectIdentifier.X500_NAME_COMMON_NAME,
                    "Configuration"
            ));
            baseDnBuilder.add(AttributeTypeAndValue.newInstance(
                    ObjectIdentifier.X500_NAME_COMMON_NAME,
                    "Services"
            ));
            baseDnBuilder.add(AttributeTypeAndValue.newInstance(
                    ObjectIdentifier.X500_NAME_COMMON_NAME,
                    "Public Key Services"
            ));
            baseDnBuilder.add(AttributeTypeAndValue.newInstance(
                    ObjectIdentifier.X500_NAME_COMMON_NAME,
                    "Enrollment Services"
            ));
            // Matches every entry that has an objectCategory attribute. With ONE_LEVEL scope, only
            // direct children of the base DN are returned, not the container itself or deeper
            // entries.
            String filter = "(objectCategory=*)";
            // Requests only the four listed attributes; only dNSHostName is read from the results
            // in searchEndState.
            this.intSearchResult = this.intConnection.search(
                    baseDnBuilder.build(),
                    LdapSearchScope.ONE_LEVEL,
                    filter,
                    PbOptional.empty(),
                    PbOptional.empty(),
                    PbIntUnsigned.valueOf(0),
                    new String[] { "cn", "name", "displayname", "dNSHostName" }
            );
            // Same wake-up mechanism as for the connection: the task is signalled when the search
            // ends and resumes in SEARCH_END.
            this.intSearchResult.addEndSignalable(task.asSignalable());
            this.intState = State.SEARCH_END;
        }

        /**
         * Waits for the search, releases the connection and converts every valid dNSHostName value
         * into a distinct domain name. A search with no entries, or with no usable values, still
         * completes the future with an empty list.
         */
        private void searchEndState() {
            PbAsserts.assertNotNull(this.intConnection, "intConnection");
            PbAsserts.assertNotNull(this.intSearchResult, "intSearchResult");
            if (!this.intSearchResult.isEnd()) {
                return;
            }
            // The connection is released as soon as the search has ended, before the result is
            // read, so it is freed on both the success and the failure path.
            References.cleanup(this.intConnection);
            this.intConnection = null;
            LdapSearchResult searchResult;
            try {
                searchResult = this.intSearchResult.get();
                this.intSearchResult = null;
            }
            catch (LdapException e) {
                // Search failures are reported the same way as connect failures, with result code
                // and message only.
                this.extFutureResult.setException(CertEnrollmentLdapException.newInstance(
                        e.getLdapResultCode(),
                        e.getLdapErrorMessage()
                ));
                this.intState = State.END;
                return;
            }

            System.out.println(
                    "Search result: " + searchResult
            );

            // Collects names in search order without duplicates. Example: two entries that both
            // carry ca1.corp.example.com produce one list element.
            IdnaDomainNameList.Builder domainNamesBuilder = IdnaDomainNameList.Builder.newInstance();
            for (LdapSearchResultEntry entry : searchResult) {
                // Entries without a dNSHostName attribute are skipped. A multi-valued attribute
                // contributes every value that passes the checks below.
                PbOptional<LdapAttribute> attribute = entry.getAttributes().get("dNSHostName");
                if (attribute.isPresent()) {
                    for (String value : attribute.get().getValues()) {
                        // Values that are not acceptable domain names are dropped silently rather
                        // than failing the whole operation.
                        if (IdnaDomainName.isOk(value)) {
                            IdnaDomainName dnsHostName = IdnaDomainName.newInstance(value);
                            if (!domainNamesBuilder.contains(dnsHostName)) {
                                domainNamesBuilder.add(dnsHostName);
                            }
                        }
                    }
                }
            }

            // An empty list counts as success; callers must handle that case and not expect an
            // exception.
            this.extFutureResult.set(domainNamesBuilder.build());
            this.intState = State.END;
        }

        /**
         * Runs once when END is reached. The run loop stops after it because the state stays END,
         * and the task is halted so it is not run again.
         */
        private void endState(
                Task task
        ) {
            PbArguments.checkNotNull(task, "task");
            task.halt();
            // Releases the connection if it is still held. On the paths shown it has already been
            // released and nulled in searchEndState, or was never obtained.
            if (this.intConnection != null) {
                References.cleanup(this.intConnection);
            }
        }

        /**
         * Steps of the lookup in the order the task passes through them; END is terminal.
         */
        private static enum State {

            IDLE,
            CONNECTED,
            SEARCH_END,
            END

        }

    }

    /**
     * Downloads the CA root certificate with one authenticated HTTPS GET and parses the body as
     * PEM. Every outcome is set on the future within a single run call.
     */
    private static final class GetCaRootCertificateTaskFunc implements Task.TaskFunction {

        /**
         * Per-instance trace stream. Steps are appended as they happen, failures mark it notable,
         * and it is released in run's outer finally block.
         */
        private final TraceStream isTrs;
        private final IdnaDomainName fixServiceDomainName;
        private final String fixUserName;
        private final String fixPassword;
        private final IdnaDomainName fixDomain;
        private final SimpleFutureResult<
            CryX509Certificate,
            CertEnrollmentServiceException
        > extFutureResult;

        /**
         * Opens the trace stream before the null checks, so it exists even if a check fails. All
         * state is final and the instance is used for a single run.
         */
        private GetCaRootCertificateTaskFunc(
                IdnaDomainName serviceDomainName,
                String userName,
                String password,
                IdnaDomainName domain
        ) {
            this.isTrs = Trace.newStream("CERTIFICATE_ENROLLMENT_SERVICE_GET_ROOT_CERTIFICATE");
            this.extFutureResult = SimpleFutureResult.newInstance();
            PbArguments.checkNotNull(serviceDomainName, "serviceDomainName");
            PbArguments.checkNotNull(userName, "userName");
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(domain, "domain");
            this.fixServiceDomainName = serviceDomainName;
            this.fixUserName = userName;
            this.fixPassword = password;
            this.fixDomain = domain;
        }

        public SimpleFutureResult<CryX509Certificate, CertEnrollmentServiceException> getFutureResult() {
            return this.extFutureResult;
        }

        /**
         * Sequence: build URL, create client, GET, check status, check content type, read body,
         * parse PEM. Each failure traces the cause, sets an exception and returns, and the nested
         * finally blocks still close the client, halt the task and release the trace stream.
         */
        @Override
        public void run(
                Task task
        ) {
            PbArguments.checkNotNull(task, "task");
            try {
                // The host comes from the domain name's string form; the fixed query string asks
                // the service for the CA certificate download.
                String urlStr = "https://" + this.fixServiceDomainName
                        + "/certsrv/certnew.cer?ReqID=CACert&Renewal=0&Enc=b64";
                URI uri;
                try {
                    // A host string that is not valid URI syntax fails here, before any client is
                    // created.
                    uri = new URI(urlStr);
                }
                catch (URISyntaxException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "run",
                            "Invalid URL: " + urlStr,
                            e,
                            false
                    );
                    this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                    return;
                }
                this.isTrs.append(
                        this.getClass(),
                        "run",
                        "Connecting to " + urlStr
                );
                HttpGet httpGet = new HttpGet(uri);
                CloseableHttpClient httpClient;
                try {
                    // newHttpClient has already traced its failure, so the exception is only
                    // passed on to the future here.
                    httpClient = CertEnrollmentService.newHttpClient(
                            this.fixDomain,
                            this.fixUserName,
                            this.fixPassword,
                            this.isTrs
                    );
                }
                catch (CertEnrollmentServiceException e) {
                    this.extFutureResult.setException(e);
                    return;
                }
                CryX509Certificate rootCertificate;
                try {
                    this.isTrs.append(
                            this.getClass(),
                            "run",
                            "Starting download..."
                    );

                    // Try-with-resources closes the response before the surrounding finally closes
                    // the client, including on the early returns inside.
                    try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                        final HttpEntity entity = response.getEntity();
                        final StatusLine statusLine = response.getStatusLine();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Response code: " + statusLine
                        );
                        final int statusCode = statusLine.getStatusCode();
                        // Any 4xx or 5xx status (400 to 599 inclusive) becomes a
                        // CertEnrollmentHttpException with code and reason phrase. For example,
                        // 404 fails here, while 200 or a 3xx passes on to the content type check.
                        if (400 <= statusCode && statusCode <= 599) {
                            this.isTrs.setNotable();
                            this.isTrs.append(
                                    this.getClass(),
                                    "run",
                                    "HTTP status code error detected: " + statusCode
                            );
                            this.extFutureResult.setException(CertEnrollmentHttpException.newInstance(
                                    statusCode,
                                    statusLine.getReasonPhrase()
                            ));
                            return;
                        }
                        // A response without a Content-Type header gives null; it is traced as
                        // null and rejected by the next check.
                        final Header contentType = entity.getContentType();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Content Type: " + (contentType == null ? "null" : contentType.getValue())
                        );
                        // The header value must equal text/html or application/pkix-cert exactly.
                        // A value carrying parameters, such as text/html followed by a charset,
                        // does not match and is rejected.
                        if (contentType == null || !("text/html".equals(contentType.getValue()) || "application/pkix-cert".equals(contentType.getValue()))) {
                            this.isTrs.setNotable();
                            this.isTrs.append(
                                    this.getClass(),
                                    "run",
                                    "Invalid \"text/html\" or \"application/pkix-cert\" content type"
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(
                                    "Invalid response content type: " + contentType
                            ));
                            return;
                        }
                        final PbBuffer content;
                        try {
                            // The whole body is buffered in memory, bounded by MAX_RESPONSE_SIZE
                            // through appendMax, before parsing starts.
                            content = PbBuffer.Builder.newInstance()
                                    .appendMax(
                                            entity.getContent(),
                                            MAX_RESPONSE_SIZE
                                    ).build();
                        }
                        catch (IOException e) {
                            this.isTrs.setNotable();
                            this.isTrs.appendBuffer(
                                    this.getClass(),
                                    "run",
                                    "Reading response failed.",
                                    e,
                                    false
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                            return;
                        }
                        // The body is traced in full before parsing, so a failed parse can be
                        // examined against the exact bytes received.
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Response content.",
                                content,
                                true
                        );
                        try {
                            // The buffer must hold PEM text; binary DER content with no PEM
                            // wrapping fails here as a PbParsingException.
                            rootCertificate = CryX509Certificate.newInstance(
                                    CryPem.newInstanceFromBuffer(content)
                            );
                        }
                        catch (PbParsingException e) {
                            this.isTrs.setNotable();
                            this.isTrs.appendBuffer(
                                    this.getClass(),
                                    "run",
                                    "Parsing root certificate PEM data failed.",
                                    e,
                                    false
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                            return;
                        }
                    }
                    catch (ClientProtocolException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Protocol error.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Executing request failed.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                }
                finally  {
                    // Closing the client happens after the response is closed. A close failure is
                    // only traced and does not change a result already set on the future.
                    try {
                        httpClient.close();
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Could not close HTTP client.",
                                e,
                                false
                        );
                    }
                }

                // Reached only when every step succeeded, because each failure path returns
                // earlier; rootCertificate is therefore assigned here.
                this.isTrs.appendBuffer(
                        this.getClass(),
                        "run",
                        "Root certificate successfully downloaded.",
                        rootCertificate,
                        false
                );
                this.extFutureResult.set(rootCertificate);
            }
            finally {
                // Runs on every exit, including the early returns and unchecked exceptions, so the
                // task never stays scheduled and the trace stream is always released.
                task.halt();
                References.cleanup(this.isTrs);
            }
        }

    }

    /**
     * Fetches the certificate request page over HTTPS and extracts the offered templates from its
     * template select box. The flow matches the root certificate download, except that only
     * text/html is accepted and the body is parsed as HTML.
     */
    private static final class GetTemplatesTaskFunc implements Task.TaskFunction {

        private final TraceStream isTrs;
        private final IdnaDomainName fixServiceDomainName;
        private final String fixUserName;
        private final String fixPassword;
        private final IdnaDomainName fixDomain;
        private final SimpleFutureResult<
            CertEnrollmentServiceTemplateList,
            CertEnrollmentServiceException
        > extFutureResult;

        private GetTemplatesTaskFunc(
                IdnaDomainName serviceDomainName,
                String userName,
                String password,
                IdnaDomainName domain
        ) {
            // Uses a trace stream of its own, separate from the other operations, so template
            // requests can be followed on their own.
            this.isTrs = Trace.newStream("CERTIFICATE_ENROLLMENT_SERVICE_GET_TEMPLATES");
            this.extFutureResult = SimpleFutureResult.newInstance();
            PbArguments.checkNotNull(serviceDomainName, "serviceDomainName");
            PbArguments.checkNotNull(userName, "userName");
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(domain, "domain");
            this.fixServiceDomainName = serviceDomainName;
            this.fixUserName = userName;
            this.fixPassword = password;
            this.fixDomain = domain;
        }

        public SimpleFutureResult<
            CertEnrollmentServiceTemplateList,
            CertEnrollmentServiceException
        > getFutureResult() {
            return this.extFutureResult;
        }

        @Override
        public void run(
                Task task
        ) {
            PbArguments.checkNotNull(task, "task");
            try {
                // Fixed request page path under /certsrv/ on the service host; no query parameters
                // are sent.
                String urlStr = "https://" + this.fixServiceDomainName
                        + "/certsrv/certrqxt.asp";
                URI uri;
                try {
                    uri = new URI(urlStr);
                }
                catch (URISyntaxException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "run",
                            "Invalid URL: " + urlStr,
                            e,
                            false
                    );
                    this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                    return;
                }
                this.isTrs.append(
                        this.getClass(),
                        "run",
                        "Connecting to " + urlStr
                );
                HttpGet httpGet = new HttpGet(uri);
                CloseableHttpClient httpClient;
                try {
                    httpClient = CertEnrollmentService.newHttpClient(
                            this.fixDomain,
                            this.fixUserName,
                            this.fixPassword,
                            this.isTrs
                    );
                }
                catch (CertEnrollmentServiceException e) {
                    this.extFutureResult.setException(e);
                    return;
                }
                CertEnrollmentServiceTemplateList templates;

                // Here the response, the catches and the client-closing finally sit in one try
                // statement. The response is closed first, then the catch or return runs, then the
                // client is closed.
                try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                    final HttpEntity entity = response.getEntity();
                    final StatusLine statusLine = response.getStatusLine();
                    this.isTrs.append(
                            this.getClass(),
                            "run",
                            "Response code: " + statusLine
                    );
                    final int statusCode = statusLine.getStatusCode();
                    if (400 <= statusCode && statusCode <= 599) {
                        this.isTrs.setNotable();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "HTTP status code error detected: " + statusCode
                        );
                        this.extFutureResult.setException(CertEnrollmentHttpException.newInstance(
                                statusCode,
                                statusLine.getReasonPhrase()
                        ));
                        return;
                    }
                    final Header contentType = entity.getContentType();
                    this.isTrs.append(
                            this.getClass(),
                            "run",
                            "Content Type: " + (contentType == null ? "null" : contentType.getValue())
                    );
                    // Only an exact text/html value is accepted, because the body is handed to the
                    // HTML parser.
                    if (contentType == null || !"text/html".equals(contentType.getValue())) {
                        this.isTrs.setNotable();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Invalid \"text/html\" content type"
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(
                                "Invalid response content type: " + contentType
                        ));
                        return;
                    }
                    final PbBuffer content;
                    try {
                        content = PbBuffer.Builder.newInstance()
                                .appendMax(
                                        entity.getContent(),
                                        MAX_RESPONSE_SIZE
                                ).build();
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Reading response failed.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "run",
                            "Response content.",
                            content,
                            true
                    );
                    try {
                        // The URL string is passed as the parser's base URI, which jsoup uses to
                        // resolve relative links in the page.
                        templates = this.parseTemplates(
                                BufferInputStream.newInstance(content),
                                urlStr
                        );
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Reading response data failed.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                    catch (PbParsingException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Parsing templates failed.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                }
                catch (ClientProtocolException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "run",
                            "Protocol error.",
                            e,
                            false
                    );
                    this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                    return;
                }
                catch (IOException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "run",
                            "Executing request failed.",
                            e,
                            false
                    );
                    this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                    return;
                }
                finally  {
                    try {
                        httpClient.close();
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Could not close HTTP client.",
                                e,
                                false
                        );
                    }
                }

                // The stored form of the list is traced instead of the list object, giving a
                // readable record of what was parsed.
                this.isTrs.appendBuffer(
                        this.getClass(),
                        "run",
                        "Templates successfully requested.",
                        templates.store(),
                        false
                );
                this.extFutureResult.set(templates);
            }
            finally {
                task.halt();
                References.cleanup(this.isTrs);
            }
        }

       /**
        * Finds the first select element whose name is lbCertTemplate and whose id is
        * lbCertTemplateID, and turns each of its option values into a template. A box with no
        * usable options gives an empty list; a page without the box throws.
        */
       private CertEnrollmentServiceTemplateList parseTemplates(
                InputStream inputStream,
                String baseUri
        ) throws IOException, PbParsingException {
        // A null charset makes jsoup detect the encoding from a byte order mark or meta tag,
        // falling back to UTF-8.
        Document document = Jsoup.parse(inputStream, null, baseUri);
        Element templatesSelectElemement = null;
        Elements selectElements = document.select("select");
        for (Element selectElement : selectElements) {
            // Both the name and the id must match exactly, including case; a select box that
            // matches only one of them is skipped.
            if (!"lbCertTemplate".equals(selectElement.attr("name"))) {
                continue;
            }
            if (!"lbCertTemplateID".equals(selectElement.attr("id"))) {
                continue;
            }
            templatesSelectElemement = selectElement;
            break;
        }
        // A page without the box, for example an error or login page delivered as text/html, is
        // reported as a parsing failure rather than an empty list.
        if (templatesSelectElemement == null) {
            throw PbParsingException.newInstance("Could not find templates.");
        }
        // getElementsByTag searches all descendants, so options nested inside optgroup elements
        // are found too.
        Elements optionElements = templatesSelectElemement.getElementsByTag("option");
        // The option count is only an initial capacity; options skipped below make the final list
        // shorter.
        CertEnrollmentServiceTemplateList.Builder builder = CertEnrollmentServiceTemplateList.Builder.newInstance(
                optionElements.size()
        );
        for (Element optionElement : optionElements) {
            // Options without a value attribute carry no template data to parse and are skipped.
            if (!optionElement.hasAttr("value")) {
                continue;
            }
            builder.add(CertEnrollmentServiceTemplate.parse(optionElement.attr("value")));
        }
        return builder.build();
       }

    }

    /**
     * Submits the CSR with the chosen template to the request form, reads the link to the issued
     * certificate from the result page and downloads it with a second GET on the same client. A
     * result page without the link is checked for a request denial, which is reported as a
     * CertEnrollmentCertificateRequestException.
     */
    private static final class GetCertificateTaskFunc implements Task.TaskFunction {

        private final TraceStream isTrs;
        private final CryX509Csr fixCsr;
        private final String fixTemplateRealName;
        private final IdnaDomainName fixServiceDomainName;
        private final String fixUserName;
        private final String fixPassword;
        private final IdnaDomainName fixDomain;
        private final SimpleFutureResult<
            CryX509Certificate,
            CertEnrollmentServiceException
        > extFutureResult;

        private GetCertificateTaskFunc(
                CryX509Csr csr,
                String templateRealName,
                IdnaDomainName serviceDomainName,
                String userName,
                String password,
                IdnaDomainName domain
        ) {
            // Keeps the CSR and template name for the form; like the other task functions, it is
            // used for a single run.
            this.isTrs = Trace.newStream("CERTIFICATE_ENROLLMENT_SERVICE_GET_CERTIFICATE");
            this.extFutureResult = SimpleFutureResult.newInstance();
            PbArguments.checkNotNull(csr, "csr");
            PbArguments.checkNotNull(templateRealName, "templateRealName");
            PbArguments.checkNotNull(serviceDomainName, "serviceDomainName");
            PbArguments.checkNotNull(userName, "userName");
            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(domain, "domain");
            this.fixCsr = csr;
            this.fixTemplateRealName = templateRealName;
            this.fixServiceDomainName = serviceDomainName;
            this.fixUserName = userName;
            this.fixPassword = password;
            this.fixDomain = domain;
        }

        public SimpleFutureResult<
            CryX509Certificate,
            CertEnrollmentServiceException
        > getFutureResult() {
            return this.extFutureResult;
        }

        @Override
        public void run(
                Task task
        ) {
            PbArguments.checkNotNull(task, "task");
            try {
                // The form is posted to this page; the download link found in the reply is
                // resolved against /certsrv/ on the same host.
                String urlStr = "https://" + this.fixServiceDomainName
                        + "/certsrv/certfnsh.asp";
                URI uri;
                try {
                    uri = new URI(urlStr);
                }
                catch (URISyntaxException e) {
                    this.isTrs.setNotable();
                    this.isTrs.appendBuffer(
                            this.getClass(),
                            "run",
                            "Invalid URL: " + urlStr,
                            e,
                            false
                    );
                    this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                    return;
                }
                this.isTrs.append(
                        this.getClass(),
                        "run",
                        "URL: " + urlStr
                );
                // Created before the client so the form entity can be attached inside the try
                // block whose finally closes the client.
                HttpPost httpPost = new HttpPost(uri);
                CloseableHttpClient httpClient;
                try {
                    httpClient = CertEnrollmentService.newHttpClient(
                            this.fixDomain,
                            this.fixUserName,
                            this.fixPassword,
                            this.isTrs
                    );
                }
                catch (CertEnrollmentServiceException e) {
                    this.extFutureResult.setException(e);
                    return;
                }
                CryX509Certificate certificate;

                try {
                    // Form fields for the request page, in the order they are added; all values
                    // are plain strings and are URL-encoded together below.
                    ArrayList<NameValuePair> parameters = new ArrayList<>();
                    // The CSR's string form is sent as the request body field.
                    parameters.add(new BasicNameValuePair(
                            "CertRequest",
                            this.fixCsr.toString()
                    ));
                    parameters.add(new BasicNameValuePair(
                            "TargetStoreFlags",
                            "0"
                    ));
                    parameters.add(new BasicNameValuePair(
                            "SaveCert",
                            "No"
                    ));
                    parameters.add(new BasicNameValuePair(
                            "Mode",
                            "newreq"
                    ));
                    // The friendly name combines a fixed label with the current DateTime, so two
                    // requests made at different times carry different names.
                    parameters.add(new BasicNameValuePair(
                            "FriendlyType",
                            "By anynode requested certificate " + DateTime.newInstanceNow().toString()
                    ));
                    parameters.add(new BasicNameValuePair(
                            "ThumbPrint",
                            ""
                    ));
                    // One attribute line naming the template, ended with CRLF. Example: template
                    // real name WebServer gives CertificateTemplate:WebServer followed by CR LF.
                    String attributes = "";
                    attributes += "CertificateTemplate:" + this.fixTemplateRealName + "\r\n";
                    parameters.add(new BasicNameValuePair(
                            "CertAttrib",
                            attributes
                    ));
                    // Encodes every field as application/x-www-form-urlencoded in UTF-8, so
                    // non-ASCII template names are percent-encoded.
                    httpPost.setEntity(new UrlEncodedFormEntity(
                            parameters,
                            StandardCharsets.UTF_8
                    ));

                    this.isTrs.append(
                            this.getClass(),
                            "run",
                            "Sending request..."
                    );

                    String downloadUrl;
                    // First request: the posted form. Its response is closed before the download
                    // request below is sent on the same client.
                    try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                        final HttpEntity entity = response.getEntity();
                        final StatusLine statusLine = response.getStatusLine();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Response code: " + statusLine
                        );
                        final int statusCode = statusLine.getStatusCode();
                        if (400 <= statusCode && statusCode <= 599) {
                            this.isTrs.setNotable();
                            this.isTrs.append(
                                    this.getClass(),
                                    "run",
                                    "HTTP status code error detected: " + statusCode
                            );
                            this.extFutureResult.setException(CertEnrollmentHttpException.newInstance(
                                    statusCode,
                                    statusLine.getReasonPhrase()
                            ));
                           return;
                        }
                        final Header contentType = entity.getContentType();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Content Type: " + (contentType == null ? "null" : contentType.getValue())
                        );
                        // The result page must be exactly text/html because it is parsed for a
                        // link or an error paragraph.
                        if (contentType == null || !"text/html".equals(contentType.getValue())) {
                            this.isTrs.setNotable();
                            this.isTrs.append(
                                    this.getClass(),
                                    "run",
                                    "Invalid \"text/html\" content type"
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(
                                    "Invalid response content type: " + contentType
                            ));
                            return;
                        }
                        final PbBuffer content;
                        try {
                            content = PbBuffer.Builder.newInstance()
                                    .appendMax(
                                            entity.getContent(),
                                            MAX_RESPONSE_SIZE
                                    ).build();
                        }
                        catch (IOException e) {
                            this.isTrs.setNotable();
                            this.isTrs.appendBuffer(
                                    this.getClass(),
                                    "run",
                                    "Reading response failed.",
                                    e,
                                    false
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                            return;
                        }
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Response content.",
                                content,
                                true
                        );
                        try {
                            downloadUrl = "https://" + this.fixServiceDomainName + "/certsrv/"
                                    + this.parseRelativePemCertificateDownloadUrl(
                                            BufferInputStream.newInstance(content),
                                            urlStr
                                    );
                        }
                        catch (PbParsingException e) {
                            // Without a download link the page is expected to describe a request error.
                            CertEnrollmentCertificateRequestException certificateRequestException;
                            // The buffered content is read a second time through a new stream,
                            // which is possible because the whole body was kept in the PbBuffer.
                            try {
                                certificateRequestException = this.parseCertificateRequestError(
                                        BufferInputStream.newInstance(content),
                                        urlStr
                                );
                            }
                            catch (PbParsingException e2) {
                                // Neither a download link nor a denial paragraph was found, so the
                                // link-parsing exception is the one traced and reported.
                                this.isTrs.setNotable();
                                this.isTrs.appendBuffer(
                                        this.getClass(),
                                        "run",
                                        "Parsing relative download URL failed.",
                                        e,
                                        false
                                );
                                this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                                return;
                            }
                            // A denial parsed from the page is reported as its own exception type,
                            // carrying the server's error and reason text.
                            this.isTrs.setNotable();
                            this.isTrs.appendBuffer(
                                    this.getClass(),
                                    "run",
                                    "Getting certificate failed.",
                                    certificateRequestException,
                                    false
                            );
                            this.extFutureResult.setException(certificateRequestException);
                            return;
                        }

                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Parsed download URL: " + downloadUrl
                        );
                    }
                    catch (ClientProtocolException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Protocol error.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Executing request failed.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }

                    // HttpGet(String) builds the URI itself; because the link passed the .cer and
                    // enc=b64 checks, the URL always has that shape.
                    HttpGet httpGet = new HttpGet(downloadUrl);

                    this.isTrs.append(
                            this.getClass(),
                            "run",
                            "Starting download..."
                    );

                    // Second request on the same client and credentials, with the same status,
                    // content type, size and PEM checks as the root certificate download.
                    try (CloseableHttpResponse response2 = httpClient.execute(httpGet)) {
                        final HttpEntity entity2 = response2.getEntity();
                        final StatusLine statusLine2 = response2.getStatusLine();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Response code: " + statusLine2
                        );
                        final int statusCode2 = statusLine2.getStatusCode();
                        if (400 <= statusCode2 && statusCode2 <= 599) {
                            this.isTrs.setNotable();
                            this.isTrs.append(
                                    this.getClass(),
                                    "run",
                                    "HTTP status code error detected: " + statusCode2
                            );
                            this.extFutureResult.setException(CertEnrollmentHttpException.newInstance(
                                    statusCode2,
                                    statusLine2.getReasonPhrase()
                            ));
                            return;
                        }
                        final Header contentType2 = entity2.getContentType();
                        this.isTrs.append(
                                this.getClass(),
                                "run",
                                "Content Type: " + (contentType2 == null ? "null" : contentType2.getValue())
                        );
                        // Certificate downloads accept text/html or application/pkix-cert,
                        // matching exactly as in the root certificate task.
                        if (contentType2 == null || !("text/html".equals(contentType2.getValue()) || "application/pkix-cert".equals(contentType2.getValue()))) {
                            this.isTrs.setNotable();
                            this.isTrs.append(
                                    this.getClass(),
                                    "run",
                                    "Invalid \"text/html\" or \"application/pkix-cert\" content type"
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(
                                    "Invalid response content type: " + contentType2
                            ));
                            return;
                        }
                        final PbBuffer content2;
                        try {
                            content2 = PbBuffer.Builder.newInstance()
                                    .appendMax(
                                            entity2.getContent(),
                                            MAX_RESPONSE_SIZE
                                    ).build();
                        }
                        catch (IOException e) {
                            this.isTrs.setNotable();
                            this.isTrs.appendBuffer(
                                    this.getClass(),
                                    "run",
                                    "Reading response failed.",
                                    e,
                                    false
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                            return;
                        }

                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Response content.",
                                content2,
                                true
                        );
                        // The downloaded body must hold PEM text for the issued certificate.
                        try {
                            certificate = CryX509Certificate.newInstance(
                                    CryPem.newInstanceFromBuffer(content2)
                            );
                        }
                        catch (PbParsingException e) {
                            this.isTrs.setNotable();
                            this.isTrs.appendBuffer(
                                    this.getClass(),
                                    "run",
                                    "Parsing certificate PEM data failed.",
                                    e,
                                    false
                            );
                            this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                            return;
                        }
                    }
                    catch (ClientProtocolException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Protocol error.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Executing request failed.",
                                e,
                                false
                        );
                        this.extFutureResult.setException(new CertEnrollmentServiceException(e));
                        return;
                    }
                }
                finally  {
                    // Closes the client after both requests or after any early return from either
                    // of them; a failure to close is only traced.
                    try {
                        httpClient.close();
                    }
                    catch (IOException e) {
                        this.isTrs.setNotable();
                        this.isTrs.appendBuffer(
                                this.getClass(),
                                "run",
                                "Could not close HTTP client.",
                                e,
                                false
                        );
                    }
                }

                // Reached only after both requests succeeded, which is why certificate is
                // definitely assigned here.
                this.isTrs.appendBuffer(
                        this.getClass(),
                        "run",
                        "Certificate successfully created.",
                        certificate,
                        false
                );
                this.extFutureResult.set(certificate);
            }
            finally {
                task.halt();
                References.cleanup(this.isTrs);
            }
        }

        /**
         * Returns the first anchor href that, after lowercasing, contains both .cer and enc=b64.
         * The returned value is the lowercased href, relative to /certsrv/, and a page without
         * such a link throws.
         */
        private String parseRelativePemCertificateDownloadUrl(
                InputStream inputStream,
                String baseUri
        ) throws IOException, PbParsingException {
            Document document = Jsoup.parse(inputStream, null, baseUri);
            Elements aElements = document.select("a");
            for (Element aElement : aElements) {
                // jsoup returns an empty string for a missing attribute, which fails the substring
                // tests and is skipped.
                String hrefValue = aElement.attr("href");
                if (hrefValue == null) {
                    continue;
                }
                hrefValue = hrefValue.toLowerCase();
                // Both substrings must appear. Example: certnew.cer?enc=bin has no enc=b64, so it
                // is skipped and a later anchor is tried.
                if (hrefValue.contains(".cer") && hrefValue.contains("enc=b64")) {
                    return hrefValue;
                }
            }
            // The caller takes this as its cue to look for a request denial on the same page.
            throw PbParsingException.newInstance("Download link not found.");
        }

        /**
         * Reads the denial text from the paragraph with id locDenied and the reason from the one
         * with id locInfoReqIDAndReason, comparing ids without case. The error text is required
         * and the reason is optional.
         */
        private CertEnrollmentCertificateRequestException parseCertificateRequestError(
                InputStream inputStream,
                String baseUri
        ) throws IOException, PbParsingException {
            Document document = Jsoup.parse(inputStream, null, baseUri);

            String error = null;
            String reason = null;
            Elements pElements = document.select("p");
            for (Element pElement : pElements) {
                // jsoup returns an empty string for an element without an id, so such paragraphs
                // match neither id below.
                String idValue = pElement.id();
                if (idValue == null) {
                    continue;
                }
                // A later locDenied paragraph overwrites an earlier one until both texts are
                // known. If the reason came first, finding the error ends the loop.
                if (idValue.toLowerCase().equals("locdenied")) {
                    error = pElement.text();
                    if (reason != null) {
                        break;
                    }
                }
                // Any paragraph that is not the reason paragraph moves on here, including the
                // locDenied one just handled.
                if (!idValue.toLowerCase().equals("locinforeqidandreason")) {
                    continue;
                }
                // Once the reason is found after the error, the loop ends. Example: error
                // paragraph first, then reason paragraph, gives break at the reason.
                reason = pElement.text();
                if (error != null) {
                    break;
                }
            }

            // Without denial text the page is neither a success nor a recognised error; the caller
            // then reports the original link-parsing failure.
            if (error == null) {
                throw PbParsingException.newInstance("Page does not contain a certificate request error.");
            }
            if (reason == null) {
                // A missing reason is tolerated.
                reason = "";
            }

            // Packs the two visible texts into the exception that the caller completes the future
            // with.
            return CertEnrollmentCertificateRequestException.newInstance(error, reason);
        }

    }

    /**
     * Builds an HTTPS client that offers NTLM credentials for the ASCII form of the domain to any
     * host. Each failure is traced on trs before it is thrown, so callers only pass the exception
     * to their future. The caller owns the returned client and must close it.
     */
    @SuppressWarnings("deprecation")
    private static CloseableHttpClient newHttpClient(
            IdnaDomainName domain,
            String userName,
            String password,
            TraceStream trs
    ) throws CertEnrollmentServiceException {
        PbArguments.checkNotNull(domain, "domain");
        PbArguments.checkNotNull(userName, "userName");
        PbArguments.checkNotNull(password, "password");
        PbArguments.checkNotNull(trs, "trs");

        SSLContext sslContext;
        try {
            // Requests an SSLContext for the generic SSL protocol name; a provider that does not
            // support it causes the NoSuchAlgorithmException handled below.
            sslContext = SSLContext.getInstance("SSL");
        }
        catch (NoSuchAlgorithmException e) {
            trs.setNotable();
            trs.appendBuffer(
                    CertEnrollmentService.class,
                    "newHttpClient",
                    "SSL protocol is unsupported.",
                    e,
                    false
            );
            throw new CertEnrollmentServiceException(e);
        }

        try {
            // Passing null key and trust managers makes JSSE use the default key and trust
            // managers of the installed providers, with a fresh SecureRandom as the randomness
            // source.
            sslContext.init(
                    null,
                    null,
                    new SecureRandom()
            );
        }
        catch (KeyManagementException e) {
            trs.setNotable();
            trs.appendBuffer(
                    CertEnrollmentService.class,
                    "newHttpClient",
                    "Initialization of SSL context failed.",
                    e,
                    false
            );
            throw new CertEnrollmentServiceException(e);
        }

        // Combines the context with HttpClient's default hostname verifier, which checks the
        // server certificate names against the requested host.
        SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(
                sslContext,
                SSLConnectionSocketFactory.getDefaultHostnameVerifier()
        );
        String domainAscii;
        try {
            // The NTLM domain must be ASCII; an internationalized domain that cannot be encoded
            // stops client creation with an exception.
            domainAscii = domain.toAscii();
        }
        catch (EncodingException e) {
            trs.setNotable();
            trs.appendBuffer(
                    CertEnrollmentService.class,
                    "newHttpClient",
                    "Invalid domain: " + domain,
                    e,
                    false
            );
            throw new CertEnrollmentServiceException(e);
        }

        // AuthScope.ANY makes the credentials available for any host, port and realm the client is
        // challenged by. The empty string is passed as the workstation name.
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(
                AuthScope.ANY,
                new NTCredentials(
                        userName,
                        password,
                        "",
                        domainAscii
                )
        );

        // Tells the client to prefer NTLM when the server offers several authentication schemes.
        RequestConfig defaultRequestConfig = RequestConfig.custom()
                .setTargetPreferredAuthSchemes(
                        ImmutableList.of(
                                AuthSchemes.NTLM
                        )
                )
                .build();

        // Only the SSL factory, credentials and request config are customised; everything else
        // keeps HttpClients defaults.
        return HttpClients.custom()
                .setSSLSocketFactory(socketFactory)
                .setDefaultCredentialsProvider(credentialsProvider)
                .setDefaultRequestConfig(defaultRequestConfig)
                .build();
    }

}
