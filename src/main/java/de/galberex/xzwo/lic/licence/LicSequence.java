package de.galberex.xzwo.lic.licence;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A sequence is an element of a signed list of licences and is used to
 * uniquely identify licences but may also be used to order a licence list.
 */
public final class LicSequence {

	/** Restores a {@code LicSequence} from its store representation. */
	public static LicSequence restore(final PbStore store)
			throws PbRestorationException {
		return Builder.restore( store ).build();
	}

	/** Constructs a {@code LicSequence} from a {@code Builder}. */
	private LicSequence(final Builder builder) {
		PbArguments.checkNotNull( builder, "builder" );

		identifier = builder.identifier;
		time = builder.time;
	}

	/** Identifier of the sequence. */
	private final String identifier;

	/** Returns identifier of the sequence. */
	public String getIdentifier() {
		return identifier;
	}

	/** The time of this sequence. */
	private final DateTime time;

	/** Returns time of this sequence. */
	public DateTime getTime() {
		return time;
	}

	/** Returns store representation of this {@code LicSequence}. */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue( Values.IDENTIFIER.getAddress(), identifier );
		// The time is stored as text and read back through the date-time parser, so its string
		// form must round-trip.
		storeBuilder.setValue( Values.TIME.getAddress(), time.toString() );

		return storeBuilder.build();
	}

	/** Returns a builder copied from this {@code LicSequence}. */
	public Builder newBuilder() {
		return Builder.copyOf( this );
	}

	private int hash;

	/**
	 * Lazily cached hash like the rate class; safe to race because the fields are final and never
	 * null.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if( result == 0 ) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + time.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if( this == obj ) {
			return true;
		}

		if( !( obj instanceof LicSequence ) ) {
			return false;
		}
		final LicSequence other = (LicSequence)obj;

		// Differing cached hashes prove inequality; a zero hash means not yet computed.
		if( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) ) {
			return false;
		}

		if( !identifier.equals( other.identifier ) ) {
			return false;
		}

		if( !time.equals( other.time ) ) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		/** Returns a new {@code LicSequence.Builder} instance. */
		public static Builder newInstance(final String identifier,
				final DateTime time) {
			return new Builder( identifier, time );
		}

		/** Returns a new {@code LicSequence.Builder} from a {@code LicSequence}. */
		public static Builder copyOf(final LicSequence source) {
			return new Builder( source );
		}

		/** Restores a {@code LicSequence.Builder} from its store representation. */
		public static Builder restore(final PbStore store)
				throws PbRestorationException {
			PbArguments.checkNotNull( store, "store" );

			final PbOptional<String> identifier = store.getValue( Values.IDENTIFIER
					.getAddress() );
			// Both fields are mandatory; a missing identifier or time makes restoring throw
			// instead of yielding a partial sequence.
			if( !identifier.isPresent() ) {
				throw PbRestorationException.newMissingAddressInstance( Values.IDENTIFIER
						.getAddress() );
			}

			// An unparsable time is treated the same as a missing one.
			final PbOptional<DateTime> time = DateTime.fromString( store
					.getValue( Values.TIME.getAddress() ) );
			if( !time.isPresent() ) {
				throw PbRestorationException.newMissingAddressInstance( Values.TIME
						.getAddress() );
			}

			final Builder builder = newInstance( identifier.get(), time.get() );

			return builder;
		}

		/** Constructs a new {@code LicSequence.Builder}. */
		private Builder(final String identifier, final DateTime time) {
			// Going through the setters makes the constructor reject null identifier and time.
			setIdentifier( identifier );
			setTime( time );
		}

		/** Constructs a {@code LicSequence.Builder} from a {@code LicSequence}. */
		private Builder(final LicSequence source) {
			PbArguments.checkNotNull( source, "source" );

			// Fields are copied without checks because the source already holds non-null values.
			identifier = source.identifier;
			time = source.time;
		}

		/** Identifier of the sequence. */
		private String identifier;

		/** Returns identifier of the sequence. */
		public String getIdentifier() {
			return identifier;
		}

		/** Sets identifier of the sequence. Must not be {@code null}. */
		public Builder setIdentifier(final String identifier) {
			PbArguments.checkNotNull( identifier, "identifier" );

			this.identifier = identifier;
			return this;
		}

		/** The time of this sequence. */
		private DateTime time;

		/** Returns time of this sequence. */
		public DateTime getTime() {
			return time;
		}

		/** Sets time of this sequence. Must not be {@code null}. */
		public Builder setTime(final DateTime time) {
			PbArguments.checkNotNull( time, "time" );

			this.time = time;
			return this;
		}

		/** Returns a new instance of {@code LicSequence}. */
		public LicSequence build() {
			return new LicSequence( this );
		}

		/**
		 * Returns store representation of this {@code LicSequence.Builder}.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if( this == obj ) {
				return true;
			}

			if( !( obj instanceof Builder ) ) {
				return false;
			}
			final Builder other = (Builder)obj;

			return build().equals( other.build() );
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	private static enum Values implements PbStoreField {

		IDENTIFIER( "identifier" ), TIME( "time" ), ;

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull( address, "address" );
			this.address = PbStoreAddress.newInstance( address );
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
