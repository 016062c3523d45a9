/*
 * Holds an immutable pair of a match operator and a list of telephone matches, and converts it to
 * and from a PbStore. Builder starts with OR and the empty match list, and build() copies its two
 * fields into a new instance. store() writes the operator under the "operator" value address and
 * the list under the "matches" sub-store. restore() reads those same addresses back, and any field
 * it does not find keeps the Builder default. The hash code is computed on first use and then kept
 * in a mutable field.
 */
package de.galberex.xzwo.usrdb.tel.match;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.match.TelMatchExpressionOperator;
import de.galberex.xzwo.usrdb.UsrdbMarker;

public final class UsrdbTelMatchExpression {

	public static UsrdbTelMatchExpression getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores through the Builder, so a store with neither address gives a value equal to
	 * getDefaultInstance().
	 */
	public static UsrdbTelMatchExpression restore(final PbStore store, final UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}

	// API

	private UsrdbTelMatchExpression(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.operator = builder.operator;
		this.matches = builder.matches;
	}

	public TelMatchExpressionOperator getOperator() {
		return operator;
	}

	public UsrdbTelMatchList getMatches() {
		return matches;
	}

	@SuppressWarnings("CheckReturnValue")
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The addresses here must match the ones restore() reads, or a round trip would lose the
		// field.
		storeBuilder.setValue(Values.OPERATOR.getAddress(), operator);
		storeBuilder.setStore(Stores.MATCHES.getAddress(), matches.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A cached value of 0 means not yet computed, so a hash that really works out to 0 is
		// recomputed on every call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + operator.hashCode();
			result = prime * result + matches.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrdbTelMatchExpression)) {
			return false;
		}
		final UsrdbTelMatchExpression other = (UsrdbTelMatchExpression)obj;
		// Compares cached hashes only when both sides have computed one; differing hashes then
		// prove the objects are unequal without comparing fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!operator.equals(other.operator)) {
			return false;
		}
		if (!matches.equals(other.matches)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form, so the text shows the same operator and matches layout that
		// store() writes.
		return store().toString();
	}

	// Builder

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final UsrdbTelMatchExpression source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store, final UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// If the value is absent or fromString yields nothing, the operator stays at its
			// default of OR.
			final PbOptional<TelMatchExpressionOperator> operator = TelMatchExpressionOperator.fromString(store.getValue(Values.OPERATOR.getAddress()));
			if (operator.isPresent()) {
				builder.setOperator(operator.get());
			}
			// A missing matches sub-store leaves the empty list in place rather than failing.
			final PbOptional<PbStore> matches = store.getStore(Stores.MATCHES.getAddress());
			if (matches.isPresent()) {
				builder.setMatches(UsrdbTelMatchList.restore(matches.get(), usrdbMarker));
			}
			return builder;
		}

		// API

		private TelMatchExpressionOperator operator = TelMatchExpressionOperator.OR;
		/**
		 * These defaults are what getDefaultInstance() and a partial restore() end up with.
		 */
		private UsrdbTelMatchList matches = UsrdbTelMatchList.getEmptyInstance();

		private Builder() {
			// hide
		}

		/**
		 * Copies the references to the operator and the match list, not the data inside them.
		 */
		private Builder(final UsrdbTelMatchExpression source) {
			PbArguments.checkNotNull(source, "source");
			this.operator = source.operator;
			this.matches = source.matches;
		}

		public TelMatchExpressionOperator getOperator() {
			return operator;
		}

		/**
		 * The null check keeps both fields non-null, which hashCode() and equals() rely on.
		 */
		public Builder setOperator(final TelMatchExpressionOperator operator) {
			PbArguments.checkNotNull(operator, "operator");
			this.operator = operator;
			return this;
		}

		public UsrdbTelMatchList getMatches() {
			return matches;
		}

		public Builder setMatches(final UsrdbTelMatchList matches) {
			PbArguments.checkNotNull(matches, "matches");
			this.matches = matches;
			return this;
		}

		public UsrdbTelMatchExpression build() {
			return new UsrdbTelMatchExpression(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a new instance on each call, so the result follows the Builder's current
			// fields and changes when they are set.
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
			final Builder other = (Builder)obj;
			// Two builders are equal exactly when the expressions they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	// Storage representation

	private static enum Values implements PbStoreField {

		/**
		 * The string is the key name under which the operator is written to and read from the
		 * store.
		 */
		OPERATOR("operator");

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

	private static enum Stores implements PbStoreField {

		/**
		 * The sub-store key that holds the serialized UsrdbTelMatchList.
		 */
		MATCHES("matches");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	// Implementation

	private static final UsrdbTelMatchExpression DEFAULT_INSTANCE = new UsrdbTelMatchExpression(Builder.newInstance());

	private final TelMatchExpressionOperator operator;
	private final UsrdbTelMatchList matches;

	/**
	 * Lazily filled by hashCode(); it stays 0 until first computed.
	 */
	private int hash;
}
