package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceState;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

/**
 * REST representation for {@link MsTeamsSbaBasicConfigServiceState}
 */
public final class MsTeamsSbaBasicConfigServiceStateRest {

	/**
	 * Converts a {@link MsTeamsSbaBasicConfigServiceState} value to its string representation.
	 * @param source state value
	 * @return gives the string representation, the states are:
	 * <ul>
	 *     <li> {@code ACTIVE}</li>
	 *     <li> {@code GETTING_BASIC_CONFIG}</li>
	 *     <li> {@code INACTIVE}</li>
	 *     <li> {@code REMOVING_PERSONAL_TRUST_STORE_ENTRY}</li>
	 *     <li> {@code REMOVING_TRUSTED_TRUST_STORE_ENTRY}</li>
	 *     <li> {@code SETTING_BASIC_CONFIG}</li>
	 *     <li> {@code SETTING_PERSONAL_TRUST_STORE_ENTRY}</li>
	 *     <li> {@code SETTING_TRUSTED_TRUST_STORE_ENTRY}</li>
	 * </ul>
	 * @throws UnimplementedException if the state has no string representation
	 */
	public static String toString(MsTeamsSbaBasicConfigServiceState source) throws UnimplementedException{
		// A null source is rejected here rather than falling through the loop to the exception
		// below.
		checkNotNull(source, "source");
		// Linear scan over all eight entries; each state is expected to appear in exactly one
		// entry, so the first match is the only match.
		for (Values value : Values.values()) {
			checkNotNull(value, "value");
			// Compares by the domain state, so the string written out is the first field of the
			// matching entry, which for every entry equals the constant's own name.
			if (value.state.equals(source)) {
				return value.value;
			}
		}

		// Reached only when a state has no entry in Values, for example a constant added to the
		// domain enum without a matching entry here.
		throw new UnimplementedException(source);
	}

	/**
	 * Creates the state of the service from its string representation.
	 * @param source the string representation
	 * @return the matching state, or empty if the string matches no state
	 */
	public static PbOptional<MsTeamsSbaBasicConfigServiceState> fromString(String source) {
		// Only a null reference is rejected; an empty or unknown string falls through to the empty
		// result.
		checkNotNull(source, "source");

		for (Values value : Values.values()) {
			checkNotNull(value, "value");
			// The match is exact and case sensitive, so "active" or " ACTIVE" yields empty rather
			// than ACTIVE.
			if (value.value.equals(source)) {
				return PbOptional.of(value.state);
			}
		}

		return PbOptional.empty();
	}

	/**
	 * Private constructor for hindering the construction of this class.
	 */
	private MsTeamsSbaBasicConfigServiceStateRest() {
	}

	/**
	 * Pairs each wire string with its domain state; toString and fromString both depend on this
	 * table, so a new state needs an entry here to round-trip.
	 */
	private enum Values {
		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		ACTIVE("ACTIVE", MsTeamsSbaBasicConfigServiceState.ACTIVE),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		GETTING_BASIC_CONFIG("GETTING_BASIC_CONFIG", MsTeamsSbaBasicConfigServiceState.GETTING_BASIC_CONFIG),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		INACTIVE("INACTIVE", MsTeamsSbaBasicConfigServiceState.INACTIVE),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		REMOVING_PERSONAL_TRUST_STORE_ENTRY("REMOVING_PERSONAL_TRUST_STORE_ENTRY", MsTeamsSbaBasicConfigServiceState.REMOVING_PERSONAL_TRUST_STORE_ENTRY),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		REMOVING_TRUSTED_TRUST_STORE_ENTRY("REMOVING_TRUSTED_TRUST_STORE_ENTRY", MsTeamsSbaBasicConfigServiceState.REMOVING_TRUSTED_TRUST_STORE_ENTRY),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		SETTING_BASIC_CONFIG("SETTING_BASIC_CONFIG", MsTeamsSbaBasicConfigServiceState.SETTING_BASIC_CONFIG),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		SETTING_PERSONAL_TRUST_STORE_ENTRY("SETTING_PERSONAL_TRUST_STORE_ENTRY", MsTeamsSbaBasicConfigServiceState.SETTING_PERSONAL_TRUST_STORE_ENTRY),


		/**
		 * Values that is used internally by {@link MsTeamsSbaBasicConfigServiceStateRest} for converting to json format.
		 */
		SETTING_TRUSTED_TRUST_STORE_ENTRY("SETTING_TRUSTED_TRUST_STORE_ENTRY", MsTeamsSbaBasicConfigServiceState.SETTING_TRUSTED_TRUST_STORE_ENTRY);

		private String value;

		private MsTeamsSbaBasicConfigServiceState state;

		Values(String value, MsTeamsSbaBasicConfigServiceState state) {
			this.value = value;
			this.state = state;
		}

		/**
		 * Returns the wire string, which matches the constant name for every entry listed.
		 */
		@Override
		public String toString() {
			return value;
		}
	}
}
