package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Options of class {@link NamePage}.
 * <p>
 * This immutable class must be instantiated with its {@link Builder}. Builder
 * instances can be derived from other {@link NamePageOptions} or Store
 * instances using its static methods. {@link NamePageOptions} instances can be
 * modified using its {@link #newBuilder()} method.
 */
public final class NamePageOptions {
	/**
	 * Built from a fresh builder, so its comment is the empty string.
	 */
	private static final NamePageOptions DEFAULT_INSTANCE = new NamePageOptions(
			Builder.newInstance());

	public static NamePageOptions getDefaultInstance() {
		return NamePageOptions.DEFAULT_INSTANCE;
	}

	public static NamePageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	private final String comment;
	private int hash;

	private NamePageOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		this.comment = builder.comment;
	}

	/**
	 * Users comment
	 *
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Converts these options into a Store.
	 *
	 * @return This instance converted into a Store.
	 * @see Store
	 */
	public Store store() {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		return storeBuilder.build();
	}

	/**
	 * Constructs a {@link Builder} initialized with this instance.
	 *
	 * @return This instance's builder.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Gets the hash code for this instance.
	 *
	 * @return A hash code for this object.
	 */
	@Override
	public int hashCode() {
		/*
		 * Cache the hash code
		 */
		int result = this.hash;
		// Zero means "not yet computed". If the real hash happens to be 0, it is simply recomputed
		// on each call, which stays correct.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// comment is never null, because the builder starts with "" and setComment rejects
			// null.
			result = prime * result + comment.hashCode();
			this.hash = result;
		}
		return result;
	}

	/**
	 * Compares this instance with another object for equality.
	 *
	 * @param obj The reference object with which to compare.
	 * @return {@code true} if this object is the same as the obj argument;
	 * {@code false} otherwise.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NamePageOptions)) {
			return false;
		}
		final NamePageOptions other = (NamePageOptions) obj;
		/*
		 * A quick test based on hash code
		 */
		if (this.hash != 0) {
			if (other.hash != 0) {
				if (this.hash != other.hash) {
					return false;
				}
			}
		}
		/*
		 * Compare the fields
		 */
		if (!comment.equals(other.comment)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the string representation of the {@link Store} of this instance.
	 *
	 * @return The string representation.
	 * @see Store
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Its equality and hash come from the options it would build, so two builders with the same
	 * comment are equal.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final NamePageOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// A store without a comment key leaves the builder's empty default in place.
			final Optional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}

			return builder;
		}

		private String comment;

		private Builder() {
			comment = "";
		}

		private Builder(final NamePageOptions source) {
			Arguments.checkNotNull(source, "source");

			this.comment = source.comment;
		}

		/**
		 * Gets the user comment.
		 *
		 * @return The comment.
		 */
		public String getComment() {
			return comment;
		}

		/**
		 * Sets the user comment.
		 *
		 * @param comment The comment.
		 * @return This builder.
		 */
		public Builder setComment(final String comment) {
			Arguments.checkNotNull(comment, "comment");

			this.comment = comment;
			return this;
		}

		/**
		 * Constructs an instance of this builder.
		 *
		 * @return The instance.
		 */
		public NamePageOptions build() {
			return new NamePageOptions(this);
		}

		public Store store() {
			return build().store();
		}

		@Override
		public int hashCode() {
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
	}

	private enum Values implements StoreField {
		/**
		 * This address string is the key used in stored data. Renaming it stops restore from
		 * reading values written earlier.
		 */
		COMMENT("comment");

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
