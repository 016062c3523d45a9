package de.galberex.ldap;

import com.unboundid.ldap.sdk.DisconnectType;
import com.unboundid.ldap.sdk.LDAPConnection;

import de.galberex.crypt.auth.X500Name;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPendingNoExceptCoroutineList;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;

import java.util.concurrent.TimeUnit;

/**
 * Context of an open connection to an LDAP server.
 */
public final class LdapConnection
extends SyncHaltTaskTemplate
{
    // ================================================================
    // Static
    // ================================================================

    /**
     * LdapConnection reference sort.
     */
    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
	    LdapModule.INSTANCE,
	    LdapConnection.class
	    );

    /**
     * The constructor takes its own reference to imp, so the local one is always cleaned up, even
     * if construction throws.
     */
    static LdapConnection newInstance(
	    LDAPConnection connection,
	    DisconnectInformation disconnectInformation,
	    PbIntPositive responseTimeout,
	    TraceAnchorFactory parentAnchorFactory
	    )
    {
	Imp imp = new Imp(
		connection,
		disconnectInformation,
		responseTimeout,
		parentAnchorFactory
		);
	try
	{
	    return new LdapConnection(imp);
	}
	finally
	{
	    PbRcReferences.cleanup(imp);
	}
    }

    // ================================================================
    // Reference
    // ================================================================

    // Construct/Release
    // ----------------------------------------------------------------

    /**
     * Constructor of the instance.
     */
    private LdapConnection(Imp imp)
    {
	super(SORT, imp);
    }

    // State
    // ----------------------------------------------------------------

    /**
     * Starts an LDAP search on the connection and returns its future result.
     * Optionally a LdapException has occurred.
     */
    public PbFutureResult<LdapSearchResult,LdapException> search(
	    X500Name baseDistinguishedName,
	    LdapSearchScope searchScope,
	    String filter,
	    PbOptional<PbIntUnsigned> maxResults,
	    PbIntUnsigned pageSize,
	    String... attributeNames
	    )
    {
	// Every public call checks the released state under the monitor first.
	synchronized (this.isMonitor)
	{
	    this.checkReleased();
	    return this.imp().search(
		    baseDistinguishedName, searchScope, filter, maxResults, pageSize, attributeNames
		    );
	}
    }

    public boolean isDisconnected()
    {
	synchronized (this.isMonitor)
	{
	    this.checkReleased();
	    return this.imp().isDisconnected();
	}
    }

    /**
     * Adds a signalable that is notified on disconnect.
     */
    public void addDisconnectedSignalable(PbSignalable signalable)
    {
	synchronized (this.isMonitor)
	{
	    this.checkReleased();
	    this.imp().addDisconnectedSignalable(signalable);
	}
    }

    public void removeDisconnectedSignalable(PbSignalable signalable)
    {
	synchronized (this.isMonitor)
	{
	    this.checkReleased();
	    this.imp().removeDisconnectedSignalable(signalable);
	}
    }

    // Cast
    // ----------------------------------------------------------------

    private Imp imp()
    {
	return (Imp) this.imp;
    }

    // ================================================================
    // Implementation
    // ================================================================

    static final class Imp
    extends SyncHaltTaskTemplate.Imp
    {
	// Static
	// ----------------------------------------------------------------

	/**
	 * Imp reference sort.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
		LdapModule.INSTANCE,
		Imp.class
		);

	// Fix
	// ----------------------------------------------------------------

	private final LDAPConnection fixConnection;

	/**
	 * Filled in by the disconnect path; its signal wakes the task.
	 */
	private final DisconnectInformation fixDisconnectInformation;

	private final PbIntPositive fixResponseTimeout;

	// Int
	// ----------------------------------------------------------------

	/**
	 * Pending search coroutines, processed by the task.
	 */
	private final PbPendingNoExceptCoroutineList intPendingCoroutines = PbPendingNoExceptCoroutineList.newInstance();

	// Constructor
	// ----------------------------------------------------------------

	private Imp(
		LDAPConnection connection,
		DisconnectInformation disconnectInformation,
		PbIntPositive responseTimeout,
		TraceAnchorFactory parentAnchorFactory
		)
	{
	    super(SORT, LdapConnection.class, parentAnchorFactory);

	    PbArguments.checkNotNull(connection, "connection");
	    PbArguments.checkNotNull(disconnectInformation, "disconnectInformation");
	    PbArguments.checkNotNull(responseTimeout, "responseTimeout");

	    this.fixConnection = connection;
	    this.fixDisconnectInformation = disconnectInformation;
	    this.fixResponseTimeout = responseTimeout;
	}

	// State
	// ----------------------------------------------------------------

	public boolean isDisconnected()
	{
	    synchronized (this.isMonitor)
	    {
		this.checkReleased();
		return this.fixDisconnectInformation.disconnectSignal.isAsserted();
	    }
	}

	public void addDisconnectedSignalable(PbSignalable signalable)
	{
	    synchronized (this.isMonitor)
	    {
		this.checkReleased();
		this.fixDisconnectInformation.disconnectSignal.addSignalable(signalable);
	    }
	}

	public void removeDisconnectedSignalable(PbSignalable signalable)
	{
	    synchronized (this.isMonitor)
	    {
		this.checkReleased();
		this.fixDisconnectInformation.disconnectSignal.removeSignalable(signalable);
	    }
	}

	// Commands
	// ----------------------------------------------------------------

	/**
	 * Asynchronously starts processing the search request and returns its
	 * future result. The pending coroutine is processed by the task.
	 */
	public PbFutureResult<LdapSearchResult,LdapException> search(
		X500Name baseDistinguishedName,
		LdapSearchScope searchScope,
		String filter,
		PbOptional<PbIntUnsigned> maxResults,
		PbIntUnsigned pageSize,
		String... attributeNames
		)
	{
	    // Only queues the coroutine; the search result is returned at once and completes while the
	    // task runs.
	    synchronized (this.isMonitor)
	    {
		this.checkReleased();
		LdapSearchCoroutine coroutine = new LdapSearchCoroutine(
			baseDistinguishedName, searchScope, filter, maxResults, pageSize, attributeNames
			);
		this.intPendingCoroutines.add(coroutine);
		return coroutine.getLdapResult();
	    }
	}

	// Template
	// ----------------------------------------------------------------

	@Override
	protected void startImpl()
	{
	    // Makes the task run again when the disconnect is signalled, so runImpl traces it.
	    this.fixDisconnectInformation.disconnectSignal.addSignalable(this.isTask.asSignalable());
	}

	/**
	 * The disconnect trace is written on every run after the signal is asserted, not only once.
	 */
	@Override
	protected void runImpl()
	{
	    // Trace the disconnect information once the disconnect signal is
	    // asserted.
	    if (this.fixDisconnectInformation.disconnectSignal.isAsserted())
	    {
		this.isTrs.appendFmtBuffer(
			this.getClass(),
			"handleDisconnect",
			"Disconnected from %s:%d, DisconnectType: %s, Message: %s",
			this.fixDisconnectInformation.cause,
			false,
			this.fixDisconnectInformation.host,
			this.fixDisconnectInformation.port,
			this.fixDisconnectInformation.disconnectType,
			this.fixDisconnectInformation.message
			);
	    }

	    // Process the coroutines in the queue one by one on each task run.
	    this.intPendingCoroutines.processOneByOne();
	}

	/**
	 * Order matters: pending coroutines are flagged first, then drained, and only then is the
	 * connection closed under them.
	 */
	@Override
	protected void onReleaseImpl()
	{
	    // Halt all pending search coroutines.
	    for (PbNoExceptCoroutine<PbVoid> coroutine : this.intPendingCoroutines)
	    {
		((LdapSearchCoroutine) coroutine).setHalt();
	    }

	    // Stop listening to the disconnect signal.
	    this.fixDisconnectInformation.disconnectSignal.removeSignalable(this.isTask.asSignalable());

	    // Checks for the last time that all coroutines in the queue are
	    // processed and removes them after processing.
	    this.intPendingCoroutines.processAllAndAssertEmpty();

	    // Close the LDAP connection.
	    this.fixConnection.close();
	}

	// Inner classes
	// ----------------------------------------------------------------

	/**
	 * Search request coroutine.
	 */
	private final class LdapSearchCoroutine
	extends PbNoExceptCoroutine<PbVoid>
	{
	    private final Timer fixTimeoutTimer;

	    private final LdapSearch intLdapSearch;

	    // Constructor
	    // ----------------------------------------------------------------

	    public LdapSearchCoroutine(
		    X500Name baseDistinguishedName,
		    LdapSearchScope searchScope,
		    String filter,
		    PbOptional<PbIntUnsigned> maxResults,
		    PbIntUnsigned pageSize,
		    String... attributeNames
		    )
	    {
		// Each search has its own timer; when it is no longer scheduled, the search counts as
		// timed out.
		this.fixTimeoutTimer = Imp.this.isTask.newTimer();

		// Log the search request.
		Imp.this.isTrs.appendFmt(
			this.getClass(),
			"",
			"Starting search request for baseDN: %s ...",
			baseDistinguishedName
			);

		// Start the timeout timer for the search request.
		this.fixTimeoutTimer.schedule(Imp.this.fixResponseTimeout.intValue(), TimeUnit.MILLISECONDS);

		// The search is started in the constructor, so it runs before the task first processes
		// this coroutine.
		this.intLdapSearch = LdapSearch.newInstance(
			Imp.this.fixConnection,
			Imp.this.isTrs.parentAnchorFactory(),
			baseDistinguishedName,
			searchScope,
			filter,
			maxResults,
			pageSize,
			attributeNames
			);

		// Signal this task on result assertion.
		this.intLdapSearch.getResult().addEndSignalable(Imp.this.isTask.asSignalable());
	    }

	    // Commands
	    // ----------------------------------------------------------------

	    // extHalt
	    // ----------------------------------------------------------------

	    private boolean extHalt;

	    public void setHalt()
	    {
		this.extHalt = true;
	    }

	    // State
	    // ----------------------------------------------------------------

	    public PbFutureResult<LdapSearchResult,LdapException> getLdapResult()
	    {
		return this.intLdapSearch.getResult();
	    }

	    // Coroutine
	    // ----------------------------------------------------------------

	    @Override
	    protected void processImpl()
	    {
		// A running search ends the coroutine only on timeout or halt; otherwise it waits for a
		// later task run.
		if (!this.intLdapSearch.getResult().isEnd())
		{
		    // Search still running: check for timeout and halt.
		    if (!this.fixTimeoutTimer.isScheduled())
		    {
			Imp.this.isTrs.appendNotable(
				this.getClass(),
				"",
				"Timeout for search request."
				);
			// On timeout the coroutine ends normally and the search result stays open.
			this.setResult(PbVoid.getInstance());
			return;
		    }
		    else if (this.extHalt)
		    {
			Imp.this.isTrs.appendNotable(
				this.getClass(),
				"",
				"Search request aborted."
				);
			// Checked only after the timeout, so a timeout wins over a halt.
			this.setHaltException();
			return;
		    }

		    return;
		}

		// Trace a possible exception of the search request.
		try
		{
		    // get() is only called to trace a failure; the caller receives the outcome through
		    // getLdapResult().
		    this.intLdapSearch.getResult().get();
		}
		catch (PbException e)
		{
		    Imp.this.isTrs.appendExceptionNotable(
			    this.getClass(),
			    "",
			    "Error on search request.",
			    e
			    );
		}

		this.setResult(PbVoid.getInstance());
	    }

	    @Override
	    protected boolean releaseImpl()
	    {
		// Unregisters from the search result before releasing it, so no further task wakeups come
		// from it.
		PbRcReferences.cleanup(this.fixTimeoutTimer);
		this.intLdapSearch.getResult().removeEndSignalable(Imp.this.isTask.asSignalable());
		PbRcReferences.cleanup(this.intLdapSearch);
		return true;
	    }

	}

    }

    /**
     * Disconnect information container.
     */
    static final class DisconnectInformation
    {
	/**
	 * The host to which the connection attempt was attempted.
	 */
	private String host;

	/**
	 * The port number that was used in the attempt to establish the
	 * connection.
	 */
	private int port;

	/**
	 * The type of disconnect that occurred (i.e., why the connection was
	 * terminated).
	 */
	private DisconnectType disconnectType;

	/**
	 * A human-readable message that provides additional information about
	 * the disconnect (if available).
	 */
	private String message;

	/**
	 * A causing exception (if available) that triggered the disconnect.
	 */
	private Throwable cause;

	/**
	 * Asserted once the disconnect information has been set.
	 */
	private final PbSignal disconnectSignal = PbSignal.newInstance();

	/**
	 * Assigns all fields before asserting the signal, so readers woken by the signal see complete
	 * data.
	 */
	void setValue(String host, int port, DisconnectType disconnectType, String message, Throwable cause)
	{
	    this.host = host;
	    this.port = port;
	    this.disconnectType = disconnectType;
	    this.message = message;
	    this.cause = cause;
	    this.disconnectSignal.setAsserted();
	}

    }

}
