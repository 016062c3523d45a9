/*
 * Sends administration and resource-file requests to a backend over an IPC client session and
 * hands each outcome back as a future whose error type is AnynodeadBackendException. The three
 * newInstance overloads all end in the private constructor, which creates the trace stream, starts
 * with no session and anchors the stream only when a factory is present. A session must then be
 * attached with setSession; it can later be replaced or detached. Each request method, except the
 * varargs setSshServiceState that delegates, holds the inherited monitor while it checks release,
 * checks for a session, builds the request on that session and wraps the request's result in a
 * PbTransformedFutureResult. That wrapper passes the data through, picks one field from it or
 * wraps it, and turns each PbException into AnynodeadBackendException; onRelease later cleans up
 * the session and the stream.
 */
package de.galberex.anfe.backend.anynodead;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.admn.hostname.AnaAdminHostname;
import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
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
import de.galberex.anynodead.ana_admin.shutdown.AnaAdminShutdownType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.ipc.IpcClientSession;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminAdminStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminDomainRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminFileSystemStatsRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminGetAvailableTimezonesRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminGetAvailableTimezonesWithOffsetRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminGetTimezoneRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminHostnameRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetAdminPasswordRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetAdminStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetDomainRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetHostnameRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetSshdConfigRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetSshdStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSetTimezoneRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSshdConfigRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminSshdStateRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.misc.AnaAdminVersionsRequest;
import de.galberex.xzwo_system.ipc_modules.ana_admin.shutdown.AnaAdminShutdownRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileCreateDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileDeleteRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileExistsRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileIsDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileListDirectoryRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileReadRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileWriteRequest;

/**
 * Reference-counted client-side proxy for the administration and resource-file requests of the
 * backend. Every request goes over the currently set IPC session and comes back as a FutureResult
 * whose only error type is AnynodeadBackendException.
 */
public final class AnynodeadBackendApiProxy extends BaseReferenceCountedObject
{
	/**
	 * Identifies this class to the reference-counting framework; passed to the base constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			AnynodeadBackendApiProxy.class);

	/**
	 * Creates a proxy with no trace anchor; use completeAnchor later to attach one.
	 */
	public static AnynodeadBackendApiProxy newInstance()
	{
		// The present-check in the constructor sees an empty optional here, so no anchor is
		// created during construction and the stream waits for completeAnchor.
		return AnynodeadBackendApiProxy.newInstance(PbOptional.<TraceAnchorFactory>empty());
	}

	/**
	 * Convenience overload that wraps a non-optional factory.
	 */
	public static AnynodeadBackendApiProxy newInstance(final TraceAnchorFactory anchorFactory)
	{
		// The factory is wrapped so that the constructor's present-check is true, and the stream
		// is anchored before the new proxy is returned.
		return AnynodeadBackendApiProxy.newInstance(PbOptional.of(anchorFactory));
	}

	/**
	 * All construction goes through this overload, and it returns a proxy holding no session.
	 * Until setSession is given a present session, every request method returns the
	 * session-unavailable failure instead of contacting the backend.
	 */
	public static AnynodeadBackendApiProxy newInstance(final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return (new AnynodeadBackendApiProxy(anchorFactory));
	}

	/**
	 * Created once in the constructor and never reassigned. It is anchored by the constructor or
	 * by completeAnchor, and onRelease cleans it up.
	 */
	private final TraceStream isTrs;
	/**
	 * The only field that changes after construction. It is read and replaced only while isMonitor
	 * is held, and an empty optional means that requests cannot be sent.
	 */
	private PbOptional<IpcClientSession> extSession;

	/**
	 * The trace stream and an empty session are set up before the anchor factory is checked, so a
	 * null factory fails only after the stream exists.
	 */
	private AnynodeadBackendApiProxy(final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		// Java requires the base constructor to run first; it ties this instance to SORT before
		// any field is set.
		super(SORT);

		// The stream is named after this class, so the trace output of every proxy instance shares
		// one stream name.
		this.isTrs = Trace.newStream(AnynodeadBackendApiProxy.class);
		// Starting empty makes a request made before setSession fail through the future instead of
		// through a missing session object.
		this.extSession = PbOptional.<IpcClientSession>empty();

		// An Optional that is itself null is rejected here; an empty Optional just leaves the
		// trace stream unanchored.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		// A present factory anchors the stream now; an absent one leaves anchoring to
		// completeAnchor.
		if (anchorFactory.isPresent())
		{
			// This runs before the constructor returns, so no other thread can hold a reference
			// yet, and it needs no monitor.
			anchorFactory.get().createAndComplete(this.isTrs);
		}
	}

	/**
	 * Anchors the trace stream after construction, for instances created without an anchor
	 * factory; it may be called again, each call completing another anchor on the same stream.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory)
	{
		// The null check comes before the lock, so a null factory throws without ever taking the
		// monitor.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		// Taking the same monitor as setSession and the request methods keeps anchoring ordered
		// with respect to those calls.
		synchronized (this.isMonitor)
		{
			// checkReleased is inherited; calling it here keeps an anchor from being completed on
			// a stream that onRelease has already cleaned up.
			this.checkReleased();
			anchorFactory.createAndComplete(this.isTrs);
		}
	}

	/**
	 * Returns the session held at this moment, or an empty optional when none is attached. The
	 * value can change as soon as the monitor is released, so callers should not assume that a
	 * later request uses this same session.
	 */
	public PbOptional<IpcClientSession> getSession()
	{
		synchronized (this.isMonitor)
		{
			// Reading the session after the release check keeps a released proxy from handing out
			// a session it has already cleaned up.
			this.checkReleased();
			// The returned session is retained for the caller, who then owns that reference and
			// must release it; the proxy keeps its own reference.
			return References.retain(this.extSession);
		}
	}

	/**
	 * Attaches, swaps or detaches the IPC session for all later requests. Requests built before
	 * the swap still complete on the session they were created with.
	 */
	public void setSession(final PbOptional<IpcClientSession> session)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			// References.copy swaps the held session for the new one under the monitor; passing an
			// empty Optional detaches the proxy, after which every request method answers with the
			// session-unavailable failure.
			this.extSession = References.copy(this.extSession, session);
		}
	}

	/**
	 * Every request method below follows the same pattern: under the monitor it checks release
	 * state, fails fast without a session, builds the request on the current session, and maps an
	 * UnexpectedException from the request into AnynodeadBackendException.
	 */
	public PbFutureResult<PbOptional<Void>, AnynodeadBackendException> shutdown(
			final AnaAdminShutdownType shutdownType)
	{
		// The monitor spans the isPresent check, extSession.get() and the request creation, so a
		// concurrent setSession cannot empty the session between the check and the get.
		synchronized (this.isMonitor)
		{
			// Checked first, so that a released proxy is reported before the missing-session case.
			this.checkReleased();

			// An empty session is not an exception at the call site; the method returns normally
			// with a failed future.
			if (!this.extSession.isPresent())
			{
				// No request object is built on this path, so shutdownType is never looked at when
				// no session is attached.
				return this.<PbOptional<Void>>newSessionUnavailableResult();
			}

			// The request is bound to the session held at call time; a later setSession does not
			// redirect requests already sent.
			final AnaAdminShutdownRequest request = AnaAdminShutdownRequest.newInstance(
					this.extSession.get(),
					shutdownType);
			// The type arguments read in order as request data, result data, request error and
			// result error; here the data type stays PbOptional<Void> and only the error type
			// changes.
			return PbTransformedFutureResult.<
					PbOptional<Void>,
					PbOptional<Void>, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									PbOptional<Void>,
									PbOptional<Void>, PbException, AnynodeadBackendException>()
							{
								@Override
								public PbOptional<Void> transform(final PbOptional<Void> data) throws AnynodeadBackendException
								{
									// The data passes through unchanged; a successful shutdown
									// carries no value beyond the optional.
									return data;
								}

								@Override
								public AnynodeadBackendException transform(final PbException exception)
								{
									// Every PbException from the request becomes one
									// AnynodeadBackendException, so callers need to handle only
									// that one error type.
									return AnynodeadBackendException.newInstance(exception);
								}
							});
		}
	}

	/**
	 * An empty Optional in the result means the response carried no user state, not that the call
	 * failed.
	 */
	public PbFutureResult<PbOptional<PbFlagSet<AnaAdminUserState>>, AnynodeadBackendException> getAdminUserState()
	{
		// Same locking and release order as shutdown; the monitor is released before the future
		// completes, so the transformations run without it.
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				// The type argument names the full nested result type so that the failed future
				// matches the method's return type.
				return this.<PbOptional<PbFlagSet<AnaAdminUserState>>>newSessionUnavailableResult();
			}

			// The admin-state request takes only the session; there are no parameters to forward.
			final AnaAdminAdminStateRequest request = AnaAdminAdminStateRequest.newInstance(
					this.extSession.get());
			// The response data type differs from the result type here, so this transformation
			// does real work: it extracts one field from the response.
			return PbTransformedFutureResult
					.<
							AnaAdminAdminStateResponseData,
							PbOptional<PbFlagSet<AnaAdminUserState>>, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminAdminStateResponseData,
											PbOptional<PbFlagSet<AnaAdminUserState>>, PbException, AnynodeadBackendException>()
									{
										@Override
										public PbOptional<PbFlagSet<AnaAdminUserState>> transform(
												final AnaAdminAdminStateResponseData data)
												throws AnynodeadBackendException
										{
											// A null response payload turns into an exception
											// inside the transformation instead of a
											// NullPointerException later.
											PbArguments.checkNotNull(data, "data");
											// The flag set may hold several AnaAdminUserState
											// values at once; the proxy passes them on without
											// reading them.
											return data.getUserState();
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											// Errors are mapped the same way as in every other
											// method of this proxy.
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * The Boolean result is the success flag reported in the response; a false result still
	 * arrives as a successful future.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> setAdminUserState(final boolean enabled)
	{
		// Locking, release check and session check follow the same order as the getter above.
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The boolean is forwarded as it is; the proxy does not compare it with the current
			// state before sending.
			final AnaAdminSetAdminStateRequest request = AnaAdminSetAdminStateRequest.newInstance(
					this.extSession.get(),
					enabled);
			return PbTransformedFutureResult
					.<
							AnaAdminSetAdminStateResponseData,
							Boolean, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSetAdminStateResponseData,
											Boolean, PbException, AnynodeadBackendException>()
									{
										@Override
										public Boolean transform(
												final AnaAdminSetAdminStateResponseData data)
												throws AnynodeadBackendException
										{
											PbArguments.checkNotNull(data, "data");
											// The response's success flag becomes the future's
											// value. A backend that refuses the change therefore
											// yields false rather than an exception, and callers
											// have to test the Boolean as well as handle the
											// error.
											return data.isSuccess();
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * Sends the new admin password to the backend and reports the response's success flag. The
	 * proxy does no check of its own on newPassword; empty or null values go to the request
	 * unchanged.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> setAdminUserPassword(
			final String newPassword)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The password string is handed to the request here and is not stored in the proxy.
			final AnaAdminSetAdminPasswordRequest request = AnaAdminSetAdminPasswordRequest.newInstance(
					this.extSession.get(),
					newPassword);
			return PbTransformedFutureResult
					.<
							AnaAdminSetAdminPasswordResponseData,
							Boolean, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSetAdminPasswordResponseData,
											Boolean, PbException, AnynodeadBackendException>()
									{
										@Override
										public Boolean transform(
												final AnaAdminSetAdminPasswordResponseData data)
												throws AnynodeadBackendException
										{
											PbArguments.checkNotNull(data, "data");
											// As with setAdminUserState, false comes back as a
											// successful future carrying false.
											return data.isSuccess();
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * Unlike the state getters, this transformation does not check the payload for null before
	 * reading the domain.
	 */
	public PbFutureResult<PbOptional<String>, AnynodeadBackendException> getDomain()
	{
		// Same guard sequence as the other getters; the result type is the optional domain string.
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbOptional<String>>newSessionUnavailableResult();
			}

			// Only the session is needed; the request carries no parameters.
			final AnaAdminDomainRequest request = AnaAdminDomainRequest.newInstance(
					this.extSession.get());
			return PbTransformedFutureResult.<
					AnaAdminDomainResponseData,
					PbOptional<String>, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									AnaAdminDomainResponseData,
									PbOptional<String>, PbException, AnynodeadBackendException>()
							{
								@Override
								public PbOptional<String> transform(
										final AnaAdminDomainResponseData data)
										throws AnynodeadBackendException
								{
									// The optional from the response is returned as it is, so an
									// empty result means the response held no domain, not that the
									// call failed.
									return data.getCurrentDomain();
								}

								@Override
								public AnynodeadBackendException transform(
										final PbException exception)
								{
									// Failures reach the caller only through this mapping, never
									// as the optional being empty.
									return AnynodeadBackendException.newInstance(exception);
								}
							});
		}
	}

	/**
	 * Changes the domain and returns the whole response object rather than a single flag, so
	 * callers read the outcome from AnaAdminSetDomainResponseData themselves.
	 */
	public PbFutureResult<
			AnaAdminSetDomainResponseData,
			AnynodeadBackendException> setDomain(
					final String newDomain)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<AnaAdminSetDomainResponseData>newSessionUnavailableResult();
			}

			// newDomain is forwarded without validation by the proxy.
			final AnaAdminSetDomainRequest request = AnaAdminSetDomainRequest.newInstance(
					this.extSession.get(),
					newDomain);
			return PbTransformedFutureResult
					.<
							AnaAdminSetDomainResponseData,
							AnaAdminSetDomainResponseData, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSetDomainResponseData,
											AnaAdminSetDomainResponseData, PbException, AnynodeadBackendException>()
									{
										@Override
										public AnaAdminSetDomainResponseData transform(
												final AnaAdminSetDomainResponseData data)
												throws AnynodeadBackendException
										{
											// The response is handed to the caller as it is, with
											// no success check here.
											return data;
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * The two transformation methods are declared in the opposite order here; this has no effect
	 * on behaviour.
	 */
	public PbFutureResult<
			AnaAdminFileSystemStatsResponseData,
			AnynodeadBackendException> getFileSystemStats(
					final AnaAdminFileSystemStatsRequestData data)
	{
		// Same guard sequence; the caller-built request data decides which statistics are asked
		// for.
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<AnaAdminFileSystemStatsResponseData>newSessionUnavailableResult();
			}

			// The caller's request data goes into the request unchanged, and the proxy never
			// inspects it.
			final AnaAdminFileSystemStatsRequest request = AnaAdminFileSystemStatsRequest.newInstance(
					this.extSession.get(),
					data);
			return PbTransformedFutureResult.<
					AnaAdminFileSystemStatsResponseData,
					AnaAdminFileSystemStatsResponseData, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									AnaAdminFileSystemStatsResponseData,
									AnaAdminFileSystemStatsResponseData, PbException, AnynodeadBackendException>()
							{
								@Override
								public AnynodeadBackendException transform(
										final PbException exception)
								{
									return AnynodeadBackendException.newInstance(exception);
								}

								@Override
								public AnaAdminFileSystemStatsResponseData transform(
										final AnaAdminFileSystemStatsResponseData data)
										throws AnynodeadBackendException
								{
									// The statistics response reaches the caller exactly as the
									// request delivered it.
									return data;
								}
							});
		}
	}

	/**
	 * Wraps the raw hostname from the response in AnaAdminHostname; an empty value stays empty
	 * rather than being turned into an error.
	 */
	public PbFutureResult<PbOptional<AnaAdminHostname>, AnynodeadBackendException> getHostname()
	{
		// Same guard sequence; the result is the hostname wrapped in AnaAdminHostname.
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbOptional<AnaAdminHostname>>newSessionUnavailableResult();
			}

			// The hostname request takes only the session.
			final AnaAdminHostnameRequest request = AnaAdminHostnameRequest.newInstance(
					this.extSession.get());
			// Input and output data types differ here: the raw response becomes an optional
			// AnaAdminHostname.
			return PbTransformedFutureResult.<
					AnaAdminHostnameResponseData,
					PbOptional<AnaAdminHostname>, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									AnaAdminHostnameResponseData,
									PbOptional<AnaAdminHostname>, PbException, AnynodeadBackendException>()
							{
								@Override
								public AnynodeadBackendException transform(
										final PbException exception)
								{
									return AnynodeadBackendException.newInstance(exception);
								}

								@Override
								public PbOptional<AnaAdminHostname> transform(
										final AnaAdminHostnameResponseData data)
										throws AnynodeadBackendException
								{
									// The hostname is read twice from the response; both reads
									// must see the same value for the get to succeed.
									if (data.getCurrentHostname().isPresent())
									{
										// The raw string is converted to AnaAdminHostname on the
										// result path, so any check that
										// AnaAdminHostname.newInstance applies takes effect when
										// the response is transformed, not when getHostname is
										// called.
										return PbOptional.of(AnaAdminHostname.newInstance(data.getCurrentHostname().get()));
									}
									else
									{
										// With no hostname in the response, the future succeeds
										// with an empty optional.
										return PbOptional.empty();
									}
								}
							});
		}
	}

	/**
	 * Changes the hostname. A plain String is sent, not an AnaAdminHostname, so the wrapping used
	 * by getHostname is not applied on the way in; the full response object is returned to the
	 * caller.
	 */
	public PbFutureResult<
			AnaAdminSetHostnameResponseData,
			AnynodeadBackendException> setHostname(
					final String newHostname)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<AnaAdminSetHostnameResponseData>newSessionUnavailableResult();
			}

			// newHostname goes into the request without any check in the proxy.
			final AnaAdminSetHostnameRequest request = AnaAdminSetHostnameRequest.newInstance(
					this.extSession.get(),
					newHostname);
			return PbTransformedFutureResult
					.<
							AnaAdminSetHostnameResponseData,
							AnaAdminSetHostnameResponseData, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSetHostnameResponseData,
											AnaAdminSetHostnameResponseData, PbException, AnynodeadBackendException>()
									{
										@Override
										public AnaAdminSetHostnameResponseData transform(
												final AnaAdminSetHostnameResponseData data)
												throws AnynodeadBackendException
										{
											// The response passes through unchanged, as in
											// setDomain.
											return data;
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * Reads the SSH service state as an optional flag set; an empty optional reflects the response
	 * and is not a failure.
	 */
	public PbFutureResult<
			PbOptional<PbFlagSet<AnaAdminServiceState>>,
			AnynodeadBackendException> getSshServiceState()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbOptional<PbFlagSet<AnaAdminServiceState>>>newSessionUnavailableResult();
			}

			final AnaAdminSshdStateRequest request = AnaAdminSshdStateRequest.newInstance(
					this.extSession.get());
			return PbTransformedFutureResult
					.<
							AnaAdminSshdStateResponseData,
							PbOptional<PbFlagSet<AnaAdminServiceState>>, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSshdStateResponseData,
											PbOptional<PbFlagSet<AnaAdminServiceState>>, PbException, AnynodeadBackendException>()
									{
										@Override
										public PbOptional<PbFlagSet<AnaAdminServiceState>> transform(
												final AnaAdminSshdStateResponseData data)
												throws AnynodeadBackendException
										{
											PbArguments.checkNotNull(data, "data");
											// The flags are returned as they are; combinations are
											// not checked here.
											return data.getServiceState();
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * Sends a complete flag set as the new SSH service state; the varargs overload builds such a
	 * set and calls this method.
	 */
	public PbFutureResult<
			Boolean,
			AnynodeadBackendException> setSshServiceState(
					final PbFlagSet<AnaAdminServiceState> serviceState)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The flag set is forwarded as a whole, so flags that are not included are not sent at
			// all.
			final AnaAdminSetSshdStateRequest request = AnaAdminSetSshdStateRequest.newInstance(
					this.extSession.get(),
					serviceState);
			return PbTransformedFutureResult
					.<
							AnaAdminSetSshdStateResponseData,
							Boolean, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSetSshdStateResponseData,
											Boolean, PbException, AnynodeadBackendException>()
									{
										@Override
										public Boolean transform(
												final AnaAdminSetSshdStateResponseData data)
												throws AnynodeadBackendException
										{
											PbArguments.checkNotNull(data, "data");
											// The success flag is returned as the value, so a
											// refused state change arrives as false.
											return data.isSuccess();
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * Varargs overload that requires at least one flag, folding them into a single flag set before
	 * delegating to the flag-set version, which does the locking itself.
	 */
	public PbFutureResult<
			Boolean,
			AnynodeadBackendException> setSshServiceState(
					final AnaAdminServiceState serviceStateFlags0,
					final AnaAdminServiceState... serviceStateFlags)
	{
		// Called outside the monitor; the delegate acquires it, so the release and session checks
		// happen there.
		return this.setSshServiceState(PbFlagSet.of(serviceStateFlags0, serviceStateFlags));
	}

	/**
	 * Reads the SSH server configuration, which may be absent in the response.
	 */
	public PbFutureResult<
			PbOptional<AnaAdminSshConfig>,
			AnynodeadBackendException> getSshServiceConfig()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbOptional<AnaAdminSshConfig>>newSessionUnavailableResult();
			}

			final AnaAdminSshdConfigRequest request = AnaAdminSshdConfigRequest.newInstance(
					this.extSession.get());
			return PbTransformedFutureResult
					.<
							AnaAdminSshdConfigResponseData,
							PbOptional<AnaAdminSshConfig>, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSshdConfigResponseData,
											PbOptional<AnaAdminSshConfig>, PbException, AnynodeadBackendException>()
									{
										@Override
										public PbOptional<AnaAdminSshConfig> transform(
												final AnaAdminSshdConfigResponseData data)
												throws AnynodeadBackendException
										{
											PbArguments.checkNotNull(data, "data");
											// The configuration object from the response is
											// returned inside its optional without being read.
											return data.getConfig();
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * Sends a full AnaAdminSshConfig and reports only the response's success flag, not the
	 * configuration that results.
	 */
	public PbFutureResult<
			Boolean,
			AnynodeadBackendException> setSshServiceConfig(
					final AnaAdminSshConfig config)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The config object is forwarded unchanged.
			final AnaAdminSetSshdConfigRequest request = AnaAdminSetSshdConfigRequest.newInstance(
					this.extSession.get(),
					config);
			return PbTransformedFutureResult
					.<
							AnaAdminSetSshdConfigResponseData,
							Boolean, PbException, AnynodeadBackendException>newInstance(
									request.getResult(),
									new PbTransformedFutureResult.Transformation<
											AnaAdminSetSshdConfigResponseData,
											Boolean, PbException, AnynodeadBackendException>()
									{
										@Override
										public Boolean transform(
												final AnaAdminSetSshdConfigResponseData data)
												throws AnynodeadBackendException
										{
											PbArguments.checkNotNull(data, "data");
											// false here means the backend reported failure;
											// transport or backend errors arrive as the exception
											// instead.
											return data.isSuccess();
										}

										@Override
										public AnynodeadBackendException transform(
												final PbException exception)
										{
											return AnynodeadBackendException.newInstance(exception);
										}
									});
		}
	}

	/**
	 * The resource-file methods from here on build their exception with the constructor instead of
	 * newInstance; both wrap the same UnexpectedException.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> resFileCreateDirectory(
			final ResName directory)
	{
		// Same guard sequence as the admin methods; the directory name is the only parameter.
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The request takes the ResName as given; the proxy does not normalise the path.
			final ResFileCreateDirectoryRequest request = ResFileCreateDirectoryRequest.newInstance(
					this.extSession.get(),
					directory);
			// The request already yields a Boolean, so the data transform is an identity and only
			// the error type is converted.
			return PbTransformedFutureResult.<Boolean, Boolean, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeadBackendException>()
					{
						@Override
						public Boolean transform(final Boolean data) throws AnynodeadBackendException
						{
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							// This maps PbException to AnynodeadBackendException, as in the admin
							// methods.
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * The recursive flag is passed to the request unchanged.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> resFileDeleteDirectory(
			final ResName directory,
			final boolean recursive)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The directory and the flag go into one request, so a recursive delete is a single
			// IPC call.
			final ResFileDeleteDirectoryRequest request = ResFileDeleteDirectoryRequest.newInstance(
					this.extSession.get(),
					directory,
					recursive);
			return PbTransformedFutureResult.<Boolean, Boolean, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeadBackendException>()
					{
						@Override
						public Boolean transform(final Boolean data) throws AnynodeadBackendException
						{
							// The Boolean outcome from the request is returned as it is.
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * Deletes a single resource file and reports the request's Boolean outcome.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> resFileDelete(
			final ResName path)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The path is forwarded as given.
			final ResFileDeleteRequest request = ResFileDeleteRequest.newInstance(
					this.extSession.get(),
					path);
			return PbTransformedFutureResult.<Boolean, Boolean, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeadBackendException>()
					{
						@Override
						public Boolean transform(final Boolean data) throws AnynodeadBackendException
						{
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * Asks whether a resource exists. A request failure arrives as AnynodeadBackendException, so
	 * false is the backend's answer and not a sign that the request failed.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> resFileExists(
			final ResName path)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The path is forwarded as given.
			final ResFileExistsRequest request = ResFileExistsRequest.newInstance(
					this.extSession.get(),
					path);
			return PbTransformedFutureResult.<Boolean, Boolean, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeadBackendException>()
					{
						@Override
						public Boolean transform(final Boolean data) throws AnynodeadBackendException
						{
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * Asks whether a resource is a directory; errors again come through the exception channel, not
	 * as false.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> resFileIsDirectory(
			final ResName path)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The path is forwarded as given.
			final ResFileIsDirectoryRequest request = ResFileIsDirectoryRequest.newInstance(
					this.extSession.get(),
					path);
			return PbTransformedFutureResult.<Boolean, Boolean, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeadBackendException>()
					{
						@Override
						public Boolean transform(final Boolean data) throws AnynodeadBackendException
						{
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * An empty Optional is passed through unchanged from the response.
	 */
	public PbFutureResult<PbOptional<ResDirectory>, AnynodeadBackendException> resFileListDirectory(
			final ResName directory)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbOptional<ResDirectory>>newSessionUnavailableResult();
			}

			// The directory name is forwarded unchanged; the optional listing comes back as the
			// request's data.
			final ResFileListDirectoryRequest request = ResFileListDirectoryRequest.newInstance(
					this.extSession.get(),
					directory);
			return PbTransformedFutureResult.<PbOptional<ResDirectory>, PbOptional<ResDirectory>, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<PbOptional<ResDirectory>, PbOptional<ResDirectory>, PbException, AnynodeadBackendException>()
					{
						@Override
						public PbOptional<ResDirectory> transform(final PbOptional<ResDirectory> data)
								throws AnynodeadBackendException
						{
							// The listing is not filtered or sorted here.
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * The read buffer is handed to the caller as delivered by the request, inside an Optional that
	 * may be empty.
	 */
	public PbFutureResult<PbOptional<PbBuffer>, AnynodeadBackendException> resFileRead(
			final ResName name)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbOptional<PbBuffer>>newSessionUnavailableResult();
			}

			// The name is forwarded as given.
			final ResFileReadRequest request = ResFileReadRequest.newInstance(
					this.extSession.get(),
					name);
			return PbTransformedFutureResult.<PbOptional<PbBuffer>, PbOptional<PbBuffer>, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<PbOptional<PbBuffer>, PbOptional<PbBuffer>, PbException, AnynodeadBackendException>()
					{
						@Override
						public PbOptional<PbBuffer> transform(final PbOptional<PbBuffer> data)
								throws AnynodeadBackendException
						{
							// The buffer reaches the caller exactly as the request produced it,
							// inside its optional.
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * The content buffer is passed straight into the request.
	 */
	public PbFutureResult<Boolean, AnynodeadBackendException> resFileWrite(
			final ResName name,
			final PbBuffer contentBuffer)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<Boolean>newSessionUnavailableResult();
			}

			// The name and the buffer go into the request together, so the whole content is
			// written by one IPC call.
			final ResFileWriteRequest request = ResFileWriteRequest.newInstance(
					this.extSession.get(),
					name,
					contentBuffer);
			return PbTransformedFutureResult.<Boolean, Boolean, PbException, AnynodeadBackendException>newInstance(
					request.getResult(),
					new PbTransformedFutureResult.Transformation<Boolean, Boolean, PbException, AnynodeadBackendException>()
					{
						@Override
						public Boolean transform(final Boolean data) throws AnynodeadBackendException
						{
							// The Boolean write outcome passes through unchanged.
							return data;
						}

						@Override
						public AnynodeadBackendException transform(final PbException exception)
						{
							return new AnynodeadBackendException(exception);
						}
					});
		}
	}

	/**
	 * Fetches the list of IANA timezone names the backend offers; the list is returned as
	 * delivered.
	 */
	public PbFutureResult<PbTimezoneIanaList, AnynodeadBackendException> getAvailableTimezones()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbTimezoneIanaList>newSessionUnavailableResult();
			}

			// This request takes only the session.
			final AnaAdminGetAvailableTimezonesRequest request = AnaAdminGetAvailableTimezonesRequest
					.newInstance(this.extSession.get());
			return PbTransformedFutureResult.<
					PbTimezoneIanaList,
					PbTimezoneIanaList, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									PbTimezoneIanaList,
									PbTimezoneIanaList, PbException, AnynodeadBackendException>()
							{
								@Override
								public PbTimezoneIanaList transform(final PbTimezoneIanaList data)
										throws AnynodeadBackendException
								{
									// The list passes through unchanged.
									return data;
								}

								@Override
								public AnynodeadBackendException transform(final PbException exception)
								{
									return AnynodeadBackendException.newInstance(exception);
								}
							});
		}
	}

	/**
	 * The map pairs IANA names with offsets in minutes, for example a zone one hour ahead of UTC
	 * maps to 60.
	 */
	public PbFutureResult<PbTimezoneIanaToOffsetMinutesMap, AnynodeadBackendException> getAvailableTimezonesWithOffset()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbTimezoneIanaToOffsetMinutesMap>newSessionUnavailableResult();
			}

			// Only the session is needed; the map comes back as the request's data.
			final AnaAdminGetAvailableTimezonesWithOffsetRequest request = AnaAdminGetAvailableTimezonesWithOffsetRequest
					.newInstance(this.extSession.get());
			return PbTransformedFutureResult.<
					PbTimezoneIanaToOffsetMinutesMap,
					PbTimezoneIanaToOffsetMinutesMap, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									PbTimezoneIanaToOffsetMinutesMap,
									PbTimezoneIanaToOffsetMinutesMap, PbException, AnynodeadBackendException>()
							{
								@Override
								public PbTimezoneIanaToOffsetMinutesMap transform(final PbTimezoneIanaToOffsetMinutesMap data)
										throws AnynodeadBackendException
								{
									// The map is passed through without being converted or
									// checked.
									return data;
								}

								@Override
								public AnynodeadBackendException transform(final PbException exception)
								{
									return AnynodeadBackendException.newInstance(exception);
								}
							});
		}
	}

	/**
	 * The last timezone set is sent with the request as an Optional.
	 */
	public PbFutureResult<PbTimezone.Iana, AnynodeadBackendException> getTimezone(
			final PbOptional<PbTimezone.Iana> lastSetTimezone)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<PbTimezone.Iana>newSessionUnavailableResult();
			}

			// lastSetTimezone is forwarded as an optional, so an empty value is a valid argument;
			// the result, by contrast, is a plain PbTimezone.Iana and not an optional.
			final AnaAdminGetTimezoneRequest request = AnaAdminGetTimezoneRequest
					.newInstance(this.extSession.get(), lastSetTimezone);
			return PbTransformedFutureResult.<
					PbTimezone.Iana,
					PbTimezone.Iana, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									PbTimezone.Iana,
									PbTimezone.Iana, PbException, AnynodeadBackendException>()
							{
								@Override
								public PbTimezone.Iana transform(final PbTimezone.Iana data)
										throws AnynodeadBackendException
								{
									// The timezone from the request is returned unchanged.
									return data;
								}

								@Override
								public AnynodeadBackendException transform(final PbException exception)
								{
									return AnynodeadBackendException.newInstance(exception);
								}
							});
		}
	}

	/**
	 * Sends the new IANA timezone and returns the full response object, leaving the caller to
	 * interpret it.
	 */
	public PbFutureResult<
			AnaAdminSetTimezoneResponseData,
			AnynodeadBackendException> setTimezone(final PbTimezone.Iana timezone)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<AnaAdminSetTimezoneResponseData>newSessionUnavailableResult();
			}

			// The timezone is forwarded as given.
			final AnaAdminSetTimezoneRequest request = AnaAdminSetTimezoneRequest
					.newInstance(this.extSession.get(), timezone);
			return PbTransformedFutureResult.<
					AnaAdminSetTimezoneResponseData,
					AnaAdminSetTimezoneResponseData, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									AnaAdminSetTimezoneResponseData,
									AnaAdminSetTimezoneResponseData, PbException, AnynodeadBackendException>()
							{
								@Override
								public AnaAdminSetTimezoneResponseData transform(final AnaAdminSetTimezoneResponseData data)
										throws AnynodeadBackendException
								{
									return data;
								}

								@Override
								public AnynodeadBackendException transform(final PbException exception)
								{
									return AnynodeadBackendException.newInstance(exception);
								}
							});
		}
	}

	/**
	 * Fetches the product version information and returns the whole response object unchanged.
	 */
	public PbFutureResult<
			AnaAdminVersionsResponseData,
			AnynodeadBackendException> getProductVersions()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();

			if (!this.extSession.isPresent())
			{
				return this.<AnaAdminVersionsResponseData>newSessionUnavailableResult();
			}

			// This request takes only the session.
			final AnaAdminVersionsRequest request = AnaAdminVersionsRequest
					.newInstance(this.extSession.get());
			return PbTransformedFutureResult.<
					AnaAdminVersionsResponseData,
					AnaAdminVersionsResponseData, PbException, AnynodeadBackendException>newInstance(
							request.getResult(),
							new PbTransformedFutureResult.Transformation<
									AnaAdminVersionsResponseData,
									AnaAdminVersionsResponseData, PbException, AnynodeadBackendException>()
							{
								@Override
								public AnaAdminVersionsResponseData transform(final AnaAdminVersionsResponseData data)
										throws AnynodeadBackendException
								{
									return data;
								}

								@Override
								public AnynodeadBackendException transform(final PbException exception)
								{
									return AnynodeadBackendException.newInstance(exception);
								}
							});
		}
	}

	/**
	 * Every public request method returns this failed result instead of throwing when no session
	 * is set, so callers always see the failure through the future rather than as an exception at
	 * the call site.
	 */
	private <R> PbFutureResult<R, AnynodeadBackendException> newSessionUnavailableResult()
	{
		// The future is created already completed with the error, so no IPC traffic happens and no
		// request object is built.
		return ConstFutureResult.<R, AnynodeadBackendException>newInstance(
				new AnynodeadBackendException("No IPC session available."));
	}

	/**
	 * Called once the last reference is gone; releases the held session and the trace stream,
	 * which is why every public method first calls checkReleased under the monitor.
	 */
	@Override
	protected void onRelease()
	{
		// The session is cleaned up before the trace stream; both are owned only by this proxy.
		References.cleanup(this.extSession);
		// After this line both fields refer to cleaned-up objects, so the checkReleased call at
		// the start of each public method is what keeps them from being used again.
		References.cleanup(this.isTrs);
	}
}
