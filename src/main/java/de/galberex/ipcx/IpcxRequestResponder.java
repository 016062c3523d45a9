/*
 * Receives the response to one request, on the sending side of a request. Implementations supply
 * only three methods: params with a payload store, params with a receive stream, and an error. The
 * default methods route every other overload into the first two, converting convertibles with the
 * serialization store options and using an empty store when no params are given. The IpcxRequest
 * constructor calls completeAnchor once it has its trace stream, and every response call it
 * receives is forwarded to one of these methods.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface IpcxRequestResponder extends PbRcObject {

	void completeAnchor(TraceAnchorFactory anchorFactory);

	boolean hasResponse();

	PbFutureResult<PbVoid, PbException> setResponse(PbStore params, PbStore payload);

	PbFutureResult<PbVoid, PbException> setResponse(PbStore params, IpcxReceiveStream stream);

	PbFutureResult<PbVoid, PbException> setResponseError(PbException error);

	default PbFutureResult<PbVoid, PbException> setResponse(PbStore params, PbToStoreConvertible payload) {
		PbArguments.checkNotNull(payload, "payload");
		return this.setResponse(params, payload.store(PbStoreOptions.SERIALIZATION_INSTANCE));
	}

	/**
	 * Converts only the params here; the payload is converted in the params-store overload this
	 * calls, which also does its null check.
	 */
	default PbFutureResult<PbVoid, PbException> setResponse(PbToStoreConvertible params, PbToStoreConvertible payload) {
		PbArguments.checkNotNull(params, "params");
		return this.setResponse(params.store(PbStoreOptions.SERIALIZATION_INSTANCE), payload);
	}

	/**
	 * Goes through the one-store overload below and ends at the abstract params-and-payload method
	 * with empty params.
	 */
	default PbFutureResult<PbVoid, PbException> setResponse(PbToStoreConvertible payload) {
		PbArguments.checkNotNull(payload, "payload");
		return this.setResponse(payload.store(PbStoreOptions.SERIALIZATION_INSTANCE));
	}

	default PbFutureResult<PbVoid, PbException> setResponse(PbStore payload) {
		PbStore params = PbStore.getEmptyInstance();
		return this.setResponse(params, payload);
	}

	default PbFutureResult<PbVoid, PbException> setResponse(PbToStoreConvertible params, IpcxReceiveStream stream) {
		PbArguments.checkNotNull(params, "params");
		return this.setResponse(params.store(PbStoreOptions.SERIALIZATION_INSTANCE), stream);
	}

	/**
	 * Like the payload-only form, it supplies empty params and ends at the abstract
	 * params-and-stream method.
	 */
	default PbFutureResult<PbVoid, PbException> setResponse(IpcxReceiveStream stream) {
		PbStore params = PbStore.getEmptyInstance();
		return this.setResponse(params, stream);
	}

}
