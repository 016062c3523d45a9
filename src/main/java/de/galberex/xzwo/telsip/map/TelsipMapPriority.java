/*
 * Immutable pair of incoming and outgoing flags, each a PbDefaultable whose effective value falls
 * back to true. Instances come from the nested Builder, which starts both flags at
 * PbDefaultable.getDefault() and accepts a PbDefaultable, a Boolean or a boolean. store writes a
 * flag only when it is not default or the options ask for defaults. restore sets only the keys
 * that yield a value, so a flag that was never written stays default. hashCode is cached, and
 * equals uses that cache to reject early.
 */
package de.galberex.xzwo.telsip.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class TelsipMapPriority {

	private static final TelsipMapPriority DEFAULT_INSTANCE = new TelsipMapPriority(Builder.newInstance());

	public static TelsipMapPriority getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelsipMapPriority restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Store keys for the two flags; the stored form depends on these texts.
	 */
	private enum Values implements PbStoreField {
		INCOMING("incoming"), OUTGOING("outgoing");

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

	/**
	 * Fallback for a default flag in store: with defaults included, a default incoming flag is
	 * written as true.
	 */
	public static boolean getIncomingDefault() {
		return true;
	}

	public static boolean getOutgoingDefault() {
		return true;
	}

	private final PbDefaultable<Boolean> incoming;
	private final PbDefaultable<Boolean> outgoing;

	// cached HashCode value
	private int hash;

	private TelsipMapPriority(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.incoming = builder.incoming;
		this.outgoing = builder.outgoing;
	}

	public PbDefaultable<Boolean> getIncoming() {
		return incoming;
	}

	public PbDefaultable<Boolean> getOutgoing() {
		return outgoing;
	}

	public PbStore store(final PbStoreOptions storeOptions) {
		PbArguments.checkNotNull(storeOptions, "storeOptions");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// A flag that is not default is written even when its value equals the fallback; a default
		// flag is written only when the options include defaults, so an explicit true and a
		// default can store differently.
		if (!incoming.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.INCOMING.getAddress(), incoming.orDefault(getIncomingDefault()));
		}

		if (!outgoing.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.OUTGOING.getAddress(), outgoing.orDefault(getOutgoingDefault()));
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;

		// Zero marks an uncomputed hash; the result is 31 * (31 + incoming hash) + outgoing hash,
		// and it is kept for later calls.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + incoming.hashCode();

			result = prime * result + outgoing.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TelsipMapPriority)) {
			return false;
		}

		final TelsipMapPriority other = (TelsipMapPriority) obj;

		// Cached hashes that differ prove inequality without comparing fields; equal or uncached
		// hashes fall through to the field comparison.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!incoming.equals(other.incoming)) {
			return false;
		}

		if (!outgoing.equals(other.outgoing)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public final static class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelsipMapPriority source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// When the key yields no value, the flag keeps its default from newInstance.
			final PbOptional<Boolean> incoming = store.getValueBool(Values.INCOMING.getAddress());
			if (incoming.isPresent()) {
				builder.setIncoming(incoming.get());
			}

			final PbOptional<Boolean> outgoing = store.getValueBool(Values.OUTGOING.getAddress());
			if (outgoing.isPresent()) {
				builder.setOutgoing(outgoing.get());
			}

			return builder;
		}

		private PbDefaultable<Boolean> incoming;
		private PbDefaultable<Boolean> outgoing;

		private Builder() {
			incoming = PbDefaultable.getDefault();

			outgoing = PbDefaultable.getDefault();
		}

		private Builder(final TelsipMapPriority source) {
			PbArguments.checkNotNull(source, "source");

			incoming = source.incoming;

			outgoing = source.outgoing;
		}

		public PbDefaultable<Boolean> getIncoming() {
			return incoming;
		}

		public Builder setIncoming(final PbDefaultable<Boolean> incoming) {
			PbArguments.checkNotNull(incoming, "incoming");

			this.incoming = incoming;

			return this;
		}

		/**
		 * The Boolean form wraps its value with PbDefaultable.of, and the boolean form boxes it
		 * and delegates here, so all three setters end at the null-checked one.
		 */
		public Builder setIncoming(final Boolean incoming) {
			return setIncoming(PbDefaultable.of(incoming));
		}

		public Builder setIncoming(final boolean incoming) {
			return setIncoming(Boolean.valueOf(incoming));
		}

		public PbDefaultable<Boolean> getOutgoing() {
			return outgoing;
		}

		public Builder setOutgoing(final PbDefaultable<Boolean> outgoing) {
			PbArguments.checkNotNull(outgoing, "outgoing");

			this.outgoing = outgoing;

			return this;
		}

		/**
		 * Same wrapping chain as for incoming: boolean boxes to Boolean, which wraps via
		 * PbDefaultable.of.
		 */
		public Builder setOutgoing(final Boolean outgoing) {
			return setOutgoing(PbDefaultable.of(outgoing));
		}

		public Builder setOutgoing(final boolean outgoing) {
			return setOutgoing(Boolean.valueOf(outgoing));
		}

		public TelsipMapPriority build() {
			return new TelsipMapPriority(this);
		}

		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// Builds a fresh value on each call, so the builder's hash is never cached.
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

			// Builders are equal when the values they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
