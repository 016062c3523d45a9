/*
 * Turns one incoming HTTP request or WebSocket connection into a single call of an IPCX function,
 * run as a halt-able asynchronous task. The public wrapper only guards and forwards to the inner
 * Imp, whose runImpl is entered again each time a registered signal wakes the task. Progress is
 * kept in the int* fields, so each pass skips finished steps. The steps run in order: read
 * parameters, parse the version, pick the version's mappings, build the body producer, stream and
 * responder, wait for upload metadata, check the content type, map parameters, buffer and decode
 * the body if needed, then drive the invoke coroutine. A PbException at any step is logged and
 * answered over the same request or socket, after which the end signal is asserted and the task
 * halts.
 */
package de.galberex.ipcx_rest.server;

import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferProducerReceiveStream;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxEmptyReceiveStream;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxFunctionRecordMap;
import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxReceiveStreamBufferedReceiver;
import de.galberex.ipcx.IpcxRequestResponder;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx_rest.IpcxRestHttpFileUploadBufferProducer;
import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBufferProducer;
import de.galberex.ipcx_rest.IpcxRestHttpRequestErrorUtils;
import de.galberex.ipcx_rest.IpcxRestHttpRequestResponder;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestMappingOptions;
import de.galberex.ipcx_rest.IpcxRestMappingOptionsType;
import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.ipcx_rest.IpcxRestOriginator;
import de.galberex.ipcx_rest.IpcxRestRequestContentMapping;
import de.galberex.ipcx_rest.IpcxRestRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestRequestProperties;
import de.galberex.ipcx_rest.IpcxRestRequestType;
import de.galberex.ipcx_rest.IpcxRestWsMappingOptions;
import de.galberex.ipcx_rest.IpcxRestWsSocketBufferProducer;
import de.galberex.ipcx_rest.IpcxRestWsSocketErrorUtils;
import de.galberex.ipcx_rest.IpcxRestWsSocketResponder;
import de.galberex.ipcx_rest.IpcxRestWsVersionMappingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStringToStringListMap;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionParamUtils;
import de.galberex.web_server.ws.WebServerWsSocket;

import java.util.Map;

/**
 * Thin reference-counted handle around Imp. Each public method takes isMonitor and calls
 * checkReleased before delegating, so calls on a released invoker fail instead of reaching the
 * inner state.
 */
public final class IpcxRestServerInvoker extends AsyncHaltTaskTemplate {
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			IpcxRestModule.INSTANCE, IpcxRestServerInvoker.class);
	
	/**
	 * Factory for the HTTP case. The finally block drops this method's own reference to imp even
	 * when the wrapper constructor throws.
	 */
	public static IpcxRestServerInvoker newInstance(
			IpcxRestServerClientChannel channel, IpcxFunction function,
			IpcxRestMappingOptions mappingOptions, WebServerConnection httpRequest,
			IpcxFunctionRecordMap functionRecords,
			TraceAnchorFactory anchorFactory) {
		final IpcxRestServerInvoker.Imp imp = new IpcxRestServerInvoker.Imp(
				channel, function, mappingOptions, httpRequest, functionRecords,
				anchorFactory);
		try {
			return new IpcxRestServerInvoker(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	/**
	 * Factory for the WebSocket case, with the same reference handling as the HTTP factory.
	 */
	public static IpcxRestServerInvoker newInstance(
			IpcxRestServerClientChannel channel, IpcxFunction function,
			IpcxRestMappingOptions mappingOptions, WebServerWsSocket webSocket,
			IpcxFunctionRecordMap functionRecords,
			TraceAnchorFactory anchorFactory) {
		final IpcxRestServerInvoker.Imp imp = new IpcxRestServerInvoker.Imp(
				channel, function, mappingOptions, webSocket, functionRecords,
				anchorFactory);
		try {
			return new IpcxRestServerInvoker(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	private IpcxRestServerInvoker(IpcxRestServerInvoker.Imp imp) {
		super(SORT, imp);
	}
	
	/**
	 * Becomes true once runImpl has asserted the end signal, meaning the function finished or its
	 * error was sent back.
	 */
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}
	
	/**
	 * The signalable is notified when the end signal is asserted at the end of runImpl.
	 */
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}
	
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}
	
	/**
	 * Narrows the inherited imp field to this class's Imp, which is the only kind the private
	 * constructor accepts.
	 */
	private IpcxRestServerInvoker.Imp imp() {
		return (IpcxRestServerInvoker.Imp) (Object) imp;
	}
	
	/**
	 * Resumable state machine behind the invoker. Which constructor ran decides the transport:
	 * exactly one of fixHttpRequest and fixSocket is non-null, and runImpl branches on that
	 * everywhere.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				IpcxRestModule.INSTANCE, IpcxRestServerInvoker.Imp.class);
		
		/**
		 * Payload key that receives a whole text body (as a string) or binary body (as a store).
		 */
		private static final PbStoreAddress VALUE_ADDRESS =
				PbStoreAddress.newInstance("value");
		
		/**
		 * Queue limit of 5 handed to every buffer producer this class creates.
		 */
		private static final PbIntPositive BUFFER_QUEUE_MAX_SIZE =
				PbIntPositive.valueOf(5);
		
		private final IpcxRestServerClientChannel fixChannel;
		private final IpcxFunction fixFunction;
		private final IpcxRestMappingOptions fixMappingOptions;
		private final WebServerConnection fixHttpRequest;
		private final WebServerWsSocket fixSocket;
		private final IpcxFunctionRecordMap fixFunctionRecords;
		
		/**
		 * Parameters of the HTTP request, or of the WebSocket upgrade request; fetched once on the
		 * first pass.
		 */
		private PbStringToStringListMap intParameters;
		
		/**
		 * These fields start null or false, meaning "step not done yet"; runImpl tests them to
		 * resume after an early return.
		 */
		private boolean intHttpRequestOrSocketInitializationDone;
		private IpcxRestRequestContentMapping intRequestContentMapping;
		private IpcxRestRequestParamMapping intRequestParamMapping;
		/**
		 * Null means not yet resolved and an empty optional means there is none. Plain HTTP body
		 * mappings set it from the request header during initialization; upload and WebSocket
		 * cases leave it null for the later resolution step.
		 */
		private PbOptional<String> intRequestContentType;
		private boolean intRequestContentTypeCheck;
		/**
		 * Null until resolved; only a file-upload producer can supply a name, every other case
		 * ends as empty.
		 */
		private PbOptional<String> intFilename;
		private PbOptional<IpcxBufferProducer> intBufferProducer;
		private IpcxReceiveStream intReceiveStream;
		private IpcxRestRequestProperties intProperties;
		private IpcxRestOriginator intOriginator;
		private IpcxRequestResponder intResponder;
		private boolean intContentTypeCheckDone;
		private IpcxVersion intVersion;
		/**
		 * Payload and params are collected in builders and built only once, when the invoke
		 * coroutine is created.
		 */
		private PbStore.Builder intPayloadStore =
				PbStore.Builder.newInstance();
		private PbStore.Builder intParamsStore =
				PbStore.Builder.newInstance();
		private boolean intParamsCompleted;
		private boolean intPayloadCompleted;
		/**
		 * Created on the pass where all input is ready, then processed on each later pass until it
		 * completes.
		 */
		private PbNoExceptCoroutine<PbVoid> intInvokeCoroutine;
		private IpcxReceiveStreamBufferedReceiver intBufferedReceiver;
		
		/**
		 * Asserted as the last step of runImpl; observed through isEnd and the end signalables.
		 */
		private final Signal extEndSignal = Signal.newInstance();
		
		/**
		 * HTTP constructor. Channel, request and function records are retained and released in
		 * onReleaseImpl; function and mapping options are stored without retaining.
		 */
		private Imp(IpcxRestServerClientChannel channel, IpcxFunction function,
				IpcxRestMappingOptions mappingOptions,
				WebServerConnection httpRequest,
				IpcxFunctionRecordMap functionRecords,
				TraceAnchorFactory anchorFactory) {
			super(SORT, IpcxRestServerInvoker.class, anchorFactory);
			PbArguments.checkNotNull(channel, "channel");
			PbArguments.checkNotNull(function, "function");
			PbArguments.checkNotNull(mappingOptions, "mappingOptions");
			PbArguments.checkNotNull(httpRequest, "httpRequest");
			PbArguments.checkNotNull(functionRecords, "functionRecords");
			fixChannel = References.retain(channel);
			// The channel hangs under this task's trace as a child, while the request is attached
			// as the parent.
			fixChannel.completeAnchor(isTrs.childAnchorFactory());
			fixFunction = function;
			fixMappingOptions = mappingOptions;
			fixHttpRequest = References.retain(httpRequest);
			fixHttpRequest.completeAnchor(isTrs.parentAnchorFactory());
			fixSocket = null;
			fixFunctionRecords = References.retain(functionRecords);
		}
		
		/**
		 * WebSocket constructor; mirrors the HTTP one with the socket in place of the request.
		 */
		private Imp(IpcxRestServerClientChannel channel, IpcxFunction function,
				IpcxRestMappingOptions mappingOptions,
				WebServerWsSocket webSocket,
				IpcxFunctionRecordMap functionRecords,
				TraceAnchorFactory anchorFactory) {
			super(SORT, IpcxRestServerInvoker.class, anchorFactory);
			PbArguments.checkNotNull(channel, "channel");
			PbArguments.checkNotNull(function, "function");
			PbArguments.checkNotNull(mappingOptions, "mappingOptions");
			PbArguments.checkNotNull(webSocket, "webSocket");
			PbArguments.checkNotNull(functionRecords, "functionRecords");
			fixChannel = References.retain(channel);
			fixChannel.completeAnchor(isTrs.childAnchorFactory());
			fixFunction = function;
			fixMappingOptions = mappingOptions;
			fixHttpRequest = null;
			fixSocket = References.retain(webSocket);
			fixSocket.completeAnchor(isTrs.parentAnchorFactory());
			fixFunctionRecords = References.retain(functionRecords);
		}
		
		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}
		
		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}
		
		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}
		
		/**
		 * Records the mapping's path spec on the trace, then runs the first pass at once instead
		 * of waiting for a signal.
		 */
		protected void startImpl() {
			isTrs.setProperty("path", fixMappingOptions.getPathSpec());
			runImpl();
		}
		
		/**
		 * Releases everything this task retained or created. The task may be released while still
		 * registered on the upload's content-type signal, so it unregisters first.
		 */
		@Override
		protected void onReleaseImpl() {
			if (intBufferProducer != null && intBufferProducer.isPresent() &&
					intBufferProducer.get() instanceof IpcxRestHttpFileUploadBufferProducer) {
				final IpcxRestHttpFileUploadBufferProducer fileUploadBufferProducer =
						(IpcxRestHttpFileUploadBufferProducer) intBufferProducer.get();
				fileUploadBufferProducer.removeContentTypeReadySignalable(
						isTask.asSignalable());
			}
			References.cleanup(fixChannel);
			References.cleanupNullable(fixHttpRequest);
			References.cleanupNullable(fixSocket);
			References.cleanup(fixFunctionRecords);
			References.cleanupNullable(intBufferProducer);
			References.cleanupNullable(intReceiveStream);
			// The receiver may still hold the task as an end signalable from a pass that returned
			// early.
			if (intBufferedReceiver != null) {
				intBufferedReceiver.removeEndSignalable(isTask.asSignalable());
				References.cleanup(intBufferedReceiver);
			}
			References.cleanupNullable(intResponder);
		}
		
		/**
		 * Entered on start and again on each wake-up. Every block is guarded by a field so
		 * completed work is not repeated; an early return leaves the task waiting on a signal it
		 * registered just before returning.
		 */
		protected void runImpl() {
			final String trsMethod = "runImpl";
			try {
				/* try/catch used to pass exceptions to the requestor */
				
				if (intParameters == null) {
					// Only one transport is set, so the assertions document which branch must
					// hold.
					if (fixHttpRequest != null) {
						PbAsserts.assertNull(fixSocket, "fixSocket");
						intParameters = fixHttpRequest.getRequestParameters();
					} else {
						PbAsserts.assertNotNull(fixSocket, "fixSocket");
						intParameters = fixSocket.getUpgradeRequestParameters();
					}
				}
				
				// The "version" parameter gives the major version, minor is always 0. For
				// version=3 the version is 3.0 and major 3 selects the mapping below; a negative
				// value is rejected as a bad request.
				if (intVersion == null) {
					final int versionInt = WebServerConnectionParamUtils.getInt(
							intParameters, "version");
					if (versionInt < 0) {
						throw IpcxBadRequestException.newInstanceFmt(
								"The version parameter \"%d\" is invalid.",
								versionInt);
					}
					intVersion = IpcxVersion.newInstance(versionInt, 0);
					isTrs.setProperty("version", intVersion);
				}
				
				// One-time setup of mappings, producer, stream, properties, originator and
				// responder; done once so a later wake-up does not recreate producers.
				if (!intHttpRequestOrSocketInitializationDone) {
					final PbIntUnsigned majorVersion = intVersion.getMajor();
					final PbOptional<PbLongUnsigned> totalSize;
					if (fixHttpRequest != null) {
						PbAsserts.assertEqual(
								fixMappingOptions.getType(),
								"fixMappingOptions.getType()",
								IpcxRestMappingOptionsType.HTTP,
								"IpcxRestMappingOptionsType.HTTP");
						// Content-Length, if known, becomes the total size of the receive stream.
						totalSize = fixHttpRequest.getRequestContentLength();
						
						final IpcxRestHttpMappingOptions mappingOptions =
								(IpcxRestHttpMappingOptions) fixMappingOptions;
						
						// Looks up mapping options for the major version and falls back to the
						// default mapping, e.g. with no entry for major 3 the default is used.
						final IpcxRestHttpVersionMappingOptions
								versionMappingOptions = mappingOptions.
										getVersionMappingMap().get(majorVersion).
										orElse(mappingOptions.getVersionMapping());
						
						switch (versionMappingOptions.getReqParamsMapping()) {
							case MAP_TO_NOTHING:
								intRequestParamMapping =
										IpcxRestRequestParamMapping.MAP_TO_NOTHING;
								break;
							case MAP_TO_PARAMS:
								intRequestParamMapping =
										IpcxRestRequestParamMapping.MAP_TO_PARAMS;
								break;
							case MAP_TO_PAYLOAD:
								intRequestParamMapping =
										IpcxRestRequestParamMapping.MAP_TO_PAYLOAD;
								break;
							default:
								throw new UnimplementedEnumError(
										versionMappingOptions.getReqParamsMapping());
						}
						
						// Several option values collapse to one content mapping, e.g.
						// MAP_FROM_JSON_FILE_UPLOAD yields MAP_FROM_JSON. Plain variants read the
						// Content-Type header now and stream the raw body; *_FILE_UPLOAD variants
						// use the upload producer and leave intRequestContentType null, so it is
						// taken from the upload later. MAP_FROM_NOTHING gives no producer.
						switch (versionMappingOptions.getReqBodyMapping()) {
							case MAP_FROM_NOTHING:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_NOTHING;
								intBufferProducer = PbOptional.empty();
								break;
							case MAP_FROM_JSON:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_JSON;
								intRequestContentType =
										fixHttpRequest.getRequestContentType();
								intBufferProducer = PbOptional.of(IpcxRestHttpRequestBufferProducer.
										newInstance(fixHttpRequest, BUFFER_QUEUE_MAX_SIZE,
												isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_JSON_FILE_UPLOAD:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_JSON;
								intBufferProducer = PbOptional.of(IpcxRestHttpFileUploadBufferProducer.
										newInstance(fixHttpRequest, mappingOptions.getReceiveBufferSize(), mappingOptions.getMaxSize(),
												versionMappingOptions.getFileUploadMapping(), BUFFER_QUEUE_MAX_SIZE,
												isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_TEXT:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_TEXT;
								intRequestContentType =
										fixHttpRequest.getRequestContentType();
								intBufferProducer = PbOptional.of(IpcxRestHttpRequestBufferProducer.
										newInstance(fixHttpRequest, BUFFER_QUEUE_MAX_SIZE,
												isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_TEXT_FILE_UPLOAD:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_TEXT;
								intBufferProducer = PbOptional.of(IpcxRestHttpFileUploadBufferProducer.
										newInstance(fixHttpRequest, mappingOptions.getReceiveBufferSize(), mappingOptions.getMaxSize(),
												versionMappingOptions.getFileUploadMapping(), BUFFER_QUEUE_MAX_SIZE,
												isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_STORE:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_STORE;
								intRequestContentType =
										fixHttpRequest.getRequestContentType();
								intBufferProducer = PbOptional.of(IpcxRestHttpRequestBufferProducer.
										newInstance(fixHttpRequest, BUFFER_QUEUE_MAX_SIZE,
												isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_STORE_FILE_UPLOAD:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_STORE;
								intBufferProducer = PbOptional.of(IpcxRestHttpFileUploadBufferProducer.
										newInstance(fixHttpRequest, mappingOptions.getReceiveBufferSize(), mappingOptions.getMaxSize(),
												versionMappingOptions.getFileUploadMapping(), BUFFER_QUEUE_MAX_SIZE,
												isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_BINARY_FILE_UPLOAD:
								intRequestContentMapping =
										IpcxRestRequestContentMapping.MAP_FROM_BINARY;
								intBufferProducer = PbOptional.of(IpcxRestHttpFileUploadBufferProducer.
										newInstance(fixHttpRequest, mappingOptions.getReceiveBufferSize(), mappingOptions.getMaxSize(),
												versionMappingOptions.getFileUploadMapping(), BUFFER_QUEUE_MAX_SIZE,
												isTrs.parentAnchorFactory()));
								break;
							default:
								throw new UnimplementedEnumError(
										versionMappingOptions.getReqBodyMapping());
						}
						
						// Only HTTP sets this; on WebSocket it stays false, so the content-type
						// check never runs there.
						intRequestContentTypeCheck = versionMappingOptions.
								isContentTypeCheck();
						
						intProperties = IpcxRestRequestProperties.Builder.newInstance().
								setRemoteAddress(fixHttpRequest.getRequestRemoteAddress()).
								setRemotePort(fixHttpRequest.getRequestRemotePort()).build();
						
						// The originator carries the remote address and, when the request has an
						// initiating user, that user's key; the user object is cast to UsrUser.
						final IpcxRestOriginator.Builder builder = IpcxRestOriginator.Builder.newInstance().
								setRemoteAddress(fixHttpRequest.getRequestRemoteAddress());
						
						if (fixHttpRequest.initiatingUser().isPresent()) {
							builder.setUserKey(((UsrUser) fixHttpRequest.initiatingUser().get()).getKey());
						}
						
						intOriginator = builder.build();
						
						// Writes the function's result back on this HTTP request, using the
						// response-body and file-download mappings.
						intResponder = IpcxRestHttpRequestResponder.newInstance(
								fixHttpRequest, fixFunction, versionMappingOptions.getRespBodyMapping(),
								versionMappingOptions.getFileDownloadMapping(), isTrs.parentAnchorFactory());
					} else {
						PbAsserts.assertNotNull(fixSocket, "fixSocket");
						PbAsserts.assertEqual(
								fixMappingOptions.getType(),
								"fixMappingOptions.getType()",
								IpcxRestMappingOptionsType.WS,
								"IpcxRestMappingOptionsType.WS");
						// A WebSocket stream has no known total size.
						totalSize = PbOptional.empty();
						
						final IpcxRestWsMappingOptions mappingOptions =
								(IpcxRestWsMappingOptions) fixMappingOptions;
						final IpcxRestWsVersionMappingOptions
								versionMappingOptions = mappingOptions.
										getVersionMappingMap().get(majorVersion).
										orElse(mappingOptions.getVersionMapping());
						
						// Only these two parameter mappings are accepted for upgrade parameters;
						// any other value reaches default and throws UnimplementedEnumError.
						switch (versionMappingOptions.getUpgradeReqParamsMapping()) {
							case MAP_TO_NOTHING:
								intRequestParamMapping =
										IpcxRestRequestParamMapping.MAP_TO_NOTHING;
								break;
							case MAP_TO_PARAMS:
								intRequestParamMapping =
										IpcxRestRequestParamMapping.MAP_TO_PARAMS;
								break;
							default:
								throw new UnimplementedEnumError(
										versionMappingOptions.getUpgradeReqParamsMapping());
						}
						
						// Every inbound mapping other than MAP_FROM_NOTHING reads messages through
						// a socket buffer producer. No content type is set here, so it later
						// resolves to empty.
						switch (versionMappingOptions.getInboundMapping()) {
							case MAP_FROM_NOTHING:
								intRequestContentMapping = IpcxRestRequestContentMapping.MAP_FROM_NOTHING;
								intBufferProducer = PbOptional.empty();
								break;
							case MAP_FROM_JSON:
								intRequestContentMapping = IpcxRestRequestContentMapping.MAP_FROM_JSON;
								intBufferProducer = PbOptional.of(IpcxRestWsSocketBufferProducer.newInstance(
										fixSocket, BUFFER_QUEUE_MAX_SIZE, isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_TEXT:
								intRequestContentMapping = IpcxRestRequestContentMapping.MAP_FROM_TEXT;
								intBufferProducer = PbOptional.of(IpcxRestWsSocketBufferProducer.newInstance(
										fixSocket, BUFFER_QUEUE_MAX_SIZE, isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_STORE:
								intRequestContentMapping = IpcxRestRequestContentMapping.MAP_FROM_STORE;
								intBufferProducer = PbOptional.of(IpcxRestWsSocketBufferProducer.newInstance(
										fixSocket, BUFFER_QUEUE_MAX_SIZE, isTrs.parentAnchorFactory()));
								break;
							case MAP_FROM_BINARY:
								intRequestContentMapping = IpcxRestRequestContentMapping.MAP_FROM_BINARY;
								intBufferProducer = PbOptional.of(IpcxRestWsSocketBufferProducer.newInstance(
										fixSocket, BUFFER_QUEUE_MAX_SIZE, isTrs.parentAnchorFactory()));
								break;
							default:
								throw new UnimplementedEnumError(
										versionMappingOptions.getInboundMapping());
						}

						intProperties = IpcxRestRequestProperties.Builder.newInstance().
								setRemoteAddress(fixSocket.getRemoteAddress()).
								setRemotePort(fixSocket.getRemotePort()).build();
						
						final IpcxRestOriginator.Builder builder = IpcxRestOriginator.Builder.newInstance().
								setRemoteAddress(fixSocket.getRemoteAddress());
						
						if (fixSocket.initiatingUser().isPresent()) {
							builder.setUserKey(((UsrUser) fixSocket.initiatingUser().get()).getKey());
						}
						
						intOriginator = builder.build();
						
						intResponder = IpcxRestWsSocketResponder.newInstance(fixSocket, fixFunction,
								versionMappingOptions.getOutboundMapping(), isTrs.parentAnchorFactory());
					}
					// Without a producer the function gets an empty stream, so the payload step
					// below has nothing to decode.
					if (intBufferProducer.isPresent()) {
						intReceiveStream = IpcxBufferProducerReceiveStream.newInstance(
								intBufferProducer.get(), totalSize);
					} else {
						intReceiveStream = IpcxEmptyReceiveStream.newInstance();
					}
					intHttpRequestOrSocketInitializationDone = true;
				}
				
				// Each field checked here must have been set by the setup block, on this pass or
				// an earlier one.
				PbAsserts.assertNotNull(intRequestContentMapping, "intRequestContentMapping");
				PbAsserts.assertNotNull(intRequestParamMapping, "intRequestParamMapping");
				PbAsserts.assertNotNull(intBufferProducer, "intBufferProducer");
				PbAsserts.assertNotNull(intReceiveStream, "intReceiveStream");
				PbAsserts.assertNotNull(intProperties, "intProperties");
				PbAsserts.assertNotNull(intOriginator, "intOriginator");
				PbAsserts.assertNotNull(intResponder, "intResponder");
				
				// For uploads the content type is known only once the producer reports it. Until
				// then the task registers itself, returns and is rerun when that signal fires; a
				// halt during the wait aborts with PbHaltException. A found type is also put under
				// "mimeType" in the params store. For plain HTTP bodies the field is already set,
				// so this block is skipped and no "mimeType" is added.
				if (intRequestContentType == null) {
					if (intBufferProducer.isPresent() &&
							intBufferProducer.get() instanceof IpcxRestHttpFileUploadBufferProducer) {
						final IpcxRestHttpFileUploadBufferProducer fileUploadBufferProducer =
								(IpcxRestHttpFileUploadBufferProducer) intBufferProducer.get();
						if (!fileUploadBufferProducer.isContentTypeReady()) {
							if (extHalt) {
								throw PbHaltException.newInstance();
							}
							fileUploadBufferProducer.addContentTypeReadySignalable(
									isTask.asSignalable());
							return;
						}
						intRequestContentType = fileUploadBufferProducer.getContentType();
					} else {
						intRequestContentType = PbOptional.empty();
					}
					if (intRequestContentType.isPresent()) {
						intParamsStore.setValue("mimeType", intRequestContentType.get());
					}
				}
				
				// Same wait-and-resume pattern for the upload's file name, which goes under
				// "filename" in the params store when present.
				if (intFilename == null) {
					if (intBufferProducer.isPresent() &&
							intBufferProducer.get() instanceof IpcxRestHttpFileUploadBufferProducer) {
						final IpcxRestHttpFileUploadBufferProducer fileUploadBufferProducer =
								(IpcxRestHttpFileUploadBufferProducer) intBufferProducer.get();
						if (!fileUploadBufferProducer.isFileNameReady()) {
							if (extHalt) {
								throw PbHaltException.newInstance();
							}
							fileUploadBufferProducer.addFileNameReadySignalable(
									isTask.asSignalable());
							return;
						}
						intFilename = fileUploadBufferProducer.getFileName();
					} else {
						intFilename = PbOptional.empty();
					}
					if (intFilename.isPresent()) {
						intParamsStore.setValue("filename", intFilename.get());
					}
				}
				
				// Runs only when checking is on and a content type is known. The check is a
				// substring match on the lowercased header: "Application/JSON; charset=utf-8"
				// passes for MAP_FROM_JSON, while "text/json" is rejected as a bad request.
				// Nothing and binary mappings accept any type.
				if (!intContentTypeCheckDone) {
					if (intRequestContentTypeCheck && intRequestContentType.isPresent()) {
						final String contentType = intRequestContentType.get().toLowerCase();
						final String expectedContextType;
						switch (intRequestContentMapping) {
							case MAP_FROM_NOTHING:
								expectedContextType = null;
								break;
							case MAP_FROM_JSON:
								expectedContextType = "application/json";
								break;
							case MAP_FROM_TEXT:
								expectedContextType = "text/plain";
								break;
							case MAP_FROM_STORE:
								expectedContextType =
										"application/vnd.galberex.headerless-legacy-text-store";
								break;
							case MAP_FROM_BINARY:
								expectedContextType = null;
								break;
							default:
								throw new UnimplementedEnumError(intRequestContentMapping);
						}
						
						if (expectedContextType != null &&
								!contentType.contains(expectedContextType)) {
							throw IpcxBadRequestException.newInstanceFmt(
									"The Content-Type is invalid. Use \"%s\" instead.",
									expectedContextType);
						}
					}
					
					intContentTypeCheckDone = true;
				}
				
				// Copies every parameter except "version" and "keepSession" into a store; names
				// that are not valid store addresses are logged and skipped. For ?a&b=1&c=x&c=y
				// the result is a=true, b="1" and c as the array ["x","y"]. The store is then
				// merged with override into the params or payload store.
				if (!intParamsCompleted) {
					if (intRequestParamMapping ==
							IpcxRestRequestParamMapping.MAP_TO_PARAMS ||
							intRequestParamMapping ==
									IpcxRestRequestParamMapping.MAP_TO_PAYLOAD) {
						final PbStore.Builder requestParamStore =
								PbStore.Builder.newInstance();
						for (Map.Entry<String, PbStringList> param : intParameters.entrySet()) {
							if (param.getKey().equals("version") ||
									param.getKey().equals("keepSession")) {
								continue;
							}
							if (!PbStoreAddress.isOk(param.getKey())) {
								isTrs.appendFmt(getClass(), "runImpl",
										"The parameter \"%s\" is not a valid store address " +
												"and will be ignored.", param.getKey());
								continue;
							}
							final PbStoreAddress address =
									PbStoreAddress._newInstanceUnchecked(param.getKey());
							if (param.getValue().isEmpty()) {
								requestParamStore.setValueBool(param.getKey(), true);
							} else if (param.getValue().size() == 1) {
								requestParamStore.setValue(address, param.getValue().get(0));
							} else {
								final PbStore.Builder valueStore =
										PbStore.Builder.newArrayInstance(param.getValue().size());
								valueStore.setValueList(param.getValue());
								requestParamStore.setStore(address, valueStore.build());
							}
						}
						if (intRequestParamMapping ==
								IpcxRestRequestParamMapping.MAP_TO_PARAMS) {
							boolean override = true;
							intParamsStore.merge(requestParamStore.build(), override);
						} else if (intRequestParamMapping ==
								IpcxRestRequestParamMapping.MAP_TO_PAYLOAD) {
							boolean override = true;
							intPayloadStore.merge(requestParamStore.build(), override);
						}
					}
					intParamsCompleted = true;
				}
				
				// The whole body is buffered when the request type is PAYLOAD, or under STREAM
				// when the content is JSON or store data and so must be decoded once to validate
				// it. Other streaming cases pass the receive stream through unread.
				if (!intPayloadCompleted) {
					if (fixMappingOptions.getRequestType() ==
							IpcxRestRequestType.PAYLOAD || (
									(intRequestContentMapping ==
											IpcxRestRequestContentMapping.MAP_FROM_JSON ||
											intRequestContentMapping ==
													IpcxRestRequestContentMapping.MAP_FROM_STORE) &&
											fixMappingOptions.getRequestType() ==
													IpcxRestRequestType.STREAM)) {
						if (intBufferedReceiver == null) {
							// The buffered size limit must fit in an int before the cast below; a
							// configured maximum of 3,000,000,000 bytes fails here with a
							// PbException, which is sent back as the error response.
							if (!PbIntegers.isOk(fixMappingOptions.getMaxSize().longValue())) {
								throw PbException.newInstanceFmt(
										"Buffered reception must not exceed the maximum size of " +
												"%d bytes. Configured maximum size: %d bytes",
										Integer.MAX_VALUE,
										fixMappingOptions.getMaxSize().longValue());
							}
							final PbIntUnsigned maxSize =
									PbIntUnsigned.valueOf((int) fixMappingOptions.getMaxSize().longValue());
							intBufferedReceiver = IpcxReceiveStreamBufferedReceiver.newInstance(
									intReceiveStream, maxSize, isTrs.parentAnchorFactory());
						}
						// Registers before the halt check so a wake-up is not lost; returns until
						// the whole body has arrived.
						if (!intBufferedReceiver.isEnd()) {
							intBufferedReceiver.addEndSignalable(isTask.asSignalable());
							if (extHalt) {
								throw PbHaltException.newInstance();
							}
							return;
						}
						final PbBuffer buffer = intBufferedReceiver.getResult().get();
						switch (intRequestContentMapping) {
							// With no body mapping the stream was created empty, so there is
							// nothing to decode.
							case MAP_FROM_NOTHING:
								PbAsserts.assertTrue(intReceiveStream instanceof IpcxEmptyReceiveStream,
										"intReceiveStream instanceof IpcxEmptyReceiveStream");
								break;
							// Invalid JSON becomes a bad request. Under PAYLOAD the decoded store
							// joins the payload and the function gets an empty stream; under
							// STREAM the stream is replaced by one over the buffered bytes, so the
							// function still reads the body that was consumed here.
							case MAP_FROM_JSON: {
								final PbStore store;
								try {
									store = PbStoreDecode.decodeHeaderlessJson(buffer).getOrThrow();
								} catch (PbException e) {
									throw IpcxBadRequestException.newInstance(
											"The request contains invalid JSON data.", e);
								}
								switch (fixMappingOptions.getRequestType()) {
									case PAYLOAD:
										boolean override = true;
										intPayloadStore.merge(store, override);
										intReceiveStream =
												References.set(intReceiveStream,
														IpcxEmptyReceiveStream.newInstance());
										break;
									case STREAM:
										intReceiveStream =
												References.set(intReceiveStream,
														IpcxBufferReceiveStream.newInstance(buffer));
										break;
									default:
										throw new UnimplementedEnumError(
												fixMappingOptions.getRequestType());
								}
								break;
							}
							case MAP_FROM_TEXT: {
								// Text reaches here only with PAYLOAD, since STREAM text is not
								// buffered; the body is decoded as UTF-8 and stored under "value".
								intPayloadStore.setValue(VALUE_ADDRESS, buffer.readUtf8String());
								intReceiveStream =
										References.set(intReceiveStream,
												IpcxEmptyReceiveStream.newInstance());
								break;
							}
							// Same PAYLOAD/STREAM split as JSON, but the body is decoded as
							// headerless standard store data.
							case MAP_FROM_STORE: {
								final PbStore store;
								try {
									store = PbStoreDecode.decodeHeaderless(buffer,
											PbStoreEncoding.HEADERLESS_STANDARD).getOrThrow();
								} catch (PbException e) {
									throw IpcxBadRequestException.newInstance(
											"The request contains invalid store data.", e);
								}
								switch (fixMappingOptions.getRequestType()) {
									case PAYLOAD:
										boolean override = true;
										intPayloadStore.merge(store, override);
										intReceiveStream =
												References.set(intReceiveStream,
														IpcxEmptyReceiveStream.newInstance());
										break;
									case STREAM:
										intReceiveStream =
												References.set(intReceiveStream,
														IpcxBufferReceiveStream.newInstance(buffer));
										break;
									default:
										throw new UnimplementedEnumError(
												fixMappingOptions.getRequestType());
								}
								break;
							}
							case MAP_FROM_BINARY: {
								// Binary reaches here only with PAYLOAD; the raw bytes go under
								// "value" as a store.
								intPayloadStore.setStore(VALUE_ADDRESS, buffer.store());
								intReceiveStream =
										References.set(intReceiveStream,
												IpcxEmptyReceiveStream.newInstance());
								break;
							}
							default:
								throw new UnimplementedEnumError(intRequestContentMapping);
						}
					}
					intPayloadCompleted = true;
				}
				
				// The params and payload builders are built at this point, so anything added to
				// them afterwards is not seen by the function.
				if (intInvokeCoroutine == null) {
					intInvokeCoroutine = fixFunctionRecords.newInvokeCoroutine(
							isTask, isTrs, fixFunction, intVersion,
							intParamsStore.build(), intPayloadStore.build(),
							intReceiveStream, intProperties,
							intOriginator, fixChannel,
							intResponder);
				}
				
				// The halt is passed on on every pass while halted, so the coroutine can stop on
				// its next process call.
				if (extHalt) {
					intInvokeCoroutine.setHalt2();
				}
				// A false result means the coroutine is not finished; the task returns and is
				// rerun when woken.
				if (!intInvokeCoroutine.process()) {
					return;
				}
				
				// The result is void and its value is discarded.
				intInvokeCoroutine.getResult();
			} catch (PbException e) {
				isTrs.appendExceptionNotable(getClass(), "runImpl",
						"Invoking IPCX function failed.", e);
				if (fixHttpRequest != null) {
					IpcxRestHttpRequestErrorUtils.sendResponse(fixHttpRequest, e);
				} else {
					PbAsserts.assertNotNull(fixSocket, "fixSocket");
					IpcxRestWsSocketErrorUtils.sendResponse(fixSocket, e);
				}
			}
			
			// Reached only after the coroutine completes or an error has been answered; every
			// early return above skips it, so the end signal fires exactly once per invocation.
			extEndSignal.setAsserted();
			haltTask();
		}
		
	}
	
}
