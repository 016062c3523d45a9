/*
 * Sends HTTP requests to community web services: it fetches a licence, checks for product updates,
 * uploads usage data, tests whether the LOD server is reachable, and downloads the object
 * information database. Each public method takes the monitor and hands the call to the inner Imp.
 * Imp queues a coroutine that holds a new future and the current HTTP client domain, then
 * schedules the task. runImpl rebuilds the client domain when the proxy options change and drives
 * the queued coroutines. Each coroutine re-enters processImpl on request, response and receive
 * signals, and uses null fields to mark which steps are done. On release, every coroutine fails a
 * future that is still open with a halt exception.
 */
package de.galberex.anfe.community;

import com.google.common.base.Charsets;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamWriteJnaClient;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamWriteJnaOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.anfe.object_information.ObjectInformationDbDownloadException;
import de.galberex.anfe.object_information.ObjectInformationDbLoadInformation;
import de.galberex.base.Pair;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.cry.trust.jna.CryTrustJnaBundle;
import de.galberex.cry.trust.jna.CryTrustJnaToken;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.xzwo.res.ResName;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.proxy_server.ProxyServerOptions;
import de.galberex.anfe.proxy_server.ProxyServerOptionsUtils;
import de.galberex.anfe.user_experience_program.UserExperienceProgramData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbLongPositive;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientBufferedReceiver;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientPostRequest;
import de.galberex.http.client.HttpClientRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpClientResponseOptions;
import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.http.form.FormField;
import de.galberex.http.form.FormFieldList;
import de.galberex.lod.LodEmailAddress;
import de.galberex.lod.LodKey;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.trace.TraceUtils;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriInvalidException;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo.lic.system.LicSystemId;
import de.galberex.pb.PbIdentifier;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * This class is the public front of the service. Each remote call queues a coroutine on the task
 * and returns a future that the coroutine completes.
 */
public final class CommunityRequestService extends AsyncHaltTaskTemplate
{
	/**
	 * Sort of the outer service object, passed to the base constructor. Imp declares its own sort,
	 * so outer and inner objects are told apart by class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, CommunityRequestService.class );

	public static final TcpPort DEFAULT_PORT = TcpPort.newInstance( 12101 );

	/**
	 * Imp's constructor checks its three arguments and retains both services. A null argument
	 * therefore fails before the outer object exists, and the finally block still drops the
	 * factory's reference to imp.
	 */
	public static CommunityRequestService newInstance(
		final CommunityUrlService communityUrlService,
		final ProxyServerConfigurationService proxyServerConfigurationService,
		final TraceAnchorFactory anchorFactory )
	{
		// The factory drops its own reference to imp once the service holds it. If construction
		// throws, imp is still released.
		final CommunityRequestService.Imp imp = new CommunityRequestService.Imp( communityUrlService, proxyServerConfigurationService, anchorFactory );
		try
		{
			return new CommunityRequestService( imp );
		}
		finally
		{
			References.cleanup( imp );
		}
	}

	/////////////////////////////////////

	private CommunityRequestService(
		final CommunityRequestService.Imp imp )
	{
		// The base template keeps imp. The private imp() accessor below casts it back to this Imp
		// type for the remote methods.
		super( SORT, imp );
	}

	/////////////////////////////////////

	// Remote methodes

	public PbFutureResult< LicLicenceOptions, PbException > getLicense(
		final PbIdentifier anynodeIdentifier,
		final LodKey lodKey,
		final LicSystemId systemId,
		final LodEmailAddress email,
		final String company )
	{
		// Every remote method follows the same pattern. It runs checkReleased under isMonitor and
		// then delegates, so the release check and the hand-off to Imp happen as one guarded step.
		// The returned future is completed later by a coroutine, never inside this call.
		synchronized( isMonitor )
		{
			checkReleased();

			return imp().getLicense( anynodeIdentifier, lodKey, systemId, email, company );
		}
	}

	/**
	 * The identifier is optional and the LOD key set may be empty; in either case the matching
	 * query field is left out. The future fails with a CommunityRequestService exception type or
	 * completes with the grouped update bundles.
	 */
	public PbFutureResult< CheckProductUpdatesResult, PbException > checkProductUpdates(
		final PbOptional< PbIdentifier > anynodeIdentifier, final SortedSet< LodKey > lodKeys, final ProductUpdateRecordSubProductToVersionMap versionsMap, final String os, final String architecture )
	{
		synchronized( isMonitor )
		{
			checkReleased();

			return imp().checkProductUpdates( anynodeIdentifier, lodKeys, versionsMap, os, architecture );
		}
	}

	/**
	 * The future completes with PbVoid once the upload gets HTTP 200. Any other outcome fails it.
	 */
	public PbFutureResult< PbVoid, PbException > transmitData( final UserExperienceProgramData userExperienceProgram )
	{
		synchronized( isMonitor )
		{
			checkReleased();

			return imp().transmitData( userExperienceProgram );
		}
	}

	/** Tries to reach the LOD server via the license activation URL. */
	public PbFutureResult< PbVoid, PbException > tryToReachLodServer()
	{
		synchronized( isMonitor )
		{
			checkReleased();

			return imp().tryToReachLodServer();
		}
	}

	/**
	 * Downloads the object information database for the anynode system with the given identifier
	 * and the LOD keys of its licences. With the etag of an earlier download the server may answer
	 * "not modified": the result then holds no database and the given etag. A downloaded bundle is
	 * verified and parsed and, when a cache file is named, written to it. Failures of the file
	 * itself fail with an ObjectInformationDbDownloadException carrying the load information.
	 */
	public PbFutureResult< Pair< PbOptional< ObjectInformationDb >, PbOptional< String > >, PbException > getObjectInformationDatabase(
		final PbOptional< ResName > cacheFileResName,
		final PbOptional< String > etag,
		final PbOptional< PbIdentifier > anynodeIdentifier,
		final SortedSet< LodKey > lodKeys )
	{
		// The future's pair holds the parsed database and the etag to keep for the next call. On
		// HTTP 304 the database is empty and the given etag is passed back unchanged.
		synchronized( isMonitor )
		{
			checkReleased();

			return imp().getObjectInformationDatabase( cacheFileResName, etag, anynodeIdentifier, lodKeys );
		}
	}

	/////////////////////////////////////

	private CommunityRequestService.Imp imp()
	{
		// The constructor only ever receives a CommunityRequestService.Imp, so this cast always
		// recovers the object passed to super.
		return (CommunityRequestService.Imp) (Object) imp;
	}

	/////////////////////////////////////

	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		/**
		 * Sort for the inner implementation object. It is passed to the AsyncHaltTaskTemplate.Imp
		 * constructor.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, CommunityRequestService.Imp.class );

		/**
		 * The same name serves as the trace property key, as a form or query field in the licence,
		 * update and database requests, and as a JSON key in the usage data upload.
		 */
		private static final String RUNTIME_IDENTIFIER_PARAMETER_NAME = "runtimeIdentifier";

		/** An unique identifier that is reset each time anynode starts. */
		private static final String RUNTIME_IDENTIFIER = PbIdentifier.newRandomInstance().toString();

		/**
		 * 10 MiB, which is 1024 × 1024 × 10 bytes.
		 */
		private static final int MAX_URL_RESPONSE_SIZE = 1024 * 1024 * 10;

		/**
		 * 1024 × 10 = 10240 bytes. This caps the plain-text reply of the activation URL that
		 * carries the licence URL.
		 */
		private static final PbIntUnsigned MAX_LICENSE_URL_RESPONSE_SIZE = PbIntUnsigned.valueOf( 1024 * 10 );
		/**
		 * 1024 × 100 = 102400 bytes. It is used twice for the licence download: as the receive
		 * buffer size in the request options and as the cap of the buffered receiver.
		 */
		private static final PbIntUnsigned MAX_LICENSE_RESPONSE_SIZE = PbIntUnsigned.valueOf( 1024 * 100 );

		/** Path of the object information database below the community URL. */
		private static final String OBJECT_INFORMATION_DB_URL_PATH = "/product/object-information";
		/** Largest accepted object information database bundle, as for the cache file. */
		private static final long OBJECT_INFORMATION_DB_MAX_SIZE = 100 * 1024 * 1024;

		/**
		 * This comparator reverses the natural version order, so the newest version sorts first.
		 */
		private static final Comparator< ProductUpdateVersion > REVERSE_VERSION_ORDER = new Comparator< ProductUpdateVersion >()
		{
			// Negating compareTo swaps the order. For example, if 5.1 compares greater than 5.0,
			// the result becomes negative, so 5.1 sorts before 5.0 in a TreeMap built with this
			// comparator.
			@Override
			public int compare( final ProductUpdateVersion o1, final ProductUpdateVersion o2 )
			{
				return -( o1.compareTo( o2 ) );
			}
		};

		/////////////////////////////////////

		private final CommunityUrlService fixCommunityUrlService;
		/**
		 * Retained in the constructor and released in onReleaseImpl. runImpl reads its options on
		 * every run.
		 */
		private final ProxyServerConfigurationService fixProxyServerConfigurationService;

		/**
		 * The proxy options the current intHttpClientDomain was built from. runImpl compares fresh
		 * options against this to decide whether to rebuild.
		 */
		private ProxyServerOptions intProxyServerOptions;
		/**
		 * Replaced whenever the proxy options change. Each coroutine retains the domain that was
		 * current when it was queued, so replacing this field does not disturb running requests.
		 */
		private HttpClientDomain intHttpClientDomain;

		/////////////////////////////////////

		private static PbStringList convertToStringList( final JsonArray array )
		{
			// Array entries that are not strings are skipped, so the resulting list can be shorter
			// than the array.
			if( array.isEmpty() )
			{
				// An empty array returns the shared empty instance without allocating a builder.
				return PbStringList.getEmptyInstance();
			}

			// The array size is only a capacity hint. Non-string entries are skipped, so for
			// example [ "a", 3, "b" ] yields the two-entry list a, b.
			final PbStringList.Builder builder = PbStringList.Builder.newInstance( array.size() );
			for( int i = 0; i < array.size(); i++ )
			{
				final PbOptional< String > string = array.getString( i );
				if( string.isPresent() )
				{
					builder.add( string.get() );
				}
			}

			return builder.build();
		}

		/////////////////////////////////////

		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		/////////////////////////////////////

		private Imp(
			final CommunityUrlService communityUrlService,
			final ProxyServerConfigurationService proxyServerConfigurationService,
			final TraceAnchorFactory anchorFactory )
		{
			// The outer class is passed here, not Imp's own class.
			super( SORT, CommunityRequestService.class, anchorFactory );
			PbArguments.checkNotNull( communityUrlService, "communityUrlService" );
			PbArguments.checkNotNull( proxyServerConfigurationService, "proxyServerConfigurationService" );
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

			// The runtime identifier is also set as a trace property, which ties trace output to
			// the requests of this run.
			isTrs.setProperty( RUNTIME_IDENTIFIER_PARAMETER_NAME, RUNTIME_IDENTIFIER );
			// Both services are retained because Imp outlives the constructor call. onReleaseImpl
			// releases them again.
			fixCommunityUrlService = References.retain( communityUrlService );
			fixProxyServerConfigurationService = References.retain( proxyServerConfigurationService );
			// This first snapshot seeds the comparison in runImpl. Without it, the first run would
			// find no baseline to compare against.
			intProxyServerOptions = fixProxyServerConfigurationService.getOptions();

			final HttpClientDomainOptions httpClientDomainOptions = HttpClientDomainOptions.Builder.newInstance()
				.setProxySettings( ProxyServerOptionsUtils.toHttpClientDomainProxyOptions( intProxyServerOptions ) )
				.build();
			// The domain gets the proxy settings converted from the snapshot above. Coroutines
			// queued before the first proxy change all use this domain.
			intHttpClientDomain = HttpClientDomain.newInstance( httpClientDomainOptions, isTrs.parentAnchorFactory() );

			// This registration lets runImpl rebuild the HTTP client domain when the proxy
			// configuration changes.
			fixProxyServerConfigurationService.addOptionsUpdatedSignalable( isTask.asSignalable() );
		}

		/////////////////////////////////////

		public PbFutureResult< CheckProductUpdatesResult, PbException > checkProductUpdates(
			final PbOptional< PbIdentifier > anynodeIdentifier, final SortedSet< LodKey > lodKeys, final ProductUpdateRecordSubProductToVersionMap versionsMap, final String os, final String architecture )
		{
			// The outer method already holds its own monitor, and this method synchronizes again
			// on Imp's isMonitor. That keeps the queue and the intHttpClientDomain read consistent
			// with runImpl's updates.
			synchronized( isMonitor )
			{
				checkReleased();

				final SimpleFutureResult< CheckProductUpdatesResult, PbException > result = SimpleFutureResult.newInstance();
				// Each coroutine captures the client domain that is current at the moment of
				// queuing.
				intPendingCoroutines.add( new CheckUpdatesCoroutine( result, intHttpClientDomain, anynodeIdentifier, versionsMap, lodKeys, os, architecture ) );
				// Scheduling the task leads to runImpl, where processAll drives the new coroutine
				// for the first time.
				isTask.schedule();

				return result;
			}
		}

		/**
		 * Every licence argument is null-checked in the coroutine's constructor, so a null
		 * argument throws here before the future is returned.
		 */
		public PbFutureResult< LicLicenceOptions, PbException > getLicense(
			final PbIdentifier anynodeIdentifier, final LodKey lodKey, final LicSystemId systemId, final LodEmailAddress email, final String company )
		{
			synchronized( isMonitor )
			{
				checkReleased();

				final SimpleFutureResult< LicLicenceOptions, PbException > result = SimpleFutureResult.newInstance();
				intPendingCoroutines.add( new GetLicenseCoroutine( result, intHttpClientDomain, anynodeIdentifier, lodKey, systemId, email, company ) );
				isTask.schedule();

				return result;
			}
		}

		/**
		 * The coroutine keeps the usage data object itself. It is converted to JSON only when
		 * processImpl first runs.
		 */
		public PbFutureResult< PbVoid, PbException > transmitData( final UserExperienceProgramData userExperienceProgram )
		{
			synchronized( isMonitor )
			{
				checkReleased();

				final SimpleFutureResult< PbVoid, PbException > result = SimpleFutureResult.newInstance();
				intPendingCoroutines.add( new TransmitDataCoroutine( result, intHttpClientDomain, userExperienceProgram ) );
				isTask.schedule();

				return result;
			}
		}

		/**
		 * Queues a single GET against the licence activation URL. The future completes on HTTP 200
		 * and fails otherwise.
		 */
		public PbFutureResult< PbVoid, PbException > tryToReachLodServer()
		{
			synchronized( isMonitor )
			{
				checkReleased();

				final SimpleFutureResult< PbVoid, PbException > result = SimpleFutureResult.newInstance();
				intPendingCoroutines.add( new TryReadLodServerCoroutine( result, intHttpClientDomain ) );
				isTask.schedule();

				return result;
			}
		}

		/**
		 * The optional arguments are checked for null, but may be empty. An empty cache name skips
		 * the file write, and an empty etag sends no If-None-Match header.
		 */
		public PbFutureResult< Pair< PbOptional< ObjectInformationDb >, PbOptional< String > >, PbException > getObjectInformationDatabase(
			final PbOptional< ResName > cacheFileResName, final PbOptional< String > etag, final PbOptional< PbIdentifier > anynodeIdentifier, final SortedSet< LodKey > lodKeys )
		{
			synchronized( isMonitor )
			{
				checkReleased();

				final SimpleFutureResult< Pair< PbOptional< ObjectInformationDb >, PbOptional< String > >, PbException > result = SimpleFutureResult.newInstance();
				intPendingCoroutines.add( new GetObjectInformationDbCoroutine( result, intHttpClientDomain, cacheFileResName, etag, anynodeIdentifier, lodKeys ) );
				isTask.schedule();

				return result;
			}
		}

		//////////////////////////////////////////////////////////////////////////////////
		// AsyncHaltTaskTemplate.Imp

		@Override
		protected void startImpl()
		{
			// A first scheduled run registers the proxy signalable in runImpl and processes any
			// coroutines queued before start.
			isTask.schedule();
		}

		@Override
		protected void runImpl()
		{
			// While halting, pending coroutines are still processed. Each one sees extHalt and
			// fails its future with a halt exception. The task is halted only once processAll
			// reports that all of them are done.
			if( extHalt )
			{
				// When processAll returns false, some coroutines are still pending. The task waits
				// for a later run before halting.
				if( !intPendingCoroutines.processAll() )
				{
					return;
				}

				// The task halts only after all pending coroutines are done.
				haltTask();
				return;
			}

			// The signalable is registered again on every run. This keeps this task notified of
			// later proxy changes even when each registration is only good for one signal.
			fixProxyServerConfigurationService.addOptionsUpdatedSignalable( isTask.asSignalable() );
			// The options are re-read after each re-registration, so a proxy change that arrives
			// between two runs is picked up on the next one.
			final ProxyServerOptions proxyServerOptions = fixProxyServerConfigurationService.getOptions();
			// When the proxy options change, a new HTTP client domain is created. Coroutines that
			// are already queued keep their own retained reference to the old domain, so they
			// finish on the old proxy settings.
			if( !( intProxyServerOptions.equals( proxyServerOptions ) ) )
			{
				intProxyServerOptions = proxyServerOptions;
				final HttpClientDomainOptions httpClientDomainOptions = HttpClientDomainOptions.Builder.newInstance()
					.setProxySettings( ProxyServerOptionsUtils.toHttpClientDomainProxyOptions( intProxyServerOptions ) )
					.build();

				// References.set replaces Imp's own reference with the new domain. Coroutines
				// queued from now on retain the new domain instead.
				intHttpClientDomain = References.set( intHttpClientDomain, HttpClientDomain.newInstance( httpClientDomainOptions, isTrs.parentAnchorFactory() ) );
			}

			// The return value is ignored outside halting. Coroutines that are still waiting
			// resume when their signals schedule the task again.
			intPendingCoroutines.processAll();
		}

		/**
		 * super.onReleaseImpl runs only after Imp has given up its own references.
		 */
		@Override
		protected void onReleaseImpl()
		{
			// The HTTP client domain is released last among the fields here. Queued coroutines
			// hold their own retained references to it.
			References.cleanup( fixCommunityUrlService );
			References.cleanup( fixProxyServerConfigurationService );
			References.cleanup( intHttpClientDomain );

			super.onReleaseImpl();
		}

		/////////////////////////////////////

		private final class GetLicenseCoroutine extends PbNoExceptCoroutine< PbVoid >
		{
			/**
			 * The future returned to the caller. Every path of processImpl either sets it or fails
			 * it, and releaseImpl fails it with a halt exception if neither happened.
			 */
			private final SimpleFutureResult< LicLicenceOptions, PbException > fixResult;
			private final HttpClientDomain fixHttpClientDomain;

			private final PbIdentifier fixAnynodeIdentifier;
			private final LodKey fixLodKey;
			private final LicSystemId fixSystemId;
			private final LodEmailAddress fixEmail;
			private final String fixCompany;

			/**
			 * Each of these fields starts null and is set by exactly one step of processImpl. A
			 * non-null value tells later entries that the step is done. releaseImpl cleans up
			 * whichever of them were set.
			 */
			private TraceStream intTrs;
			private HttpClientPostRequest intGetLicenseUrlRequest;
			private HttpClientResponse intGetLicenseUrlResponse;
			private HttpClientBufferedReceiver intGetLicenseUrlReceiver;
			private CommunityRequestServiceLodResponse intLodServerResponse;
			private HttpClientGetRequest intGetLicenseRequest;
			private HttpClientResponse intGetLicenseResponse;
			private HttpClientBufferedReceiver intGetLicenseReceiver;

			private GetLicenseCoroutine(
				final SimpleFutureResult< LicLicenceOptions, PbException > result,
				final HttpClientDomain httpClientDomain,
				final PbIdentifier anynodeIdentifier,
				final LodKey lodKey,
				final LicSystemId systemId,
				final LodEmailAddress email,
				final String company )
			{
				// The checks come before References.retain, so a failed check leaves no retained
				// domain behind.
				PbArguments.checkNotNull( result, "result" );
				PbArguments.checkNotNull( httpClientDomain, "httpClientDomain" );
				PbArguments.checkNotNull( anynodeIdentifier, "anynodeIdentifier" );
				PbArguments.checkNotNull( lodKey, "lodKey" );
				PbArguments.checkNotNull( systemId, "systemId" );
				PbArguments.checkNotNull( email, "email" );
				PbArguments.checkNotNull( company, "company" );

				fixResult = result;
				fixHttpClientDomain = References.retain( httpClientDomain );
				fixAnynodeIdentifier = anynodeIdentifier;
				fixLodKey = lodKey;
				fixSystemId = systemId;
				fixEmail = email;
				fixCompany = company;
			}

			/////////////////////////////////////

			@Override
			protected void processImpl()
			{
				final String trsMethod = "processImpl";

				// Here only the coroutine ends. fixResult stays open until releaseImpl completes
				// it with a PbHaltException.
				if( extHalt )
				{
					setHaltException();
					return;
				}

				// processImpl is re-entered on every signal. Each "== null" block runs exactly
				// once and marks progress, so the steps run in order without repeating a request.
				if( intTrs == null )
				{
					isTrs.append(
						getClass(),
						"getLicense",
						"Add get license request." +
							" identifier=" + fixAnynodeIdentifier +
							",  lodkey=" + fixLodKey +
							", systemId=" + fixSystemId +
							", email=" + fixEmail +
							", company=" + fixCompany );

					// Each licence request gets its own trace stream, named from the service class
					// with a _GET_LICENSE suffix. It is anchored under the service trace.
					intTrs = Trace.newStream( TraceUtils.newStreamTitleFromClass( CommunityRequestService.class ) + "_GET_LICENSE" );
					isTrs.parentAnchorFactory().createAndComplete( intTrs );
				}

				if( intGetLicenseUrlRequest == null )
				{
					final String activationUrl = fixCommunityUrlService.getLicenseActivationUrl();

					final HttpClientRequestOptions.Builder builder = HttpClientRequestOptions.Builder.newInstance( activationUrl );
					// The header declares form URL encoding in UTF-8, which matches the
					// encodeToContentBuffer call with UTF_8 below.
					builder.setHeaders( new HttpHeader[] { HttpHeader.ContentType.APPLICATION_X_WWW_FORM_URL_ENCODED_CHARSET_UTF8} );
					final HttpClientRequestOptions options = builder.build();

					final FormFieldList.Builder form = FormFieldList.Builder.newInstance();
					// The form sends the runtime identifier, the system identifier, the LOD key,
					// the system id under the field name mac, the email and the company, all as
					// strings.
					form.add( FormField.newInstance( RUNTIME_IDENTIFIER_PARAMETER_NAME, RUNTIME_IDENTIFIER ) );
					form.add( FormField.newInstance( "systemIdentifier", fixAnynodeIdentifier.toString() ) );
					form.add( FormField.newInstance( "key", fixLodKey.toString() ) );
					form.add( FormField.newInstance( "mac", fixSystemId.toString() ) );
					form.add( FormField.newInstance( "email", fixEmail.toString() ) );
					form.add( FormField.newInstance( "company", fixCompany ) );
					final FormFieldList parameters = form.build();
					intTrs.appendBuffer( getClass(), "processImpl", "Get license URL with parameters.", parameters, false );

					final PbBuffer content = parameters.encodeToContentBuffer( StandardCharsets.UTF_8 );

					// The order matters. The body is sent and marked complete, and only then is
					// the end signalable added, which wakes the task so processImpl is re-entered
					// once the request ends.
					intGetLicenseUrlRequest = HttpClientPostRequest.newInstance( fixHttpClientDomain, options, isTrs.parentAnchorFactory() );
					intGetLicenseUrlRequest.send( content );
					intGetLicenseUrlRequest.setSendCompleted();
					intGetLicenseUrlRequest.addEndSignalable( isTask.asSignalable() );
				}

				if( intGetLicenseUrlResponse == null )
				{
					// Returning here leaves intGetLicenseUrlResponse null, so the next signal
					// repeats this check instead of sending again.
					if( !( intGetLicenseUrlRequest.isEnd() ) )
					{
						return;
					}

					// Get response.
					try
					{
						// Every failure below follows the same pattern: the exception goes into
						// fixResult, then setResult ends the coroutine, so processImpl is not
						// entered again.
						intGetLicenseUrlResponse = intGetLicenseUrlRequest.getResponse();
					}
					catch( final PbException e )
					{
						intTrs.appendExceptionNotable( getClass(), "processImpl", "Http request failed.", e );
						fixResult.setException( e );
						setResult( PbVoid.getInstance() );
						return;
					}

					final HttpStatusLine statusLine = intGetLicenseUrlResponse.getStatusLine();
					intTrs.appendFmt( getClass(), "processImpl", "Response code: %s", statusLine );

					// Check the response.
					final int statusCode = statusLine.getStatusCode();
					// Only exactly 200 passes; for example, 201 or 204 also fail with a
					// CommunityRequestServiceHttpException carrying the code and reason phrase.
					if( statusCode != 200 )
					{
						intTrs.setNotable();
						intTrs.appendFmt( getClass(), "processImpl", "Unexpected HTTP status code. Excepted: 200, Received: %d", statusCode );
						fixResult.setException( CommunityRequestServiceHttpException.newInstance( statusCode, statusLine.getReasonPhrase() ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					final String contentType = intGetLicenseUrlResponse.getMimeType();
					intTrs.appendFmt( getClass(), "processImpl", "Content Type: %s", contentType == null ? "null" : contentType );

					// The first response must be plain text, which is parsed as a LOD server
					// response. Any content type that does not contain "text/plain", or a missing
					// one, fails the request.
					if( ( contentType == null ) || !( contentType.contains( "text/plain" ) ) )
					{
						intTrs.setNotable();
						intTrs.appendFmt(
							getClass(),
							"processImpl",
							"Invalid content type. Content type: %s, Expected: %s",
							contentType,
							"text/plain" );
						fixResult.setException( PbException.newInstance( "Invalid response content type: " + contentType ) );
						setResult( PbVoid.getInstance() );
						return;
					}
				}

				if( intGetLicenseUrlReceiver == null )
				{
					// The response holding the license URL is capped at 10 KiB, which is 1024 × 10
					// bytes. The license itself is capped at 100 KiB.
					intGetLicenseUrlReceiver = HttpClientBufferedReceiver.newInstance( intGetLicenseUrlResponse, MAX_LICENSE_URL_RESPONSE_SIZE, intTrs.parentAnchorFactory() );
					intGetLicenseUrlReceiver.addEndSignalable( isTask.asSignalable() );
				}

				if( intLodServerResponse == null )
				{
					if( !( intGetLicenseUrlReceiver.isEnd() ) )
					{
						return;
					}

					// A receive error here is wrapped in a new PbException.
					if( intGetLicenseUrlReceiver.getError().isPresent() )
					{
						intTrs.appendExceptionNotable( getClass(), "processImpl", "Http response failed.", intGetLicenseUrlReceiver.getError().get() );
						fixResult.setException( PbException.newInstance( intGetLicenseUrlReceiver.getError().get() ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// The assertion documents that a receiver that ended without error holds a
					// buffer.
					final PbOptional< PbBuffer > buffer = intGetLicenseUrlReceiver.getReceiveBuffer();
					PbAsserts.assertPresent( buffer, "buffer" );

					final StringBuilder licenseUrlResponseStrBuilder = new StringBuilder();
					licenseUrlResponseStrBuilder.append( buffer.get().readUtf8String() );
					final String responseStr = licenseUrlResponseStrBuilder.toString();
					intTrs.appendBuffer( getClass(), "processImpl", "Response received.", responseStr, true );

					final CommunityRequestServiceLodResponse response;
					try
					{
						// A reply that cannot be parsed fails the future with the
						// PbParsingException itself.
						response = CommunityRequestServiceLodResponse.valueOf( responseStr );
					}
					catch( final PbParsingException e )
					{
						intTrs.appendExceptionNotable( getClass(), "processImpl", "Parsing response failed.", e );
						fixResult.setException( e );
						setResult( PbVoid.getInstance() );
						return;
					}

					intTrs.appendBuffer( getClass(), "processImpl", "Returning parsed response.", response, true );
					// The parsed reply is stored before its status is checked. A failing check
					// ends the coroutine anyway, so the stored value is never used to build a
					// request.
					intLodServerResponse = response;

					// Check status code.
					if( intLodServerResponse.getStatus() != CommunityRequestServiceStatusCode.OKAY )
					{
						intTrs.setNotable();
						intTrs.appendFmt( getClass(), "processImpl", "Invalid status code: %s", intLodServerResponse.getStatus() );
						fixResult.setException( CommunityRequestServiceStatusCodeException.newInstance( intLodServerResponse.getStatus() ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// Check licence URL.
					if( !( intLodServerResponse.getLicenceUrl().isPresent() ) )
					{
						final String message = "No license URL received.";
						intTrs.setNotable();
						intTrs.append( getClass(), "processImpl", message );
						fixResult.setException( PbException.newInstance( message ) );
						setResult( PbVoid.getInstance() );
						return;
					}
				}

				if( intGetLicenseRequest == null )
				{
					final Iri url;
					try
					{
						// The license URL comes from the server's reply, not from
						// CommunityUrlService.
						url = Iri.fromStringOrFail( intLodServerResponse.getLicenceUrl().get() );
					}
					catch( final IriInvalidException e )
					{
						intTrs.setNotable();
						intTrs.appendFmt( getClass(), "processImpl", "Invalid URL: %s", e, false, intLodServerResponse.getLicenceUrl().get() );
						fixResult.setException( e );
						setResult( PbVoid.getInstance() );
						return;
					}

					intTrs.appendFmt( getClass(), "processImpl", "Connecting to %s.", url );
					// The receive buffer size in the request options and the receiver cap below
					// are the same 102400 bytes.
					final HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder.newInstance( url )
						.setResponse( HttpClientResponseOptions.Builder.newInstance().setReceiveBufferSize( MAX_LICENSE_RESPONSE_SIZE ).build() )
						.build();
					// This GET request is not sent explicitly, unlike the POST. Only its end
					// signal is awaited.
					intGetLicenseRequest = HttpClientGetRequest.newInstance( fixHttpClientDomain, requestOptions, isTrs.parentAnchorFactory() );
					intGetLicenseRequest.addEndSignalable( isTask.asSignalable() );
				}

				if( intGetLicenseResponse == null )
				{
					if( !( intGetLicenseRequest.isEnd() ) )
					{
						return;
					}

					// Get response.
					try
					{
						intGetLicenseResponse = intGetLicenseRequest.getResponse();
					}
					catch( final PbException e )
					{
						intTrs.appendExceptionNotable( getClass(), "processImpl", "Executing request failed.", e );
						fixResult.setException( e );
						setResult( PbVoid.getInstance() );
						return;
					}

					intTrs.append( getClass(), "processImpl", "Reading response..." );
					final HttpStatusLine statusLine = intGetLicenseResponse.getStatusLine();
					intTrs.appendFmt( getClass(), "processImpl", "Response code: %s", statusLine );

					// Check the response.
					final int statusCode = statusLine.getStatusCode();
					// Same rule as for the first response: any code other than 200 fails the
					// request.
					if( statusCode != 200 )
					{
						intTrs.setNotable();
						intTrs.appendFmt( getClass(), "processImpl", "Unexpected HTTP status code. Excepted: 200, Received: %d", statusCode );
						fixResult.setException( CommunityRequestServiceHttpException.newInstance( statusCode, statusLine.getReasonPhrase() ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// Unlike the first response, the content type of the license download is only
					// traced and never checked.
					final String contentType = intGetLicenseResponse.getMimeType();
					intTrs.appendFmt( getClass(), "processImpl", "Content Type: %s", contentType == null ? "null" : contentType );
				}

				if( intGetLicenseReceiver == null )
				{
					// The licence body may be up to 102400 bytes.
					intGetLicenseReceiver = HttpClientBufferedReceiver.newInstance( intGetLicenseResponse, MAX_LICENSE_RESPONSE_SIZE, intTrs.parentAnchorFactory() );
					intGetLicenseReceiver.addEndSignalable( isTask.asSignalable() );
				}

				if( !( intGetLicenseReceiver.isEnd() ) )
				{
					return;
				}

				// Unlike the first receiver's error, this one is passed to the future as it is,
				// without wrapping.
				if( intGetLicenseReceiver.getError().isPresent() )
				{
					intTrs.appendExceptionNotable( getClass(), "processImpl", "Reading response failed.", intGetLicenseReceiver.getError().get() );
					fixResult.setException( intGetLicenseReceiver.getError().get() );
					setResult( PbVoid.getInstance() );
					return;
				}

				final PbOptional< PbBuffer > buffer = intGetLicenseReceiver.getReceiveBuffer();
				PbAsserts.assertPresent( buffer, "buffer" );

				// The license body is decoded as a text store and then restored as licence
				// options. A restore failure is reported as a PbRestorationException.
				final PbStore licenceStore = PbStore.Builder.decodeFromTextBuffer( buffer.get() ).build();
				final LicLicenceOptions licence;
				try
				{
					// A restore failure fails the future with the PbRestorationException itself,
					// after tracing it.
					licence = LicLicenceOptions.restore( licenceStore );
				}
				catch( final PbRestorationException e )
				{
					intTrs.appendExceptionNotable( getClass(), "processImpl", "Parsing licence failed.", e );
					fixResult.setException( e );
					setResult( PbVoid.getInstance() );
					return;
				}

				intTrs.appendBuffer( getClass(), "processImpl", "Returning licence.", licence.store(), true );
				// Setting the future before setResult ensures the future is already complete when
				// releaseImpl checks isEnd.
				fixResult.set( licence );
				setResult( PbVoid.getInstance() );
			}

			@Override
			protected boolean releaseImpl()
			{
				// If the coroutine is released before it set its result, the caller's future is
				// completed with a halt exception, so it never stays pending.
				if( !( fixResult.isEnd() ) )
				{
					fixResult.setException( PbHaltException.newInstance() );
				}

				// The domain is always set by the constructor, so cleanup is used. The other
				// fields may still be null if the coroutine ended early, so they go through
				// cleanupNullable.
				References.cleanup( fixHttpClientDomain );
				References.cleanupNullable( intTrs );
				References.cleanupNullable( intGetLicenseUrlRequest );
				References.cleanupNullable( intGetLicenseUrlResponse );
				References.cleanupNullable( intGetLicenseUrlReceiver );
				References.cleanupNullable( intGetLicenseRequest );
				References.cleanupNullable( intGetLicenseResponse );
				References.cleanupNullable( intGetLicenseReceiver );

				return true;
			}
		}

		/////////////////////////////////////

		private final class CheckUpdatesCoroutine extends PbNoExceptCoroutine< PbVoid >
		{
			/**
			 * Completed with the grouped update bundles or failed. releaseImpl covers any path
			 * that left it open.
			 */
			private final SimpleFutureResult< CheckProductUpdatesResult, PbException > fixResult;
			private final HttpClientDomain fixHttpClientDomain;

			private final PbOptional< PbIdentifier > fixAnynodeIdentifier;
			private final ProductUpdateRecordSubProductToVersionMap fixVersionsMap;
			private final SortedSet< LodKey > fixLodKeys;
			private final String fixOs;
			private final String fixArchitecture;

			private TraceStream intTrs;

			/**
			 * intHttpRequest, intHttpClientResponse, intResponseBuffer and intUpdateList each mark
			 * one finished stage of processImpl, in that order.
			 */
			private HttpClientRequest intHttpRequest;
			private HttpClientResponse intHttpClientResponse;
			private PbJnaBuffer intResponseBuffer;
			private PbOptional< JsonArray > intUpdateList;

			/////////////////////////////////////

			public CheckUpdatesCoroutine(
				final SimpleFutureResult< CheckProductUpdatesResult, PbException > result,
				final HttpClientDomain httpClientDomain,
				final PbOptional< PbIdentifier > anynodeIdentifier,
				final ProductUpdateRecordSubProductToVersionMap versionsMap,
				final SortedSet< LodKey > lodKeys,
				final String os,
				final String architecture )
			{
				// The lodKeys set is stored as given. Its iteration order is read only when the
				// query is built on the first pass.
				PbArguments.checkNotNull( anynodeIdentifier, "anynodeIdentifier" );
				PbArguments.checkNotNull( versionsMap, "versionsMap" );
				PbArguments.checkNotNull( lodKeys, "lodKeys" );
				PbArguments.checkNotNull( os, "os" );
				PbArguments.checkNotNull( architecture, "architecture" );

				fixResult = result;
				fixHttpClientDomain = References.retain( httpClientDomain );
				fixAnynodeIdentifier = anynodeIdentifier;
				fixVersionsMap = versionsMap;
				fixLodKeys = lodKeys;
				fixOs = os;
				fixArchitecture = architecture;
			}

			/////////////////////////////////////

			@Override
			protected void processImpl()
			{
				final String trsMethod = "processImpl";

				if( extHalt )
				{
					setHaltException();
					return;
				}

				// The first pass traces the inputs, builds the query parameters, resolves the URL
				// and starts the GET request.
				if( intHttpRequest == null )
				{
					// The store is sized for the five traced values set below.
					final PbStore.Builder traceStoreBuilder = PbStore.Builder.newInstance( 5 );
					traceStoreBuilder.setValue( "systemIdentifier", fixAnynodeIdentifier.toString( "-" ) );
					traceStoreBuilder.setValue( "lodKeys", fixLodKeys );
					traceStoreBuilder.setStore( "versionsMap", fixVersionsMap.store() );
					traceStoreBuilder.setValue( "os", fixOs );
					traceStoreBuilder.setValue( "architecture", fixArchitecture );
					isTrs.appendBuffer( getClass(), "checkProductUpdates", "Checking product updates...", traceStoreBuilder.build(), false );

					final FormFieldList.Builder parameters = FormFieldList.Builder.newInstance();
					parameters.add( FormField.newInstance( RUNTIME_IDENTIFIER_PARAMETER_NAME, RUNTIME_IDENTIFIER ) );
					// An empty identifier leaves the systemIdentifier field out of the query.
					if( fixAnynodeIdentifier.isPresent() )
					{
						parameters.add( FormField.newInstance( "systemIdentifier", fixAnynodeIdentifier.get().toString() ) );
					}
					// LOD keys are sent as one field joined by ';' in the set's sort order. For
					// example, the keys A and B become "A;B". The field is omitted when the set is
					// empty.
					if( !( fixLodKeys.isEmpty() ) )
					{
						final StringBuilder lodKeyBuilder = new StringBuilder();
						boolean first = true;
						for( final LodKey lodKey : fixLodKeys )
						{
							if( first )
							{
								first = false;
							}
							else
							{
								lodKeyBuilder.append( ";" );
							}
							lodKeyBuilder.append( lodKey );
						}
						parameters.add( FormField.newInstance( "lodKey", lodKeyBuilder.toString() ) );
					}
					// The product field is a fixed value sent with every update check.
					parameters.add( FormField.newInstance( "product", "anynode" ) );

					final PbOptional< ProductUpdateVersion > lowestVersionRecord;
					// On Windows, every sub product counts toward the lowest version that is
					// reported. On other systems, the trace and UCMA sub products are left out.
					if( fixOs.contains( "windows" ) )
					{
						lowestVersionRecord = fixVersionsMap.getLowestVersionOfEverySubProduct();
					}
					else
					{
						lowestVersionRecord = fixVersionsMap.getLowestVersionOfEverySubProductWithoutTraceAndUcma();
					}
					// If the map yields no version, the version field is left out.
					if( lowestVersionRecord.isPresent() )
					{
						parameters.add( FormField.newInstance( "version", lowestVersionRecord.get().toString() ) );
					}
					parameters.add( FormField.newInstance( "os", fixOs ) );
					parameters.add( FormField.newInstance( "arch", fixArchitecture ) );
					// The trace stream is created before the URL is parsed, so a parse failure can
					// be traced into it.
					intTrs = Trace.newStream( "COMMUNITY_CHECK_UPDATES" );
					isTrs.parentAnchorFactory().createAndComplete( intTrs );

					// Create request.
					Iri url;
					try
					{
						// An invalid product update URL fails the future with a
						// CommunityRequestServiceException that names the URL.
						url = Iri.fromStringOrFail( fixCommunityUrlService.getProductUpdateUrl() );
					}
					catch( final IriInvalidException e )
					{
						final String message = "Invalid Request-URI: " + fixCommunityUrlService.getProductUpdateUrl();
						intTrs.appendExceptionNotable( getClass(), "processImpl", message, e );
						fixResult.setException( CommunityRequestServiceException.newInstance( message ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					intTrs.appendBuffer( getClass(), "processImpl", "Checking for updates...", parameters, false );
					// The form parameters are sent as a query string, because this request is a
					// GET.
					url = url.insertQuery( parameters.encodeToQueryString() );

					final HttpClientRequestOptions.Builder requestOptionsBuilder = HttpClientRequestOptions.Builder.newInstance( url );
					// The GET request needs no body. The task is woken when it ends.
					intHttpRequest = HttpClientGetRequest.newInstance( fixHttpClientDomain, requestOptionsBuilder.build(), isTrs.parentAnchorFactory() );
					intHttpRequest.addEndSignalable( isTask.asSignalable() );
				}

				if( intHttpClientResponse == null )
				{
					if( !( intHttpRequest.isEnd() ) )
					{
						return;
					}

					// Get response.
					try
					{
						// A request error is wrapped in a CommunityRequestServiceException with
						// the cause kept.
						intHttpClientResponse = intHttpRequest.getResponse();
					}
					catch( final PbException e )
					{
						intTrs.appendExceptionNotable( getClass(), "processImpl", "Request error.", e );
						fixResult.setException( CommunityRequestServiceException.newInstance( "Request error.", e ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					intTrs.append( getClass(), "processImpl", "Reading response..." );
					// Registering the receive-finished signal lets the final data still wake the
					// task even if the end signal has already been used up.
					intHttpClientResponse.addEndSignalable( isTask.asSignalable() );
					intHttpClientResponse.addReceiveFinishedSignalable( isTask.asSignalable() );
				}

				/////////////////////////////////////
				// Read and check the response and react on the response.

				if( intResponseBuffer == null )
				{
					// The status and content type are checked once. Creating intResponseBuffer at
					// the end of this block marks the checks as passed.
					final HttpStatusLine statusLine = intHttpClientResponse.getStatusLine();
					intTrs.appendFmt( getClass(), "processImpl", "Response code: %s", statusLine );

					if( statusLine.getStatusCode() != 200 )
					{
						intTrs.setNotable();
						final String message =
							"Unexpected HTTP status code. Excepted: 200, Received: " + statusLine.getStatusCode() +
								". " + statusLine.getReasonPhrase();
						intTrs.append( getClass(), "processImpl", message );
						final String reason = statusLine.getReasonPhrase();
						// A null reason phrase is replaced with the string null, so the exception
						// always carries text.
						fixResult.setException( CommunityRequestServiceHttpException.newInstance( statusLine.getStatusCode(), reason == null ? "null" : reason ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					final String contentTypeStr = intHttpClientResponse.getMimeType();
					intTrs.appendFmt( getClass(), "processImpl", "Content Type: %s", contentTypeStr == null ? "null" : contentTypeStr );
					// The same substring test as in the licence request: a missing or non
					// text/plain content type fails the check.
					if( ( contentTypeStr == null ) || ( !contentTypeStr.contains( "text/plain" ) ) )
					{
						intTrs.setNotable();
						intTrs.appendFmt(
							getClass(),
							"processImpl",
							"Invalid content type. Content type: %s, Expected: %s",
							contentTypeStr,
							"text/plain" );
						fixResult.setException( CommunityRequestServiceException.newInstance( "Invalid response content type: " + contentTypeStr ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// The buffer collects the body across passes and is released in releaseImpl.
					intResponseBuffer = PbJnaBuffer.create();
				}

				// Receive the response data.
				if( intHttpClientResponse.getError().isPresent() )
				{
					// The response error is checked on every pass, before any receive, so a
					// failure during streaming ends the check.
					intTrs.appendExceptionNotable( getClass(), "processImpl", "Error reading the response.", intHttpClientResponse.getError().get() );
					fixResult.setException( CommunityRequestServiceException.newInstance(
						"Error reading the response.", intHttpClientResponse.getError().get() ) );
					setResult( PbVoid.getInstance() );
					return;
				}
				// Each pass appends whatever data is ready and then waits for the next
				// receive-ready alert, or for the finished signal that the receive of the last
				// data asserts (the end signal may be spent by then). The bytes are collected and
				// decoded as UTF-8 only once the receive has finished.
				if( !( intHttpClientResponse.isReceiveFinished() ) )
				{
					// Whatever is ready is appended. The alertable then asks to be woken when more
					// data is ready.
					final PbBuffer buffer = intHttpClientResponse.receive();
					intResponseBuffer.appendBuffer( buffer );
					intHttpClientResponse.addReceiveReadyAlertable( isTask.asAlertable() );
					return;
				}

				/////////////////////////////////////
				// Response data receive finished.

				if( intUpdateList == null )
				{
					// Decoding waits until every byte has arrived, so a multibyte UTF-8 character
					// split across receive chunks decodes correctly.
					final String responseStr = intResponseBuffer.toBuffer().readString( Charsets.UTF_8 );
					intTrs.appendBuffer( getClass(), "processImpl", "Processing Response.", responseStr, false );

					// Check result. Available updates = no error.
					final PbOptional< JsonObject > baseJsonObject = JsonObject.fromString( responseStr );

					// Text that is not a JSON object fails the whole check.
					if( !( baseJsonObject.isPresent() ) )
					{
						intTrs.setNotable();
						intTrs.append( getClass(), "processImpl", "Error on parsing result." );
						fixResult.setException( CommunityRequestServiceException.newInstance( "Error on parsing result." ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// Setting intUpdateList even to an empty optional marks this stage as done.
					// Without an updates array, the branch below always ends the coroutine.
					intUpdateList = baseJsonObject.get().tryGetArray( "updates" );

					if( !( intUpdateList.isPresent() ) )
					{
						// The error type string is mapped to an error code. A missing error object
						// or an unknown type both fall through to the generic exception.
						final PbOptional< JsonObject > error = baseJsonObject.get().getObject( "error" );
						PbOptional< CommunityRequestServiceErrorCode > errorCode = PbOptional.empty();
						if( error.isPresent() )
						{
							errorCode = CommunityRequestServiceErrorCode.fromString( error.get().getString( "type" ) );
						}

						if( errorCode.isPresent() )
						{
							intTrs.setNotable();
							intTrs.append( getClass(), "processImpl", "Error occured on checking for updates." );
							fixResult.setException( CommunityRequestServiceErrorCodeException.newInstance( errorCode.get() ) );
						}
						else
						{
							intTrs.setNotable();
							intTrs.append( getClass(), "processImpl", "No update array and no error result exist." );
							fixResult.setException( CommunityRequestServiceException.newInstance( "No update array and no error result exist." ) );
						}

						setResult( PbVoid.getInstance() );
						return;
					}
				}

				// Release bundles are keyed by version in descending order, so the first release
				// bundle is the newest. Beta, alpha and intern records keep only one merged record
				// per sub product string.
				final TreeMap< ProductUpdateVersion, HashMap< String, ProductUpdateRecord > > releaseBundlesMap = new TreeMap< ProductUpdateVersion, HashMap< String, ProductUpdateRecord > >( REVERSE_VERSION_ORDER );
				// These maps hold at most one record per sub product string. Merges and release
				// drops below replace or remove entries by that key.
				final HashMap< String, ProductUpdateRecord > betaBundleBuilder = new HashMap< String, ProductUpdateRecord >();
				final HashMap< String, ProductUpdateRecord > alphaBundleBuilder = new HashMap< String, ProductUpdateRecord >();
				final HashMap< String, ProductUpdateRecord > internBundleBuilder = new HashMap< String, ProductUpdateRecord >();
				// Bad records are traced and skipped one by one, so one broken entry does not fail
				// the check. Only an unhandled stage value throws.
				for( int i = 0; i < intUpdateList.get().size(); i++ )
				{
					final PbOptional< JsonObject > jsonRecord = intUpdateList.get().getObject( i );
					if( !( jsonRecord.isPresent() ) )
					{
						intTrs.setNotable();
						intTrs.appendFmt( getClass(), "processImpl", "Unexpected JSON record at index %d.", i );
					}
					else
					{
						// The raw sub product string is the grouping key for every bundle, even
						// when it does not parse to a known sub product.
						final PbOptional< String > subProductString = jsonRecord.get().getString( "subProduct" );
						if( !( subProductString.isPresent() ) )
						{
							intTrs.appendBufferNotable( getClass(), "processImpl", "SubProduct paramater missing.", jsonRecord.get(), false );
						}
						else
						{
							final PbOptional< ProductUpdateRecordSubProduct > subProduct = ProductUpdateRecordSubProduct.fromString( subProductString );
							final PbOptional< ProductUpdateVersion > version = ProductUpdateVersion.fromString( jsonRecord.get().getString( "version" ) );
							if( !( version.isPresent() ) )
							{
								intTrs.appendBufferNotable( getClass(), "processImpl", "Version paramater missing.", jsonRecord.get(), false );
							}
							else
							{
								if( subProduct.isPresent() )
								{
									// Example: if 5.0 is installed, a record for 5.0 gives
									// compareTo 0 and is skipped, while a record for 5.1 is kept.
									final PbOptional< ProductUpdateVersion > currentSubProductVersion = fixVersionsMap.get( subProduct.get() );
									if( currentSubProductVersion.isPresent() )
									{
										// Records whose version is not newer than the installed
										// version of a known sub product are skipped. Unknown sub
										// products, where the parse result is empty, and sub
										// products missing from the map are always kept.
										if( currentSubProductVersion.get().compareTo( version.get() ) >= 0 )
										{
											// Update not greater than version of current sub product is not relevant.
											continue;
										}
									}
								}

								// Records with a missing or unknown stage, type, status or hash
								// are traced and skipped. They do not fail the whole check.
								final PbOptional< ProductUpdateRecordStage > stage = ProductUpdateRecordStage.fromString( jsonRecord.get().getString( "stage" ) );
								if( !( stage.isPresent() ) )
								{
									intTrs.appendBufferNotable( getClass(), "processImpl", "Stage paramater missing.", jsonRecord.get(), false );
								}
								else
								{
									final PbOptional< ProductUpdateRecordType > type = ProductUpdateRecordType.fromString( jsonRecord.get().getString( "type" ) );
									if( !( type.isPresent() ) )
									{
										intTrs.appendBufferNotable( getClass(), "processImpl", "Type paramater missing.", jsonRecord.get(), false );
									}
									else
									{
										final PbOptional< ProductUpdateRecordStatus > status = ProductUpdateRecordStatus.fromString( jsonRecord.get().getString( "status" ) );
										if( !( status.isPresent() ) )
										{
											intTrs.appendBufferNotable( getClass(), "processImpl", "Status paramater missing.", jsonRecord.get(), false );
										}
										else
										{
											final PbOptional< String > productHash = jsonRecord.get().getString( "hash" );
											if( !( productHash.isPresent() ) )
											{
												intTrs.appendBufferNotable( getClass(), "processImpl", "Hash paramater missing.", jsonRecord.get(), false );
											}
											else
											{
												final ProductUpdateRecord.Builder recordBuilder = ProductUpdateRecord.Builder.newInstance();

												// A missing name becomes an empty string. The
												// titles, URL and date are passed on as optionals.
												recordBuilder.setName( jsonRecord.get().getString( "name" ).orElse( "" ) );
												recordBuilder.setSubProduct( subProduct );
												recordBuilder.setSubProductString( subProductString.get() );
												recordBuilder.setTitleDe( jsonRecord.get().getString( "titleDe" ) );
												recordBuilder.setTitleEn( jsonRecord.get().getString( "titleEn" ) );
												// The size is taken from an optional long. What
												// happens when the size is missing depends on
												// Increment64.fromLong.
												recordBuilder.setSize( PbLongPositive.fromLong( jsonRecord.get().getLong( "size" ) ) );
												recordBuilder.setVersion( version.get() );
												recordBuilder.setStage( stage.get() );
												recordBuilder.setType( type.get() );

												// This builder starts with only this record's own
												// notes, keyed by its version. In the preview
												// branches below, it also collects the older
												// record's notes before it is built.
												final ProductUpdateRecordVersionToStringListMap.Builder releaseNotesDeBuilder = ProductUpdateRecordVersionToStringListMap.Builder.newInstance();
												final PbOptional< JsonArray > releaseNotesDeJson = jsonRecord.get().tryGetArray( "releaseNotesDe" );
												// Notes are set only for a present, non-empty array.
												// An array holding only non-strings, such as [ 1, 2
												// ], still sets an empty list for this version.
												if( releaseNotesDeJson.isPresent() && !( releaseNotesDeJson.get().isEmpty() ) )
												{
													final PbStringList releaseNotesDeVersion = convertToStringList( releaseNotesDeJson.get() );
													releaseNotesDeBuilder.put( version.get(), releaseNotesDeVersion );

													recordBuilder.setReleaseNotesDe( releaseNotesDeBuilder.build() );
												}

												final ProductUpdateRecordVersionToStringListMap.Builder releaseNotesEnBuilder = ProductUpdateRecordVersionToStringListMap.Builder.newInstance();
												final PbOptional< JsonArray > releaseNotesEnJson = jsonRecord.get().tryGetArray( "releaseNotesEn" );
												if( releaseNotesEnJson.isPresent() && !( releaseNotesEnJson.get().isEmpty() ) )
												{
													final PbStringList releaseNotesEnVersion = convertToStringList( releaseNotesEnJson.get() );
													releaseNotesEnBuilder.put( version.get(), releaseNotesEnVersion );

													recordBuilder.setReleaseNotesEn( releaseNotesEnBuilder.build() );
												}

												recordBuilder.setUrl( jsonRecord.get().getString( "url" ) );
												recordBuilder.setSusAtLeastRequiredUntil( DateTime.fromString( jsonRecord.get().getString( "susAtLeastRequiredUntil" ) ) );
												recordBuilder.setStatus( status.get() );
												recordBuilder.setProductHash( productHash.get() );

												final ProductUpdateRecord newRecord = recordBuilder.build();

												// Records are sorted into bundles by stage. Release
												// records group by version, and each preview stage
												// merges into one record per sub product.
												switch( stage.get() )
												{
													case RELEASE :
													{
														// All release records with the same version form one
														// bundle. For example, two sub products both at 5.1
														// end up in the same bundle.
														HashMap< String, ProductUpdateRecord > currentReleaseRecords = releaseBundlesMap.get( version.get() );
														if( currentReleaseRecords == null )
														{
															currentReleaseRecords = new HashMap< String, ProductUpdateRecord >();
															releaseBundlesMap.put( version.get(), currentReleaseRecords );
														}

														// A duplicate sub product at the same version
														// replaces the earlier record. The newer one is kept
														// and traced as notable.
														final ProductUpdateRecord oldReleaseRecord = currentReleaseRecords.put( subProductString.get(), newRecord );
														if( oldReleaseRecord != null )
														{
															intTrs.appendBufferNotable( getClass(), "processImpl", "Duplicate record with same subproduct and version.", newRecord, false );
														}

														// Drop beta, alpha and intern records of this sub product
														// that are not newer than this release.
														ProductUpdateRecord betaRecord = betaBundleBuilder.get( subProductString.get() );
														// Example: a beta at 5.1 seen before a release at
														// 5.1 gives compareTo 0 and is removed, while a
														// release at 5.0 gives -1 and leaves the beta in
														// place.
														if( betaRecord != null )
														{
															// A release drops an earlier-seen beta, alpha or
															// intern record of the same sub product only when
															// the release is at least as new. A preview that
															// arrives after its release is not dropped here, so
															// the final bundles depend on the order of records
															// in the response.
															if( version.get().compareTo( betaRecord.getVersion() ) >= 0 )
															{
																betaBundleBuilder.remove( subProductString.get() );
															}
														}
														// The alpha and intern maps follow the same rule as
														// the beta map above.
														ProductUpdateRecord alphaRecord = alphaBundleBuilder.get( subProductString.get() );
														if( alphaRecord != null )
														{
															if( version.get().compareTo( alphaRecord.getVersion() ) >= 0 )
															{
																alphaBundleBuilder.remove( subProductString.get() );
															}
														}
														ProductUpdateRecord internRecord = internBundleBuilder.get( subProductString.get() );
														if( internRecord != null )
														{
															if( version.get().compareTo( internRecord.getVersion() ) >= 0 )
															{
																internBundleBuilder.remove( subProductString.get() );
															}
														}
													}
													break;
													case BETA :
													{
														// The first beta record for a sub product is stored
														// as it is, with only its own notes.
														final ProductUpdateRecord oldBetaRecord = betaBundleBuilder.get( subProductString.get() );
														if( oldBetaRecord == null )
														{
															betaBundleBuilder.put( subProductString.get(), newRecord );
														}
														else
														{
															// The release notes of the old record are merged
															// into the builders of the current record. Those
															// builders hold at most the current version's notes,
															// so the merged map keys each version's notes by its
															// own version.
															final int cmp = version.get().compareTo( oldBetaRecord.getVersion() );

															// The combined type covers both records, whichever
															// record supplies the other fields.
															final ProductUpdateRecordType newType = type.get().combine( oldBetaRecord.getType() );
															// Example: the old beta 5.1 has notes {5.1: a} and
															// the new beta 5.2 has {5.2: b}. After putMap, the
															// builders hold {5.1: a, 5.2: b}.
															releaseNotesDeBuilder.putMap( oldBetaRecord.getReleaseNotesDe() );
															releaseNotesEnBuilder.putMap( oldBetaRecord.getReleaseNotesEn() );

															final ProductUpdateRecord newestBetaRecord;
															// When the new beta record's version is at least the
															// old one's, the new record wins. The combined type
															// and the merged release notes of both records are
															// carried over, so notes from several beta versions
															// end up on one record.
															if( cmp >= 0 )
															{
																if( cmp == 0 )
																{
																	intTrs.appendBufferNotable( getClass(), "processImpl", "Duplicate beta record with same subproduct and version.", newRecord, false );
																}

																newestBetaRecord = newRecord.newBuilder()
																	.setType( newType )
																	.setReleaseNotesDe( releaseNotesDeBuilder.build() )
																	.setReleaseNotesEn( releaseNotesEnBuilder.build() )
																	.build();
															}
															else
															{
																// When the new record is older, for example 5.0
																// after 5.1, the 5.1 record is kept but gains the
																// combined type and the 5.0 notes.
																newestBetaRecord = oldBetaRecord.newBuilder()
																	.setType( newType )
																	.setReleaseNotesDe( releaseNotesDeBuilder.build() )
																	.setReleaseNotesEn( releaseNotesEnBuilder.build() )
																	.build();
															}
															betaBundleBuilder.put( subProductString.get(), newestBetaRecord );
														}
													}
													break;
													case ALPHA :
													{
														// Alpha records follow the same merge rules as beta,
														// in their own map.
														final ProductUpdateRecord oldAlphaRecord = alphaBundleBuilder.get( subProductString.get() );
														if( oldAlphaRecord == null )
														{
															alphaBundleBuilder.put( subProductString.get(), newRecord );
														}
														else
														{
															final int cmp = version.get().compareTo( oldAlphaRecord.getVersion() );

															final ProductUpdateRecordType newType = type.get().combine( oldAlphaRecord.getType() );
															releaseNotesDeBuilder.putMap( oldAlphaRecord.getReleaseNotesDe() );
															releaseNotesEnBuilder.putMap( oldAlphaRecord.getReleaseNotesEn() );

															final ProductUpdateRecord newestAlphaRecord;
															if( cmp >= 0 )
															{
																if( cmp == 0 )
																{
																	intTrs.appendBufferNotable( getClass(), "processImpl", "Duplicate alpha record with same subproduct and version.", newRecord, false );
																}

																newestAlphaRecord = newRecord.newBuilder()
																	.setType( newType )
																	.setReleaseNotesDe( releaseNotesDeBuilder.build() )
																	.setReleaseNotesEn( releaseNotesEnBuilder.build() )
																	.build();
															}
															else
															{
																newestAlphaRecord = oldAlphaRecord.newBuilder()
																	.setType( newType )
																	.setReleaseNotesDe( releaseNotesDeBuilder.build() )
																	.setReleaseNotesEn( releaseNotesEnBuilder.build() )
																	.build();
															}
															alphaBundleBuilder.put( subProductString.get(), newestAlphaRecord );
														}
													}
													break;
													case INTERN :
													{
														// Intern records follow the same merge rules as
														// beta, in their own map.
														final ProductUpdateRecord oldInternRecord = internBundleBuilder.get( subProductString.get() );
														if( oldInternRecord == null )
														{
															internBundleBuilder.put( subProductString.get(), newRecord );
														}
														else
														{
															final int cmp = version.get().compareTo( oldInternRecord.getVersion() );

															final ProductUpdateRecordType newType = type.get().combine( oldInternRecord.getType() );
															releaseNotesDeBuilder.putMap( oldInternRecord.getReleaseNotesDe() );
															releaseNotesEnBuilder.putMap( oldInternRecord.getReleaseNotesEn() );

															final ProductUpdateRecord newestInternRecord;
															if( cmp >= 0 )
															{
																if( cmp == 0 )
																{
																	intTrs.appendBufferNotable( getClass(), "processImpl", "Duplicate intern record with same subproduct and version.", newRecord, false );
																}

																newestInternRecord = newRecord.newBuilder()
																	.setType( newType )
																	.setReleaseNotesDe( releaseNotesDeBuilder.build() )
																	.setReleaseNotesEn( releaseNotesEnBuilder.build() )
																	.build();
															}
															else
															{
																newestInternRecord = oldInternRecord.newBuilder()
																	.setType( newType )
																	.setReleaseNotesDe( releaseNotesDeBuilder.build() )
																	.setReleaseNotesEn( releaseNotesEnBuilder.build() )
																	.build();
															}
															internBundleBuilder.put( subProductString.get(), newestInternRecord );
														}
													}
													break;
													default :
														// This is reached only if a new stage value is added
														// without a matching case here.
														throw new UnimplementedEnumError( newRecord.getStage() );
												}
											}
										}
									}
								}
							}
						}
					}
				}

				/////////////////////////////////////

				final CheckProductUpdatesResult.Builder resultBuilder = CheckProductUpdatesResult.Builder.newInstance();

				// The TreeMap's reverse order puts the newest version first in this list. Inside a
				// bundle, records are copied from the HashMap values into a record set.
				final ProductUpdateRecordBundleList.Builder releaseBundlesBuilder = ProductUpdateRecordBundleList.Builder.newInstance();
				// Release bundles are added newest first, because of the order of
				// releaseBundlesMap.
				for( final HashMap< String, ProductUpdateRecord > releaseBundleEntry : releaseBundlesMap.values() )
				{
					releaseBundlesBuilder.add( ProductUpdateRecordBundle.Builder.newInstance()
						.setRecords( ProductUpdateRecordSet.Builder.copyOf( releaseBundleEntry.values() ).build() )
						.build() );
				}
				// The release bundle list is always set, even when it is empty.
				resultBuilder.setReleaseBundles( releaseBundlesBuilder.build() );

				// Beta, alpha and intern bundles are set only when at least one record survived.
				// When none did, that bundle is left unset on the result.
				if( !( betaBundleBuilder.isEmpty() ) )
				{
					resultBuilder.setBetaBundle(
						ProductUpdateRecordBundle.Builder.newInstance()
							.setRecords( ProductUpdateRecordSet.Builder.copyOf( betaBundleBuilder.values() ).build() )
							.build() );
				}
				if( !( alphaBundleBuilder.isEmpty() ) )
				{
					resultBuilder.setAlphaBundle(
						ProductUpdateRecordBundle.Builder.newInstance()
							.setRecords( ProductUpdateRecordSet.Builder.copyOf( alphaBundleBuilder.values() ).build() )
							.build() );
				}
				if( !( internBundleBuilder.isEmpty() ) )
				{
					resultBuilder.setInternBundle(
						ProductUpdateRecordBundle.Builder.newInstance()
							.setRecords( ProductUpdateRecordSet.Builder.copyOf( internBundleBuilder.values() ).build() )
							.build() );
				}

				// The future is set before setResult, so releaseImpl finds it complete.
				fixResult.set( resultBuilder.build() );
				setResult( PbVoid.getInstance() );
			}

			@Override
			protected boolean releaseImpl()
			{
				if( !( fixResult.isEnd() ) )
				{
					fixResult.setException( PbHaltException.newInstance() );
				}

				// intResponseBuffer is released here because it was created in processImpl and is
				// owned by this coroutine.
				References.cleanupNullable( intTrs );
				References.cleanupNullable( intResponseBuffer );
				References.cleanup( fixHttpClientDomain );
				References.cleanupNullable( intHttpRequest );
				References.cleanupNullable( intHttpClientResponse );

				return true;
			}
		}

		/////////////////////////////////////

		private class TransmitDataCoroutine extends PbNoExceptCoroutine< PbVoid >
		{
			/**
			 * These fields are assigned once in the constructor or by one step of processImpl, as
			 * in the other coroutines.
			 */
			private SimpleFutureResult< PbVoid, PbException > fixResult;
			private TraceStream intTrs;
			private HttpClientDomain fixHttpClientDomain;
			private HttpClientPostRequest intHttpRequest;
			private HttpClientResponse intHttpClientResponse;
			private UserExperienceProgramData fixUserExperienceProgramData;

			public TransmitDataCoroutine(
				final SimpleFutureResult< PbVoid, PbException > result,
				final HttpClientDomain httpClientDomain,
				final UserExperienceProgramData userExperienceProgramData )
			{
				// The checks come before the retain, so a failed check retains no domain.
				PbArguments.checkNotNull( result, "result" );
				PbArguments.checkNotNull( httpClientDomain, "httpClientDomain" );
				PbArguments.checkNotNull( userExperienceProgramData, "userExperienceProgramData" );

				fixResult = result;
				fixHttpClientDomain = References.retain( httpClientDomain );
				fixUserExperienceProgramData = userExperienceProgramData;
			}

			@Override
			protected void processImpl()
			{
				final String trsMethod = "processImpl";

				if( extHalt )
				{
					setHaltException();
					return;
				}

				// The first pass does all the sending and ends with a return. Later passes only
				// handle the response.
				if( intTrs == null )
				{
					// The data is traced on the service stream before the per-request stream
					// exists.
					isTrs.appendBuffer( getClass(), "transmitData", "Transmitting data...", fixUserExperienceProgramData.store(), false );

					intTrs = Trace.newStream( "COMMUNITY_TRANSMIT_DATA" );
					isTrs.parentAnchorFactory().createAndComplete( intTrs );

					final String transmitDataUrl = fixCommunityUrlService.getTransmitDataUrl();

					// Prepare request.
					Iri url;
					try
					{
						url = Iri.fromStringOrFail( transmitDataUrl );
					}
					catch( final IriInvalidException e )
					{
						intTrs.appendFmtNotable( getClass(), "transmitData", "Invalid URL: %s", e, false, transmitDataUrl );
						// An invalid transmit URL fails the future with the IriInvalidException
						// wrapped in a CommunityRequestServiceException.
						fixResult.setException( CommunityRequestServiceException.newInstance( e ) );
						setResult( PbVoid.getInstance() );
						return;
					}
					intTrs.appendFmt( getClass(), "processImpl", "Connecting to %s.", url );

					// Get data.
					JsonObject userExperienceProgramDataJson;
					// If strict conversion fails, the data is converted again with values that
					// cannot be converted left out. Because of this, the data is still sent rather
					// than the transmission failing.
					try
					{
						userExperienceProgramDataJson = fixUserExperienceProgramData.toJsonObject();
					}
					catch( PbConversionException e )
					{
						intTrs.appendExceptionNotable( getClass(), "processImpl", "Could not convert store to JSON.", e );
						// Retry, skipping values that cannot be converted.
						userExperienceProgramDataJson = fixUserExperienceProgramData.toJsonObjectIgnoreNonConvertibles();
					}

					// The JSON body has two keys: the runtime identifier and the converted data
					// under diagnosisData.
					final JsonObject.Builder parameters = JsonObject.Builder.newInstance();
					parameters.putString( RUNTIME_IDENTIFIER_PARAMETER_NAME, RUNTIME_IDENTIFIER );
					parameters.putObject( "diagnosisData", userExperienceProgramDataJson );

					final String diagnosisDataString = parameters.toString();
					final HttpClientRequestOptions requestOptions =
						HttpClientRequestOptions.Builder.newInstance( url )
							.setHeaders( new HttpHeader[] { HttpHeader.ContentType.APPLICATION_JSON_CHARSET_UTF8 } )
							.build();
					intHttpRequest = HttpClientPostRequest.newInstance( fixHttpClientDomain, requestOptions, isTrs.parentAnchorFactory() );

					intTrs.appendBuffer( getClass(), "processImpl", "Sending user experience program data...", diagnosisDataString, false );
					// The body is built again from parameters. It holds the same content as the
					// traced diagnosisDataString.
					intHttpRequest.send( parameters.build().toBuffer( Charsets.UTF_8 ) );
					// The body is complete after this single send call.
					intHttpRequest.setSendCompleted();

					intHttpRequest.addEndSignalable( isTask.asSignalable() );
					// The method returns right after sending. The response is handled on the next
					// signal, once the request has ended.
					return;
				}

				if( intHttpClientResponse == null )
				{
					// Until the request ends, each re-entry returns here without sending again.
					if( !( intHttpRequest.isEnd() ) )
					{
						return;
					}

					// Get response.
					try
					{
						// A request failure is wrapped in a CommunityRequestServiceException.
						intHttpClientResponse = intHttpRequest.getResponse();
					}
					catch( final PbException e )
					{
						intTrs.appendExceptionNotable( getClass(), "execute", "Executing request failed.", e );
						fixResult.setException( CommunityRequestServiceException.newInstance( e ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					final HttpStatusLine statusLine = intHttpClientResponse.getStatusLine();
					intTrs.appendFmt( getClass(), "processImpl", "Response code: %s", statusLine );

					// Check the response.
					final int statusCode = statusLine.getStatusCode();
					// Only the status code decides success. Any code other than 200 fails with the
					// code and reason phrase.
					if( statusCode != 200 )
					{
						intTrs.setNotable();
						intTrs.appendFmt( getClass(), "processImpl", "Unexpected HTTP status code. Excepted: 200, Received: %d", statusCode );
						fixResult.setException( CommunityRequestServiceHttpException.newInstance( statusCode, statusLine.getReasonPhrase() ) );
						setResult( PbVoid.getInstance() );
						return;
					}
				}

				// The response body is never read. Getting a 200 response is enough to complete
				// the future with PbVoid.
				intTrs.append( getClass(), "processImpl", "User experience program data sent successfully." );
				fixResult.set( PbVoid.getInstance() );
				setResult( PbVoid.getInstance() );
			}

			@Override
			protected boolean releaseImpl()
			{
				if( !( fixResult.isEnd() ) )
				{
					fixResult.setException( PbHaltException.newInstance() );
				}

				References.cleanupNullable( intTrs );
				References.cleanup( fixHttpClientDomain );
				References.cleanupNullable( intHttpRequest );
				References.cleanupNullable( intHttpClientResponse );

				return true;
			}
		}

		/////////////////////////////////////

		private class TryReadLodServerCoroutine extends PbNoExceptCoroutine< PbVoid >
		{
			/**
			 * fixResult and fixHttpClientDomain are set in the constructor. The other fields mark
			 * the progress of processImpl.
			 */
			private SimpleFutureResult< PbVoid, PbException > fixResult;
			private TraceStream intTrs;
			private HttpClientDomain fixHttpClientDomain;
			private HttpClientRequest intHttpRequest;
			private HttpClientResponse intHttpClientResponse;

			public TryReadLodServerCoroutine(
				final SimpleFutureResult< PbVoid, PbException > result,
				final HttpClientDomain httpClientDomain )
			{
				PbArguments.checkNotNull( result, "result" );
				PbArguments.checkNotNull( httpClientDomain, "httpClientDomain" );

				fixResult = result;
				fixHttpClientDomain = References.retain( httpClientDomain );
			}

			@Override
			protected void processImpl()
			{
				final String trsMethod = "processImpl";

				if( extHalt )
				{
					setHaltException();
					return;
				}

				// The first pass resolves the URL, starts the GET and returns. Later passes wait
				// for the request and the response to end.
				if( intTrs == null )
				{
					isTrs.append( getClass(), "tryToReachLodServer", "Add try to reach lod server request." );
					intTrs = Trace.newStream( "COMMUNITY_TRY_TO_REACH_LOD_SERVER" );
					isTrs.parentAnchorFactory().createAndComplete( intTrs );

					// This is the same activation URL the licence request posts to, but fetched
					// with a plain GET that has no form fields.
					final String licenseActivationUrl = fixCommunityUrlService.getLicenseActivationUrl();
					final Iri url;
					try
					{
						url = Iri.fromStringOrFail( licenseActivationUrl );
					}
					catch( final IriInvalidException e )
					{
						intTrs.setNotable();
						intTrs.appendFmt( getClass(), "processImpl", "Invalid URL: %s", e, false, licenseActivationUrl );
						fixResult.setException( CommunityRequestServiceException.newInstance( e ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					intTrs.appendFmt( getClass(), "processImpl", "Connecting to %s.", url );
					final HttpClientRequestOptions requestOptions = HttpClientRequestOptions.Builder.newInstance( url ).build();
					intHttpRequest = HttpClientGetRequest.newInstance( fixHttpClientDomain, requestOptions, isTrs.parentAnchorFactory() );
					intHttpRequest.addEndSignalable( isTask.asSignalable() );

					return;
				}

				if( intHttpClientResponse == null )
				{
					if( !( intHttpRequest.isEnd() ) )
					{
						return;
					}

					// Get response.
					try
					{
						intHttpClientResponse = intHttpRequest.getResponse();
					}
					catch( final PbException e )
					{
						intTrs.appendExceptionNotable( getClass(), "processImpl", "Executing request failed.", e );
						fixResult.setException( CommunityRequestServiceException.newInstance( e ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// The response's own end signal wakes the task again once the body has ended,
					// so the error and status checks below see a finished response.
					intHttpClientResponse.addEndSignalable( isTask.asSignalable() );
				}

				// Only the status and any read error matter for the reachability check. The
				// response body is never read.
				if( !( intHttpClientResponse.isEnd() ) )
				{
					return;
				}

				// A response error is checked before the status code, so a 200 whose body failed
				// to arrive still fails the check.
				if( intHttpClientResponse.getError().isPresent() )
				{
					intTrs.appendExceptionNotable( getClass(), "processImpl", "Reding response failed.", intHttpClientResponse.getError().get() );
					fixResult.setException( CommunityRequestServiceException.newInstance( intHttpClientResponse.getError().get() ) );
					setResult( PbVoid.getInstance() );
					return;
				}

				final HttpStatusLine statusLine = intHttpClientResponse.getStatusLine();
				final int statusCode = statusLine.getStatusCode();
				// Any status other than 200 counts as unreachable.
				if( statusCode != 200 )
				{
					intTrs.setNotable();
					intTrs.appendFmt( getClass(), "processImpl", "Unexpected HTTP status code. Excepted: 200, Received: %d", statusCode );
					fixResult.setException( CommunityRequestServiceHttpException.newInstance( statusCode, statusLine.getReasonPhrase() ) );
					setResult( PbVoid.getInstance() );
					return;
				}

				intTrs.append( getClass(), "processImpl", "LOD server is reachable." );
				// Success completes the future with PbVoid. The future is set before setResult, as
				// in the other coroutines.
				fixResult.set( PbVoid.getInstance() );
				setResult( PbVoid.getInstance() );
			}

			@Override
			protected boolean releaseImpl()
			{
				if( !( fixResult.isEnd() ) )
				{
					fixResult.setException( PbHaltException.newInstance() );
				}

				References.cleanupNullable( intTrs );
				References.cleanup( fixHttpClientDomain );
				References.cleanupNullable( intHttpRequest );
				References.cleanupNullable( intHttpClientResponse );

				return true;
			}
		}

		/////////////////////////////////////

		/**
		 * Downloads the object information database bundle with a GET carrying the same
		 * identifying parameters as the update check and the etag of the last download as
		 * If-None-Match. The bundle is unpacked, its signature verified and its content parsed
		 * before the result is set; the bundle is then written to the cache file, if one is named.
		 * Failing to write the cache file is traced but does not fail the download.
		 */
		private final class GetObjectInformationDbCoroutine extends PbNoExceptCoroutine< PbVoid >
		{
			/**
			 * Completed with the pair of database and etag, or failed. releaseImpl handles a
			 * future left open.
			 */
			private final SimpleFutureResult< Pair< PbOptional< ObjectInformationDb >, PbOptional< String > >, PbException > fixResult;
			private final HttpClientDomain fixHttpClientDomain;
			private final PbOptional< ResName > fixCacheFileResName;
			private final PbOptional< String > fixEtag;
			private final PbOptional< PbIdentifier > fixAnynodeIdentifier;
			private final SortedSet< LodKey > fixLodKeys;

			private TraceStream intTrs;
			private HttpClientRequest intHttpRequest;
			private HttpClientResponse intHttpClientResponse;
			private PbJnaBuffer intBundleBuffer;
			/**
			 * Stays empty unless the 200 response carries an ETag header. In that case the result
			 * has no etag for the next call.
			 */
			private PbOptional< String > intNewEtag = PbOptional.empty();
			/**
			 * Non-null once the bundle is verified and parsed. It marks the download stage as done
			 * and is the value every cache-write outcome delivers.
			 */
			private Pair< PbOptional< ObjectInformationDb >, PbOptional< String > > intDownloadResult;
			/**
			 * A copy of the whole received bundle, signed wrapper included, that is written to the
			 * cache file chunk by chunk.
			 */
			private byte[] intBundleBytes;
			/**
			 * Counts the bytes already handed to the write client. It advances by each chunk's
			 * count.
			 */
			private int intWrittenBytes;
			/**
			 * The write client is opened asynchronously. This future is awaited before the first
			 * write.
			 */
			private ReferenceCountedFutureResult< ResourceFileStreamWriteClient, PbException > intWriteClientResult;
			private ResourceFileStreamWriteClient intWriteClient;

			public GetObjectInformationDbCoroutine(
				final SimpleFutureResult< Pair< PbOptional< ObjectInformationDb >, PbOptional< String > >, PbException > result,
				final HttpClientDomain httpClientDomain,
				final PbOptional< ResName > cacheFileResName,
				final PbOptional< String > etag,
				final PbOptional< PbIdentifier > anynodeIdentifier,
				final SortedSet< LodKey > lodKeys )
			{
				PbArguments.checkNotNull( result, "result" );
				PbArguments.checkNotNull( httpClientDomain, "httpClientDomain" );
				PbArguments.checkNotNull( cacheFileResName, "cacheFileResName" );
				PbArguments.checkNotNull( etag, "etag" );
				PbArguments.checkNotNull( anynodeIdentifier, "anynodeIdentifier" );
				PbArguments.checkNotNull( lodKeys, "lodKeys" );

				fixResult = result;
				fixHttpClientDomain = References.retain( httpClientDomain );
				fixCacheFileResName = cacheFileResName;
				fixEtag = etag;
				fixAnynodeIdentifier = anynodeIdentifier;
				fixLodKeys = lodKeys;
			}

			@Override
			protected void processImpl()
			{
				final String trsMethod = "processImpl";

				if( extHalt )
				{
					setHaltException();
					return;
				}

				// The first pass builds the query, resolves the URL and starts the GET.
				if( intHttpRequest == null )
				{
					intTrs = Trace.newStream( TraceUtils.newStreamTitleFromClass( CommunityRequestService.class ) + "_GET_OBJECT_INFORMATION_DB" );
					isTrs.parentAnchorFactory().createAndComplete( intTrs );

					final FormFieldList.Builder parameters = FormFieldList.Builder.newInstance();
					parameters.add( FormField.newInstance( RUNTIME_IDENTIFIER_PARAMETER_NAME, RUNTIME_IDENTIFIER ) );
					if( fixAnynodeIdentifier.isPresent() )
					{
						parameters.add( FormField.newInstance( "systemIdentifier", fixAnynodeIdentifier.get().toString() ) );
					}
					// LOD keys are sent as in the update check: one field, joined by ';'.
					if( !( fixLodKeys.isEmpty() ) )
					{
						final StringBuilder lodKeyBuilder = new StringBuilder();
						for( final LodKey lodKey : fixLodKeys )
						{
							// Here the separator is decided by the builder's length instead of a
							// flag, so keys A and B still become A;B.
							if( lodKeyBuilder.length() > 0 )
							{
								lodKeyBuilder.append( ";" );
							}
							lodKeyBuilder.append( lodKey );
						}
						parameters.add( FormField.newInstance( "lodKey", lodKeyBuilder.toString() ) );
					}
					parameters.add( FormField.newInstance( "product", "anynode" ) );

					// The URL is built from the configured community URL, or its default when none
					// is set, plus the fixed path, rather than from one of CommunityUrlService's
					// URL getters.
					final String objectInformationDbUrl =
						fixCommunityUrlService.getOptions().getUrl().orDefault( CommunityUrlOptions.getUrlDefault() ) + OBJECT_INFORMATION_DB_URL_PATH;
					Iri url;
					try
					{
						url = Iri.fromStringOrFail( objectInformationDbUrl );
					}
					catch( final IriInvalidException e )
					{
						final String message = "Invalid Request-URI: " + objectInformationDbUrl;
						intTrs.appendExceptionNotable( getClass(), trsMethod, message, e );
						fixResult.setException( CommunityRequestServiceException.newInstance( message ) );
						setResult( PbVoid.getInstance() );
						return;
					}
					// The parameters go into the query string because this request is a GET.
					url = url.insertQuery( parameters.encodeToQueryString() );
					intTrs.appendBuffer( getClass(), trsMethod, "Requesting object information database, etag " + fixEtag.orElse( "-" ) + "...", parameters, false );

					final HttpClientRequestOptions.Builder requestOptionsBuilder = HttpClientRequestOptions.Builder.newInstance( url );
					if( fixEtag.isPresent() )
					{
						// The stored etag goes into If-None-Match, so the server can answer 304
						// when nothing has changed.
						requestOptionsBuilder.setHeaders( HttpHeader.newInstance( "If-None-Match", fixEtag.get() ) );
					}
					intHttpRequest = HttpClientGetRequest.newInstance( fixHttpClientDomain, requestOptionsBuilder.build(), isTrs.parentAnchorFactory() );
					intHttpRequest.addEndSignalable( isTask.asSignalable() );
				}

				if( intHttpClientResponse == null )
				{
					if( !( intHttpRequest.isEnd() ) )
					{
						return;
					}

					try
					{
						intHttpClientResponse = intHttpRequest.getResponse();
					}
					catch( final PbException e )
					{
						intTrs.appendExceptionNotable( getClass(), trsMethod, "Request error.", e );
						fixResult.setException( CommunityRequestServiceException.newInstance( "Request error.", e ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// Only 304 and 200 continue past this block. Any other code fails the future
					// with the code and reason phrase.
					final HttpStatusLine statusLine = intHttpClientResponse.getStatusLine();
					intTrs.appendFmt( getClass(), trsMethod, "Response code: %s", statusLine );
					// Not modified: the database of the given etag is still current.
					if( statusLine.getStatusCode() == 304 )
					{
						// With 304, the result carries no database and the caller's own etag, and
						// no body is read.
						fixResult.set( Pair.newInstance( PbOptional.< ObjectInformationDb > empty(), fixEtag ) );
						setResult( PbVoid.getInstance() );
						return;
					}
					if( statusLine.getStatusCode() != 200 )
					{
						intTrs.setNotable();
						final String reason = statusLine.getReasonPhrase();
						fixResult.setException( CommunityRequestServiceHttpException.newInstance( statusLine.getStatusCode(), reason == null ? "null" : reason ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					// Only the first ETag header is used.
					final PbOptional< HttpHeader > etagHeader = intHttpClientResponse.getHeaders().getFirstByName( "ETag" );
					if( etagHeader.isPresent() )
					{
						intNewEtag = PbOptional.of( etagHeader.get().getValue() );
					}
					intBundleBuffer = PbJnaBuffer.create();
					// The end signal wakes the task as the body arrives. The receive-ready
					// alertable below handles later chunks.
					intHttpClientResponse.addEndSignalable( isTask.asSignalable() );
				}

				if( intDownloadResult == null )
				{
					// The response error is checked on every pass, before the next chunk is
					// appended.
					if( intHttpClientResponse.getError().isPresent() )
					{
						intTrs.appendExceptionNotable( getClass(), trsMethod, "Error reading the response.", intHttpClientResponse.getError().get() );
						fixResult.setException( CommunityRequestServiceException.newInstance( "Error reading the response.", intHttpClientResponse.getError().get() ) );
						setResult( PbVoid.getInstance() );
						return;
					}

					intBundleBuffer.appendBuffer( intHttpClientResponse.receive() );
					// The size check runs after each append, with >=. A bundle of exactly 100 ×
					// 1024 × 1024 = 104857600 bytes is already rejected.
					if( intBundleBuffer.length() >= OBJECT_INFORMATION_DB_MAX_SIZE )
					{
						intTrs.appendNotable( getClass(), trsMethod, "Maximum file size exceeded." );
						fixResult.setException( new ObjectInformationDbDownloadException( ObjectInformationDbLoadInformation.FILE_TOO_LARGE ) );
						setResult( PbVoid.getInstance() );
						return;
					}
					// The whole body must be in the buffer before unpacking starts.
					if( !( intHttpClientResponse.isReceiveFinished() ) )
					{
						intHttpClientResponse.addReceiveReadyAlertable( isTask.asAlertable() );
						return;
					}

					// The bundle must be unpacked and its trust token verified before any byte is
					// parsed, as when the cache file is read.
					final PbOptional< Pair< CryTrustJnaToken, PbJnaBuffer > > unpacked = CryTrustJnaBundle.tryUnpackWithBuffer( intBundleBuffer );
					// A buffer that does not unpack as a trust bundle fails with
					// INVALID_FILE_FORMAT.
					if( !( unpacked.isPresent() ) )
					{
						intTrs.appendNotable( getClass(), trsMethod, "Unpacking the downloaded file failed." );
						fixResult.setException( new ObjectInformationDbDownloadException( ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT ) );
						setResult( PbVoid.getInstance() );
						return;
					}
					final CryTrustJnaToken trustToken = unpacked.get().getValue0();
					final PbJnaBuffer dataBuffer = unpacked.get().getValue1();
					try
					{
						// A failed signature check fails with INVALID_FILE_SIGNATURE, and parsing
						// is never attempted.
						if( !( trustToken.verifyWithBuffer( dataBuffer ) ) )
						{
							intTrs.appendNotable( getClass(), trsMethod, "Verifying the downloaded file failed." );
							fixResult.setException( new ObjectInformationDbDownloadException( ObjectInformationDbLoadInformation.INVALID_FILE_SIGNATURE ) );
							setResult( PbVoid.getInstance() );
							return;
						}
						final ObjectInformationDb objectInformationDb;
						try
						{
							// The verified data buffer, not the whole bundle, is parsed as UTF-8
							// JSON. Both parsing and conversion errors map to INVALID_FILE_FORMAT.
							objectInformationDb = ObjectInformationDb.fromCommunityJson( JsonObject.parseUtf8( dataBuffer.toBuffer() ) );
						}
						catch( final PbParsingException | PbConversionException e )
						{
							intTrs.appendExceptionNotable( getClass(), trsMethod, "Parsing the downloaded file failed.", e );
							fixResult.setException( new ObjectInformationDbDownloadException( ObjectInformationDbLoadInformation.INVALID_FILE_FORMAT ) );
							setResult( PbVoid.getInstance() );
							return;
						}
						intDownloadResult = Pair.newInstance( PbOptional.of( objectInformationDb ), intNewEtag );
					}
					finally
					{
						// The finally block releases the token and the data buffer on every path
						// out of the try, including the early returns.
						References.cleanup( trustToken );
						References.cleanup( dataBuffer );
					}
					intTrs.append( getClass(), trsMethod, "Object information database downloaded." );

					// Without a cache file name, the download result is delivered right away and
					// no write client is opened.
					if( !( fixCacheFileResName.isPresent() ) )
					{
						fixResult.set( intDownloadResult );
						setResult( PbVoid.getInstance() );
						return;
					}
					// The signed bundle is copied for writing, not the unpacked data.
					intBundleBytes = intBundleBuffer.toByteArray();
					intWriteClientResult = ResourceFileStreamWriteJnaClient.newInstance(
						ResourceFileStreamWriteJnaOptions.newInstance( fixCacheFileResName.get() ), isTrs.parentAnchorFactory() );
				}

				// Write the bundle to the cache file; a failure keeps the download result.
				if( intWriteClient == null )
				{
					// While the open is still pending, the end signalable is added again and this
					// pass returns.
					if( !( intWriteClientResult.isEnd() ) )
					{
						intWriteClientResult.addEndSignalable( isTask.asSignalable() );
						return;
					}
					try
					{
						// If opening fails, it is only traced. The future still gets the download
						// result, not an exception.
						intWriteClient = intWriteClientResult.get();
					}
					catch( final PbException e )
					{
						intTrs.appendExceptionNotable( getClass(), trsMethod, "Opening the cache file failed.", e );
						fixResult.set( intDownloadResult );
						setResult( PbVoid.getInstance() );
						return;
					}
					// The error signal wakes the task so the isError check below can end the
					// write.
					intWriteClient.addErrorSignalable( isTask.asSignalable() );
				}
				// A write error keeps the download result too. Only the cache file is lost.
				if( intWriteClient.isError() )
				{
					intTrs.appendNotable( getClass(), trsMethod, "Writing the cache file failed." );
					fixResult.set( intDownloadResult );
					setResult( PbVoid.getInstance() );
					return;
				}
				if( intWrittenBytes < intBundleBytes.length )
				{
					if( !( intWriteClient.isWritingPossible() ) )
					{
						intWriteClient.addWritingPossibleAlertable( isTask.asAlertable() );
						return;
					}
					// Each write takes the smaller of the remaining bytes and the available space.
					// Example: with 300000 bytes left and 65536 available, 65536 bytes are written
					// and 234464 remain.
					final int count = Math.min( intBundleBytes.length - intWrittenBytes, intWriteClient.writeAvailable() );
					try
					{
						// PbBuffer.copyOf takes count bytes starting at offset intWrittenBytes.
						intWriteClient.write( PbBuffer.copyOf( intBundleBytes, intWrittenBytes, count ) );
					}
					catch( final ResourceFileStreamWriteException e )
					{
						intTrs.appendExceptionNotable( getClass(), trsMethod, "Writing the cache file failed.", e );
						fixResult.set( intDownloadResult );
						setResult( PbVoid.getInstance() );
						return;
					}
					intWrittenBytes += count;
					// If bytes are still left, the task waits for the next writing-possible alert
					// before writing the following chunk.
					if( intWrittenBytes < intBundleBytes.length )
					{
						intWriteClient.addWritingPossibleAlertable( isTask.asAlertable() );
						return;
					}
				}
				// After the last chunk, the result is held back until the write client reports
				// that writing is finished.
				if( !( intWriteClient.isWritingFinished() ) )
				{
					intWriteClient.addWritingFinishedAlertable( isTask.asAlertable() );
					return;
				}

				intTrs.append( getClass(), trsMethod, "Cache file written." );
				// The same download result is delivered whether or not the cache write succeeded.
				fixResult.set( intDownloadResult );
				setResult( PbVoid.getInstance() );
			}

			@Override
			protected boolean releaseImpl()
			{
				// This covers a halt and a release during any stage, including the cache write.
				if( !( fixResult.isEnd() ) )
				{
					fixResult.setException( PbHaltException.newInstance() );
				}

				References.cleanupNullable( intTrs );
				References.cleanup( fixHttpClientDomain );
				References.cleanupNullable( intHttpRequest );
				References.cleanupNullable( intHttpClientResponse );
				// The write client, its pending result and the bundle buffer are released here.
				// intBundleBytes is a plain array and needs no cleanup.
				References.cleanupNullable( intBundleBuffer );
				References.cleanupNullable( intWriteClientResult );
				References.cleanupNullable( intWriteClient );

				return true;
			}
		}
	}
}
