/*
 * Immutable options that hold one flag, exclusiveAccessAllowed, which defaults to true, together
 * with a mutable Builder. store writes the flag into a PbStore under the address held by the
 * Values enum, and restore reads it back through the Builder. newBuilder and Builder.copyOf carry
 * an existing value into a new builder. The Builder takes its hashCode, equals and toString from
 * an instance built at call time, so two builders compare by their current contents. The options
 * class computes its hash on first use and caches it.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class XzwoSystemMainControlSessionEstablisherOptions {

	/**
	 * Maps each stored field to its PbStoreAddress; store and restore use the same constant, so
	 * the key is written and read consistently.
	 */
	private enum Values
		implements PbStoreField {

		EXCLUSIVE_ACCESS_ALLOWED("exclusiveAccessAllowed");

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

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(XzwoSystemMainControlSessionEstablisherOptions source) {
			return new Builder(source);
		}

		/**
		 * If the store has no value for the flag, the builder keeps its default. An empty store
		 * therefore restores options with exclusiveAccessAllowed true.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			PbOptional<Boolean> exclusiveAccessAllowed = store.getValueBool(Values.EXCLUSIVE_ACCESS_ALLOWED.getAddress());
			if (exclusiveAccessAllowed.isPresent()) {
				builder.setExclusiveAccessAllowed(exclusiveAccessAllowed.get());
			}

			return builder;
		}

		/**
		 * Default used by newInstance, restore when the value is absent, and DEFAULT_INSTANCE.
		 */
		private boolean exclusiveAccessAllowed = true;

		private Builder() {
		}

		private Builder(XzwoSystemMainControlSessionEstablisherOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.exclusiveAccessAllowed = source.exclusiveAccessAllowed;
		}

		public boolean isExclusiveAccessAllowed() {
			return exclusiveAccessAllowed;
		}

		public Builder setExclusiveAccessAllowed(boolean exclusiveAccessAllowed) {
			this.exclusiveAccessAllowed = exclusiveAccessAllowed;
			return this;
		}

		public XzwoSystemMainControlSessionEstablisherOptions build() {
			return new XzwoSystemMainControlSessionEstablisherOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * A new instance is built on each call, so the hash follows whatever the builder holds at
		 * that moment.
		 */
		@Override
		public final int hashCode() {
			return build().hashCode();
		}

		/**
		 * Only other Builders can be equal; a built options object never equals a builder, even
		 * with the same flag.
		 */
		@Override
		public final boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}

	}

	/**
	 * Built from a fresh Builder, so its flag is true.
	 */
	private static final XzwoSystemMainControlSessionEstablisherOptions DEFAULT_INSTANCE =
		new XzwoSystemMainControlSessionEstablisherOptions(Builder.newInstance());

	public static XzwoSystemMainControlSessionEstablisherOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static XzwoSystemMainControlSessionEstablisherOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final boolean exclusiveAccessAllowed;

	/**
	 * Zero means the hash has not been computed yet. hashCode fills it in on first use.
	 */
	private int hash;

	protected XzwoSystemMainControlSessionEstablisherOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.exclusiveAccessAllowed = builder.exclusiveAccessAllowed;
	}

	public final boolean isExclusiveAccessAllowed() {
		return exclusiveAccessAllowed;
	}

	public PbStore store() {
		PbStore.Builder store = PbStore.Builder.newInstance();
		store.setValueBool(Values.EXCLUSIVE_ACCESS_ALLOWED.getAddress(), exclusiveAccessAllowed);
		return store.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Starts from 1 and gives 31 * 1 + Booleans.hashCode(flag). The result is stored so later
		// calls skip the work.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(this.exclusiveAccessAllowed);
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof XzwoSystemMainControlSessionEstablisherOptions)) {
			return false;
		}
		XzwoSystemMainControlSessionEstablisherOptions other = (XzwoSystemMainControlSessionEstablisherOptions) obj;
		// When both hashes are already cached and differ, the objects cannot be equal, so the
		// field comparison is skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (this.exclusiveAccessAllowed != other.exclusiveAccessAllowed) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses the PbStore form, so the text shows the stored field address and value.
		return store().toString();
	}

}
