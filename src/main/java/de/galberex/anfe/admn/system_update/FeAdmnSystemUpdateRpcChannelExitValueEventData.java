/*
 * An immutable value carrying the single long exit value of a system update channel, with a
 * mutable Builder and conversion to and from a PbStore under the key "exitValue". restore reads
 * the store through Builder.restore and builds; store writes the value back. The hash is computed
 * lazily and cached, and equals uses two differing cached hashes as a quick rejection. The
 * Builder's equality, hash and text are taken from a freshly built instance.
 */
package de.galberex.anfe.admn.system_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class FeAdmnSystemUpdateRpcChannelExitValueEventData {

	public static FeAdmnSystemUpdateRpcChannelExitValueEventData restore(final PbStore store)
			throws PbRestorationException {
		return Builder.restore(store).build();
	}



	private final long	exitValue;

	/**
	 * Lazily cached hash; 0 means not yet computed, so a value whose hash really is 0 is
	 * recomputed on every call.
	 */
	private int			hash;



	private FeAdmnSystemUpdateRpcChannelExitValueEventData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		exitValue = builder.exitValue;
	}



	public long getExitValue() {
		return exitValue;
	}



	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueLong(Values.EXIT_VALUE.getAddress(), exitValue);

		return storeBuilder.build();
	}



	public Builder newBuilder() {
		return Builder.copyOf(this);
	}



	@Override
	public int hashCode() {
		int result = hash;
		// Computes 31 * 1 + PbLongs.hashCode(exitValue) once and stores it for later calls.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + PbLongs.hashCode(exitValue);

			hash = result;
		}
		return result;
	}



	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof FeAdmnSystemUpdateRpcChannelExitValueEventData)) {
			return false;
		}

		final FeAdmnSystemUpdateRpcChannelExitValueEventData other =
				(FeAdmnSystemUpdateRpcChannelExitValueEventData) obj;
		// Only when both sides have already cached a hash and these differ is the result decided
		// without comparing fields; otherwise it falls through to the field check.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (exitValue != other.exitValue) {
			return false;
		}

		return true;
	}



	@Override
	public String toString() {
		return store().toString();
	}



	@SuppressWarnings("javadoc")
	public static final class Builder {

		public static Builder newInstance(final long exitValue) {
			return new Builder(exitValue);
		}



		public static Builder copyOf(final FeAdmnSystemUpdateRpcChannelExitValueEventData source) {
			return new Builder(source);
		}



		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// An absent "exitValue" key fails restoration with an exception naming that address
			// rather than defaulting to zero.
			final PbOptional<Long> exitValue = store.getValueLong(Values.EXIT_VALUE.getAddress());
			if (!exitValue.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.EXIT_VALUE.getAddress());
			}

			final Builder builder =
					newInstance(exitValue.get());
			return builder;
		}



		private long exitValue;



		private Builder(final long exitValue) {
			setExitValue(exitValue);
		}



		private Builder(final FeAdmnSystemUpdateRpcChannelExitValueEventData source) {
			PbArguments.checkNotNull(source, "source");

			// Copies the field directly, so the builder starts from the source's value.
			exitValue = source.exitValue;
		}



		public long getExitValue() {
			return exitValue;
		}



		public Builder setExitValue(final long exitValue) {
			PbArguments.checkNotNull(exitValue, "exitValue");

			this.exitValue = exitValue;
			return this;
		}



		public FeAdmnSystemUpdateRpcChannelExitValueEventData build() {
			return new FeAdmnSystemUpdateRpcChannelExitValueEventData(this);
		}



		public PbStore store() {
			return build().store();
		}



		@Override
		public int hashCode() {
			// Builds a new instance on each call, so the hash follows the builder's current value
			// and is never cached.
			return build().hashCode();
		}



		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;
			// Two builders are equal when the values they would build are equal.
			return build().equals(other.build());
		}



		@Override
		public String toString() {
			return build().toString();
		}

	}



	private static enum Values implements PbStoreField {

		/**
		 * The only stored field, kept under the store key "exitValue".
		 */
		EXIT_VALUE("exitValue");



		private final PbStoreAddress address;



		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			// The address is created once per enum constant and reused by store and restore.
			this.address = PbStoreAddress.newInstance(address);
		}



		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
