package de.galberex.anfe.backend;

import de.galberex.anfe.user_experience_program.UserExperienceProgramAgreement;
import de.galberex.anfe.user_experience_program.UserExperienceProgramServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Preferences of the user experience program, which can be stored in and
 * restored from a {@link Store}.
 * 
 */
public final class UserExperienceProgramBackendPreferences {

	/**
	 * The only default instance you should ever need.
	 */
	private static final UserExperienceProgramBackendPreferences DEFAULT_INSTANCE = new UserExperienceProgramBackendPreferences(
			Builder.newInstance());

	/**
	 * @return A default instance of the
	 *         UserExperienceProgramBackendPreferences.
	 */
	public static UserExperienceProgramBackendPreferences getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * @param store
	 *            a Store to restore props from.
	 * @return A UserExperienceProgramBackendPreferences restored from a Store.
	 */
	public static UserExperienceProgramBackendPreferences restore(PbStore store) {
		// Absent or unparsable entries leave the field empty, so an empty store restores to an
		// instance equal to the default.
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new UserExperienceProgramBackendPreferences from the given
	 * UserExperienceProgramServiceOptions.
	 * 
	 * @param options
	 *            The given service options.
	 * @return A new UserExperienceProgramBackendPreferences
	 */
	public static UserExperienceProgramBackendPreferences fromServiceOptions(
			UserExperienceProgramServiceOptions options) {
		return Builder.fromServiceOptions(options).build();
	}

	/**
	 * enumerates this settings.
	 */
	private enum Values implements PbStoreField {
		/**
		 * These address strings are the keys written by store() and read by Builder.restore();
		 * renaming one orphans values already persisted under the old key.
		 */
		AGREEMENT("agreement"), DATE_TIME_OF_DECISION("dateTimeOfDecision"), DATA_SENT_UNTIL(
				"dataSentUntil");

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

	private final PbOptional<UserExperienceProgramAgreement> agreement;

	private final PbOptional<DateTime> dateTimeOfDecision;

	private final PbOptional<PbDate> dataSentUntil;

	/**
	 * Cached hash value of this instance.
	 */
	private int hash;

	/**
	 * Fields are taken as-is from the builder; the builder setters reject null Optionals, so every
	 * field is a non-null Optional and hashCode/equals can call it without checks.
	 */
	private UserExperienceProgramBackendPreferences(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.agreement = builder.agreement;
		this.dateTimeOfDecision = builder.dateTimeOfDecision;
		this.dataSentUntil = builder.dataSentUntil;
	}

	/**
	 * The 'agreement' of the session.
	 */
	public PbOptional<UserExperienceProgramAgreement> getAgreement() {
		return agreement;
	}

	/**
	 * Date and time of the time when this agreement was gained.
	 */
	public PbOptional<DateTime> getDateTimeOfDecision() {
		return dateTimeOfDecision;
	}

	/**
	 * Date, where the data of this 'user experience program' was sent last.
	 */
	public PbOptional<PbDate> getDataSentUntil() {
		return dataSentUntil;
	}

	/**
	 * @return The Store representation of the given
	 *         UserExperienceProgramBackendPreferences.
	 * @see #newBuilder()
	 */
	public PbStore store() {
		// Empty Optionals are skipped rather than written, so a default instance stores as an
		// empty Store and restore() maps the missing key back to empty.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (agreement.isPresent()) {
			storeBuilder.setValue(Values.AGREEMENT.getAddress(),
					agreement.get());
		}
		if (dateTimeOfDecision.isPresent()) {
			storeBuilder.setValue(Values.DATE_TIME_OF_DECISION.getAddress(),
					dateTimeOfDecision.get());
		}
		if (dataSentUntil.isPresent()) {
			storeBuilder.setValue(Values.DATA_SENT_UNTIL.getAddress(),
					dataSentUntil.get());
		}
		return storeBuilder.build();
	}

	/**
	 * Applies the given UserExperienceProgramBackendPreferences to an existing
	 * UserExperienceProgramServiceOptions and returns a new instance of
	 * UserExperienceProgramServiceOptions
	 * 
	 * @param options
	 *            which should be extended
	 * @return a new instance of UserExperienceProgramServiceOptions.
	 */
	public UserExperienceProgramServiceOptions applyTo(
			UserExperienceProgramServiceOptions options) {
		PbArguments.checkNotNull(options, "options");

		// Works on a builder copy of the given options, so the argument itself is left as it was
		// and a new instance is returned.
		return applyTo(options.newBuilder()).build();
	}

	/**
	 * Applies the given UserExperienceProgramBackendPreferences to an existing
	 * UserExperienceProgramServiceOptions.Builder instance and returns the
	 * given instance.
	 * 
	 * @param builder
	 *            which should be extended.
	 * @return the given instance of Builder.
	 */
	public UserExperienceProgramServiceOptions.Builder applyTo(
			UserExperienceProgramServiceOptions.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// All three fields are always set, including empty ones, so an empty value here clears
		// whatever the builder held before.
		return builder.setAgreement(agreement)
				.setDateTimeOfDecision(dateTimeOfDecision)
				.setDataSentUntil(dataSentUntil);
	}

	/**
	 * @return A new UserExperienceProgramBackendPreferences.Builder for this
	 *         type of object.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash of 0 means "not yet computed"; if the real hash happens to be 0, it is recomputed
		// on every call, which is still correct. The unsynchronized write is harmless because
		// every thread computes the same value from final fields.
		int result = hash;
		if (result == 0) {
			final int prime = 31;

			result = 1;

			result = prime * result + agreement.hashCode();
			result = prime * result + dateTimeOfDecision.hashCode();
			result = prime * result + dataSentUntil.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UserExperienceProgramBackendPreferences)) {
			return false;
		}
		final UserExperienceProgramBackendPreferences other = (UserExperienceProgramBackendPreferences) obj;

		// A shortcut only when both hashes are already cached: different hashes prove inequality.
		// A zero on either side means uncached, so the field comparison decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!agreement.equals(other.agreement)) {
			return false;
		}
		if (!dateTimeOfDecision.equals(other.dateTimeOfDecision)) {
			return false;
		}
		if (!dataSentUntil.equals(other.dataSentUntil)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Reuses the Store form, so the text shows only the fields that are present.
		return store().toString();
	}

	/**
	 * Builder for {@link UserExperienceProgramBackendPreferences}
	 */
	public static final class Builder {

		/**
		 * @return A new empty Builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @return An existing builder which represents the given
		 *         UserExperienceProgramBackendPreferences.
		 */
		public static Builder copyOf(
				UserExperienceProgramBackendPreferences source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// Each value is parsed from its string form; a missing or unparsable entry yields
			// empty and the builder field stays at its empty default.
			PbOptional<UserExperienceProgramAgreement> agreement = UserExperienceProgramAgreement
					.fromString(store.getValue(Values.AGREEMENT.getAddress()));
			if (agreement.isPresent()) {
				builder.setAgreement(agreement);
			}

			PbOptional<DateTime> dateTimeOfDecision = DateTime
					.fromString(store.getValue(Values.DATE_TIME_OF_DECISION
							.getAddress()));
			if (dateTimeOfDecision.isPresent()) {
				builder.setDateTimeOfDecision(dateTimeOfDecision);
			}

			PbOptional<PbDate> dataSentUntil = PbDate.fromString(
					store.getValue(Values.DATA_SENT_UNTIL.getAddress()));
			if (dataSentUntil.isPresent()) {
				builder.setDataSentUntil(dataSentUntil);
			}

			return builder;
		}

		public static Builder fromServiceOptions(
				UserExperienceProgramServiceOptions options) {
			PbArguments.checkNotNull(options, "options");

			Builder builder = newInstance();
			// Copies the Optionals unchanged, so empty values in the options stay empty here.
			builder
					.setAgreement(options.getAgreement())
					.setDateTimeOfDecision(options.getDateTimeOfDecision())
					.setDataSentUntil(options.getDataSentUntil());

			return builder;
		}

		private PbOptional<UserExperienceProgramAgreement> agreement = PbOptional
				.empty();

		private PbOptional<DateTime> dateTimeOfDecision = PbOptional.empty();

		private PbOptional<PbDate> dataSentUntil = PbOptional.empty();

		private Builder() {
		}

		private Builder(UserExperienceProgramBackendPreferences source) {
			PbArguments.checkNotNull(source, "source");

			this.agreement = source.agreement;
			this.dateTimeOfDecision = source.dateTimeOfDecision;
			this.dataSentUntil = source.dataSentUntil;
		}

		/**
		 * The 'agreement' of the session.
		 */
		public PbOptional<UserExperienceProgramAgreement> getAgreement() {
			return agreement;
		}

		/**
		 * The 'agreement' of the session.
		 * 
		 * @param agreement
		 *            can be {@link Optional#empty()}
		 */
		public Builder setAgreement(
				PbOptional<UserExperienceProgramAgreement> agreement) {
			PbArguments.checkNotNull(agreement, "agreement");

			this.agreement = agreement;
			return this;
		}

		/**
		 * The 'agreement' of the session.
		 * 
		 * @param agreement
		 *            the agreement to set
		 */
		public Builder setAgreement(UserExperienceProgramAgreement agreement) {
			// Optional.of is used, so passing null here is not a way to clear the field; use
			// setAgreement(Optional.empty()) for that.
			return setAgreement(PbOptional.of(agreement));
		}

		/**
		 * Date and time of the time when this agreement was gained.
		 */
		public PbOptional<DateTime> getDateTimeOfDecision() {
			return dateTimeOfDecision;
		}

		/**
		 * Date and time of the time when this agreement was gained.
		 * 
		 * @param dateTimeOfDecision
		 *            can be {@link Optional#empty()}
		 */
		public Builder setDateTimeOfDecision(
				PbOptional<DateTime> dateTimeOfDecision) {
			PbArguments.checkNotNull(dateTimeOfDecision, "dateTimeOfDecision");

			this.dateTimeOfDecision = dateTimeOfDecision;
			return this;
		}

		/**
		 * Date and time of the time when this agreement was gained.
		 * 
		 * @param dateTimeOfDecision
		 *            the date and time to set
		 */
		public Builder setDateTimeOfDecision(DateTime dateTimeOfDecision) {
			// Optional.of is used; to clear the field pass Optional.empty() to the other overload.
			return setDateTimeOfDecision(PbOptional.of(dateTimeOfDecision));
		}

		/**
		 * Date, where the data of this 'user experience program' was sent last.
		 */
		public PbOptional<PbDate> getDataSentUntil() {
			return dataSentUntil;
		}

		/**
		 * Date, where the data of this 'user experience program' was sent last.
		 * 
		 * @param dataSentUntil
		 *            can be {@link Optional#empty()}
		 */
		public Builder setDataSentUntil(PbOptional<PbDate> dataSentUntil) {
			PbArguments.checkNotNull(dataSentUntil, "dataSentUntil");

			this.dataSentUntil = dataSentUntil;
			return this;
		}

		/**
		 * Date, where the data of this 'user experience program' was sent last.
		 * 
		 * @param dataSentUntil
		 *            the date to set
		 */
		public Builder setDataSentUntil(PbDate dataSentUntil) {
			// Optional.of is used; to clear the field pass Optional.empty() to the other overload.
			return setDataSentUntil(PbOptional.of(dataSentUntil));
		}

		/**
		 * Builds and returns the final
		 * UserExperienceProgramBackendPreferences.
		 * 
		 * @return The final UserExperienceProgramBackendPreferences.
		 */
		public UserExperienceProgramBackendPreferences build() {

			return new UserExperienceProgramBackendPreferences(this);
		}

		/**
		 * @return The Store representation of the final
		 *         UserExperienceProgramBackendPreferences which rely on this
		 *         Builder
		 * @see #build()
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so the hash follows the builder's current
			// state. A builder that changes after being put in a hash-based collection will be
			// lost there.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Equality compares the built values, not builder identity, so two builders with the
			// same settings are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
