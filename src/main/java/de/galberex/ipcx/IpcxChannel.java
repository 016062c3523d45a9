package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

/**
 * An {@link IpcxChannel} is used to send {@link IpcxFunction} requests and events to the other side and to receive events
 * via registered {@link IpcxEventQueue}s.
 * {@link IpcxChannel} instances are reference counted.
 */
public interface IpcxChannel
		extends PbRcObject {

	/**
	 * Creates an anchor and completes it with the state of this {@link IpcxChannel} anchored to the specified {@link TraceAnchorFactory}.
	 *
	 * @param anchorFactory The {@link TraceAnchorFactory} to which the new anchor is anchored.
	 */
	void completeAnchor(TraceAnchorFactory anchorFactory);

	/**
	 * Gets the identifier of this {@link IpcxChannel}.
	 *
	 * @return The unique identifier of this {@link IpcxChannel}.
	 */
	PbIdentifier getIdentifier();

	/**
	 * Gets the first {@link UsrUser} which was set to the {@link IpcxChannel#getUser()} property.
	 * <p>
	 * Note that this may differ from the current {@link IpcxChannel#getUser()} if that is set later.
	 *
	 * @return The initiating {@link UsrUser} of this {@link IpcxChannel}.
	 */
	PbRcOptional<UsrUser> initiatingUser();

	/**
	 * Gets the first {@link UsrUser} which was set to the {@link IpcxChannel#getUser()} property.
	 * <p>
	 * Note that this may differ from the current {@link IpcxChannel#getUser()} if that is set later.
	 *
	 * @return The initiating {@link UsrUser} of this {@link IpcxChannel}.
	 */
	PbRcOptional<UsrUser> getInitiatingUser();

	/**
	 * Gets the {@link UsrUser}, which is registered on this {@link IpcxChannel}.
	 *
	 * @return The {@link UsrUser} of this {@link IpcxChannel}.
	 */
	PbRcOptional<UsrUser> getUser();

	/**
	 * Sets the {@link UsrUser} for this {@link IpcxChannel}.
	 *
	 * @param user The {@link UsrUser} to set.
	 */
	void setUser(PbRcOptional<UsrUser> user);

	/**
	 * Sets the {@link UsrUser} for this {@link IpcxChannel}.
	 *
	 * @param user The {@link UsrUser} to set.
	 */
	void setUser(UsrUser user);

	/**
	 * Adds the given {@link PbSignalable}, which is signaled when the {@link UsrUser} of this channel is updated.
	 *
	 * @param signalable The {@link PbSignalable} to add.
	 */
	void addUserUpdatedSignalable(Signalable signalable);

	/**
	 * Removes the given {@link PbSignalable} from the set of {@link PbSignalable}s, which are signaled when the {@link UsrUser} of this channel is updated.
	 *
	 * @param signalable The {@link PbSignalable} to remove.
	 */
	void removeUserUpdatedSignalable(Signalable signalable);

	/**
	 * Gets the {@link IpcxChannelProperties}, which are used for this {@link IpcxChannel}.
	 *
	 * @return The {@link IpcxChannelProperties} of this {@link IpcxChannel}.
	 */
	IpcxChannelProperties getProperties();

	/**
	 * Adds the given {@link PbSignalable}, which is signaled when the {@link IpcxChannelProperties} of this channel changes.
	 *
	 * @param signalable The {@link PbSignalable} to add.
	 */
	void addPropertiesUpdatedSignalable(Signalable signalable);

	/**
	 * Removes the given {@link PbSignalable} from the set of {@link PbSignalable}s, which are signaled when the {@link IpcxChannelProperties} of this channel changes.
	 *
	 * @param signalable The {@link PbSignalable} to remove.
	 */
	void removePropertiesUpdatedSignalable(Signalable signalable);

	/**
	 * Gets the {@link PbTimestamp} when the {@link IpcxChannel} expires.
	 *
	 * @return The expiration {@link PbTimestamp} of this {@link IpcxChannel}, {@link PbOptional#empty()} if there is none.
	 */
	PbOptional<PbTimestamp> getExpirationTimestamp();

	/**
	 * Adds the given {@link PbSignalable}, which is signaled if the {@link PbTimestamp} when the {@link IpcxChannel} expires changes.
	 *
	 * @param signalable The {@link PbSignalable} to add.
	 */
	void addExpirationTimestampUpdatedSignalable(Signalable signalable);

	/**
	 * Removes the given {@link PbSignalable} from the set of {@link PbSignalable}s, which are signaled if the {@link PbTimestamp} when the {@link IpcxChannel} expires changes.
	 *
	 * @param signalable The {@link PbSignalable} to remove.
	 */
	void removeExpirationTimestampUpdatedSignalable(Signalable signalable);

	/**
	 * Gets the {@link IpcxChannelRequestQueue}.
	 *
	 * @return The {@link IpcxChannelRequestQueue} of this {@link IpcxChannel}.
	 */
	IpcxChannelRequestQueue requestQueue();

	/**
	 * Gets the {@link IpcxChannelRequestQueue}.
	 *
	 * @return The {@link IpcxChannelRequestQueue} of this {@link IpcxChannel}.
	 */
	IpcxChannelRequestQueue getRequestQueue();

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbStore} as payload.
	 *
	 * @param function The {@link IpcxFunction} to be called.
	 * @param version  The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params   The function parameters to be sent.
	 * @param payload  The data to be sent.
	 * @return A {@link PbFutureResult} with a response {@link PbStore} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	PbFutureResult<PbStore, PbException> sendRequest(IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload);

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbStore} as payload and an {@link IpcxReceiveStream} as input data stream.
	 *
	 * @param function      The {@link IpcxFunction} to be called.
	 * @param version       The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params        The function parameters to be sent.
	 * @param payload       The data to be sent.
	 * @param receiveStream The {@link IpcxReceiveStream} which is used as input data stream.
	 * @return A {@link PbFutureResult} with a response {@link PbStore} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	PbFutureResult<PbStore, PbException> sendRequest(IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload, IpcxReceiveStream receiveStream);

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbStore} as payload.
	 *
	 * @param function The {@link IpcxFunction} to be called.
	 * @param version  The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params   The function parameters to be sent.
	 * @param payload  The data to be sent.
	 * @return A reference counted {@link PbFutureResult} with an {@link IpcxResponse} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream(IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload);

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbStore} as payload and an {@link IpcxReceiveStream} as input data stream.
	 *
	 * @param function      The {@link IpcxFunction} to be called.
	 * @param version       The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params        The function parameters to be sent.
	 * @param payload       The data to be sent.
	 * @param receiveStream The {@link IpcxReceiveStream} which is used as input data stream.
	 * @return A reference counted {@link PbFutureResult} with an {@link IpcxResponse} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream(IpcxFunction function, IpcxVersion version, PbStore params, PbStore payload, IpcxReceiveStream receiveStream);

	/**
	 * Sends an event in {@link PbStore} format.
	 *
	 * @param eventChannelIdentifier The {@link PbIdentifier} of the event channel.
	 * @param event                  The event data to be sent.
	 * @return A {@link PbFutureResult} with a {@link PbVoid} as success result or a {@link PbException} as error, if the operation was not successful.
	 */
	PbFutureResult<PbVoid, PbException> sendEvent(PbIdentifier eventChannelIdentifier, PbStore event);

	/**
	 * Adds an {@link IpcxEventQueue} to the channel which will receive the events for the given event channel {@link PbIdentifier}.
	 *
	 * @param eventChannelIdentifier The {@link PbIdentifier} of the event channel.
	 * @param eventQueue             The {@link IpcxEventQueue}.
	 */
	void addEventQueue(PbIdentifier eventChannelIdentifier, IpcxEventQueue eventQueue);

	/**
	 * Removes the given {@link IpcxEventQueue} from the given event channel.
	 *
	 * @param eventChannelIdentifier The {@link PbIdentifier} of the event channel.
	 * @param eventQueue             The {@link IpcxEventQueue} to remove.
	 */
	void removeEventQueue(PbIdentifier eventChannelIdentifier, IpcxEventQueue eventQueue);

	/**
	 * Closes this {@link IpcxChannel}.
	 */
	void close();

	/**
	 * Gets the error of this {@link IpcxChannel}.
	 *
	 * @return The error {@link PbException} of this {@link IpcxChannel}, otherwise {@link PbOptional#empty()}.
	 */
	PbOptional<PbException> getError();

	/**
	 * Adds the given {@link PbSignalable}, which is signaled if an error {@link PbException} is set in this channel.
	 *
	 * @param signalable The {@link PbSignalable} to add.
	 */
	void addErrorSignalable(Signalable signalable);

	/**
	 * Removes the given {@link PbSignalable} from the set of {@link PbSignalable}s, which are signaled if an error {@link PbException} is set in this channel.
	 *
	 * @param signalable The {@link PbSignalable} to remove.
	 */
	void removeErrorSignalable(Signalable signalable);

	/**
	 * Checks whether this {@link IpcxChannel} is in end state.
	 *
	 * @return {@code true} if this {@link IpcxChannel} is in end state, otherwise {@code false}.
	 */
	boolean isEnd();

	/**
	 * Adds the given {@link PbSignalable}, which is signaled when this channel enters end state.
	 *
	 * @param signalable The {@link PbSignalable} to add.
	 */
	void addEndSignalable(Signalable signalable);

	/**
	 * Removes the given {@link PbSignalable} from the set of {@link PbSignalable}s, which are signaled when this channel enters end state.
	 *
	 * @param signalable The {@link PbSignalable} to remove.
	 */
	void removeEndSignalable(Signalable signalable);

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbToStoreConvertible} payload.
	 *
	 * @param function The {@link IpcxFunction} to be called.
	 * @param version  The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params   The function parameters to be sent.
	 * @param payload  The data to be sent.
	 * @return A {@link PbFutureResult} with a response {@link PbStore} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	default PbFutureResult<PbStore, PbException> sendRequest(IpcxFunction function, IpcxVersion version, PbToStoreConvertible params,
			PbToStoreConvertible payload) {
		// Only payload is checked here; a null params fails when store is called on it.
		PbArguments.checkNotNull(payload, "payload");
		// Both arguments are serialized with the serialization store options before being handed
		// to the PbStore overload.
		return sendRequest(function, version, params.store(PbStoreOptions.SERIALIZATION_INSTANCE), payload.store(PbStoreOptions.SERIALIZATION_INSTANCE));
	}

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbToStoreConvertible} payload and an {@link IpcxReceiveStream} as input data stream.
	 *
	 * @param function      The {@link IpcxFunction} to be called.
	 * @param version       The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params        The function parameters to be sent.
	 * @param payload       The data to be sent.
	 * @param receiveStream The {@link IpcxReceiveStream} which is used as input data stream.
	 * @return A {@link PbFutureResult} with a response {@link PbStore} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	default PbFutureResult<PbStore, PbException> sendRequest(IpcxFunction function, IpcxVersion version, PbToStoreConvertible params,
			PbToStoreConvertible payload, IpcxReceiveStream receiveStream) {
		// Same as the overload without a stream; only payload is checked for null before
		// serialization.
		PbArguments.checkNotNull(payload, "payload");
		// The receive stream is passed through unchanged to the PbStore overload.
		return sendRequest(function, version, params.store(PbStoreOptions.SERIALIZATION_INSTANCE), payload.store(PbStoreOptions.SERIALIZATION_INSTANCE), receiveStream);
	}

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbToStoreConvertible} payload.
	 *
	 * @param function The {@link IpcxFunction} to be called.
	 * @param version  The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params   The function parameters to be sent.
	 * @param payload  The data to be sent.
	 * @return A reference counted {@link PbFutureResult} with an {@link IpcxResponse} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	default ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream(IpcxFunction function, IpcxVersion version,
			PbToStoreConvertible params, PbToStoreConvertible payload) {
		// Only payload is checked for null; params is dereferenced directly when serialized.
		PbArguments.checkNotNull(payload, "payload");
		// Converts both arguments with the serialization options and delegates to the PbStore
		// variant returning a reference counted result.
		return sendRequestReceiveStream(function, version, params.store(PbStoreOptions.SERIALIZATION_INSTANCE), payload.store(PbStoreOptions.SERIALIZATION_INSTANCE));
	}

	/**
	 * Sends an {@link IpcxFunction} with a request {@link PbToStoreConvertible} payload and an {@link IpcxReceiveStream} as input data stream.
	 *
	 * @param function      The {@link IpcxFunction} to be called.
	 * @param version       The {@link IpcxVersion} of the {@link IpcxFunction}.
	 * @param params        The function parameters to be sent.
	 * @param payload       The data to be sent.
	 * @param receiveStream The {@link IpcxReceiveStream} which is used as input data stream.
	 * @return A reference counted {@link PbFutureResult} with an {@link IpcxResponse} as value or a {@link PbException} as error, if the operation was not successful.
	 */
	default ReferenceCountedFutureResult<IpcxResponse, PbException> sendRequestReceiveStream(IpcxFunction function, IpcxVersion version,
			PbToStoreConvertible params, PbToStoreConvertible payload, IpcxReceiveStream receiveStream) {
		// Payload is checked before either argument is serialized.
		PbArguments.checkNotNull(payload, "payload");
		// The receive stream is forwarded unchanged together with the serialized params and
		// payload.
		return sendRequestReceiveStream(function, version, params.store(PbStoreOptions.SERIALIZATION_INSTANCE), payload.store(PbStoreOptions.SERIALIZATION_INSTANCE), receiveStream);
	}

	/**
	 * Sends an event.
	 *
	 * @param eventChannelIdentifier The {@link PbIdentifier} of the event channel.
	 * @param event                  The event data to be sent.
	 * @return A {@link PbFutureResult} with a {@link PbVoid} as success result or a {@link PbException} as error, if the operation was not successful.
	 */
	default PbFutureResult<PbVoid, PbException> sendEvent(PbIdentifier eventChannelIdentifier, PbToStoreConvertible event) {
		// The event is serialized with the serialization options, so the PbStore overload receives
		// the same form as the other send methods produce.
		PbArguments.checkNotNull(event, "event");
		return sendEvent(eventChannelIdentifier, event.store(PbStoreOptions.SERIALIZATION_INSTANCE));
	}

}
