/*
 * Sends the reply of an IPCX function call back over a web server connection. A caller sets at
 * most one response: a payload store, a receive stream, or an error. That response becomes a
 * coroutine, and the async halt task runs it until it finishes. The public class locks, checks
 * that it is not released, and passes each call to the private Imp, which owns the connection, the
 * mapping options and the single coroutine. Payload stores are encoded by content mapping into a
 * buffer stream. The stream coroutine writes headers and then copies chunks to the connection,
 * returning and waiting on alertables or signalables whenever either side is not ready. Each
 * future handed to the caller ends with success, a send failure, or an "aborted" exception when
 * the coroutine is released before it finishes.
 */
package de.galberex.ipcx_rest;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.ipcx.IpcxBufferReceiveStream;
import de.galberex.ipcx.IpcxEmptyReceiveStream;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxReceiveStream;
import de.galberex.ipcx.IpcxRequestResponder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * IpcxRestHttpRequestResponder implementation.
 */
public final class IpcxRestHttpRequestResponder extends AsyncHaltTaskTemplate implements IpcxRequestResponder {

	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, IpcxRestHttpRequestResponder.class);

	/**
	 * Text, HTML and binary payloads all use the key "value" in the payload store. Only the
	 * accessor differs: getValue for text and HTML, getStore for binary.
	 */
	private static final PbStoreAddress TEXT_ADDRESS = PbStoreAddress.newInstance("value");
	private static final PbStoreAddress HTML_ADDRESS = PbStoreAddress.newInstance("value");
	private static final PbStoreAddress BINARY_ADDRESS = PbStoreAddress.newInstance("value");
	/**
	 * Key in the response params, read only when the body mapping is MAP_TO_DYNAMIC_CONTENT, that
	 * names the content mapping for this one response.
	 */
	private static final PbStoreAddress CONTENT_MAPPING_ADDRESS = PbStoreAddress.newInstance("contentMapping");

	//Creator---------------------------------------------------------------------------------------

	/**
	 * Creates new instance.
	 * @param httpRequest http request.
	 * @param function ipcx function.
	 * @param respBodyMapping response body mapping.
	 * @param fileDownloadMapping file download mapping options.
	 * @param anchorFactory trs parent anchor factory.
	 * @return reference on new instance.
	 * @exception NullPointerException when httpRequest is null.
	 */
	public static IpcxRestHttpRequestResponder newInstance(WebServerConnection httpRequest,
			IpcxFunction function,
			IpcxRestHttpResponseBodyMapping respBodyMapping,
			IpcxRestFileDownloadMappingOptions fileDownloadMapping,
			TraceAnchorFactory anchorFactory) {

		// Imp checks its arguments and retains httpRequest, so a null argument throws here before
		// any wrapper exists.
		Imp imp = new Imp(httpRequest, function, respBodyMapping, fileDownloadMapping, anchorFactory);
		try {
			return new IpcxRestHttpRequestResponder(imp);
		}
		finally {
			// Runs on success and on failure and drops the creation reference to imp; the returned
			// wrapper keeps using it through this.imp.
			References.cleanup(imp);
		}
	}

	private IpcxRestHttpRequestResponder(Imp imp) {

		super(SORT, imp);
	}

	//IpcxRequestResponder--------------------------------------------------------------------------

	/**
	 * {@inheritDoc IpcxRequestResponder#hasResponse}
	 */
	@Override
	public boolean hasResponse() {

		// getter
		synchronized (this.isMonitor) {
			// A released wrapper throws here instead of passing the call on to Imp.
			this.checkReleased();
			return this.imp().hasResponse();
		}
	}

	/**
	 * {@inheritDoc IpcxRequestResponder#setResponse(PbStore,PbStore)}
	 */
	@Override
	public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, PbStore payload) {

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp().setResponse(params, payload);
		}
	}

	/**
	 * {@inheritDoc IpcxRequestResponder#setResponse(PbStore,IpcxReceiveStream)}
	 */
	@Override
	public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, IpcxReceiveStream stream) {

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp().setResponse(params, stream);
		}
	}

	/**
	 * {@inheritDoc IpcxRequestResponder#setResponseError}
	 */
	@Override
	public PbFutureResult<PbVoid, PbException> setResponseError(PbException error) {

		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp().setResponseError(error);
		}
	}

	//private ----------------------------------------------------------------------------------

	private Imp imp() {

		// The template holds imp under its base type. The private constructor only ever receives
		// an Imp, so this cast always holds.
		return (Imp) (Object) this.imp;
	}

	/**
	 * PbRc implementation.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp implements IpcxRequestResponder {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, Imp.class);

		/**
		 * The only argument Imp takes a reference on: it is retained in the constructor and
		 * released in onReleaseImpl.
		 */
		private final WebServerConnection fixHttpRequest;
		private final IpcxFunction fixFunction;
		private final IpcxRestHttpResponseBodyMapping fixRespBodyMapping;
		private final IpcxRestFileDownloadMappingOptions fixFileDownloadMapping;
		/**
		 * Null until one of the three setters runs. Non-null means a response was chosen:
		 * hasResponse reports this, every further setter throws, and runImpl drives the coroutine.
		 */
		private PbNoExceptCoroutine<PbVoid> intResponseCoroutine;

		//Creator-----------------------------------------------------------------------------------

		/**
		 * Creates new instance.
		 * @param httpRequest http request.
		 * @param function ipcx function.
		 * @param respBodyMapping response body mapping.
		 * @param fileDownloadMapping file download mapping options.
		 * @param anchorFactory trs parent anchor factory.
		 * @exception NullPointerException when httpRequest is null.
		 */
		private Imp(WebServerConnection httpRequest,
				IpcxFunction function,
				IpcxRestHttpResponseBodyMapping respBodyMapping,
				IpcxRestFileDownloadMappingOptions fileDownloadMapping,
				TraceAnchorFactory anchorFactory) {

			super(SORT, IpcxRestHttpRequestResponder.class, anchorFactory);

			// These checks run before the connection is retained, so a rejected argument never
			// leaves a reference that needs releasing.
			PbArguments.checkNotNull(httpRequest, "httpRequest");
			PbArguments.checkNotNull(function, "function");
			PbArguments.checkNotNull(respBodyMapping, "respBodyMapping");
			PbArguments.checkNotNull(fileDownloadMapping, "fileDownloadMapping");

			this.fixHttpRequest = References.retain(httpRequest);
			// Attaches the connection's tracing below this responder's parent anchor factory.
			this.fixHttpRequest.completeAnchor(this.isTrs.parentAnchorFactory());
			this.fixFunction = function;
			this.fixRespBodyMapping = respBodyMapping;
			this.fixFileDownloadMapping = fileDownloadMapping;

			this.isTrs.setProperty("function", this.fixFunction);
			this.isTrs.setProperty("respBodyMapping", this.fixRespBodyMapping);
		}

		//IpcxRequestResponder----------------------------------------------------------------------

		/**
		 * {@inheritDoc IpcxRequestResponder#hasResponse}
		 */
		@Override
		public boolean hasResponse() {

			// getter
			synchronized (this.isMonitor) {
				this.checkReleased();
				return this.intResponseCoroutine != null;
			}
		}

		/**
		 * {@inheritDoc IpcxRequestResponder#setResponse(PbStore,PbStore)}
		 */
		@Override
		public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, PbStore payload) {

			// Null arguments are rejected before the monitor is taken.
			PbArguments.checkNotNull(params, "params");
			PbArguments.checkNotNull(payload, "payload");

			synchronized (this.isMonitor) {
				this.checkReleased();

				// One response per responder. Any earlier setter, including setResponseError,
				// makes this throw.
				if (this.intResponseCoroutine != null) {
					throw new IllegalStateException("Response payload already set.");
				}

				// The caller's future. The coroutine completes it; nothing else in this class
				// does.
				SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();

				// creating response stream
				IpcxRestHttpResponseContentMapping contentMapping = this.createContentMapping(params);
				// The whole payload is encoded into one buffer here, under the monitor, before any
				// header is sent. This lets the coroutine state an exact content length.
				IpcxReceiveStream stream = this.createResponseStream(result, payload, contentMapping);

				// creating response-coroutine
				try {
					// The coroutine retains the stream itself, so the local reference is dropped
					// in finally. The stream is released even if the constructor throws.
					this.intResponseCoroutine = new ResponseStreamCoroutine(result, params, contentMapping, stream);
				}
				finally {
					// cleanup
					References.cleanup(stream);
				}

				// schedule
				this.isTask.schedule();
				// The task was scheduled just above, so runImpl picks up the new coroutine. The
				// caller gets the future while sending goes on asynchronously.
				return result;
			}
		}

		/**
		 * {@inheritDoc IpcxRequestResponder#setResponse(PbStore,IpcxReceiveStream)}
		 */
		@Override
		public PbFutureResult<PbVoid, PbException> setResponse(PbStore params, IpcxReceiveStream stream) {

			// The stream's bytes are sent unchanged. The content mapping taken from params only
			// decides the headers.
			PbArguments.checkNotNull(params, "params");
			PbArguments.checkNotNull(stream, "stream");

			synchronized (this.isMonitor) {
				this.checkReleased();

				if (this.intResponseCoroutine != null) {
					throw new IllegalStateException("Response payload already set.");
				}

				SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();

				// creating content mapping
				IpcxRestHttpResponseContentMapping contentMapping = this.createContentMapping(params);

				// creating response-coroutine
				this.intResponseCoroutine = new ResponseStreamCoroutine(result, params, contentMapping, stream);

				// schedule
				this.isTask.schedule();
				// Same scheduling as the payload variant; the returned future ends when the
				// coroutine does.
				return result;
			}
		}

		/**
		 * {@inheritDoc IpcxRequestResponder#setResponseError}
		 */
		@Override
		public PbFutureResult<PbVoid, PbException> setResponseError(PbException error) {

			PbArguments.checkNotNull(error, "error");

			synchronized (this.isMonitor) {
				this.checkReleased();

				if (this.intResponseCoroutine != null) {
					throw new IllegalStateException("Response payload already set.");
				}

				// Completed by ResponseErrorCoroutine once the error response has been sent or has
				// failed.
				SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();

				// creating response-coroutine
				this.intResponseCoroutine = new ResponseErrorCoroutine(result, error);

				// schedule
				this.isTask.schedule();
				return result;
			}
		}

		//AsyncHaltTaskTemplate.Imp-----------------------------------------------------------------

		/**
		 * {@inheritDoc AsyncHaltTaskTemplate.Imp#startImpl}
		 */
		@Override
		protected void startImpl() {

		}

		/**
		 * {@inheritDoc AsyncHaltTaskTemplate.Imp#onReleaseImpl}
		 */
		@Override
		protected void onReleaseImpl() {

			// Releases the connection reference taken in the constructor, then lets the template
			// release its own state.
			References.cleanup(this.fixHttpRequest);
			super.onReleaseImpl();
		}

		/**
		 * {@inheritDoc AsyncHaltTaskTemplate.Imp#runImpl}
		 */
		@Override
		protected void runImpl() {

			// running responder coroutine
			try {
				// No response set yet. If a halt was requested, the task ends without writing
				// anything; otherwise it returns and waits for a setter to schedule it again.
				if (this.intResponseCoroutine == null) {
					if (this.extHalt) {
						throw PbHaltException.newInstance();
					}
					return;
				}

				// False while the coroutine is waiting on the stream, the connection or a send.
				// The alertables and signalables it registered wake the task for the next call.
				if (!this.intResponseCoroutine.process()) {
					return;
				}

				// The catch below covers the halt thrown above and any halt raised through
				// getResult. Both, like a normal finish, fall through to haltTask.
				this.intResponseCoroutine.getResult();
			}
			catch (PbHaltException e) {
				// do nothing here
			}
			// Reached only after the coroutine finished or a halt. The early returns above skip it
			// and leave the task alive.
			this.haltTask();
		}

		//internal methods--------------------------------------------------------------------------

		/**
		 * Creates content mapping.
		 * @param params response-params.
		 * @return content mapping.
		 * @exception NullPointerException when params is null.
		 */
		private IpcxRestHttpResponseContentMapping createContentMapping(PbStore params) {

			PbArguments.checkNotNull(params, "params");

			IpcxRestHttpResponseContentMapping contentMapping;
			// Each fixed body mapping maps one-to-one onto the content mapping of the same name.
			// Only MAP_TO_DYNAMIC_CONTENT reads params.
			switch (this.fixRespBodyMapping) {
				case MAP_TO_NOTHING:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_NOTHING;
					break;
				case MAP_TO_JSON:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_JSON;
					break;
				case MAP_TO_JSON_FILE_DOWNLOAD:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_JSON_FILE_DOWNLOAD;
					break;
				case MAP_TO_HTML:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_HTML;
					break;
				case MAP_TO_HTML_FILE_DOWNLOAD:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_HTML_FILE_DOWNLOAD;
					break;
				case MAP_TO_TEXT:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_TEXT;
					break;
				case MAP_TO_TEXT_FILE_DOWNLOAD:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_TEXT_FILE_DOWNLOAD;
					break;
				case MAP_TO_STORE:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_STORE;
					break;
				case MAP_TO_STORE_FILE_DOWNLOAD:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_STORE_FILE_DOWNLOAD;
					break;
				case MAP_TO_BINARY_FILE_DOWNLOAD:
					contentMapping = IpcxRestHttpResponseContentMapping.MAP_TO_BINARY_FILE_DOWNLOAD;
					break;
				case MAP_TO_DYNAMIC_CONTENT:
					// A missing or unrecognised contentMapping value falls back to MAP_TO_NOTHING,
					// which gives an empty body and no content type, not an error.
					contentMapping = IpcxRestHttpResponseContentMapping.fromString(params.getValue(CONTENT_MAPPING_ADDRESS)).orElse(IpcxRestHttpResponseContentMapping.MAP_TO_NOTHING);
					break;
				default:
					throw new UnimplementedEnumError(this.fixRespBodyMapping);
			}
			return contentMapping;
		}

		/**
		 * Creates ipcx-receive-stream for response result.
		 * @param result response result.
		 * @param payload response payload.
		 * @param contentMapping content mapping.
		 * @return ipcx-receive-stream from response result payload.
		 * @exception NullPointerException when payload is null.
		 * @exception NullPointerException when contentMapping is null.
		 */
		private IpcxReceiveStream createResponseStream(SimpleFutureResult<PbVoid, PbException> result, PbStore payload, IpcxRestHttpResponseContentMapping contentMapping) {

			// The payload itself is not null-checked here; setResponse already checked it.
			PbArguments.checkNotNull(contentMapping, "contentMapping");

			PbBuffer payloadBuffer;
			switch (contentMapping) {
				case MAP_TO_NOTHING:
					// No body. The empty stream still reports a total size, which becomes the
					// content length.
					return IpcxEmptyReceiveStream.newInstance();
				case MAP_TO_JSON:
				case MAP_TO_JSON_FILE_DOWNLOAD:
					// The entire store is encoded as headerless JSON, with no single entry picked
					// out.
					payloadBuffer = PbStoreEncode.encodeHeaderlessJson(payload);
					break;
				case MAP_TO_TEXT:
				case MAP_TO_TEXT_FILE_DOWNLOAD:
					// A missing text value encodes as the empty string, so the body is zero bytes
					// instead of a failure.
					payloadBuffer = PbBuffer.fromStringUtf8(payload.getValue(TEXT_ADDRESS).orElse(""));
					break;
				case MAP_TO_HTML:
				case MAP_TO_HTML_FILE_DOWNLOAD:
					payloadBuffer = PbBuffer.fromStringUtf8(payload.getValue(HTML_ADDRESS).orElse(""));
					break;
				case MAP_TO_STORE:
				case MAP_TO_STORE_FILE_DOWNLOAD:
					// The whole store in the headerless legacy text encoding, matching the content
					// type chosen for MAP_TO_STORE.
					payloadBuffer = PbStoreEncode.encodeHeaderless(payload, PbStoreEncoding.HEADERLESS_LEGACY_TEXT);
					break;
				case MAP_TO_BINARY_FILE_DOWNLOAD:
					try {
						// The binary entry is a nested store restored into a buffer. A missing
						// entry restores from the empty store. A restoration failure is swallowed
						// and sends an empty body.
						payloadBuffer = PbBuffer.restore(payload.getStore(BINARY_ADDRESS).orElse(PbStore.getEmptyInstance()));
					}
					catch (PbRestorationException e) {
						payloadBuffer = PbBuffer.getEmptyInstance();
					}
					break;
				default:
					throw new UnimplementedEnumError(contentMapping);
			}
			// Every mapping except MAP_TO_NOTHING ends up as a single-buffer stream.
			return IpcxBufferReceiveStream.newInstance(payloadBuffer);
		}

		//ResponseStreamCoroutine-------------------------------------------------------------------

		/**
		 * Sends http response of given ipcx-receive-stream.
		 */
		private final class ResponseStreamCoroutine extends PbNoExceptCoroutine<PbVoid> {

			private final PbStore fixParams;
			private final IpcxRestHttpResponseContentMapping fixContentMapping;
			private final IpcxReceiveStream fixStream;
			/**
			 * process runs many times. This flag makes the header block run only once, so later
			 * calls go straight to the body loop.
			 */
			private boolean intHeadersSent;
			/**
			 * Set while choosing the content type. It adds the attachment header and changes the
			 * wording of trace messages and errors.
			 */
			private boolean intFileDownload;
			/**
			 * The send in flight, or null between chunks. The body loop keeps running while the
			 * stream has data or a send is still pending.
			 */
			private PbFutureResult<PbOptional<Void>, PbException> intSendResult;
			private final SimpleFutureResult<PbVoid, PbException> extResult;

			//ResponseStreamCoroutine-----------------------------------------------------------------

			/**
			 * Creates new instance.
			 * @param result coroutine result.
			 * @param params response params.
			 * @param contentMapping content mapping.
			 * @param stream ipcx-receive-stream used as http-response.
			 * @exception NullPointerException when extResult is null.
			 * @exception NullPointerException when contentMapping is null.
			 */
			public ResponseStreamCoroutine(SimpleFutureResult<PbVoid, PbException> result,
					PbStore params,
					IpcxRestHttpResponseContentMapping contentMapping,
					IpcxReceiveStream stream) {

				PbArguments.checkNotNull(result, "result");
				PbArguments.checkNotNull(params, "params");
				PbArguments.checkNotNull(contentMapping, "contentMapping");
				PbArguments.checkNotNull(stream, "stream");

				this.fixParams = params;
				this.fixContentMapping = contentMapping;
				// Retained here and released only in releaseImpl, so the stream outlives the
				// setter's own cleanup.
				this.fixStream = References.retain(stream);
				this.extResult = result;
			}

			//PbNoExceptCoroutine------------------------------------------------------------------

			/**
			 * {@inheritDoc PbNoExceptCoroutine#processImpl}
			 */
			@Override
			protected void processImpl() {

				final String trsMethod = "processImpl";

				try {
					// sending headers
					if (!this.intHeadersSent) {

						// generated content-type
						String contentType;
						switch (this.fixContentMapping) {
							case MAP_TO_NOTHING:
								contentType = null;
								break;
							case MAP_TO_JSON:
								contentType = "application/json; charset=utf-8";
								break;
							case MAP_TO_JSON_FILE_DOWNLOAD:
							case MAP_TO_TEXT_FILE_DOWNLOAD:
							case MAP_TO_HTML_FILE_DOWNLOAD:
							case MAP_TO_STORE_FILE_DOWNLOAD:
							case MAP_TO_BINARY_FILE_DOWNLOAD:
								// All five download mappings send octet-stream, whatever the
								// payload format, together with a Content-Disposition attachment
								// header.
								this.intFileDownload = true;
								contentType = "application/octet-stream";
								break;
							case MAP_TO_TEXT:
								contentType = "text/plain; charset=utf-8";
								break;
							case MAP_TO_HTML:
								contentType = "text/html; charset=utf-8";
								break;
							case MAP_TO_STORE:
								contentType = "application/vnd.galberex.headerless-legacy-text-store; charset=utf-8";
								break;
							default:
								throw new UnimplementedEnumError(this.fixContentMapping);
						}

						// trs: starting response or download 
						if (this.intFileDownload) {
							IpcxRestHttpRequestResponder.Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending file download...");
						}
						else {
							IpcxRestHttpRequestResponder.Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending response...");
						}

						// setting response headers
						IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.setResponseStatus(HttpStatusCode.OK);
						// The length is fixed before the body is sent. For buffer streams it is
						// the encoded buffer length.
						IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.setResponseContentLength(this.fixStream.getTotalSize());
						if (contentType != null) {
							IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.setResponseContentType(contentType);
						}

						// creating attachment header
						if (this.intFileDownload) {

							// determine filename
							PbStoreAddress filenameAddress = IpcxRestHttpRequestResponder.Imp.this.fixFileDownloadMapping.getFilenameAddress().orDefault(IpcxRestFileDownloadMappingOptions.getFilenameAddressDefault());
							// The filename address comes from the download options or their
							// default. If params hold no filename, the header is just
							// "attachment".
							PbOptional<String> filename = this.fixParams.getValue(filenameAddress);

							// creating attachment header
							StringBuilder builder = new StringBuilder();
							builder.append("attachment");
							if (filename.isPresent()) {
								String iso_8859_1Filename;
								try {
									// For example, "ä b.txt" becomes "%E4+b.txt". URLEncoder turns
									// a space into '+' and this form keeps it.
									iso_8859_1Filename = URLEncoder.encode(filename.get(), "ISO-8859-1");
								}
								catch (UnsupportedEncodingException e) {
									// ISO-8859-1 and UTF-8 are charsets every Java platform must
									// support, so this branch cannot be reached.
									throw new AssertionError(e);
								}

								String utf8Filename;
								try {
									// "ä b.txt" becomes "%C3%A4%20b.txt". A literal '+' in a name
									// was already encoded as %2B, so only spaces are affected by
									// the replace.
									utf8Filename = URLEncoder.encode(filename.get(), "UTF-8").replace("+", "%20");
								}
								catch (UnsupportedEncodingException e) {
									throw new AssertionError(e);
								}

								// attachment filename
								builder.append("; filename=");
								builder.append('"');
								builder.append(iso_8859_1Filename);
								builder.append('"');
								// same filename with utf8
								builder.append("; filename*=utf-8''");
								builder.append(utf8Filename);
							}
							// For the example: attachment; filename="%E4+b.txt";
							// filename*=utf-8''%C3%A4%20b.txt.
							String contentDisposition = builder.toString();

							// set header
							IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.setResponseHeader("Content-Disposition", contentDisposition);
						}

						// adding ending signalable
						this.fixStream.addEndSignalable(IpcxRestHttpRequestResponder.Imp.this.isTask.asSignalable());
						// The end signalable wakes the task when the stream ends. Setting the flag
						// afterwards means that if any header call throws, the headers are not
						// marked as sent.
						this.intHeadersSent = true;
					}

					// sending body
					while (!this.fixStream.isEnd() || this.intSendResult != null) {

						// sending next part
						if (this.intSendResult == null) {

							// waiting until stream is ready
							if (!this.fixStream.isReceiveReady()) {
								// Register to be woken, then return; process is called again once
								// the stream has data. If extHalt2 is set, setHaltException ends
								// the coroutine with a halt instead of leaving it waiting.
								this.fixStream.addReceiveReadyAlertable(IpcxRestHttpRequestResponder.Imp.this.isTask.asAlertable());
								// return
								if (this.extHalt2) {
									this.setHaltException();
								}
								return;
							}
							// waiting until http request is ready
							if (!IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.isSendReady()) {
								// Same wait-and-return pattern, this time for the connection's
								// send readiness.
								IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.addSendReadyAlertable(IpcxRestHttpRequestResponder.Imp.this.isTask.asAlertable());
								// return
								if (this.extHalt2) {
									this.setHaltException();
								}
								return;
							}

							// sending chunk
							this.intSendResult = IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.send(this.fixStream.receive());
							// Only one chunk is in flight at a time. The signalable wakes the task
							// when the send ends.
							this.intSendResult.addEndSignalable(IpcxRestHttpRequestResponder.Imp.this.isTask.asSignalable());
						}

						// waiting until send-result is end
						if (!this.intSendResult.isEnd()) {
							// The send is still running. Return, and halt instead if extHalt2 is
							// set.
							if (this.extHalt2) {
								this.setHaltException();
							}
							return;
						}
						// getting send-result
						this.intSendResult.get();
						// get rethrows a send failure as PbException, which is caught below.
						// Clearing the field lets the loop send the next chunk.
						this.intSendResult = null;
					}

					// checking stream error
					PbOptional<PbException> error = this.fixStream.getError();
					// The stream ended but may carry an error. The 200 headers are already out, so
					// the failure reaches only the future and the trace.
					if (error.isPresent()) {
						// set error exception
						throw PbException.newInstance("Response stream error occurred.", error.get());
					}
				}
				catch (PbException e) {
					// sending finish with error
					String msg = this.intFileDownload ? "Sending file download failed." : "Sending response failed.";
					// Failure is reported through extResult only. The coroutine itself still ends
					// with a void result, so runImpl's getResult does not throw and the task halts
					// normally.
					IpcxRestHttpRequestResponder.Imp.this.isTrs.setNotable();
					IpcxRestHttpRequestResponder.Imp.this.isTrs.appendException(this.getClass(), trsMethod, msg, e);
					this.extResult.setException(PbException.newInstance(msg, e));
					this.setResult(PbVoid.getInstance());
					return;
				}

				// sending finished successful
				if (this.intFileDownload) {
					IpcxRestHttpRequestResponder.Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending file download successful.");
				}
				else {
					IpcxRestHttpRequestResponder.Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending response successful.");
				}
				// The caller's future is completed before the coroutine is marked done.
				this.extResult.set(PbVoid.getInstance());
				this.setResult(PbVoid.getInstance());
			}

			/**
			 * {@inheritDoc PbNoExceptCoroutine#releaseImpl}
			 */
			@Override
			protected boolean releaseImpl() {

				final String trsMethod = "releaseImpl";

				// removing signalable and alertable
				this.fixStream.removeEndSignalable(IpcxRestHttpRequestResponder.Imp.this.isTask.asSignalable());
				// Removes every wake-up registration this coroutine may have made, so a released
				// coroutine is never signalled or alerted again.
				this.fixStream.removeReceiveReadyAlertable(IpcxRestHttpRequestResponder.Imp.this.isTask.asAlertable());
				IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest.removeSendReadyAlertable(IpcxRestHttpRequestResponder.Imp.this.isTask.asAlertable());
				// A send may still be in flight if the coroutine is released mid-transfer.
				if (this.intSendResult != null) {
					this.intSendResult.removeEndSignalable(IpcxRestHttpRequestResponder.Imp.this.isTask.asSignalable());
				}

				// checking coroutine end
				if (!this.extResult.isEnd()) {
					// set exception
					String msg = this.intFileDownload ? "Sending file download aborted." : "Sending response aborted.";
					// Released before process completed the future. The caller gets an "aborted"
					// exception, so the future always ends.
					IpcxRestHttpRequestResponder.Imp.this.isTrs.setNotable();
					IpcxRestHttpRequestResponder.Imp.this.isTrs.append(this.getClass(), trsMethod, msg);
					this.extResult.setException(PbException.newInstance(msg));
				}

				// cleanup
				References.cleanup(this.fixStream);

				// Last step: the stream reference retained in the constructor is released after
				// the listeners are removed.
				return true;
			}
		}

		//ResponseErrorCoroutine--------------------------------------------------------------------

		/**
		 * Sends http response of given PbException.
		 */
		private final class ResponseErrorCoroutine extends PbNoExceptCoroutine<PbVoid> {

			private final PbException fixError;
			/**
			 * Set on the first process call and then reused. It holds the pending error send and
			 * keeps that send from being started twice.
			 */
			private PbFutureResult<PbOptional<Void>, PbException> intResult;
			private final SimpleFutureResult<PbVoid, PbException> extResult;

			//ResponseErrorCoroutine-----------------------------------------------------------------

			/**
			 * Creates new instance.
			 * @param result coroutine result.
			 * @param error response error.
			 * @exception NullPointerException when extResult is null.
			 * @exception NullPointerException when error is null.
			 */
			public ResponseErrorCoroutine(SimpleFutureResult<PbVoid, PbException> result, PbException error) {

				// The error is not checked here for whether a response was already sent;
				// setResponseError only allows this coroutine when none was set.
				PbArguments.checkNotNull(result, "result");
				PbArguments.checkNotNull(error, "error");

				this.extResult = result;
				this.fixError = error;
			}

			//PbNoExceptCoroutine------------------------------------------------------------------

			/**
			 * {@inheritDoc PbNoExceptCoroutine#processImpl}
			 */
			@Override
			protected void processImpl() {

				final String trsMethod = "processImpl";

				try {
					// sending error response
					if (this.intResult == null) {
						// trs error-message with exception
						IpcxRestHttpRequestResponder.Imp.this.isTrs.appendException(this.getClass(), trsMethod, "Sending error response...", this.fixError);

						// sending error response with http
						this.intResult = IpcxRestHttpRequestErrorUtils.sendResponse(IpcxRestHttpRequestResponder.Imp.this.fixHttpRequest, this.fixError);
						// IpcxRestHttpRequestErrorUtils decides the status and body of the error
						// response. This coroutine only waits for the send to end and reports the
						// outcome.
						this.intResult.addEndSignalable(IpcxRestHttpRequestResponder.Imp.this.isTask.asSignalable());
					}

					// waiting until sending finished
					if (!this.intResult.isEnd()) {
						// Sending is still in progress. Return, and halt instead if extHalt2 is
						// set.
						if (this.extHalt2) {
							this.setHaltException();
						}
						return;
					}
					// Rethrows a failed error send as PbException, handled like the stream
					// coroutine's failures.
					this.intResult.get();
				}
				catch (PbException e) {
					// sending error response with http finish with error
					String msg = "Sending error response failed.";
					IpcxRestHttpRequestResponder.Imp.this.isTrs.setNotable();
					IpcxRestHttpRequestResponder.Imp.this.isTrs.appendException(this.getClass(), trsMethod, msg, e);
					this.extResult.setException(PbException.newInstance(msg, e));
					// As in the stream coroutine, a failure goes to extResult while the coroutine
					// itself ends normally.
					this.setResult(PbVoid.getInstance());
					return;
				}

				// finished, trs successful
				IpcxRestHttpRequestResponder.Imp.this.isTrs.append(this.getClass(), trsMethod, "Sending error response successful.");

				// finished, without error
				this.extResult.set(PbVoid.getInstance());
				this.setResult(PbVoid.getInstance());
			}

			/**
			 * {@inheritDoc PbNoExceptCoroutine#releaseImpl}
			 */
			@Override
			protected boolean releaseImpl() {

				final String trsMethod = "releaseImpl";

				// removing signalable
				if (this.intResult != null) {
					// Only registered once sending has started, so there is nothing to remove
					// before that.
					this.intResult.removeEndSignalable(IpcxRestHttpRequestResponder.Imp.this.isTask.asSignalable());
				}

				// checking coroutine end
				if (!this.extResult.isEnd()) {
					// set exception
					String msg = "Sending error response aborted.";
					// Released before the error response was sent. The caller's future ends with
					// an "aborted" exception.
					IpcxRestHttpRequestResponder.Imp.this.isTrs.setNotable();
					IpcxRestHttpRequestResponder.Imp.this.isTrs.append(this.getClass(), trsMethod, msg);
					this.extResult.setException(PbException.newInstance(msg));
				}
				return true;
			}
		}
	}
}
