package de.galberex.xzwo.lic.licence;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/** Licence message rate limits. */
public final class LicLicenceRate {

	/** Default instance of {@code LicLicenceRate}. */
	private static final LicLicenceRate DEFAULT_INSTANCE = new LicLicenceRate( Builder
			.newInstance() );

	/** Returns default instance of {@code LicLicenceRate}. */
	public static LicLicenceRate getDefaultInstance() {
		// The same shared instance is returned on every call; it has all three limits empty.
		return DEFAULT_INSTANCE;
	}

	/** Restores a {@code LicLicenceRate} from its store representation. */
	public static LicLicenceRate restore(final PbStore store) {
		// Absent or unparsable fields stay empty rather than failing, so any store yields an
		// instance.
		return LicLicenceRate.Builder.restore( store ).build();
	}

	/** Constructs a {@code LicLicenceRate} from a {@code Builder}. */
	private LicLicenceRate(final Builder builder) {
		PbArguments.checkNotNull( builder, "builder" );

		// The optionals are taken over without copying; the builder setters have already rejected
		// null, so no field is ever null.
		maxSecond = builder.maxSecond;
		maxMinute = builder.maxMinute;
		maxHour = builder.maxHour;
	}

	/** Licence messages may be received {@code maxSecond} times per second. */
	private final PbOptional<PbIntUnsigned> maxSecond;

	/**
	 * Returns max number of licence messages per second.
	 *
	 * <p>If this licence rate instance is in effect, licence messages may be
	 * received {@code maxSecond} times per second.</p>
	 */
	public PbOptional<PbIntUnsigned> getMaxSecond() {
		return maxSecond;
	}

	/** Licence messages may be received {@code maxMinute} times per minute. */
	private final PbOptional<PbIntUnsigned> maxMinute;

	/**
	 * Returns max number of licence messages per minute.
	 *
	 * <p>If this licence rate instance is in effect, licence messages may be
	 * received {@code maxMinute} times per minute.</p>
	 */
	public PbOptional<PbIntUnsigned> getMaxMinute() {
		return maxMinute;
	}

	/** Licence messages may be received {@code maxHour} times per hour. */
	private final PbOptional<PbIntUnsigned> maxHour;

	/**
	 * Returns max number of licence messages per hour.
	 *
	 * <p>If this licence rate instance is in effect, licence messages may be
	 * received {@code maxHour} times per hour.</p>
	 */
	public PbOptional<PbIntUnsigned> getMaxHour() {
		return maxHour;
	}

	/** Returns store representation of this {@code LicLicenceRate}. */
	public PbStore store() {
		// Only present limits are written, so an instance with all limits empty stores as an empty
		// store and restores to an equal instance.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if( maxSecond.isPresent() ) {
			storeBuilder.setValueInt( Values.MAX_SECOND.getAddress(),
					maxSecond.get().intValue() );
		}
		if( maxMinute.isPresent() ) {
			storeBuilder.setValueInt( Values.MAX_MINUTE.getAddress(),
					maxMinute.get().intValue() );
		}
		if( maxHour.isPresent() ) {
			storeBuilder.setValueInt( Values.MAX_HOUR.getAddress(),
					maxHour.get().intValue() );
		}

		return storeBuilder.build();
	}

	/** Returns a builder copied from this {@code LicLicenceRate}. */
	public Builder newBuilder() {
		return Builder.copyOf( this );
	}

	/**
	 * Lazily cached hash; zero means not yet computed. Racing threads compute the same value from
	 * the final fields, so the unsynchronised write is harmless.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		// A true hash of zero is recomputed on every call but stays correct.
		if( result == 0 ) {
			final int prime = 31;
			result = 1;
			result = prime * result + maxSecond.hashCode();
			result = prime * result + maxMinute.hashCode();
			result = prime * result + maxHour.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if( this == obj ) {
			return true;
		}

		if( !( obj instanceof LicLicenceRate ) ) {
			return false;
		}
		final LicLicenceRate other = (LicLicenceRate)obj;

		// Two cached hashes that differ prove inequality; any zero hash falls through to the field
		// checks.
		if( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) ) {
			return false;
		}

		if( !maxSecond.equals( other.maxSecond ) ) {
			return false;
		}

		if( !maxMinute.equals( other.maxMinute ) ) {
			return false;
		}

		if( !maxHour.equals( other.maxHour ) ) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the store form, so two equal instances print the same.
		return store().toString();
	}

	public static final class Builder {

		/** Returns a new {@code LicLicenceRate.Builder} instance. */
		public static Builder newInstance() {
			return new Builder();
		}

		/** Returns a new {@code LicLicenceRate.Builder} from a {@code LicLicenceRate}. */
		public static Builder copyOf(final LicLicenceRate source) {
			return new Builder( source );
		}

		/** Restores a {@code LicLicenceRate.Builder} from its store representation. */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull( store, "store" );

			final Builder builder = newInstance();

			// A missing or non-unsigned value yields an empty optional and the limit stays empty,
			// as the builder starts that way.
			final PbOptional<PbIntUnsigned> maxSecond = PbIntUnsigned.fromInt( store
					.getValueInt( Values.MAX_SECOND.getAddress() ) );
			if( maxSecond.isPresent() ) {
				builder.setMaxSecond( maxSecond );
			}

			final PbOptional<PbIntUnsigned> maxMinute = PbIntUnsigned.fromInt( store
					.getValueInt( Values.MAX_MINUTE.getAddress() ) );
			if( maxMinute.isPresent() ) {
				builder.setMaxMinute( maxMinute );
			}

			final PbOptional<PbIntUnsigned> maxHour = PbIntUnsigned.fromInt( store
					.getValueInt( Values.MAX_HOUR.getAddress() ) );
			if( maxHour.isPresent() ) {
				builder.setMaxHour( maxHour );
			}

			return builder;
		}

		/** Constructs a new {@code LicLicenceRate.Builder}. */
		private Builder() {
			// Every limit starts empty, meaning no limit of that kind is set.
			maxSecond = PbOptional.empty();
			maxMinute = PbOptional.empty();
			maxHour = PbOptional.empty();
		}

		/** Constructs a {@code LicLicenceRate.Builder} from a {@code LicLicenceRate}. */
		private Builder(final LicLicenceRate source) {
			PbArguments.checkNotNull( source, "source" );

			/* Field assignment relies on immutability of PbBaseTypes. */
			this.maxSecond = source.maxSecond;
			this.maxMinute = source.maxMinute;
			this.maxHour = source.maxHour;
		}

		/** Licence messages may be received {@code maxSecond} times per second. */
		private PbOptional<PbIntUnsigned> maxSecond;

		/**
		 * Returns max number of licence messages per second.
		 *
		 * <p>If the built licence rate instance is in effect, licence messages may be
		 * received {@code maxSecond} times per second.</p>
		 */
		public PbOptional<PbIntUnsigned> getMaxSecond() {
			return maxSecond;
		}

		/**
		 * Sets max number of licence messages per second.
		 *
		 * <p>If the built licence rate instance is in effect, licence messages may be
		 * received {@code maxSecond} times per second.</p>
		 *
		 * @param maxSecond
		 *        may be empty
		 */
		public Builder setMaxSecond(final PbOptional<PbIntUnsigned> maxSecond) {
			// Null is rejected; an empty optional is the way to clear a limit.
			PbArguments.checkNotNull( maxSecond, "maxSecond" );

			this.maxSecond = maxSecond;
			return this;
		}

		/** Licence messages may be received {@code maxMinute} times per minute. */
		private PbOptional<PbIntUnsigned> maxMinute;

		/**
		 * Returns max number of licence messages per minute.
		 *
		 * <p>If the built licence rate instance is in effect, licence messages may be
		 * received {@code maxMinute} times per minute.</p>
		 */
		public PbOptional<PbIntUnsigned> getMaxMinute() {
			return maxMinute;
		}

		/**
		 * Sets max number of licence messages per minute.
		 *
		 * <p>If the built licence rate instance is in effect, licence messages may be
		 * received {@code maxMinute} times per minute.</p>
		 *
		 * @param maxMinute
		 *        may be empty
		 */
		public Builder setMaxMinute(final PbOptional<PbIntUnsigned> maxMinute) {
			PbArguments.checkNotNull( maxMinute, "maxMinute" );

			this.maxMinute = maxMinute;
			return this;
		}

		/** Licence messages may be received {@code maxHour} times per hour. */
		private PbOptional<PbIntUnsigned> maxHour;

		/**
		 * Returns max number of licence messages per hour.
		 *
		 * <p>If the built licence rate instance is in effect, licence messages may be
		 * received {@code maxHour} times per hour.</p>
		 */
		public PbOptional<PbIntUnsigned> getMaxHour() {
			return maxHour;
		}

		/**
		 * Sets max number of licence messages per hour.
		 *
		 * <p>If the built licence rate instance is in effect, licence messages may be
		 * received {@code maxHour} times per hour.</p>
		 *
		 * @param maxHour
		 *        may be empty
		 */
		public Builder setMaxHour(final PbOptional<PbIntUnsigned> maxHour) {
			PbArguments.checkNotNull( maxHour, "maxHour" );

			this.maxHour = maxHour;
			return this;
		}

		/** Returns a new instance of {@code LicLicenceRate}. */
		public LicLicenceRate build() {
			return new LicLicenceRate( this );
		}

		/** Returns store representation of this {@code LicLicenceRate.Builder}. */
		public PbStore store() {
			// Each call builds a fresh instance, so the store reflects the builder's current
			// state.
			return build().store();
		}

		@Override
		public int hashCode() {
			// Hash and equality follow the values that would be built, so builders with equal
			// settings are equal even though they stay mutable.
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

		/**
		 * These names are the store addresses; changing one breaks restoring of stores written
		 * earlier.
		 */
		MAX_SECOND( "maxSecond" ), MAX_MINUTE( "maxMinute" ), MAX_HOUR( "maxHour" ), ;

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
