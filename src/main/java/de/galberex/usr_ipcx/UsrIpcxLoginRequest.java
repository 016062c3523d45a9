/*
 * Issues a login call as soon as it is constructed. The options are serialized into the payload
 * and sent over the channel to the login function at version 0.0, with empty parameters. The reply
 * store is discarded and replaced by PbVoid, while failures pass through unchanged, so getResult
 * tells callers only of success or the exception.
 */
package de.galberex.usr_ipcx;

import de.galberex.ipcx.IpcxChannel;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;

public final class UsrIpcxLoginRequest {

	public static UsrIpcxLoginRequest newInstance(IpcxChannel channel, UsrIpcxLoginOptions options) {
		return newInstance(channel, options, PbDefaultable.getDefault());
	}

	public static UsrIpcxLoginRequest newInstance(IpcxChannel channel, UsrIpcxLoginOptions options,
			PbDefaultable<PbDuration> timeout) {
		return new UsrIpcxLoginRequest(channel, options, timeout);
	}

	private final UsrIpcxLoginOptions options;

	private final PbTransformedFutureResult<PbStore, PbVoid, PbException, PbException> result;

	private UsrIpcxLoginRequest(IpcxChannel channel, UsrIpcxLoginOptions options,
			PbDefaultable<PbDuration> timeout) {
		PbArguments.checkNotNull(channel, "channel");
		PbArguments.checkNotNull(options, "options");

		this.options = options;

		// The login function takes everything from the payload, and nothing goes into the request
		// parameters.
		final PbStore params = PbStore.getEmptyInstance();
		final PbStore payload = options.store(PbStoreOptions.SERIALIZATION_INSTANCE);

		result = PbTransformedFutureResult.newInstance(
				channel.sendRequest(UsrIpcxFunctions.LOGIN_FUNCTION, IpcxVersion.newInstance(0, 0),
						params, payload),
				new PbTransformedFutureResult.Transformation<PbStore, PbVoid, PbException, PbException>() {

					@Override
					public PbVoid transform(PbStore data) throws PbException {
						// Any reply content is ignored, and a completed reply alone signals a
						// successful login.
						return PbVoid.getInstance();
					}

					@Override
					public PbException transform(PbException exception) {
						return exception;
					}

				});
	}

	public PbFutureResult<PbVoid, PbException> getResult() {
		return result;
	}

	public PbStore store(PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Describes both the result, pending or finished, and the options. The given options
		// affect only the options part.
		storeBuilder.setStore("result", result.store());
		storeBuilder.setStore("options", this.options.store(options));
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

}
