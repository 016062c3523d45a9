/*
 * Serves four REST endpoints that read, replace, extend and shrink the web server connector table
 * held in the backend options. At start the task registers the four URLs with the registrar, all
 * feeding one connection queue, and asks to be alerted when the queue can be polled. Each run
 * drains the queue, turns every connection into a request coroutine chosen by URI suffix, and
 * advances all pending coroutines. The three modifying coroutines read an options snapshot, build
 * a changed copy and publish it with compareAndSet; on a lost race they reschedule the task and
 * retry on a later run. Release preparation unregisters the URLs, and release drops the retained
 * dependencies.
 */
package de.galberex.anfe.rest.webserver_connectors;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.rest.MissingJsonEntryException;
import de.galberex.anfe.rest.RestApi;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe.web_application_server.WebApplicationServerOptions;
import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.anfe.web_backend.WebBackendOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerConnectorTlsOptions;
import de.galberex.web_server.WebServerConnectorType;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;

public final class WebserverConnectorsWebService extends AsyncHaltTaskTemplate
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnfeModule.INSTANCE,
		WebserverConnectorsWebService.class );

	private WebserverConnectorsWebService(
		final Imp impArgument)
	{
		super( SORT, impArgument );
	}

	/**
	 * Builds the implementation and wraps it in the service. The finally block runs whether the
	 * constructor returns or throws, so the local reference to imp is released in both cases.
	 */
	public static WebserverConnectorsWebService newInstance(
		final WebServerRequestQueueRegistrar registrar, final UserManagement userManagement,
		final WebBackendOptionsProvider webBackendOptionsProvider, final TraceAnchorFactory parentAnchorFactory)
	{
		final Imp imp = new Imp( registrar, userManagement, webBackendOptionsProvider, parentAnchorFactory );
		try
		{
			return new WebserverConnectorsWebService( imp );
		}
		finally
		{
			References.cleanup( imp );
		}
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnfeModule.INSTANCE, Imp.class );

		/**
		 * Reading the table needs only read access to the web server settings; the three modifying
		 * endpoints use MODIFY_PERMISSIONS, which needs read-write access.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.getApiAccessInstance()
			.newBuilder()
			.setWebServer( ReadWriteAccessPrivilege.READ_ACCESS )
			.build();

		private static final Permissions MODIFY_PERMISSIONS = Permissions.getApiAccessInstance()
			.newBuilder()
			.setWebServer( ReadWriteAccessPrivilege.READ_WRITE_ACCESS )
			.build();

		/**
		 * runImpl dispatches on URI suffixes, so the four paths must stay distinct and none may
		 * end with another.
		 */
		private static final String GET = "/api/webserverConnectors/get";

		/**
		 * Each MIN/MAX pair is passed to the request coroutine as its accepted version range; with
		 * both set to 0 the range is the single value 0.
		 */
		private static final int GET_VERSION_MIN = 0;

		private static final int GET_VERSION_MAX = 0;

		private static final String SET = "/api/webserverConnectors/set";

		private static final int SET_VERSION_MIN = 0;

		private static final int SET_VERSION_MAX = 0;

		private static final String ADD = "/api/webserverConnectors/add";

		private static final int ADD_VERSION_MIN = 0;

		private static final int ADD_VERSION_MAX = 0;

		private static final String REMOVE = "/api/webserverConnectors/remove";

		private static final int REMOVE_VERSION_MIN = 0;

		private static final int REMOVE_VERSION_MAX = 0;

		/**
		 * Passed to the registrar only for SET and ADD, the two endpoints whose requests carry a
		 * JSON body; GET and REMOVE are registered without it.
		 */
		private static final int BUFFER_SIZE = 1024;

		/**
		 * Holds request coroutines that may need several runs to finish, such as those still
		 * waiting for a body or retrying after a lost compareAndSet.
		 */
		private final PendingNoExceptCoroutineList intPendingNoExceptCoroutineList = PendingNoExceptCoroutineList
			.newInstance();

		/**
		 * One queue receives connections for all four URLs, which is why runImpl must inspect the
		 * URI to tell requests apart.
		 */
		private final WebServerConnectionQueue intQueue = WebServerConnectionQueue.newInstance();

		private final WebBackendOptionsProvider fixWebBackendOptionsProvider;

		private final WebServerRequestQueueRegistrar fixRegistrar;

		private final UserManagement fixUserManagement;

		/**
		 * Rejects null dependencies, then retains each one and completes its trace anchor with
		 * this task's parent anchor factory; the retained references are released in
		 * onReleaseImpl.
		 */
		private Imp(
			final WebServerRequestQueueRegistrar registrarArgument, final UserManagement userManagementArgument,
			final WebBackendOptionsProvider webBackendOptionsProviderArgument, final TraceAnchorFactory parentAnchorFactoryArgument)
		{
			super( Imp.SORT, WebserverConnectorsWebService.class, parentAnchorFactoryArgument );

			PbArguments.checkNotNull( registrarArgument, "registrar" );
			PbArguments.checkNotNull( userManagementArgument, "userManagement" );
			PbArguments.checkNotNull( webBackendOptionsProviderArgument, "webBackendOptionsProvider" );

			fixRegistrar = References.retain( registrarArgument );
			fixRegistrar.completeAnchor( isTrs.parentAnchorFactory() );

			fixUserManagement = References.retain( userManagementArgument );
			fixUserManagement.completeAnchor( isTrs.parentAnchorFactory() );

			fixWebBackendOptionsProvider = References.retain( webBackendOptionsProviderArgument );
			fixWebBackendOptionsProvider.completeAnchor( isTrs.parentAnchorFactory() );
		}

		@Override
		protected void startImpl()
		{
			super.startImpl();

			isTrs.appendFmt( getClass(), "start", "Adding request handler for URL \"%s\".", Imp.GET );
			fixRegistrar.addRequestQueue( Imp.GET, ImmutableSet.of( WebServerHttpMethod.GET ),
				WebServerRequestDomainSet.newInstance( RestApi.WEB_SERVER_REQUEST_DOMAIN ), intQueue );

			isTrs.appendFmt( getClass(), "start", "Adding request handler for URL \"%s\".", Imp.SET );
			fixRegistrar.addRequestQueue(
				Imp.SET,
				ImmutableSet.of( WebServerHttpMethod.POST, WebServerHttpMethod.PUT ),
				WebServerRequestDomainSet.newInstance( RestApi.WEB_SERVER_REQUEST_DOMAIN ),
				intQueue,
				PbIntUnsigned.valueOf( Imp.BUFFER_SIZE ) );

			isTrs.appendFmt( getClass(), "start", "Adding request handler for URL \"%s\".", Imp.ADD );
			fixRegistrar.addRequestQueue(
				Imp.ADD,
				ImmutableSet.of( WebServerHttpMethod.POST, WebServerHttpMethod.PUT ),
				WebServerRequestDomainSet.newInstance( RestApi.WEB_SERVER_REQUEST_DOMAIN ),
				intQueue,
				PbIntUnsigned.valueOf( Imp.BUFFER_SIZE ) );

			isTrs.appendFmt( getClass(), "start", "Adding request handler for URL \"%s\".", Imp.REMOVE );
			fixRegistrar.addRequestQueue( Imp.REMOVE, ImmutableSet.of( WebServerHttpMethod.DELETE ),
				WebServerRequestDomainSet.newInstance( RestApi.WEB_SERVER_REQUEST_DOMAIN ), intQueue );

			// Registered only after all four handlers exist, so the task is woken when the first
			// connection arrives on the shared queue.
			intQueue.addCanPollAlertable( isTask.asAlertable() );
		}

		/**
		 * The handlers are removed before the base release preparation runs, so the registrar
		 * stops routing new requests into intQueue while the task winds down.
		 */
		@Override
		protected void onReleasePreparationImpl()
		{
			final String trsMethod = "onReleasePreparationImpl";

			isTrs.appendFmt( getClass(), trsMethod, "Removing request handler for URL \"%s\".", Imp.GET );
			fixRegistrar.removeRequestQueue( Imp.GET );

			isTrs.appendFmt( getClass(), trsMethod, "Removing request handler for URL \"%s\".", Imp.SET );
			fixRegistrar.removeRequestQueue( Imp.SET );

			isTrs.appendFmt( getClass(), trsMethod, "Removing request handler for URL \"%s\".", Imp.ADD );
			fixRegistrar.removeRequestQueue( Imp.ADD );

			isTrs.appendFmt( getClass(), trsMethod, "Removing request handler for URL \"%s\".", Imp.REMOVE );
			fixRegistrar.removeRequestQueue( Imp.REMOVE );

			super.onReleasePreparationImpl();
		}

		/**
		 * Drops the queue and the three dependencies retained in the constructor before the base
		 * class finishes its own release.
		 */
		@Override
		protected void onReleaseImpl()
		{
			References.cleanup( intQueue );
			References.cleanup( fixRegistrar );
			References.cleanup( fixUserManagement );
			References.cleanup( fixWebBackendOptionsProvider );

			super.onReleaseImpl();
		}

		/**
		 * Handles one scheduling pass: drain all queued connections into coroutines, rearm the
		 * wake-up, then advance the pending coroutines.
		 */
		@Override
		protected void runImpl()
		{
			super.runImpl();

			for (;;)
			{
				// An empty result means the queue is drained and ends the loop; the optional is
				// still cleaned up by the finally block.
				final PbOptional<WebServerConnection> connection = intQueue.poll();
				try
				{
					if (!connection.isPresent())
					{
						break;
					}

					final String uri = connection.get().getUri();
					// Matching by suffix picks the endpoint; a URI ending in
					// "/api/webserverConnectors/get" creates a GetRequestCoroutine, and a URI
					// matching none of the four is answered as an unimplemented function.
					if (uri.endsWith( Imp.GET ))
					{
						intPendingNoExceptCoroutineList.add( new GetRequestCoroutine( connection.get() ) );
					}
					else if (uri.endsWith( Imp.SET ))
					{
						intPendingNoExceptCoroutineList.add( new SetRequestCoroutine( connection.get() ) );
					}
					else if (uri.endsWith( Imp.ADD ))
					{
						intPendingNoExceptCoroutineList.add( new AddRequestCoroutine( connection.get() ) );
					}
					else if (uri.endsWith( Imp.REMOVE ))
					{
						intPendingNoExceptCoroutineList.add( new RemoveRequestCoroutine( connection.get() ) );
					}
					else
					{
						RestResponseUtils.completeWithUnimplementedFunction( connection.get(), isTrs, getClass(), "runImpl", uri );
					}
				}
				finally
				{
					// Releases this loop's reference to the connection on every path, including
					// the break and the unimplemented reply; the coroutine created for it is
					// handed the connection in its constructor.
					References.cleanup( connection );
				}
			}

			// Added again after each drain, as in startImpl, so that a connection arriving later
			// wakes the task once more.
			intQueue.addCanPollAlertable( isTask.asAlertable() );

			// In normal operation pending coroutines simply advance; once halted they are
			// processed a final time, the list is asserted to be empty, and only then is the task
			// halted.
			if (!extHalt)
			{
				intPendingNoExceptCoroutineList.processAll();
			}
			else
			{
				intPendingNoExceptCoroutineList.processAllAndAssertEmpty();

				haltTask();
			}
		}

		private final class GetRequestCoroutine extends RestRequestCoroutine
		{
			GetRequestCoroutine(
				final WebServerConnection connection)
			{
				super( connection, isTrs, Imp.GET, fixUserManagement, GET_PERMISSIONS, GET_VERSION_MIN, GET_VERSION_MAX );
			}

			/**
			 * Lets the base coroutine see the external halt flag of the enclosing task.
			 */
			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			/**
			 * Finishes in one pass: the current connector table is read from the options provider,
			 * serialised to JSON and sent with a success response.
			 */
			@Override
			protected void processRequestImpl()
				throws PbException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = Imp.GET;

				// Get current settings.

				final WebApplicationServerConnectorTable connectorTable = fixWebBackendOptionsProvider.getValue()
					.getWebServer()
					.getConnectors();

				// Send result to client.

				RestResponseUtils.completeWithSuccess( fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					WebApplicationServerConnectorTableRest.toJson( connectorTable ) );
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				return super.releaseRequestImpl();
			}
		}

		private final class SetRequestCoroutine extends RestRequestCoroutine
		{
			/**
			 * Created lazily and kept in a field because processRequestImpl is called again on
			 * each run until the body has fully arrived.
			 */
			private RestRequestUtils.ReceiveJsonArrayCoroutine intReceiveJsonArrayCoroutine;

			/**
			 * Cached after the first parse, so a retry after a lost compareAndSet reuses the
			 * validated table instead of parsing the body again.
			 */
			private WebApplicationServerConnectorTable intReceivedConnectorTable;

			SetRequestCoroutine(
				final WebServerConnection connection)
			{
				super( connection, isTrs, Imp.SET, fixUserManagement, MODIFY_PERMISSIONS, SET_VERSION_MIN, SET_VERSION_MAX );
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected void processRequestImpl()
				throws PbException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = Imp.SET;

				// Get data from client.

				if (intReceiveJsonArrayCoroutine == null)
				{
					intReceiveJsonArrayCoroutine = RestRequestUtils.ReceiveJsonArrayCoroutine.newInstance( isTrs, trsOperation,
						isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt );
				}

				// A false result means the body is not complete yet; returning here leaves the
				// coroutine pending for a later run.
				if (!intReceiveJsonArrayCoroutine.process())
				{
					return;
				}

				// Parse received configuration.

				if (intReceivedConnectorTable == null)
				{
					intReceivedConnectorTable = WebApplicationServerConnectorTableRest
						.fromJson( intReceiveJsonArrayCoroutine.getResult() );

					// Check TLS options.

					for (final WebApplicationServerConnector connector : intReceivedConnectorTable)
					{
						// Each HTTPS connector must have both a private key and a certificate; the
						// first one missing either rejects the whole table with a client error,
						// and nothing is stored.
						if (connector.getType() == WebServerConnectorType.HTTPS)
						{
							final WebServerConnectorTlsOptions tlsOptions = connector.getTls();
							if (!tlsOptions.getPrivateKey().isPresent() || !tlsOptions.getCertificate().isPresent())
							{
								final String message = "In order to use the HTTPS protocol the server requires a certificate and private key.";
								RestResponseUtils.completeWithClientError( fixConnection, isTrs, getClass(), trsMethod, trsOperation,
									message );
								setResult();
								return;
							}
						}
					}
				}

				// Set table.
				final WebBackendOptions webBackendOptions = fixWebBackendOptionsProvider.getValue();
				// The new options are derived from the snapshot just read, which is also the
				// expected value for compareAndSet.
				final WebApplicationServerOptions.Builder webApplicationServerOptionsBuilder = webBackendOptions.getWebServer()
					.newBuilder();

				webApplicationServerOptionsBuilder.setConnectors( intReceivedConnectorTable );

				// compareAndSet succeeds only if the provider still holds the snapshot. On failure
				// the task is rescheduled, and the next attempt reads the current options and
				// writes the cached table over them, since SET replaces the table as a whole.
				if (!fixWebBackendOptionsProvider.compareAndSet( webBackendOptions,
					webBackendOptions.newBuilder().setWebServer( webApplicationServerOptionsBuilder.build() ).build() ))
				{
					isTask.schedule();
					return;
				}

				// Send result to client.

				RestResponseUtils.completeWithSuccess( fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					WebApplicationServerConnectorTableRest.toJson( intReceivedConnectorTable ) );
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				return super.releaseRequestImpl();
			}
		}

		private final class AddRequestCoroutine extends RestRequestCoroutine
		{
			/**
			 * Kept across calls for the same reason as in SetRequestCoroutine: the body may arrive
			 * over several runs.
			 */
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;

			/**
			 * Parsed and validated once, so retries after a lost compareAndSet skip straight to
			 * inserting it into a fresh table.
			 */
			private WebApplicationServerConnector intReceivedConnector;

			AddRequestCoroutine(
				final WebServerConnection connection)
			{
				super( connection, isTrs, Imp.ADD, fixUserManagement, MODIFY_PERMISSIONS, ADD_VERSION_MIN, ADD_VERSION_MAX );
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected void processRequestImpl()
				throws PbException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = Imp.ADD;

				// Get data from client.

				if (intReceiveJsonObjectCoroutine == null)
				{
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance( isTrs, trsOperation,
						isTask.asSignalable(), isTask.asAlertable(), fixConnection, PbDefaultable.getDefault(), intHalt );
				}

				if (!intReceiveJsonObjectCoroutine.process())
				{
					return;
				}

				// Parse received configuration.

				if (intReceivedConnector == null)
				{
					// A body lacking a required entry makes fromJson throw
					// MissingJsonEntryException, whose message is returned to the client as a
					// client error.
					try
					{
						intReceivedConnector = WebApplicationServerConnectorRest
							.fromJson( intReceiveJsonObjectCoroutine.getResult() );

						// Check TLS options.

						if (intReceivedConnector.getType() == WebServerConnectorType.HTTPS)
						{
							final WebServerConnectorTlsOptions tlsOptions = intReceivedConnector.getTls();
							// An HTTPS connector without both a private key and a certificate is
							// rejected before the options are touched.
							if (!tlsOptions.getPrivateKey().isPresent() || !tlsOptions.getCertificate().isPresent())
							{
								final String message = "In order to use the HTTPS protocol the server requires a certificate and private key.";
								RestResponseUtils.completeWithClientError( fixConnection, isTrs, getClass(), trsMethod, trsOperation,
									message );
								setResult();
								return;
							}
						}
					}
					catch (final MissingJsonEntryException e)
					{
						RestResponseUtils.completeWithClientError( fixConnection, isTrs, getClass(), trsMethod, trsOperation,
							e.getMessage() );
						setResult();
						return;
					}
				}

				// Add connector to table.

				final WebBackendOptions webBackendOptions = fixWebBackendOptionsProvider.getValue();
				final WebApplicationServerOptions.Builder webApplicationServerOptionsBuilder = webBackendOptions.getWebServer()
					.newBuilder();
				// The table builder starts from the connectors in the freshly read snapshot, so
				// the addition on a retry lands on top of whatever changed concurrently.
				final WebApplicationServerConnectorTable.Builder connectorTableBuilder = webApplicationServerOptionsBuilder
					.getConnectors()
					.newBuilder();

				connectorTableBuilder.add( intReceivedConnector );

				// Kept in a variable so the success response shows the complete table including
				// the new connector.
				final WebApplicationServerConnectorTable newConnectorTable = connectorTableBuilder.build();
				webApplicationServerOptionsBuilder.setConnectors( newConnectorTable );

				// On a lost race the task is rescheduled, and the next attempt repeats the add
				// against the options as they are then.
				if (!fixWebBackendOptionsProvider.compareAndSet( webBackendOptions,
					webBackendOptions.newBuilder().setWebServer( webApplicationServerOptionsBuilder.build() ).build() ))
				{
					isTask.schedule();
					return;
				}

				// Send result to client.

				RestResponseUtils.completeWithSuccess( fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					WebApplicationServerConnectorTableRest.toJson( newConnectorTable ) );
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				return super.releaseRequestImpl();
			}
		}

		private final class RemoveRequestCoroutine extends RestRequestCoroutine
		{
			/**
			 * Parsed from the query once and reused on retries after a lost compareAndSet.
			 */
			private PbIdentifier intReceivedIdentifier;

			RemoveRequestCoroutine(
				final WebServerConnection connection)
			{
				super( connection, isTrs, Imp.REMOVE, fixUserManagement, MODIFY_PERMISSIONS, REMOVE_VERSION_MIN, REMOVE_VERSION_MAX );
			}

			@Override
			protected boolean checkHalted()
			{
				return extHalt;
			}

			@Override
			protected void processRequestImpl()
				throws PbException
			{
				final String trsMethod = "processRequestImpl";
				final String trsOperation = Imp.REMOVE;

				// Get query parameters.

				if (intReceivedIdentifier == null)
				{
					final String receivedIdentifierString = RestParameterUtils.getString( fixConnection, isTrs, getClass(),
						trsMethod, trsOperation, "identifier" );
					// fromString yields an empty optional for text that is not a valid identifier,
					// which is answered with a client error naming the received text.
					final PbOptional<PbIdentifier> receivedIdentifier = PbIdentifier.fromString( receivedIdentifierString );
					if (!receivedIdentifier.isPresent())
					{
						final String message = String.format( "%s is not a valid identifier.", receivedIdentifierString );
						RestResponseUtils.completeWithClientError( fixConnection, isTrs, getClass(), trsMethod, trsOperation, message );
						setResult();
						return;
					}

					intReceivedIdentifier = receivedIdentifier.get();
				}

				// Check if id exists in table.

				final WebBackendOptions webBackendOptions = fixWebBackendOptionsProvider.getValue();
				final WebApplicationServerOptions.Builder webApplicationServerOptionsBuilder = webBackendOptions.getWebServer()
					.newBuilder();
				final WebApplicationServerConnectorTable.Builder connectorTableBuilder = webApplicationServerOptionsBuilder
					.getConnectors()
					.newBuilder();

				// Checked against the table of each fresh snapshot, so if another writer has
				// already removed the connector before a retry, the client receives the not-found
				// error.
				if (!connectorTableBuilder.containsKey( intReceivedIdentifier ))
				{
					final String message = String.format( "No web server connector found for id: %s.",
						intReceivedIdentifier.toString() );
					RestResponseUtils.completeWithClientError( fixConnection, isTrs, getClass(), trsMethod, trsOperation, message );
					setResult();
					return;
				}

				// Remove connector from table.

				connectorTableBuilder.remove( intReceivedIdentifier );
				webApplicationServerOptionsBuilder
					.setConnectors( connectorTableBuilder.build() );

				// If the options changed since the snapshot, the task is rescheduled and the
				// lookup and removal are repeated on the new options.
				if (!fixWebBackendOptionsProvider.compareAndSet( webBackendOptions,
					webBackendOptions.newBuilder().setWebServer( webApplicationServerOptionsBuilder.build() ).build() ))
				{
					isTask.schedule();
					return;
				}

				// Send result to client.

				RestResponseUtils.completeWithSuccess( fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					WebApplicationServerConnectorTableRest.toJson( webApplicationServerOptionsBuilder.getConnectors() ) );
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				return super.releaseRequestImpl();
			}
		}
	}
}
