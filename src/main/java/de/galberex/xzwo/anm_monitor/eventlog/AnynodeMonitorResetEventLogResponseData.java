/*
 * Records whether a reset succeeded and maps that single flag to an integer code under the
 * "result" address. restore treats a code of zero as success and any other code as failure, and a
 * store without the code leaves the default of false. store writes 0 for success and 1 for
 * failure. As a result, any failure code other than 1 is not preserved through a round trip. The
 * builder copies the flag into the built value, and a builder's equality, hash and text all come
 * from a built value.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorResetEventLogResponseData {

	private enum Values implements PbStoreField {
		RESULT("result");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
				final AnynodeMonitorResetEventLogResponseData source) {
			return new Builder(source);
		}

		/**
		 * This never throws for a missing result; a store without the address restores as failure.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<Integer> succeeded = store.getValueInt(Values.RESULT
					.getAddress());
			if (succeeded.isPresent())
				builder.setSucceeded(succeeded.get() == 0);

			return builder;
		}

		/**
		 * The default is failure. It is also the value of the shared default instance and of any
		 * restore that finds no result code.
		 */
		private boolean succeeded = false;

		private Builder() {
		}

		private Builder(final AnynodeMonitorResetEventLogResponseData source) {
			PbArguments.checkNotNull(source, "source");
			succeeded = source.succeeded;
		}

		public boolean isSucceeded() {
			return succeeded;
		}

		public Builder setSucceeded(final boolean succeeded) {
			PbArguments.checkNotNull(succeeded, "succeeded");
			this.succeeded = succeeded;
			return this;
		}

		public AnynodeMonitorResetEventLogResponseData build() {
			return new AnynodeMonitorResetEventLogResponseData(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Each call builds a new value, so the hash changes whenever setSucceeded changes the
			// flag.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;

			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private final boolean succeeded;
	/**
	 * The shared value built from Builder defaults reports failure.
	 */
	private final static AnynodeMonitorResetEventLogResponseData DEFAULT_INSTANCE = new AnynodeMonitorResetEventLogResponseData(
			Builder.newInstance());

	public static AnynodeMonitorResetEventLogResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnynodeMonitorResetEventLogResponseData restore(
			final PbStore store) {
		return Builder.restore(store).build();
	}

	private AnynodeMonitorResetEventLogResponseData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		succeeded = builder.succeeded;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	/**
	 * Writes the result as the integer code that restore reads, zero for success.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Failure is written as 1 whatever code was restored, so a stored code of 7 comes back out
		// as 1.
		storeBuilder.setValueInt(Values.RESULT.getAddress(), succeeded ? 0 : 1);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * A lazily cached hash in which zero means "not yet computed"; it is computed from the single
	 * flag.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(succeeded);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnynodeMonitorResetEventLogResponseData))
			return false;

		final AnynodeMonitorResetEventLogResponseData other = (AnynodeMonitorResetEventLogResponseData) obj;
		// When both hashes are cached and differ, the values are unequal without reading the flag.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (succeeded != other.succeeded)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store form, so it shows the 0 or 1 code rather than a boolean.
		final PbStore store = store();
		return store.toString();
	}
}
