/*
 * Issues a logout call as soon as it is constructed, sending empty parameters and an empty payload
 * over the channel to the logout function at version 0.0. As with login, the reply store is
 * replaced by PbVoid and failures pass through unchanged, so getResult reports only completion or
 * the exception.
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

public final class UsrIpcxLogoutRequest {

	public static UsrIpcxLogoutRequest newInstance(IpcxChannel channel) {
		return newInstance(channel, PbDefaultable.getDefault());
	}

	public static UsrIpcxLogoutRequest newInstance(IpcxChannel channel,
			PbDefaultable<PbDuration> timeout) {
		return new UsrIpcxLogoutRequest(channel, timeout);
	}

	private final PbTransformedFutureResult<PbStore, PbVoid, PbException, PbException> result;

	private UsrIpcxLogoutRequest(IpcxChannel channel, PbDefaultable<PbDuration> timeout) {
		PbArguments.checkNotNull(channel, "channel");

		final PbStore params = PbStore.getEmptyInstance();
		final PbStore payload = PbStore.getEmptyInstance();

		result = PbTransformedFutureResult.newInstance(
				channel.sendRequest(UsrIpcxFunctions.LOGOUT_FUNCTION, IpcxVersion.newInstance(0, 0),
						params, payload),
				new PbTransformedFutureResult.Transformation<PbStore, PbVoid, PbException, PbException>() {

					@Override
					public PbVoid transform(PbStore data) throws PbException {
						// Reply content is discarded, and completion alone means the logout
						// succeeded.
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
		// Only the result is described. The options argument has no effect here because there is
		// nothing else to render.
		storeBuilder.setStore("result", result.store());
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

}
