package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Expression combining a list of matches with a list operator (OR, XOR, AND, NOT).
 */
public class AnfeIpcxTelMatchExpression {

	/**
	 * Default {@link AnfeIpcxTelMatchExpression}.
	 * 
	 * @return default {@link AnfeIpcxTelMatchExpression}, not null
	 */
	public static AnfeIpcxTelMatchExpression getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restore {@link AnfeIpcxTelMatchExpression} from {@link PbStore}.
	 * 
	 * @param store
	 *            {@link PbStore}, not null
	 * 
	 * @return restored {@link AnfeIpcxTelMatchExpression}, not null
	 */
	public static AnfeIpcxTelMatchExpression restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * List operator.
	 * 
	 * @return {@link PbOptional} {@link AnfeIpcxTelMatchExpressionOperator}, not null
	 */
	public PbOptional<AnfeIpcxTelMatchExpressionOperator> getOperator() {
		return operator;
	}

	/**
	 * List of matches.
	 * 
	 * @return {@link PbOptional} {@link AnfeIpcxTelMatchList}, not null
	 */
	public PbOptional<AnfeIpcxTelMatchList> getMatches() {
		return matches;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (operator.isPresent()) {
			// The operator is stored by its string name, so that name is part of the stored
			// format.
			storeBuilder.setValue(Values.OPERATOR.getAddress(), operator.get().toString());
		}
		if (matches.isPresent()) {
			storeBuilder.setStore(Stores.MATCHES.getAddress(), matches.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * Create {@link AnfeIpcxTelMatchExpression} {@link Builder}.
	 * 
	 * @return {@link AnfeIpcxTelMatchExpression} {@link Builder}
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Lazily cached hash with 0 meaning not yet computed, as in the other match types.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = prime * 1 + (operator.hashCode());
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
		if (!(obj instanceof AnfeIpcxTelMatchExpression)) {
			return false;
		}
		final AnfeIpcxTelMatchExpression other = (AnfeIpcxTelMatchExpression) obj;
		// give advantage to unequal hash codes when fully evaluated
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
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
		return store().toString();
	}

	/**
	 * Construct {@link AnfeIpcxTelMatchExpression} from {@link Builder}.
	 * 
	 * @param builder
	 *            {@link Builder}, not null
	 */
	public AnfeIpcxTelMatchExpression(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		operator = builder.operator;
		matches = builder.matches;
	}

	/**
	 * {@link AnfeIpcxTelMatchExpression} builder.
	 */
	public static final class Builder {

		/**
		 * Create {@link Builder} of {@link AnfeIpcxTelMatchExpression}.
		 * 
		 * @return {@link Builder} of {@link AnfeIpcxTelMatchExpression}, not null
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Create {@link Builder} of {@link AnfeIpcxTelMatchExpression}.
		 * 
		 * @param source
		 *            {@link AnfeIpcxTelMatchExpression}, not null
		 * 
		 * @return {@link Builder} of {@link AnfeIpcxTelMatchExpression}, not null
		 */
		public static Builder copyOf(final AnfeIpcxTelMatchExpression source) {
			return new Builder(source);
		}

		/**
		 * Restore {@link AnfeIpcxTelMatchExpression} {@link Builder} from {@link PbStore}.
		 * 
		 * @param store
		 *            {@link PbStore}, not null
		 * 
		 * @return {@link AnfeIpcxTelMatchExpression} {@link Builder}, not null
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// An unknown operator name restores as an absent operator rather than failing.
			PbOptional<AnfeIpcxTelMatchExpressionOperator> operator = AnfeIpcxTelMatchExpressionOperator.fromString(store
					.getValue(Values.OPERATOR.getAddress()));
			if (operator.isPresent()) {
				builder.setOperator(operator.get());
			}
			PbOptional<PbStore> matches = store.getStore(Stores.MATCHES.getAddress());
			if (matches.isPresent()) {
				// Matches restore recursively through the list type, whose entries may nest
				// further expressions.
				builder.setMatches(AnfeIpcxTelMatchList.restore(matches.get()));
			}
			return builder;
		}

		private PbOptional<AnfeIpcxTelMatchExpressionOperator> operator;
		private PbOptional<AnfeIpcxTelMatchList> matches;

		private Builder() {
			operator = PbOptional.empty();
			matches = PbOptional.empty();
		}

		private Builder(final AnfeIpcxTelMatchExpression source) {
			PbArguments.checkNotNull(source, "source");
			operator = source.operator;
			matches = source.matches;
		}

		/**
		 * Get list operator.
		 * 
		 * @return {@link PbOptional} {@link AnfeIpcxTelMatchExpressionOperator}, not null
		 *         
		 * @see #setOperator(PbOptional)
		 */
		public PbOptional<AnfeIpcxTelMatchExpressionOperator> getOperator() {
			return operator;
		}

		/**
		 * Set list operator.
		 * 
		 * @param operator
		 *            {@link PbOptional} {@link AnfeIpcxTelMatchExpressionOperator}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getOperator()
		 */
		public Builder setOperator(final PbOptional<AnfeIpcxTelMatchExpressionOperator> operator) {
			PbArguments.checkNotNull(operator, "operator");
			this.operator = operator;
			return this;
		}

		/**
		 * Set list operator.
		 * 
		 * @param operator
		 *            {@link AnfeIpcxTelMatchExpressionOperator}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setOperator(PbOptional)
		 */
		public Builder setOperator(final AnfeIpcxTelMatchExpressionOperator operator) {
			return setOperator(PbOptional.of(operator));
		}

		/**
		 * Get list of matches.
		 * 
		 * @return {@link PbOptional} {@link AnfeIpcxTelMatchList}, not null
		 *         
		 * @see #setMatches(PbOptional)
		 */
		public PbOptional<AnfeIpcxTelMatchList> getMatches() {
			return matches;
		}

		/**
		 * Set list of matches.
		 * 
		 * @param matches
		 *            {@link PbOptional} {@link AnfeIpcxTelMatchList}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #getMatches()
		 */
		public Builder setMatches(final PbOptional<AnfeIpcxTelMatchList> matches) {
			PbArguments.checkNotNull(matches, "matches");
			this.matches = matches;
			return this;
		}

		/**
		 * Set list of matches.
		 * 
		 * @param matches
		 *            {@link AnfeIpcxTelMatchList}, not null
		 * 
		 * @return {@link Builder}, not null
		 *         
		 * @see #setMatches(PbOptional)
		 */
		public Builder setMatches(final AnfeIpcxTelMatchList matches) {
			return setMatches(PbOptional.of(matches));
		}

		/**
		 * Construct {@link AnfeIpcxTelMatchExpression}.
		 * 
		 * @return {@link AnfeIpcxTelMatchExpression}, not null
		 */
		public AnfeIpcxTelMatchExpression build() {
			return new AnfeIpcxTelMatchExpression(this);
		}

		/**
		 * Construct {@link PbStore}.
		 * 
		 * @return {@link PbStore}, not null
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a snapshot on each call, so the value tracks the builder's current fields.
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	};

	/**
	 * Field names for value fields.
	 */
	private static enum Values implements PbStoreField {
		/**
		 * List operator.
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

	/**
	 * Field names for store fields.
	 */
	private static enum Stores implements PbStoreField {
		/**
		 * List of matches.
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

	/**
	 * Both operator and matches are absent in the default instance.
	 */
	private static final AnfeIpcxTelMatchExpression DEFAULT_INSTANCE = new AnfeIpcxTelMatchExpression(Builder.newInstance());

	private final PbOptional<AnfeIpcxTelMatchExpressionOperator> operator;
	private final PbOptional<AnfeIpcxTelMatchList> matches;

	private int hash;
}
