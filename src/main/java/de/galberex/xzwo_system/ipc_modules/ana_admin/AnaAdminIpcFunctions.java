package de.galberex.xzwo_system.ipc_modules.ana_admin;

import de.galberex.anynodead.ana_admin.AnaAdminCapabilitiesResponseData;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.anynodead.ana_admin.misc.AnaAdminAdminStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminDomainResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminHostnameResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminPasswordResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetDomainResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetHostnameResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdConfigResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetTimezoneResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdConfigResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSshdStateResponseData;
import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsResponseData;
import de.galberex.anynodead.ana_admin.rexec.AnaAdminRexecOptions;
import de.galberex.anynodead.ana_admin.shutdown.AnaAdminShutdownType;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreAddRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreDeleteRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumResponseData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminAdminStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminCertificateStoreAddRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminCertificateStoreDeleteRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminCertificateStoreEnumRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminDomainRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminFileSystemStatsRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminGetAvailableTimezonesRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminGetAvailableTimezonesWithOffsetRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminGetTimezoneRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminHostnameRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminRepositoryProxyRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetAdminPasswordRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetAdminStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetDomainRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetHostnameRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetRepositoryProxyRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetSshdConfigRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetSshdStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetTimezoneRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSshdConfigRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSshdStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminVersionsRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.rexec.AnaAdminRexecReadRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.rexec.AnaAdminRexecStartRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.rexec.AnaAdminRexecStopRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.rexec.AnaAdminRexecWriteRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.shutdown.AnaAdminShutdownRequest;

/**
 * Encapsulates the IPC requests for ana_admin.
 */
public class AnaAdminIpcFunctions extends BaseReferenceCountedObject
{
    /**
     * This is the one sort shared by every instance and passed to the base class. It ties the
     * object's reference tracking to XzwoSystemModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnaAdminIpcFunctions.class);

    /**
     * This is set once in the constructor and never reassigned. Every request method sends through
     * this same session.
     */
    private IpcClientSession fixSession;

    /**
     * This is the only way to build an instance, because the constructor is private. The returned
     * object starts with its own reference and must be released by the caller. Releasing it also
     * gives back the session reference it holds.
     */
    public static AnaAdminIpcFunctions newInstance(IpcClientSession session)
    {
        return new AnaAdminIpcFunctions(session);
    }

    private AnaAdminIpcFunctions(IpcClientSession session)
    {
        super(SORT);

        // Holds a reference of its own on the session, so the session stays usable for as long as
        // this object exists, however the caller handles its own reference. The cleanup in
        // onRelease balances this; every retain here must have exactly one matching cleanup there.
        fixSession         = References.retain(session);
    }

    /**
     * Read the current status of the {@code Administration} service.
     *
     * @return A {@link PbFutureResult<AnaAdminAdminStateResponseData, PbException>} containing the current status of the {@code Administration} service.
     */
    public PbFutureResult<AnaAdminAdminStateResponseData, PbException> adminState()
    {
        // The monitor makes the released check and the building of the request one step. Without
        // it, a release on another thread could run between checkReleased and newInstance, and the
        // request would be built on a session that was already cleaned up. The lock is held only
        // while the request is created. Waiting on the returned future happens outside it, so a
        // slow reply never blocks other callers.
        synchronized (isMonitor)
        {
            // This must come before the request is built. After release it stops the call here,
            // and no request is ever sent. Every public method follows this same check-then-build
            // order inside the monitor. New methods should keep that order.
            checkReleased();
            // This returns the future at once and does not wait for the reply. Errors from the
            // remote side arrive through the future as a PbException; they are not thrown here.
            return AnaAdminAdminStateRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Enumerate the certificates in the certificate store.
     *
     * @param requestData The search filters to apply.
     * @return A {@link PbFutureResult<AnaAdminCertificateStoreEnumResponseData, PbException>} containing result data of the certificate store enumeration.
     */
    public PbFutureResult<AnaAdminCertificateStoreEnumResponseData, PbException> certificateStoreEnum(AnaAdminCertificateStoreEnumRequestData requestData)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // requestData is passed on as given. Any filtering rules, and what an empty filter
            // means, are up to the request class and the remote service.
            return AnaAdminCertificateStoreEnumRequest.newInstance(fixSession, requestData).getResult();
        }
    }

    /**
     * Add a certificate to the certificate store.
     *
     * @param requestData The certificate to add, as well as optional settings for automatic deletion.
     * @return A {@link PbFutureResult<PbOptional<Void>, PbException>} containing {@link de.galberex.pb.ExceptionCodes#OPERATION_FAILED} if the certificate cannot be added,
     * {@link de.galberex.pb.ExceptionCodes#ENTITY_ALREADY_EXISTS} if it is flagged with {@code replace_exists=false}
     * and already stored or {@link de.galberex.pb.ExceptionCodes#INVALID_ARGUMENT} if it was already expired.
     */
    public PbFutureResult<PbOptional<Void>, PbException> certificateStoreAdd(AnaAdminCertificateStoreAddRequestData requestData)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Whether an existing certificate is replaced depends on the replace flag in
            // requestData. The ENTITY_ALREADY_EXISTS case in the future only applies when
            // replacement is turned off.
            return AnaAdminCertificateStoreAddRequest.newInstance(fixSession, requestData).getResult();
        }
    }

    /**
     * Remove a certificate from the certificate store.
     *
     * @param requestData The certificate to remove.
     * @return A {@link PbFutureResult<PbOptional<Void>, PbException>} containing {@link de.galberex.pb.ExceptionCodes#OPERATION_FAILED} if the certificate could not be deleted
     * or {@link de.galberex.pb.ExceptionCodes#RESOURCE_NOT_FOUND} if no matching certificate exists.
     */
    public PbFutureResult<PbOptional<Void>, PbException> certificateStoreDelete(AnaAdminCertificateStoreDeleteRequestData requestData)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // A delete that matches nothing shows up as RESOURCE_NOT_FOUND in the future, not as
            // an empty success.
            return AnaAdminCertificateStoreDeleteRequest.newInstance(fixSession, requestData).getResult();
        }
    }

    /**
     * Read the current domain.
     * <p>
     * If the domain is not set, the result will be an empty optional.
     *
     * @return A {@link PbFutureResult<AnaAdminDomainResponseData, PbException>} containing the current domain.
     */
    public PbFutureResult<AnaAdminDomainResponseData, PbException> domain()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // A domain that is not set is a normal empty result, not an error. Callers must handle
            // the empty optional.
            return AnaAdminDomainRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Retrieve file system information for all filesystems relevant for the ANA management interface, like the primary system
     * storage, the user data storage and (if present) the late-upgrade storage.
     *
     * @param requestData Flags for additional options, currently reserved.
     * @return A {@link PbFutureResult<AnaAdminFileSystemStatsResponseData, PbException>} containing the statistics of the filesystems.
     */
    public PbFutureResult<AnaAdminFileSystemStatsResponseData, PbException> fileSystemStats(AnaAdminFileSystemStatsRequestData requestData)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The flags in requestData are passed through unchanged.
            return AnaAdminFileSystemStatsRequest.newInstance(fixSession, requestData).getResult();
        }
    }

    /**
     * Query the capabilities of the ANA system we are talking to.
     *
     * @return A {@link PbFutureResult<AnaAdminCapabilitiesResponseData, PbException>} containing information about the capabilities of the ANA system we are currently running on.
     */
    public PbFutureResult<AnaAdminCapabilitiesResponseData, PbException> getAdminCapabilities()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return AnaAdminCapabilitiesRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Retrieve a list of available timezones by their IANA names.
     *
     * @return A {@link PbFutureResult<PbTimezoneIanaList, PbException>} containing a list of IANA timezone names available on the ANA system we are currently running on.
     */
    public PbFutureResult<PbTimezoneIanaList, PbException> timezonesList()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // This lists names only. Use timezonesListEx when the UTC offsets are also needed.
            return AnaAdminGetAvailableTimezonesRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Retrieve a list of available timezones by their IANA names and their UTC offsets.
     *
     * @return A {@link PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, PbException>} containing a list of IANA timezone names available on the ANA system we are currently running on.
     */
    public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, PbException> timezonesListEx()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The offsets in the map are in minutes, going by the map type's name. For example, an
            // entry of 60 means one hour ahead of UTC.
            return AnaAdminGetAvailableTimezonesWithOffsetRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Read the current timezone.
     * If the timezone is not set, the result will be a request error.
     *
     * @param hint A timezone, which may be returned if cannot determine the timezone by any other method.
     * @return A {@link PbFutureResult<PbTimezone.Iana, PbException>} containing the current timezone as an IANA timezone name.
     */
    public PbFutureResult<PbTimezone.Iana, PbException> timezone(PbOptional<PbTimezone.Iana> hint)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // hint is forwarded with the request. If the current timezone cannot be found, the
            // future ends in an error rather than an empty value.
            return AnaAdminGetTimezoneRequest.newInstance(fixSession, hint).getResult();
        }
    }

    /**
     * Read the current hostname.
     * <p>
     * If the hostname is not set, the result will be an empty optional.
     *
     * @return A {@link PbFutureResult<AnaAdminHostnameResponseData, PbException>} containing the current hostname.
     */
    public PbFutureResult<AnaAdminHostnameResponseData, PbException> hostname()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // As with domain(), a hostname that is not set comes back as an empty optional.
            return AnaAdminHostnameRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Set the {@code Administration} service password.
     *
     * @param password The new password for the {@code Administration} service user.
     * @return A {@link PbFutureResult<AnaAdminSetAdminPasswordResponseData, PbException>} containing an empty response, or {@link de.galberex.pb.PbException} if the password cannot be set.
     */
    public PbFutureResult<AnaAdminSetAdminPasswordResponseData, PbException> setAdminPassword(String password)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The password string is handed straight to the request. No checks on length or
            // content are made here.
            return AnaAdminSetAdminPasswordRequest.newInstance(fixSession, password).getResult();
        }
    }

    /**
     * Start or stop the {@code Administration} service.
     *
     * @param enabled True to start the service, false to stop it.
     * @return A {@link PbFutureResult<AnaAdminSetAdminStateResponseData, PbException>} containing an empty response on success and {@link de.galberex.pb.PbException}
     * if the service cannot be started or stopped.
     */
    public PbFutureResult<AnaAdminSetAdminStateResponseData, PbException> setAdminState(boolean enabled)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // true starts the Administration service and false stops it. A failure to change the
            // state arrives as a PbException in the future.
            return AnaAdminSetAdminStateRequest.newInstance(fixSession, enabled).getResult();
        }
    }

    /**
     * Set the domain name.
     *
     * @param domain The new domain name.
     * @return A {@link PbFutureResult<AnaAdminSetDomainResponseData, PbException>} containing an empty response on success and {@link de.galberex.pb.PbException}
     * if the domain cannot be set.
     */
    public PbFutureResult<AnaAdminSetDomainResponseData, PbException> setDomain(String domain)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The domain string is forwarded without any checks at this level.
            return AnaAdminSetDomainRequest.newInstance(fixSession, domain).getResult();
        }
    }

    /**
     * Set the hostname.
     *
     * @param hostname The new hostname.
     * @return A {@link PbFutureResult<AnaAdminSetHostnameResponseData, PbException>} containing an empty response on success and {@link de.galberex.pb.PbException}
     * if the hostname cannot be set.
     */
    public PbFutureResult<AnaAdminSetHostnameResponseData, PbException> setHostname(String hostname)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The hostname string is forwarded without any checks at this level.
            return AnaAdminSetHostnameRequest.newInstance(fixSession, hostname).getResult();
        }
    }

    /**
     * Retrieve the current proxy configuration.
     *
     * @return A {@link PbFutureResult<AnaAdminRepositoryProxyRequestData, PbException>} containing the current proxy server URI.
     * If no proxy server is configured, the optional {@code uri} will be empty.
     * If the URI is set, it should be the complete URI, like {@code "http://proxy.example:80/"}
     */
    public PbFutureResult<AnaAdminRepositoryProxyRequestData, PbException> getProxyConfiguration()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The result reuses the request data type. An empty uri there means no proxy is
            // configured.
            return AnaAdminRepositoryProxyRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Set the proxy configuration for all repositories.
     *
     * @param requestData The proxy configuration as a proxy server URI.
     * @return A {@link PbFutureResult<PbOptional<Boolean>, PbException>} containing {@link de.galberex.pb.ExceptionCodes#INVALID_ARGUMENT} if the proxy URI is invalid or {@link de.galberex.pb.ExceptionCodes#OPERATION_FAILED}
     * if the request can be read, but not processed.
     */
    public PbFutureResult<PbOptional<Boolean>, PbException> setProxyConfiguration(AnaAdminRepositoryProxyRequestData requestData)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // An invalid proxy URI is rejected by the remote side as INVALID_ARGUMENT, not here.
            return AnaAdminSetRepositoryProxyRequest.newInstance(fixSession, requestData).getResult();
        }
    }

    /**
     * Update the sshd configuration.
     *
     * @param config Either a well-formed sshd configuration, or an empty struct to reset the configuration to the vendor default.
     *               The sshd configuration contains elements for domain sockets rexec servers, e.g. {@code "rexec.N"}.
     *               If an unknown servername is requested, the configuration will contain an empty addresses list.
     * @return A {@link PbFutureResult<AnaAdminSetSshdConfigResponseData, PbException>} containing either the old sshd configuration, an empty Response for an empty input,
     * or a {@code de.galberex.pb.PbException} if the config is invalid.
     */
    public PbFutureResult<AnaAdminSetSshdConfigResponseData, PbException> setSshdConfig(AnaAdminSshConfig config)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // An empty config is not a no-op; it resets sshd to the vendor default. When a config
            // is given, the future returns the configuration that was in place before it was
            // replaced.
            return AnaAdminSetSshdConfigRequest.newInstance(fixSession, config).getResult();
        }
    }

    /**
     * Enable/disable the sshd service modes.
     *
     * @param serviceState Sshd service states.
     * @return A {@link PbFutureResult<AnaAdminSetSshdStateResponseData, PbException>} containing an empty response on success and {@link de.galberex.pb.PbException}
     * if the sshd state cannot be changed as requested.
     */
    public PbFutureResult<AnaAdminSetSshdStateResponseData, PbException> setSshdState(PbFlagSet<AnaAdminServiceState> serviceState)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The whole set of flags is sent, so any mode not included in serviceState is asked to
            // be off.
            return AnaAdminSetSshdStateRequest.newInstance(fixSession, serviceState).getResult();
        }
    }

    /**
     * Set the timezone.
     *
     * @param timezone The new IANA timezone name.
     * @return A {@link PbFutureResult<AnaAdminSetTimezoneResponseData, PbException>} containing an empty response on success and {@link de.galberex.pb.PbException}
     * if the timezone cannot be set.
     */
    public PbFutureResult<AnaAdminSetTimezoneResponseData, PbException> setTimezone(PbTimezone.Iana timezone)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return AnaAdminSetTimezoneRequest.newInstance(fixSession, timezone).getResult();
        }
    }

    /**
     * Read the current sshd config.
     * <p>
     * If no sshd configuration is available, the result will be a request error.
     *
     * @return A {@link PbFutureResult<AnaAdminSshdConfigResponseData, PbException>}
     */
    public PbFutureResult<AnaAdminSshdConfigResponseData, PbException> sshdConfig()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // If no sshd configuration exists, the future ends in an error rather than an empty
            // result.
            return AnaAdminSshdConfigRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Read the current sshd service state.
     * <p>
     * Note that the sshd values are read back from the configuration files, meaning that the flags reflect the most recently written configuration, independent of the actual service state.
     *
     * @return A {@link PbFutureResult<AnaAdminSshdStateResponseData, PbException>} containing the current sshd state flags.
     */
    public PbFutureResult<AnaAdminSshdStateResponseData, PbException> sshdState()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The flags reflect the configuration that was last written, not whether sshd is
            // actually running.
            return AnaAdminSshdStateRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Read the current versions.
     *
     * @return A {@link PbFutureResult<AnaAdminVersionsResponseData, PbException>} containing the current version strings.
     */
    public PbFutureResult<AnaAdminVersionsResponseData, PbException> versions()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return AnaAdminVersionsRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * Read data from the retaining rexec server channel identified by the given {@code channelIdentifier}.
     *
     * @param channelIdentifier Identifier for which channel to read from.
     *                          <p>
     *                          This obtains the data from the corresponding retaining rexec server that was previously started via {@code rexecServerStart()},
     *                          with the servers stdout stream and stderr stream mixed into the output stream.
     * @return A {@link PbFutureResult< PbBuffer, PbException >} containing the data output on both streams received in the read interval.
     * If both streams did not produce output, or the server has exited, the buffer will be empty.
     * Result errors are possible if there is no server identified by {@code channelIdentifier} or the service itself is busy handling other start/stop/read/write requests.
     */
    public PbFutureResult<PbBuffer, PbException> rexecServerRead(String channelIdentifier)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // An empty buffer can mean either that there was no output or that the server has
            // exited. A busy service or an unknown channel ends the future in an error.
            return AnaAdminRexecReadRequest.newInstance(fixSession, channelIdentifier).getResult();
        }
    }

    /**
     * Start a retaining rexec server and open a communication channel identified by the given {@code channelIdentifier}.
     *
     * @param channelIdentifier Identifier to select which channel to communicate with.
     *                          <p>
     *                          This starts a retaining rexec server specified by its configuration name by means of given {@code options}, and then keeps it running.
     *                          Based on the {@code channelIdentifier} assigned to the server, the server can be communicated with via {@code rexecServerRead} and {@code rexecServerWrite},
     *                          while the services {@code Administration Sshd} can be updated to permit public key authentication for external ssh clients.
     *                          The communication channel can be closed via {@code rexecServerStop} or automatically on system reboot.
     * @param options           Retaining rexec server start options that specify how to start the service.
     * @return A {@link PbFutureResult< PbOptional<Void>, PbException >} containing an empty response on success,
     * {@link de.galberex.pb.ExceptionCodes#INVALID_ARGUMENT} if the {@code processName} in the options does not match any configured rexec server
     * or {@link de.galberex.pb.ExceptionCodes#OPERATION_FAILED} if the number of starts specified within a configured burst time is exceeded for a server
     * or another encountered error means that the server cannot be started.
     * In the case of an encountered error, the system administration receives a maintenance reason saying that the rexec server cannot be started.
     */
    public PbFutureResult<PbOptional<Void>, PbException> rexecServerStart(String channelIdentifier, AnaAdminRexecOptions options)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // channelIdentifier names the channel used by the later read, write and stop calls.
            // Too many starts within the configured burst time gives OPERATION_FAILED.
            return AnaAdminRexecStartRequest.newInstance(fixSession, channelIdentifier, options).getResult();
        }
    }

    /**
     * Stop a retaining rexec server and close the communication channel identified by the given {@code channelIdentifier}.
     *
     * @param channelIdentifier Identifier to select which channel to close.
     *                          <p>
     *                          This stops the retaining rexec server channel identified by {@code channelIdentifier} and terminates the corresponding rexec server.
     * @return A {@link PbFutureResult< PbOptional<Void>, PbException >} containing an empty response on success or {@link de.galberex.pb.PbException}
     * if there is no server identified by {@code channelIdentifier} or the service itself is busy handling other start/stop/read/write requests.
     * In the case of an encountered error, the system administration receives a maintenance reason saying that the rexec server cannot be stopped.
     */
    public PbFutureResult<PbOptional<Void>, PbException> rexecServerStop(String channelIdentifier)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // This also ends the rexec server behind the channel. Afterwards, reads and writes on
            // that identifier fail.
            return AnaAdminRexecStopRequest.newInstance(fixSession, channelIdentifier).getResult();
        }
    }

    /**
     * Write data to a retaining rexec server channel identified by the given {@code channelIdentifier}.
     *
     * @param channelIdentifier Identifier for which channel to write to.
     *                          <p>
     *                          This forwards the {@code rexecServerData} via the rexec server stdin stream to the retaining rexec server specified by the {@code channelIdentifier}
     *                          that was previously started via {@code rexecServerStart()}.
     * @param rexecServerData   Data to be written to the rexec servers stdin stream.
     * @return A {@link PbFutureResult< PbOptional<Void>, PbException >} containing an empty response on success or {@link de.galberex.pb.PbException}
     * if there is no server identified by {@code channelIdentifier} or the service itself is busy handling other start/stop/read/write requests.
     */
    public PbFutureResult<PbOptional<Void>, PbException> rexecServerWrite(String channelIdentifier, PbBuffer rexecServerData)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The data goes to the server's stdin. The channel must have been started before with
            // rexecServerStart.
            return AnaAdminRexecWriteRequest.newInstance(fixSession, channelIdentifier, rexecServerData).getResult();
        }
    }

    /**
     * Schedules the system for shutting down.
     *
     * @param shutdownType Type of shutdown.
     * @return A {@link PbFutureResult<PbOptional<Void>, PbException>} containing an empty response on success. The method call it self may succeed but the request can still be invalid, then the status is set to an error if the request is invalid.
     */
    public PbFutureResult<PbOptional<Void>, PbException> shutdown(AnaAdminShutdownType shutdownType)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Success of this future only means the request was accepted. An invalid shutdown
            // request can still end in an error status.
            return AnaAdminShutdownRequest.newInstance(fixSession, shutdownType).getResult();
        }
    }

    /**
     * This runs once, when the last reference to this object is released.
     */
    @Override
    protected void onRelease()
    {
        // Gives back the session reference taken in the constructor. Once this runs, fixSession
        // must not be used again. The checkReleased call inside each request method, made under
        // isMonitor, is what stops a request from being built on a session that has already been
        // cleaned up.
        References.cleanup(fixSession);
    }
}
