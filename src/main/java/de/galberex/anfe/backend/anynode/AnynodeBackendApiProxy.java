/*
 * Exposes asynchronous backend operations as methods on one object: access, OAuth, LDAP and route
 * probes, timezone queries, resource file operations, a version query and a configuration update.
 * Each request method takes isMonitor, calls checkReleased, builds its request class on the shared
 * fixSession, and wraps that request's result future in a PbTransformedFutureResult. That wrapper
 * returns data unchanged and maps each PbException to an AnynodeBackendException. The retained
 * session and the per-instance trace stream are the state every request relies on, and onRelease
 * cleans up both. The options field is only read and written through getOptions and setOptions,
 * and a trace anchor can be attached at any time before release through completeAnchor.
 */
package de.galberex.anfe.backend.anynode;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetTapiProviderResult;
import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetVersionResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcClientSession;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchOptions;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchResult;
import de.galberex.xzwo.maint.MaintInStackConfig;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpOptions;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpResult;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeOptions;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeResult;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeOptions;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeResult;
import de.galberex.xzwo.oauth.probe.OauthProbeOptions;
import de.galberex.xzwo.oauth.probe.OauthProbeResult;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeOptions;
import de.galberex.xzwo.restrt.probe.RestrtRouteSvProbeResult;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureOptions;
import de.galberex.xzwo.usraad.probe.UsraadProbeAzureResult;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapOptions;
import de.galberex.xzwo.usrldap.probe.UsrldapProbeLdapResult;
import de.galberex.xzwo_system.ipc_modules.anu_ucma.UcmaIpcTelucmaGetTapiProviderRequest;
import de.galberex.xzwo_system.ipc_modules.anu_ucma.UcmaIpcTelucmaGetVersionRequest;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcUpdateRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.IpcVersionRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.access.IpcAccessProbeRequest2;
import de.galberex.xzwo_system.ipc_modules.ldap.LdapExecuteSearchRequest2;
import de.galberex.xzwo_system.ipc_modules.ldap.LdapLocateServersRequest2;
import de.galberex.xzwo_system.ipc_modules.maint.MaintInStackConfigByOptionsRequest2;
import de.galberex.xzwo_system.ipc_modules.maint.locate_siptp.MaintLocateSiptpRequest2;
import de.galberex.xzwo_system.ipc_modules.misc.probe_usrrt.UsrrtRouteSvProbeRequest;
import de.galberex.xzwo_system.ipc_modules.misc.timezone.MiscTimezoneRequest;
import de.galberex.xzwo_system.ipc_modules.misc.timezone.MiscTimezonesListExRequest;
import de.galberex.xzwo_system.ipc_modules.misc.timezone.MiscTimezonesListRequest;
import de.galberex.xzwo_system.ipc_modules.numvalrt.probe.NumvalrtRouteSvProbeRequest;
import de.galberex.xzwo_system.ipc_modules.oauth.probe.OauthProbeRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileCreateDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileExistsRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileIsDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileListDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileReadRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileWriteRequest;
import de.galberex.xzwo_system.ipc_modules.restrt.probe.RestrtRouteSvProbeRequest;
import de.galberex.xzwo_system.ipc_modules.usraad.probe.UsraadProbeAzureRequest;
import de.galberex.xzwo_system.ipc_modules.usrldap.probe.UsrldapProbeLdapRequest;

/**
 * Reference-counted front end that forwards backend requests over one shared IPC client session.
 * Every public method fails via checkReleased once the object is released. Each method returns a
 * future whose errors are wrapped as AnynodeBackendException.
 */
public final class AnynodeBackendApiProxy extends BaseReferenceCountedObject {

	/**
	 * Identifies this class to the reference-counting framework, and is passed to the base
	 * constructor.
	 */
	public static final ReferenceCountedObjectSort SORT;

	static {
		// Runs once at class load, before any constructor, so the super(SORT) call in the
		// constructor always receives an initialized sort built from the module instance and this
		// class.
		SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeBackendApiProxy.class);
	}

	/**
	 * Creates a proxy with no trace anchor factory.
	 */
	public static AnynodeBackendApiProxy newInstance(IpcClientSession session, AnynodeBackendApiProxyOptions options) {
		// Delegates to the PbOptional overload with an empty optional, so all three factories end
		// in the same private constructor.
		return newInstance(session, options, PbOptional.empty());
	}

	/**
	 * Overload for callers that already hold a factory.
	 */
	public static AnynodeBackendApiProxy newInstance(IpcClientSession session, AnynodeBackendApiProxyOptions options, TraceAnchorFactory anchorFactory) {
		// Wraps the factory with PbOptional.of and reuses the PbOptional overload rather than
		// calling the constructor itself.
		return newInstance(session, options, PbOptional.of(anchorFactory));
	}

	/**
	 * The anchor factory is accepted here, but the constructor does not store it. Use
	 * completeAnchor to attach the trace stream.
	 */
	public static AnynodeBackendApiProxy newInstance(IpcClientSession session, AnynodeBackendApiProxyOptions options, PbOptional<TraceAnchorFactory> anchorFactory) {
		// This is the only place in this class that calls the private constructor, so each proxy
		// gets a fresh trace stream of its own and its own retained reference to the session.
		return new AnynodeBackendApiProxy(session, options, anchorFactory);
	}

	/**
	 * One trace stream per proxy instance, owned by this object and cleaned up in onRelease.
	 */
	private final TraceStream            isTrs = Trace.newStream("ANYNODE_BACKEND_API_PROXY");

	/**
	 * Assigned only in the constructor. Every request method builds its request on it, and
	 * onRelease hands it to References.cleanup.
	 */
	private IpcClientSession             fixSession;

	/**
	 * Apart from the constructor, it is written only by setOptions, making it the only field in
	 * this class that changes after construction. Both accessors touch it under isMonitor.
	 */
	private AnynodeBackendApiProxyOptions extOptions;

	/**
	 * Private, so instances are created only through the static newInstance methods.
	 */
	private AnynodeBackendApiProxy(IpcClientSession session, AnynodeBackendApiProxyOptions options, PbOptional<TraceAnchorFactory> anchorFactory) {
		// Must be the first statement of the constructor. The base class receives SORT here,
		// before any field of this class is assigned in the body.
		super(SORT);

		// The session is retained here and released only in onRelease, so every request built
		// while this object is unreleased runs on a session that is still held.
		fixSession = References.retain(session);

		// Stored as given, with no null check. By contrast, completeAnchor checks its argument
		// with PbArguments.
		extOptions = options;
	}

	/**
	 * Attaches this proxy's trace stream to a caller-supplied anchor. A null factory is rejected
	 * before the monitor is taken.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// The monitor and checkReleased together keep the trace stream from being used after
		// onRelease has cleaned it up.
		synchronized(isMonitor) {
			checkReleased();

			// The stream passed is the same isTrs on every call, because this class keeps no
			// record of an earlier anchor and does not guard against a second call.
			anchorFactory.createAndComplete(isTrs);
		}
	}

	/**
	 * Returns as soon as the request is built and wrapped. The probe's outcome reaches the caller
	 * only through the returned future, never as a direct return value.
	 */
	public PbFutureResult<PbOptional<IpcAccessProbeResult>, AnynodeBackendException> ipcAccessProbe(IpcAccessData accessData) {
		// Every method locks the same isMonitor, so request creation on one proxy is serialized
		// across threads. The lock is held only while the request is created and wrapped, never
		// while its result is awaited.
		synchronized(isMonitor) {
			// Checking under the monitor means a concurrent release cannot slip in between the
			// check and building the request on fixSession.
			checkReleased();

			// This probe passes an explicit timeout of Duration.valueOf(60000). Requests given no
			// duration here rely on whatever default the request class applies.
			IpcAccessProbeRequest2 request = IpcAccessProbeRequest2.newInstance(fixSession, accessData, PbOptional.of(PbDuration.valueOf(60000)));

			// The data side is passed through unchanged, and only the failure side is wrapped.
			// Callers therefore see AnynodeBackendException and never the raw UnexpectedException.
			// Every method below follows the same pattern.
			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<PbOptional<IpcAccessProbeResult>, PbOptional<IpcAccessProbeResult>, PbException, AnynodeBackendException> () {

				@Override
				public PbOptional<IpcAccessProbeResult> transform(PbOptional<IpcAccessProbeResult> data) throws AnynodeBackendException {
					// An empty Optional is a valid result and is forwarded as is, not turned into
					// an error.
					return data;
				}

				// Called for the failure side only. The returned exception is built from the
				// PbException, and no failure is retried or dropped here.
				@Override
				public AnynodeBackendException transform(PbException exception) {
					// A new AnynodeBackendException is created for each failure. Callers therefore
					// always see this one exception type, whatever request failed.
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The three option arguments are PbOptional values passed straight through without inspection,
	 * so empty optionals reach the request unchanged.
	 */
	public PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, AnynodeBackendException> ipcProxyTelucmaGetTapiProvider(PbOptional<InOptions> inOptions, PbOptional<InsStackOptions> insStackOptions, PbOptional<IpcClientOptions> ipcClientOptions) {
		synchronized(isMonitor) {
			// Checked before the request exists, so after release no request is created on
			// fixSession for this call.
			checkReleased();

			// The TAPI provider query gets an explicit timeout of Duration.valueOf(30000), half of
			// the probe timeouts in this class. The configuration variant is fixed to ANYNODE for
			// every caller.
			UcmaIpcTelucmaGetTapiProviderRequest request = UcmaIpcTelucmaGetTapiProviderRequest.newIpcProxyInstance(fixSession, inOptions, insStackOptions, ipcClientOptions, CsConfigurationVariant.ANYNODE, PbOptional.of(PbDuration.valueOf(30000)));

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<UcmaIpcTelucmaGetTapiProviderResult, UcmaIpcTelucmaGetTapiProviderResult, PbException, AnynodeBackendException> () {

				// The data transform declares AnynodeBackendException but only returns its
				// argument, so it never turns a successful result into a failure.
				@Override
				public UcmaIpcTelucmaGetTapiProviderResult transform(UcmaIpcTelucmaGetTapiProviderResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Takes the same three optional inputs as the TAPI provider query and also fixes the variant
	 * to CsConfigurationVariant.ANYNODE.
	 */
	public PbFutureResult<UcmaIpcTelucmaGetVersionResult, AnynodeBackendException> ipcProxyTelucmaGetVersion(PbOptional<InOptions> inOptions, PbOptional<InsStackOptions> insStackOptions, PbOptional<IpcClientOptions> ipcClientOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// Unlike the TAPI provider query, the version query passes no explicit timeout.
			UcmaIpcTelucmaGetVersionRequest request = UcmaIpcTelucmaGetVersionRequest.newIpcProxyInstance(fixSession, inOptions, insStackOptions, ipcClientOptions, CsConfigurationVariant.ANYNODE);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<UcmaIpcTelucmaGetVersionResult, UcmaIpcTelucmaGetVersionResult, PbException, AnynodeBackendException> () {

				@Override
				public UcmaIpcTelucmaGetVersionResult transform(UcmaIpcTelucmaGetVersionResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Takes no arguments, so the request is built from the session alone.
	 */
	public PbFutureResult<IpcVersion, AnynodeBackendException> ipcVersion() {
		synchronized(isMonitor) {
			checkReleased();

			IpcVersionRequest request = IpcVersionRequest.newInstance(fixSession);

			// The version object the backend returns is handed back as is, and only a PbException
			// is remapped.
			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<IpcVersion, IpcVersion, PbException, AnynodeBackendException> () {

				@Override
				public IpcVersion transform(IpcVersion data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The search options are forwarded as given. This method does not check, copy or default any
	 * of their fields.
	 */
	public PbFutureResult<LdapExecuteSearchResult, AnynodeBackendException> ldapExecuteSearch(LdapExecuteSearchOptions ldapExecuteSearchOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// No timeout is given here, so the search runs under whatever the request class
			// applies.
			LdapExecuteSearchRequest2 request = LdapExecuteSearchRequest2.newInstance(fixSession, ldapExecuteSearchOptions);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<LdapExecuteSearchResult, LdapExecuteSearchResult, PbException, AnynodeBackendException> () {

				@Override
				public LdapExecuteSearchResult transform(LdapExecuteSearchResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Takes no arguments, so the server lookup depends only on what the backend knows behind
	 * fixSession.
	 */
	public PbFutureResult<LdapLocateServersDomainList, AnynodeBackendException> ldapLocateServers() {
		synchronized(isMonitor) {
			checkReleased();

			LdapLocateServersRequest2 request = LdapLocateServersRequest2.newInstance(fixSession);

			// The domain list is passed through unchanged, so an empty list arrives as a success
			// rather than as an error.
			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<LdapLocateServersDomainList, LdapLocateServersDomainList, PbException, AnynodeBackendException> () {

				@Override
				public LdapLocateServersDomainList transform(LdapLocateServersDomainList data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Unlike the UCMA proxy methods, this method takes a plain InOptions rather than a PbOptional,
	 * so callers must always supply one.
	 */
	public PbFutureResult<MaintInStackConfig, AnynodeBackendException> maintInStackConfigByOptions(InOptions inOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// No configuration variant or timeout is passed, in contrast with the proxy requests
			// above.
			MaintInStackConfigByOptionsRequest2 request = MaintInStackConfigByOptionsRequest2.newInstance(fixSession, inOptions);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<MaintInStackConfig, MaintInStackConfig, PbException, AnynodeBackendException> () {

				@Override
				public MaintInStackConfig transform(MaintInStackConfig data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Options are forwarded as given together with the fixed timeout, so the caller has no way to
	 * choose a different timeout.
	 */
	public PbFutureResult<MaintLocateSiptpResult, AnynodeBackendException> maintLocateSiptp(MaintLocateSiptpOptions maintLocateSiptpOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// The SIP transport location lookup uses the same Duration.valueOf(60000) timeout as
			// the access probe.
			MaintLocateSiptpRequest2 request = MaintLocateSiptpRequest2.newInstance(fixSession, maintLocateSiptpOptions, PbOptional.of(PbDuration.valueOf(60000)));

			// The lookup result passes through unchanged, and only a failure is converted.
			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<MaintLocateSiptpResult, MaintLocateSiptpResult, PbException, AnynodeBackendException> () {

				@Override
				public MaintLocateSiptpResult transform(MaintLocateSiptpResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Has no inputs and yields a single PbTimezone.Iana value, not a list.
	 */
	public PbFutureResult<PbTimezone.Iana, AnynodeBackendException> miscTimezone() {
		synchronized(isMonitor) {
			checkReleased();

			MiscTimezoneRequest request = MiscTimezoneRequest.newInstance(fixSession);

			// The timezone value is returned as delivered by the request.
			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<PbTimezone.Iana, PbTimezone.Iana, PbException, AnynodeBackendException> () {

				@Override
				public PbTimezone.Iana transform(PbTimezone.Iana data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Like miscTimezone, this takes no arguments, but its future carries a PbTimezoneIanaList.
	 */
	public PbFutureResult<PbTimezoneIanaList, AnynodeBackendException> miscTimezonesList() {
		synchronized(isMonitor) {
			checkReleased();

			MiscTimezonesListRequest request = MiscTimezonesListRequest.newInstance(fixSession);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<PbTimezoneIanaList, PbTimezoneIanaList, PbException, AnynodeBackendException> () {

				@Override
				public PbTimezoneIanaList transform(PbTimezoneIanaList data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Same shape as miscTimezonesList, except that its future carries a
	 * PbTimezoneIanaToOffsetMinutesMap in place of a plain list.
	 */
	public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, AnynodeBackendException> miscTimezonesListEx() {
		synchronized(isMonitor) {
			checkReleased();

			MiscTimezonesListExRequest request = MiscTimezonesListExRequest.newInstance(fixSession);

			// The map is passed through untouched, so any filtering or sorting is left to the
			// caller.
			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<PbTimezoneIanaToOffsetMinutesMap, PbTimezoneIanaToOffsetMinutesMap, PbException, AnynodeBackendException> () {

				@Override
				public PbTimezoneIanaToOffsetMinutesMap transform(PbTimezoneIanaToOffsetMinutesMap data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The OAuth probe options are forwarded unchanged, with no explicit timeout.
	 */
	public PbFutureResult<OauthProbeResult, AnynodeBackendException> oauthProbe(OauthProbeOptions options) {
		synchronized(isMonitor) {
			checkReleased();

			// Built on the same shared session as every other request, so it shares the session's
			// lifetime with them.
			OauthProbeRequest request = OauthProbeRequest.newInstance(fixSession, options);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<OauthProbeResult, OauthProbeResult, PbException, AnynodeBackendException> () {

				@Override
				public OauthProbeResult transform(OauthProbeResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}
	
	/**
	 * A false Boolean here is a completed result, not an error. Only a PbException from the
	 * request reaches the caller as AnynodeBackendException, so callers must check both the value
	 * and the failure.
	 */
	public PbFutureResult<Boolean, AnynodeBackendException> resFileCreateDirectory(ResName name) {
		synchronized(isMonitor) {
			checkReleased();

			// The name is forwarded unchanged. This class does not check for null, empty or
			// malformed names.
			ResFileCreateDirectoryRequest request = ResFileCreateDirectoryRequest.newInstance(fixSession, name);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeBackendException> () {

				@Override
				public Boolean transform(Boolean data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The recursive flag is forwarded unchanged. Whether a non-empty directory is removed without
	 * it is decided by the request, not here.
	 */
	public PbFutureResult<Boolean, AnynodeBackendException> resFileDeleteDirectory(ResName name, boolean recursive) {
		synchronized(isMonitor) {
			checkReleased();

			// Both the name and the flag go to the request as given. For example,
			// resFileDeleteDirectory(name, false) sends false, and the outcome comes back through
			// the Boolean.
			ResFileDeleteDirectoryRequest request = ResFileDeleteDirectoryRequest.newInstance(fixSession, name, recursive);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeBackendException> () {

				@Override
				public Boolean transform(Boolean data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Follows the same Boolean contract as resFileCreateDirectory, where false means a completed
	 * result and failures arrive as AnynodeBackendException.
	 */
	public PbFutureResult<Boolean, AnynodeBackendException> resFileDelete(ResName name) {
		synchronized(isMonitor) {
			checkReleased();

			ResFileDeleteRequest request = ResFileDeleteRequest.newInstance(fixSession, name);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeBackendException> () {

				@Override
				public Boolean transform(Boolean data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The returned Boolean is the existence answer itself. A failed query comes back as an
	 * AnynodeBackendException rather than as false, so false never stands in for an error.
	 */
	public PbFutureResult<Boolean, AnynodeBackendException> resFileExists(ResName name) {
		synchronized(isMonitor) {
			checkReleased();

			ResFileExistsRequest request = ResFileExistsRequest.newInstance(fixSession, name);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeBackendException> () {

				@Override
				public Boolean transform(Boolean data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Follows the same contract as resFileExists. The Boolean answers the question, and errors
	 * arrive on the failure side of the future.
	 */
	public PbFutureResult<Boolean, AnynodeBackendException> resFileIsDirectory(ResName name) {
		synchronized(isMonitor) {
			checkReleased();

			ResFileIsDirectoryRequest request = ResFileIsDirectoryRequest.newInstance(fixSession, name);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeBackendException> () {

				@Override
				public Boolean transform(Boolean data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * An empty Optional is forwarded as a successful result rather than mapped to an exception.
	 */
	public PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> resFileListDirectory(ResName name) {
		synchronized(isMonitor) {
			checkReleased();

			// The request gets only the name. Paging and filtering are not set here.
			ResFileListDirectoryRequest request = ResFileListDirectoryRequest.newInstance(fixSession, name);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<PbOptional<ResDirectory>, PbOptional<ResDirectory>, PbException, AnynodeBackendException> () {

				@Override
				public PbOptional<ResDirectory> transform(PbOptional<ResDirectory> data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * An empty Optional is forwarded as a successful result, so callers must check it themselves.
	 */
	public PbFutureResult<PbOptional<PbBuffer>, AnynodeBackendException> resFileRead(ResName name) {
		synchronized(isMonitor) {
			checkReleased();

			// The read result is forwarded without looking at the buffer's size or contents.
			ResFileReadRequest request = ResFileReadRequest.newInstance(fixSession, name);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<PbOptional<PbBuffer>, PbOptional<PbBuffer>, PbException, AnynodeBackendException> () {

				@Override
				public PbOptional<PbBuffer> transform(PbOptional<PbBuffer> data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The buffer is handed straight to the request, with no copy made here.
	 */
	public PbFutureResult<Boolean, AnynodeBackendException> resFileWrite(ResName name, PbBuffer buffer) {
		synchronized(isMonitor) {
			checkReleased();

			// Both arguments reach the request as given, and the Boolean result is returned
			// unchanged.
			ResFileWriteRequest request = ResFileWriteRequest.newInstance(fixSession, name, buffer);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeBackendException> () {

				@Override
				public Boolean transform(Boolean data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The single options argument is forwarded as given, and no timeout or configuration variant
	 * is set.
	 */
	public PbFutureResult<NumvalrtRouteSvProbeResult, AnynodeBackendException> numvalrtRouteSvProbe(NumvalrtRouteSvProbeOptions usrldapProbeLdapOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// Built on fixSession like every other request, so it stops being created once
			// checkReleased blocks calls after release.
			NumvalrtRouteSvProbeRequest request = NumvalrtRouteSvProbeRequest.newInstance(fixSession, usrldapProbeLdapOptions);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<NumvalrtRouteSvProbeResult, NumvalrtRouteSvProbeResult, PbException, AnynodeBackendException> () {

				@Override
				public NumvalrtRouteSvProbeResult transform(NumvalrtRouteSvProbeResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Passes its options straight to the request, with no explicit timeout.
	 */
	public PbFutureResult<RestrtRouteSvProbeResult, AnynodeBackendException> restrtRouteSvProbe(RestrtRouteSvProbeOptions options) {
		synchronized(isMonitor) {
			checkReleased();

			RestrtRouteSvProbeRequest request = RestrtRouteSvProbeRequest.newInstance(fixSession, options);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<RestrtRouteSvProbeResult, RestrtRouteSvProbeResult, PbException, AnynodeBackendException> () {

				@Override
				public RestrtRouteSvProbeResult transform(RestrtRouteSvProbeResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Unlike usraadProbeAzure below, this probe is given no explicit timeout.
	 */
	public PbFutureResult<UsrldapProbeLdapResult, AnynodeBackendException> usrldapProbeLdap(UsrldapProbeLdapOptions usrldapProbeLdapOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// The options are forwarded without any timeout argument.
			UsrldapProbeLdapRequest request = UsrldapProbeLdapRequest.newInstance(fixSession, usrldapProbeLdapOptions);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<UsrldapProbeLdapResult, UsrldapProbeLdapResult, PbException, AnynodeBackendException> () {

				@Override
				public UsrldapProbeLdapResult transform(UsrldapProbeLdapResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * The only method here that takes UsraadProbeAzureOptions. Its explicit timeout is fixed, so
	 * the caller has no way to change it.
	 */
	public PbFutureResult<UsraadProbeAzureResult, AnynodeBackendException> usraadProbeAzure(UsraadProbeAzureOptions usrldapProbeLdapOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// This probe has the longest explicit timeout in the class, Duration.valueOf(120000),
			// which is twice the 60000 used for the access and SIP probes.
			UsraadProbeAzureRequest request = UsraadProbeAzureRequest.newInstance(fixSession, usrldapProbeLdapOptions, PbOptional.of(PbDuration.valueOf(120000)));

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<UsraadProbeAzureResult, UsraadProbeAzureResult, PbException, AnynodeBackendException> () {

				@Override
				public UsraadProbeAzureResult transform(UsraadProbeAzureResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Takes its options plus the fixed configuration variant, with no explicit timeout.
	 */
	public PbFutureResult<UsrrtRouteSvProbeResult, AnynodeBackendException> usrrtRouteSvProbe(UsrrtRouteSvProbeOptions usrldapProbeLdapOptions) {
		synchronized(isMonitor) {
			checkReleased();

			// The configuration variant is fixed to ANYNODE, as in the UCMA proxy requests.
			UsrrtRouteSvProbeRequest request = UsrrtRouteSvProbeRequest.newInstance(fixSession, usrldapProbeLdapOptions, CsConfigurationVariant.ANYNODE);

			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<UsrrtRouteSvProbeResult, UsrrtRouteSvProbeResult, PbException, AnynodeBackendException> () {

				@Override
				public UsrrtRouteSvProbeResult transform(UsrrtRouteSvProbeResult data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}

	/**
	 * Of the explicit timeouts in this class (30000, 40000, 60000 and 120000), this one is the
	 * second shortest.
	 */
	public PbFutureResult<PbStore, AnynodeBackendException> updateCsConfig(PbStore csConfig) {
		synchronized(isMonitor) {
			checkReleased();

			// The configuration update gets its own explicit timeout of Duration.valueOf(40000).
			// The future yields the Store returned by the backend, not the one passed in.
			CsipcUpdateRequest request = CsipcUpdateRequest.newInstance(fixSession, csConfig, PbOptional.of(PbDuration.valueOf(40000)));

			// Whatever PbStore the request yields is returned as is, and no comparison with
			// csConfig is made here.
			return PbTransformedFutureResult.newInstance(request.getResult(), new PbTransformedFutureResult.Transformation<PbStore, PbStore, PbException, AnynodeBackendException> () {

				@Override
				public PbStore transform(PbStore data) throws AnynodeBackendException {
					return data;
				}

				@Override
				public AnynodeBackendException transform(PbException exception) {
					return new AnynodeBackendException(exception);
				}

			});
		}
	}
	
	/**
	 * Returns the current options reference. A later setOptions replaces the field but does not
	 * change a reference already handed out.
	 */
	public AnynodeBackendApiProxyOptions getOptions() {
		// Goes through checkReleased like the request methods, so after release this accessor does
		// not hand out the stored options.
		synchronized(isMonitor) {
			checkReleased();

			return extOptions;
		}
	}

	/**
	 * Options are swapped under the monitor. Nothing in this class reads extOptions when building
	 * a request, so the swap does not affect requests already made.
	 */
	public void setOptions(AnynodeBackendApiProxyOptions options) {
		synchronized(isMonitor) {
			checkReleased();

			// Not checked for null, so a null set here is exactly what getOptions later returns.
			extOptions = options;
		}
	}

	/**
	 * A hook of BaseReferenceCountedObject. Nothing in this class calls it directly, and it takes
	 * no lock itself.
	 */
	@Override
	protected void onRelease() {
		// Drops the session reference taken in the constructor. Requests already created keep
		// their own result futures, but checkReleased stops any new request from reaching this
		// session.
		References.cleanup(fixSession);
		// The trace stream is cleaned up after the session, and both happen only once the release
		// path runs.
		References.cleanup(isTrs);
	}

}
