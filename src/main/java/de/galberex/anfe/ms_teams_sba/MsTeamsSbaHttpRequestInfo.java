package de.galberex.anfe.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.http.client.HttpStatusLine;

/**
 * This class describes the result of an HTTP request.
 * 
 */
public final class MsTeamsSbaHttpRequestInfo {
	/**
	 * Constructs a new MsTeamsSbaHttpRequestInfo.
	 * 
	 * @param executionTime the executionTime.
	 * @param responseStatusLine the responseStatusLine.
	 * @param responseError the responseError..
	 * @return the new instance.
	 */
	public static MsTeamsSbaHttpRequestInfo newInstance(DateTime executionTime,
			PbOptional<HttpStatusLine> responseStatusLine, PbOptional<String> responseError) {

		return new MsTeamsSbaHttpRequestInfo(executionTime, responseStatusLine, responseError);
	}

	/**
	 * Restores this class from a store that was previously created by the corresponding store() method.
	 * 
	 * @param store the store to restore this class from.
	 * @return the new instance.
	 * @throws PbRestorationException if some value has an illegal format or if a required property is missing.
	 */
	public static MsTeamsSbaHttpRequestInfo restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		// The execution time is required: an absent or unparsable value is reported the same way,
		// as a missing address.
		PbOptional<DateTime> executionTime =
				DateTime.fromString(store.getValue(MsTeamsSbaHttpRequestInfo.Values.EXECUTION_TIME.getAddress()));
		if (!executionTime.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(
				MsTeamsSbaHttpRequestInfo.Values.EXECUTION_TIME.getAddress());
		}

		PbOptional<HttpStatusLine> responseStatusLine = PbOptional.empty();
		PbOptional<PbStore> responseStatusLineStore =
				store.getStore(MsTeamsSbaHttpRequestInfo.Stores.RESPONSE_STATUS_LINE.getAddress());
		// An absent status line is allowed and stays empty, but a present one that fails to
		// restore aborts the whole restore, wrapped with this field's address.
		if (responseStatusLineStore.isPresent()) {
			try {
				responseStatusLine = PbOptional.of(HttpStatusLine.restore(responseStatusLineStore.get()));

			} catch (PbRestorationException e) {
				throw PbRestorationException.newRestorationFailedInstance(
					MsTeamsSbaHttpRequestInfo.Stores.RESPONSE_STATUS_LINE.getAddress(), e);
			}
		}

		// The error text is taken as stored, with no check of its content; absence stays empty.
		PbOptional<String> responseError =
				store.getValue(MsTeamsSbaHttpRequestInfo.Values.RESPONSE_ERROR.getAddress());

		return newInstance(executionTime.get(), responseStatusLine, responseError);
	}

	private final DateTime executionTime;
	private final PbOptional<HttpStatusLine> responseStatusLine;
	private final PbOptional<String> responseError;

	/**
	 * All three arguments must be non-null; absence is expressed by an empty Optional, never by
	 * null.
	 */
	private MsTeamsSbaHttpRequestInfo(DateTime executionTime, PbOptional<HttpStatusLine> responseStatusLine,
			PbOptional<String> responseError) {

		PbArguments.checkNotNull(executionTime, "executionTime");
		PbArguments.checkNotNull(responseStatusLine, "responseStatusLine");
		PbArguments.checkNotNull(responseError, "responseError");

		this.executionTime = executionTime;
		this.responseStatusLine = responseStatusLine;
		this.responseError = responseError;
	}

	/**
	 * The execution time of the request.
	 * 
	 * @return the executionTime.
	 */
	public DateTime getExecutionTime() {
		return executionTime;
	}

	/**
	 * The response status line, if present.
	 * 
	 * @return the response status line.
	 */
	public PbOptional<HttpStatusLine> getResponseStatusLine() {
		return responseStatusLine;
	}

	/**
	 * The response error, if present.
	 * 
	 * @return the response error.
	 */
	public PbOptional<String> getResponseError() {
		return responseError;
	}

	/**
	 * Stores this class.
	 * 
	 * @return the created store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Always written, since restore treats its absence as an error.
		storeBuilder.setValue(
			MsTeamsSbaHttpRequestInfo.Values.EXECUTION_TIME.getAddress(),
			executionTime);
		// Optional fields are omitted rather than stored empty, which restore maps back to
		// Optional.empty().
		if (responseStatusLine.isPresent()) {
			storeBuilder.setStore(
				MsTeamsSbaHttpRequestInfo.Stores.RESPONSE_STATUS_LINE.getAddress(),
				responseStatusLine.get().store());
		}
		if (responseError.isPresent()) {
			storeBuilder.setValue(
				MsTeamsSbaHttpRequestInfo.Values.RESPONSE_ERROR.getAddress(),
				responseError.get());
		}

		return storeBuilder.build();
	}

	/**
	 * Cached lazily with 0 as "not computed"; this relies on every field being final.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + executionTime.hashCode();
			result = prime * result + responseStatusLine.hashCode();
			result = prime * result + responseError.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MsTeamsSbaHttpRequestInfo)) {
			return false;
		}

		MsTeamsSbaHttpRequestInfo other = (MsTeamsSbaHttpRequestInfo) obj;
		// Differing cached hashes prove inequality only when both are non-zero, so uncomputed
		// hashes never short-circuit.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!executionTime.equals(other.executionTime)) {
			return false;
		}
		if (!responseStatusLine.equals(other.responseStatusLine)) {
			return false;
		}
		if (!responseError.equals(other.responseError)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Values and Stores keep separate address lists; the keys here are part of the persisted
	 * format.
	 */
	private static enum Values implements PbStoreField {
		EXECUTION_TIME("executionTime"), RESPONSE_ERROR("responseError");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private static enum Stores implements PbStoreField {
		RESPONSE_STATUS_LINE("responseStatusLine");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
