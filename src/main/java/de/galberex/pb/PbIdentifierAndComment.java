/*
 * An immutable pair of an identifier and a comment string, created only through Builder. The
 * builder starts the comment as "" and rejects null for either field, so neither field of a built
 * instance is ever null. store writes both values under the addresses in Values; Builder.restore
 * reads them back, throwing when the identifier is missing or invalid and keeping "" when the
 * comment is absent. The hash code is computed on first use and cached.
 */
package de.galberex.pb;

/**
 * A class which consists a identifier and a comment.
 */
public final class PbIdentifierAndComment {

	public static PbIdentifierAndComment newInstance(final PbIdentifier identifier, final String comment) {
		return Builder.newInstance(identifier).setComment(comment).build();
	}

	public static PbIdentifierAndComment restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * The builder's current values are copied, so changing the builder afterwards leaves this
	 * instance unchanged.
	 */
	private PbIdentifierAndComment(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		identifier = builder.identifier;
		comment = builder.comment;
	}

	public PbIdentifier getIdentifier() {
		return identifier;
	}

	public String getComment() {
		return comment;
	}

	public PbStore store() { 
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// A hash of 0 means it has not been computed yet; if the real hash is 0, it is computed
		// again on each call, which gives the same result.
		if (hash == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + comment.hashCode();
			hash = result;
		}
		return hash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbIdentifierAndComment)) {
			return false;
		}
		final PbIdentifierAndComment other = (PbIdentifierAndComment) obj;
		// This shortcut applies only when both hashes are already cached; an uncached 0 on either
		// side skips it.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(final PbIdentifier identifier) {
			return new Builder(identifier);
		}

		public static Builder copyOf(final PbIdentifierAndComment source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			// The string-optional overload of fromString returns empty for both an absent address
			// and a malformed value, so both cases lead to the exception below.
			final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
			if (!identifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
			}
			final Builder builder = Builder.newInstance(identifier.get());
			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			// Without a stored comment, the builder keeps its default "".
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}
			return builder;
		}
		
		/**
		 * Goes through setIdentifier so that a null identifier is rejected as soon as the builder
		 * is created.
		 */
		private Builder(final PbIdentifier identifier) {
			setIdentifier(identifier);
		}

		/**
		 * No checks are needed here because the fields of a built instance are already non-null.
		 */
		private Builder(final PbIdentifierAndComment source) {
			PbArguments.checkNotNull(source, "source");
			identifier = source.identifier;
			comment = source.comment;
		}

		public PbIdentifier getIdentifier() {
			return identifier;
		}

		public Builder setIdentifier(final PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}

		public String getComment() {
			return comment;
		}

		public Builder setComment(final String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public PbIdentifierAndComment build() {
			return new PbIdentifierAndComment(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builders are compared and hashed by building a snapshot, so two builders are equal
		 * exactly when their built values are equal, and the hash changes whenever the builder is
		 * modified.
		 */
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

		private PbIdentifier identifier;
		/**
		 * This default lets a builder that was given only an identifier build a valid instance.
		 */
		private String comment = "";

	}

	/**
	 * store and Builder.restore both take their addresses from these constants, so the two stay in
	 * step.
	 */
	private enum Values implements PbStoreField {
		IDENTIFIER("identifier"),
		COMMENT("comment");

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private final PbStoreAddress address;
	}

	private final PbIdentifier identifier;
	private final String comment;
	private int hash;

}
