/*
 * Immutable holder for three optional values: an execution DateTime, an AnfeIpcxHttpStatusLine and
 * an error text. Instances are created through the nested Builder and converted to and from a
 * PbStore. Builder.restore reads each field at its Values address and sets only the ones present.
 * build copies the builder's three optionals into a new instance, and store writes back only the
 * present ones, so an absent field stays absent across a round trip. Equality and hashing compare
 * the three optionals, and the hash is computed lazily and cached in the instance.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaHttpRequestInfo implements PbToStoreConvertible {
	
	/**
	 * Built from a fresh builder, so all three fields are empty and storing it writes no entries.
	 */
	private static final AnfeIpcxMsTeamsSbaHttpRequestInfo DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaHttpRequestInfo(Builder.newInstance());
	
	public static AnfeIpcxMsTeamsSbaHttpRequestInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Delegates to Builder.restore and builds at once; any PbRestorationException raised while
	 * restoring propagates unchanged.
	 */
	public static AnfeIpcxMsTeamsSbaHttpRequestInfo restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	private final PbOptional<DateTime> executionTime;
	private final PbOptional<AnfeIpcxHttpStatusLine> responseStatus;
	private final PbOptional<String> responseError;
	
	/**
	 * The three optionals are taken by reference; builder setters assign new optionals rather than
	 * altering these, so later builder edits never reach a built instance.
	 */
	public AnfeIpcxMsTeamsSbaHttpRequestInfo(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.executionTime = builder.executionTime;
		this.responseStatus = builder.responseStatus;
		this.responseError = builder.responseError;
	}
	
	public PbOptional<DateTime> getExecutionTime() {
		return executionTime;
	}
	
	public PbOptional<AnfeIpcxHttpStatusLine> getResponseStatus() {
		return responseStatus;
	}
	
	public PbOptional<String> getResponseError() {
		return responseError;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		return this.store(options, AnfeIpcxDateTimeFormat.getDefault());
	}
	
	/**
	 * Each present field is written under its Values address and absent fields produce no entry,
	 * which is how Builder.restore later tells them apart. The execution time becomes text in the
	 * given date format, and the status line is nested as its own sub-store.
	 */
	public PbStore store(final PbStoreOptions options, final AnfeIpcxDateTimeFormat dateTimeFormat) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.executionTime.isPresent()) {
			storeBuilder.setValue(Values.EXECUTION_TIME.getAddress(), AnfeIpcxDateTimeFormat.dateToString(this.executionTime.get(), dateTimeFormat));
		}
		if (this.responseStatus.isPresent()) {
			storeBuilder.setStore(Values.RESPONSE_STATUS.getAddress(), this.responseStatus.get().store());
		}
		if (this.responseError.isPresent()) {
			storeBuilder.setValue(Values.RESPONSE_ERROR.getAddress(), this.responseError.get());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Cached hash code, where 0 means it has not been computed yet.
	 */
	private int hash;
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// A computed hash that happens to be 0 looks like "not computed", so it is recalculated on
		// each call, with the same result.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.executionTime.hashCode();
			result = prime * result + this.responseStatus.hashCode();
			result = prime * result + this.responseError.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof AnfeIpcxMsTeamsSbaHttpRequestInfo)) {
			return false;
		} else {
			final AnfeIpcxMsTeamsSbaHttpRequestInfo other = (AnfeIpcxMsTeamsSbaHttpRequestInfo) obj;
			// Cached hashes are compared only when both sides have computed one; differing hashes
			// prove inequality, while equal or uncomputed hashes fall through to the field checks.
			if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
				return false;
			}
			if (!this.executionTime.equals(other.executionTime)) {
				return false;
			}
			if (!this.responseStatus.equals(other.responseStatus)) {
				return false;
			}
			if (!this.responseError.equals(other.responseError)) {
				return false;
			}
			return true;
		}
	}
	
	@Override
	public String toString() {
		// The text is the store built with the to-string options, so it shows only the fields that
		// are present.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	

	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final AnfeIpcxMsTeamsSbaHttpRequestInfo source) {
			return new Builder(source);
		}
		
		/**
		 * Each field is read on its own and a missing entry just leaves that builder field empty.
		 * The execution-time optional read from the store goes straight into DateTime.fromString.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			{
				final PbOptional<DateTime> value = DateTime.fromString(store.getValue(Values.EXECUTION_TIME.getAddress()));
				if (value.isPresent()) {
					builder.setExecutionTime(value.get());
				}
			}
			{
				final PbOptional<PbStore> value = store.getStore(Values.RESPONSE_STATUS.getAddress());
				if (value.isPresent()) {
					builder.setResponseStatus(AnfeIpcxHttpStatusLine.restore(value.get()));
				}
			}
			{
				final PbOptional<String> value = store.getValue(Values.RESPONSE_ERROR.getAddress());
				if (value.isPresent()) {
					builder.setResponseError(value.get());
				}
			}
			return builder;
		}
		
		private PbOptional<DateTime> executionTime;
		private PbOptional<AnfeIpcxHttpStatusLine> responseStatus;
		private PbOptional<String> responseError;
		
		private Builder() {
			this.executionTime = PbOptional.empty();
			this.responseStatus = PbOptional.empty();
			this.responseError = PbOptional.empty();
		}
		
		/**
		 * Shares the source's optional references; because setters replace rather than mutate
		 * them, editing the builder leaves the source unchanged.
		 */
		private Builder(final AnfeIpcxMsTeamsSbaHttpRequestInfo source) {
			PbArguments.checkNotNull(source, "source");
			this.executionTime = source.executionTime;
			this.responseStatus = source.responseStatus;
			this.responseError = source.responseError;
		}
		
		public PbOptional<DateTime> getExecutionTime() {
			return this.executionTime;
		}
		
		/**
		 * An empty optional clears the field; only a null optional is rejected by the argument
		 * check.
		 */
		public Builder setExecutionTime(final PbOptional<DateTime> executionTime) {
			PbArguments.checkNotNull(executionTime, "executionTime");
			this.executionTime = executionTime;
			return this;
		}
		
		/**
		 * Wraps the value with PbOptional.of and then goes through the optional setter.
		 */
		public Builder setExecutionTime(final DateTime executionTime) {
			return this.setExecutionTime(PbOptional.of(executionTime));
		}
		
		public PbOptional<AnfeIpcxHttpStatusLine> getResponseStatus() {
			return this.responseStatus;
		}
		
		public Builder setResponseStatus(final PbOptional<AnfeIpcxHttpStatusLine> responseStatus) {
			PbArguments.checkNotNull(responseStatus, "responseStatus");
			this.responseStatus = responseStatus;
			return this;
		}
		
		public Builder setResponseStatus(final AnfeIpcxHttpStatusLine responseStatus) {
			return this.setResponseStatus(PbOptional.of(responseStatus));
		}
		
		public PbOptional<String> getResponseError() {
			return this.responseError;
		}
		
		public Builder setResponseError(final PbOptional<String> responseError) {
			PbArguments.checkNotNull(responseError, "responseError");
			this.responseError = responseError;
			return this;
		}
		
		public Builder setResponseError(final String responseError) {
			return this.setResponseError(PbOptional.of(responseError));
		}
		
		public AnfeIpcxMsTeamsSbaHttpRequestInfo build() {
			return new AnfeIpcxMsTeamsSbaHttpRequestInfo(this);
		}
		
		public PbStore store(final PbStoreOptions options) {
			return this.build().store(options);
		}
		
		/**
		 * Builds a fresh instance on each call, so the hash is never cached here and follows the
		 * current fields, changing after any setter.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			} else {
				final Builder other = (Builder) obj;
				// Two builders are equal exactly when the instances they would build are equal,
				// that is when all three fields match.
				return this.build().equals(other.build());
			}
		}
		
		@Override
		public String toString() {
			return this.build().toString();
		}
	}
	
	/**
	 * Store keys used by both store and Builder.restore; renaming one means data written under the
	 * old key is read back as absent.
	 */
	private static enum Values implements PbStoreField {
		
		EXECUTION_TIME("executionTime"),
		RESPONSE_STATUS("responseStatus"),
		RESPONSE_ERROR("responseError");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
