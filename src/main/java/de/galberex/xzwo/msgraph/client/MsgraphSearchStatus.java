package de.galberex.xzwo.msgraph.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.xzwo.msgraph.MsgraphSearchErrorCode;

/**
 * Immutable MsgraphSearchStatus.
 */
public class MsgraphSearchStatus {
	/**
	 * The MSGRAPH search error code.
	 */
	private final MsgraphSearchErrorCode error;
	
	/**
	 * The optional HTTP status code.
	 */
	private final PbOptional<HttpStatusCode> httpStatus;
	
	/**
	 * The optional MSGRAPH response code.
	 */
	private final PbOptional<String> responseCode;
	
	/**
	 * The optional MSGRAPH response message.
	 */
	private final PbOptional<String> responseMessage;
	
	/**
	 * The hash code.
	 */
	private int hash;
	
	/**
	 * Restores an MSGRAPH search status.
	 * 
	 * @param store The container of the information on the MSGRAPH search status.
	 * @return The MSGRAPH search status.
	 * @throws PbRestorationException An error occurred.
	 */
	public static MsgraphSearchStatus restore(PbStore store) throws PbRestorationException {
		// Delegates to Builder.restore, so a store without a readable error code fails with
		// PbRestorationException instead of producing a status.
		return Builder.restore(store).build();
	}
	
	/**
	 * Initializes a newly created {@code MsgraphSearchStatus} from {@code builder}.
	 * 
	 * @param builder The builder.
	 */
	private MsgraphSearchStatus(Builder builder) {
		// Fields are taken by reference. The builder setters assign new references rather than
		// changing these, so later builder changes do not reach a built instance.
		PbArguments.checkNotNull(builder, "builder");
		this.error = builder.error;
		this.httpStatus = builder.httpStatus;
		this.responseCode = builder.responseCode;
		this.responseMessage = builder.responseMessage;
	}
	
	/**
	 * Returns the MSGRAPH search error code.
	 * 
	 * @return The MSGRAPH search error code.
	 */
	public MsgraphSearchErrorCode getError() {
		return error;
	}
	
	/**
	 * Returns the optional HTTP status code.
	 * 
	 * @return The optional HTTP status code.
	 */
	public PbOptional<HttpStatusCode> getHttpStatus() {
		return httpStatus;
	}
	
	/**
	 * Returns the optional MSGRAPH response code.
	 * 
	 * @return The optional MSGRAPH response code.
	 */
	public PbOptional<String> getResponseCode() {
		return responseCode;
	}
	
	/**
	 * Returns the optional MSGRAPH response message.
	 * 
	 * @return The optional MSGRAPH response message.
	 */
	public PbOptional<String> getResponseMessage() {
		return responseMessage;
	}
	
	/**
	 * Returns the information on this MSGRAPH search status in container form.
	 * 
	 * @return The information on this MSGRAPH search status in container form.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The error code is always written. The optional fields below are written only when
		// present, so restore reads an absent key as an empty optional.
		storeBuilder.setValue(MsgraphSearchStatus.Values.ERROR.getAddress(), error);
		if (httpStatus.isPresent()) {
			// Persisted as a plain int and mapped back through HttpStatusCode.fromInt on restore.
			storeBuilder.setValueInt(MsgraphSearchStatus.Values.HTTP_STATUS.getAddress(), httpStatus.get().intValue());
		}
		if (responseCode.isPresent()) {
			storeBuilder.setValue(MsgraphSearchStatus.Values.RESPONSE_CODE.getAddress(), responseCode.get());
		}
		if (responseMessage.isPresent()) {
			storeBuilder.setValue(MsgraphSearchStatus.Values.RESPONSE_MESSAGE.getAddress(), responseMessage.get());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Modifies this MSGRAPH search status.
	 * 
	 * @return A new {@code Builder}.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Lazy hash cache where 0 means "not computed yet". A status whose real hash is 0 is
		// recomputed on every call. Concurrent callers all compute the same value, so a race only
		// repeats work.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + error.hashCode();
			result = prime * result + httpStatus.hashCode();
			result = prime * result + responseCode.hashCode();
			result = prime * result + responseMessage.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof MsgraphSearchStatus == false) {
			return false;
		}
		MsgraphSearchStatus other = (MsgraphSearchStatus) obj;
		// Cached hashes are compared only when both are already computed. Different hashes prove
		// inequality; equal hashes still need the field checks below.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!error.equals(other.error)) {
			return false;
		}
		if (!httpStatus.equals(other.httpStatus)) {
			return false;
		}
		if (!responseCode.equals(other.responseCode)) {
			return false;
		}
		if (!responseMessage.equals(other.responseMessage)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Uses the container form, so the text shows exactly the fields that store() persists.
		return store().toString();
	}
	
	/**
	 * Builder for {@code MsgraphSearchStatus}.
	 */
	public static final class Builder {
		/**
		 * Returns a newly created {@code Builder} with the specified {@code error}.
		 * 
		 * @param error The MSGRAPH status error code.
		 * @return A {@code Builder} instance.
		 */
		public static Builder newInstance(MsgraphSearchErrorCode error) {
			return new Builder(error);
		}
		
		/**
		 * Returns a newly created {@code Builder} with the attributes of the given {@code MsgraphSearchStatus}.
		 * 
		 * @param source The MSGRAPH search status.
		 * @return A {@code Builder} instance.
		 */
		public static Builder copyOf(MsgraphSearchStatus source) {
			return new Builder(source);
		}
		
		/**
		 * Returns a newly created {@code Builder} with the information on an MSGRAPH search status.
		 * 
		 * @param store The container of the information on the MSGRAPH search status.
		 * @return A {@code Builder} instance.
		 * @throws PbRestorationException An error occurred.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			// An absent or unrecognised error string gives an empty optional, which is rejected
			// below. The error code is the only mandatory field.
			PbOptional<MsgraphSearchErrorCode> error = MsgraphSearchErrorCode.fromString(store.getValue(MsgraphSearchStatus.Values.ERROR.getAddress()));
			if (error.isPresent() == false) {
				throw PbRestorationException.newInstance("Missing error parameter.");
			}
			Builder builder = Builder.newInstance(error.get());
			// An absent or unmapped HTTP status leaves the builder's empty default in place.
			PbOptional<HttpStatusCode> httpStatusCode = HttpStatusCode.fromInt(store.getValueInt(MsgraphSearchStatus.Values.HTTP_STATUS.getAddress()));
			if (httpStatusCode.isPresent()) {
				builder.setHttpStatus(httpStatusCode);
			}
			PbOptional<String> responseCode = store.getValue(MsgraphSearchStatus.Values.RESPONSE_CODE.getAddress());
			if (responseCode.isPresent()) {
				builder.setResponseCode(responseCode);
			}
			PbOptional<String> responseMessage = store.getValue(MsgraphSearchStatus.Values.RESPONSE_MESSAGE.getAddress());
			if (responseMessage.isPresent()) {
				builder.setResponseMessage(responseMessage);
			}
			return builder;
		}
		
		/**
		 * The MSGRAPH search error code.
		 */
		private MsgraphSearchErrorCode error;
		
		/**
		 * The optional HTTP status code.
		 */
		private PbOptional<HttpStatusCode> httpStatus;
		
		/**
		 * The optional MSGRAPH response code.
		 */
		private PbOptional<String> responseCode;
		
		/**
		 * The optional MSGRAPH response message.
		 */
		private PbOptional<String> responseMessage;
		
		/**
		 * Initializes a newly created {@code Builder} with the specified {@code error}.
		 * 
		 * @param error The MSGRAPH status error code.
		 */
		private Builder(MsgraphSearchErrorCode error) {
			// Only the error code is supplied; every optional field starts empty.
			this.error = error;
			this.httpStatus = PbOptional.empty();
			this.responseCode = PbOptional.empty();
			this.responseMessage = PbOptional.empty();
		}
		
		/**
		 * Initializes a newly created {@code Builder} with the attributes of the given {@code MsgraphSearchStatus}.
		 * 
		 * @param source The MSGRAPH search status.
		 */
		private Builder(MsgraphSearchStatus source) {
			PbArguments.checkNotNull(source, "source");
			this.error = source.error;
			this.httpStatus = source.httpStatus;
			this.responseCode = source.responseCode;
			this.responseMessage = source.responseMessage;
		}
		
		/**
		 * Returns the MSGRAPH search error code.
		 * 
		 * @return The MSGRAPH search error code.
		 */
		public MsgraphSearchErrorCode getError() {
			return error;
		}
		
		/**
		 * Sets the MSGRAPH search error code.
		 * 
		 * @note See {@link MsgraphSearchErrorCode}.
		 * 
		 * @param error The MSGRAPH search error code.
		 * @return This builder.
		 */
		public Builder setError(MsgraphSearchErrorCode error) {
			// Unlike the constructor, this setter rejects null.
			PbArguments.checkNotNull(error, "error");
			this.error = error;
			return this;
		}
		
		/**
		 * Returns the optional HTTP status code.
		 * 
		 * @return The optional HTTP status code.
		 */
		public PbOptional<HttpStatusCode> getHttpStatus() {
			return httpStatus;
		}
		
		/**
		 * Sets the optional HTTP status code.
		 * 
		 * @param httpStatus The optional HTTP status code.
		 * @return This builder.
		 */
		public Builder setHttpStatus(PbOptional<HttpStatusCode> httpStatus) {
			PbArguments.checkNotNull(httpStatus, "httpStatus");
			this.httpStatus = httpStatus;
			return this;
		}
		
		/**
		 * Sets the optional HTTP status code.
		 * 
		 * @note See {@link #setHttpStatus(PbOptional)}.
		 * 
		 * @param httpStatus The optional HTTP status code.
		 * @return This builder.
		 */
		public Builder setHttpStatus(HttpStatusCode httpStatus) {
			// Convenience overload; the value is wrapped and goes through the null check of the
			// optional variant.
			return setHttpStatus(PbOptional.of(httpStatus));
		}
		
		/**
		 * Returns the optional MSGRAPH response code.
		 * 
		 * @return The optional MSGRAPH response code.
		 */
		public PbOptional<String> getResponseCode() {
			return responseCode;
		}
		
		/**
		 * Sets the optional MSGRAPH response code.
		 * 
		 * @param responseCode The optional MSGRAPH response code.
		 * @return This builder.
		 */
		public Builder setResponseCode(PbOptional<String> responseCode) {
			PbArguments.checkNotNull(responseCode, "responseCode");
			this.responseCode = responseCode;
			return this;
		}
		
		/**
		 * Sets the optional MSGRAPH response code.
		 * 
		 * @note See {@link #setResponseCode(PbOptional)}.
		 * 
		 * @param responseCode The optional MSGRAPH response code.
		 * @return This builder.
		 */
		public Builder setResponseCode(String responseCode) {
			return setResponseCode(PbOptional.of(responseCode));
		}
		
		/**
		 * Returns the optional MSGRAPH response message.
		 * 
		 * @return The optional MSGRAPH response message.
		 */
		public PbOptional<String> getResponseMessage() {
			return responseMessage;
		}
		
		/**
		 * Sets the optional MSGRAPH response message.
		 * 
		 * @param responseMessage The optional MSGRAPH response message.
		 * @return This builder.
		 */
		public Builder setResponseMessage(PbOptional<String> responseMessage) {
			PbArguments.checkNotNull(responseMessage, "responseMessage");
			this.responseMessage = responseMessage;
			return this;
		}
		
		/**
		 * Sets the optional MSGRAPH response message.
		 * 
		 * @note See {@link #setResponseMessage(PbOptional)}.
		 * 
		 * @param responseMessage The optional MSGRAPH response message.
		 * @return This builder.
		 */
		public Builder setResponseMessage(String responseMessage) {
			return setResponseMessage(PbOptional.of(responseMessage));
		}
		
		/**
		 * Returns a newly created MSGRAPH search status.
		 * 
		 * @return The MSGRAPH search status which is immutable.
		 */
		public MsgraphSearchStatus build() {
			return new MsgraphSearchStatus(this);
		}
		
		/**
		 * Returns the information on the MSGRAPH search status in container form.
		 * 
		 * @return The information on the MSGRAPH search status in container form.
		 */
		public PbStore store() {
			// Builds a fresh snapshot on every call.
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Hash and equality follow the value the builder would build. A builder kept in a
			// hash-based collection changes its hash when it is modified.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Builder == false) {
				return false;
			}
			Builder other = (Builder) obj;
			// Two builders are equal when they would build equal statuses, not when they are the
			// same object.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Container field descriptors.
	 */
	private enum Values implements PbStoreField {
		/**
		 * The MSGRAPH search error code.
		 */
		ERROR("error"),
		
		/**
		 * The optional HTTP status code.
		 */
		HTTP_STATUS("httpStatus"),
		
		/**
		 * The optional MSGRAPH response code.
		 */
		RESPONSE_CODE("responseCode"),
		
		/**
		 * The optional MSGRAPH response message.
		 */
		RESPONSE_MESSAGE("responseMessage");
		
		/**
		 * The store address.
		 */
		private final PbStoreAddress address;
		
		/**
		 * Initializes a newly created {@code Values} with the {@code address}.
		 * 
		 * @param address The address.
		 */
		private Values(String address) {
			// The strings given to the constants are the persisted key names. Renaming one stops
			// restore from finding values in stores written earlier.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
