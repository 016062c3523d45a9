/*
 * Holds an immutable set of route-matching criteria and moves it between three forms. The criteria
 * are flags, an optional condition name, source and destination telephony stack name sets, seven
 * TelMatch values, seven optional directory names, an optional Teams tenant FQDN and an optional
 * SIP filter. The nested Builder collects values, build() freezes them into a filter, and
 * newBuilder() copies a filter back into a builder for edits. store() writes the filter into a
 * PbStore under the addresses listed in Values and Stores, and Builder.restore reads the same
 * addresses back, so both methods and both enums must change together. fromXzwo and toXzwo convert
 * field by field to and from TelrtRouteFilter.
 */
package de.galberex.anfe.config.routing_domain.route;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipfilt.SipfiltFilter;
import de.galberex.xzwo.teamssn.TeamssnFqdn;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.telrt.route.TelrtRouteFilter;
import de.galberex.xzwo.telrt.route.TelrtRouteFilterFlag;

/**
 * After construction the twenty criteria fields never change, because all of them are final; the
 * cached hash is the only field written later. Equality and hashing cover all twenty criteria
 * fields.
 */
public final class RoutingDomainRouteFilter {

	/**
	 * Built from an untouched builder, so it carries the constructor defaults: no flags, no
	 * condition, empty stack sets, the match-always TelMatch in all seven match slots and every
	 * optional empty. Storing it yields eight entries, the flags value and the seven match stores.
	 */
	private static final RoutingDomainRouteFilter DEFAULT_INSTANCE = new RoutingDomainRouteFilter(Builder.newInstance());

	/**
	 * Each call returns the one shared instance created when the class is initialised.
	 */
	public static RoutingDomainRouteFilter getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore followed by build. Entries absent from the store keep the
	 * builder defaults, and a PbRestorationException from any nested step aborts the whole call
	 * with no filter returned.
	 */
	public static RoutingDomainRouteFilter restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * Returns a store with every address this class defines removed, leaving only the entries it
	 * does not know. For example, a store holding flags and one entry under some other address
	 * comes back with just that other entry. Both enums are walked in full, so a new field is only
	 * excluded here once its address is added to Values or Stores.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {
		PbArguments.checkNotNull(store, "store");
		final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		// Values lists the plain entries that store() writes with setValue, including the Teams
		// FQDN kept as text.
		for (final Values field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		// Stores lists the nested entries, such as each TelMatch and the stack name sets, which
		// are removed with delStore rather than delValue.
		for (final Stores field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}

	/**
	 * Copies each of the twenty TelrtRouteFilter properties into a fresh builder, mapping that
	 * type's Tel and Usr names onto the Telephony and plain names used here. checkNotNull rejects
	 * a null argument before any getter is called.
	 */
	public static RoutingDomainRouteFilter fromXzwo(final TelrtRouteFilter xzwoFilter) {
		PbArguments.checkNotNull(xzwoFilter, "xzwoFilter");
		// Every property is set explicitly, so none of the builder defaults survive into the
		// result.
		return Builder.newInstance().setFlags(xzwoFilter.getFlags()).setConditionName(xzwoFilter.getCsConditionName())
				.setSourceTelephonyStackNames(xzwoFilter.getSourceTelStackNames())
				.setDestinationTelephonyStackNames(xzwoFilter.getDestinationTelStackNames())
				.setSourceMatch(xzwoFilter.getSourceMatch()).setDestinationMatch(xzwoFilter.getDestinationMatch())
				.setAssertedMatch(xzwoFilter.getAssertedMatch())
				.setFirstRedirectMatch(xzwoFilter.getFirstRedirectMatch())
				.setLastRedirectMatch(xzwoFilter.getLastRedirectMatch())
				.setTransferrerMatch(xzwoFilter.getTransferrerMatch()).setElinMatch(xzwoFilter.getElinMatch())
				.setSourceDirectoryName(xzwoFilter.getSourceUsrDirectoryName())
				.setDestinationDirectoryName(xzwoFilter.getDestinationUsrDirectoryName())
				.setAssertedDirectoryName(xzwoFilter.getAssertedUsrDirectoryName())
				.setFirstRedirectDirectoryName(xzwoFilter.getFirstRedirectUsrDirectoryName())
				.setLastRedirectDirectoryName(xzwoFilter.getLastRedirectUsrDirectoryName())
				.setTransferrerDirectoryName(xzwoFilter.getTransferrerUsrDirectoryName())
				.setElinDirectoryName(xzwoFilter.getElinUsrDirectoryName())
				.setTeamsTenantFqdn(xzwoFilter.getTeamsTenantFqdn()).setSipfiltFilter(xzwoFilter.getSipfiltFilter())
				.build();
	}

	/**
	 * Defaults to the empty set and is written by store() even when empty.
	 */
	private final PbFlagSet<TelrtRouteFilterFlag> flags;
	/**
	 * Empty means no condition; store() writes the entry only when a name is present.
	 */
	private final PbOptional<CsObjectRecordName> conditionName;
	/**
	 * Both stack name sets default to empty, and an empty set is left out of the stored form.
	 */
	private final CsObjectRecordNameSet sourceTelephonyStackNames;
	private final CsObjectRecordNameSet destinationTelephonyStackNames;
	/**
	 * The seven TelMatch fields default to the match-always instance and, unlike the optional
	 * fields, are always written by store().
	 */
	private final TelMatch sourceMatch;
	private final TelMatch destinationMatch;
	private final TelMatch assertedMatch;
	private final TelMatch firstRedirectMatch;
	private final TelMatch lastRedirectMatch;
	private final TelMatch transferrerMatch;
	private final TelMatch elinMatch;
	/**
	 * The seven directory names are optional and are written as plain values only when present.
	 */
	private final PbOptional<CsObjectRecordName> sourceDirectoryName;
	private final PbOptional<CsObjectRecordName> destinationDirectoryName;
	private final PbOptional<CsObjectRecordName> assertedDirectoryName;
	private final PbOptional<CsObjectRecordName> firstRedirectDirectoryName;
	private final PbOptional<CsObjectRecordName> lastRedirectDirectoryName;
	private final PbOptional<CsObjectRecordName> transferrerDirectoryName;
	private final PbOptional<CsObjectRecordName> elinDirectoryName;
	/**
	 * Written as text through toString and read back through TeamssnFqdn.fromString.
	 */
	private final PbOptional<TeamssnFqdn> teamsTenantFqdn;
	/**
	 * Written as a nested store of its own when present.
	 */
	private final PbOptional<SipfiltFilter> sipfiltFilter;

	/**
	 * Lazily computed hash where 0 means not yet computed. A filter whose real hash is 0 therefore
	 * recomputes it on every call.
	 */
	private int hash;

	/**
	 * Takes the builder's references as they are. Every builder setter rejects null and the
	 * builder constructors give every field a non-null value, so no field here ends up null.
	 */
	private RoutingDomainRouteFilter(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.flags = builder.flags;
		this.conditionName = builder.conditionName;
		this.sourceTelephonyStackNames = builder.sourceTelephonyStackNames;
		this.destinationTelephonyStackNames = builder.destinationTelephonyStackNames;
		this.sourceMatch = builder.sourceMatch;
		this.destinationMatch = builder.destinationMatch;
		this.assertedMatch = builder.assertedMatch;
		this.firstRedirectMatch = builder.firstRedirectMatch;
		this.lastRedirectMatch = builder.lastRedirectMatch;
		this.transferrerMatch = builder.transferrerMatch;
		this.elinMatch = builder.elinMatch;
		this.sourceDirectoryName = builder.sourceDirectoryName;
		this.destinationDirectoryName = builder.destinationDirectoryName;
		this.assertedDirectoryName = builder.assertedDirectoryName;
		this.firstRedirectDirectoryName = builder.firstRedirectDirectoryName;
		this.lastRedirectDirectoryName = builder.lastRedirectDirectoryName;
		this.transferrerDirectoryName = builder.transferrerDirectoryName;
		this.elinDirectoryName = builder.elinDirectoryName;
		this.teamsTenantFqdn = builder.teamsTenantFqdn;
		this.sipfiltFilter = builder.sipfiltFilter;
	}

	/**
	 * The getters return the held references without copying.
	 */
	public PbFlagSet<TelrtRouteFilterFlag> getFlags() {
		return flags;
	}

	/**
	 * Empty when no condition name is set; store() then omits the entry.
	 */
	public PbOptional<CsObjectRecordName> getConditionName() {
		return conditionName;
	}

	/**
	 * An empty set is the default and is not written by store().
	 */
	public CsObjectRecordNameSet getSourceTelephonyStackNames() {
		return sourceTelephonyStackNames;
	}

	public CsObjectRecordNameSet getDestinationTelephonyStackNames() {
		return destinationTelephonyStackNames;
	}

	/**
	 * Holds the match-always instance unless a builder set something else; the other six match
	 * getters follow the same rule.
	 */
	public TelMatch getSourceMatch() {
		return sourceMatch;
	}

	public TelMatch getDestinationMatch() {
		return destinationMatch;
	}

	public TelMatch getAssertedMatch() {
		return assertedMatch;
	}

	public TelMatch getFirstRedirectMatch() {
		return firstRedirectMatch;
	}

	public TelMatch getLastRedirectMatch() {
		return lastRedirectMatch;
	}

	public TelMatch getTransferrerMatch() {
		return transferrerMatch;
	}

	public TelMatch getElinMatch() {
		return elinMatch;
	}

	/**
	 * Empty when unset; the other directory name getters below follow the same rule.
	 */
	public PbOptional<CsObjectRecordName> getSourceDirectoryName() {
		return sourceDirectoryName;
	}

	public PbOptional<CsObjectRecordName> getDestinationDirectoryName() {
		return destinationDirectoryName;
	}

	public PbOptional<CsObjectRecordName> getAssertedDirectoryName() {
		return assertedDirectoryName;
	}

	public PbOptional<CsObjectRecordName> getFirstRedirectDirectoryName() {
		return firstRedirectDirectoryName;
	}

	public PbOptional<CsObjectRecordName> getLastRedirectDirectoryName() {
		return lastRedirectDirectoryName;
	}

	public PbOptional<CsObjectRecordName> getTransferrerDirectoryName() {
		return transferrerDirectoryName;
	}

	public PbOptional<CsObjectRecordName> getElinDirectoryName() {
		return elinDirectoryName;
	}

	public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
		return teamsTenantFqdn;
	}

	public PbOptional<SipfiltFilter> getSipfiltFilter() {
		return sipfiltFilter;
	}

	/**
	 * Builds a new PbStore from scratch on each call, so the result holds only what this filter
	 * writes and none of the entries returned by restoreUnknownOptions. Flags and the seven
	 * matches are always written. The stack name sets are written only when non-empty, and every
	 * optional only when present. Builder.restore treats a missing entry as the builder default,
	 * so leaving these out still restores to the same values.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Flags go in even when the set is empty, so this entry appears in every stored filter.
		storeBuilder.setValue(Values.FLAGS.getAddress(), flags);
		if (conditionName.isPresent()) {
			storeBuilder.setValue(Values.CONDITION_NAME.getAddress(), conditionName.get());
		}
		// An empty set is skipped; restore then falls back to the empty default for that field.
		if (!sourceTelephonyStackNames.isEmpty()) {
			storeBuilder.setStore(Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress(), sourceTelephonyStackNames.store());
		}
		if (!destinationTelephonyStackNames.isEmpty()) {
			storeBuilder.setStore(Stores.DESTINATION_TELEPHONY_STACK_NAMES.getAddress(),
					destinationTelephonyStackNames.store());
		}
		// Matches are written unconditionally, including the match-always default.
		storeBuilder.setStore(Stores.SOURCE_MATCH.getAddress(), sourceMatch.store());
		storeBuilder.setStore(Stores.DESTINATION_MATCH.getAddress(), destinationMatch.store());
		storeBuilder.setStore(Stores.ASSERTED_MATCH.getAddress(), assertedMatch.store());
		storeBuilder.setStore(Stores.FIRST_REDIRECT_MATCH.getAddress(), firstRedirectMatch.store());
		storeBuilder.setStore(Stores.LAST_REDIRECT_MATCH.getAddress(), lastRedirectMatch.store());
		storeBuilder.setStore(Stores.TRANSFERRER_MATCH.getAddress(), transferrerMatch.store());
		storeBuilder.setStore(Stores.ELIN_MATCH.getAddress(), elinMatch.store());
		// Directory names are stored as plain values, and absent ones leave no entry at all.
		if (sourceDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.SOURCE_DIRECTORY_NAME.getAddress(), sourceDirectoryName.get());
		}
		if (destinationDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.DESTINATION_DIRECTORY_NAME.getAddress(), destinationDirectoryName.get());
		}
		if (assertedDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.ASSERTED_DIRECTORY_NAME.getAddress(), assertedDirectoryName.get());
		}
		if (firstRedirectDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress(), firstRedirectDirectoryName.get());
		}
		if (lastRedirectDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress(), lastRedirectDirectoryName.get());
		}
		if (transferrerDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.TRANSFERRER_DIRECTORY_NAME.getAddress(), transferrerDirectoryName.get());
		}
		if (elinDirectoryName.isPresent()) {
			storeBuilder.setValue(Values.ELIN_DIRECTORY_NAME.getAddress(), elinDirectoryName.get());
		}
		if (teamsTenantFqdn.isPresent()) {
			// The FQDN is flattened to its string form here and parsed again by
			// TeamssnFqdn.fromString in restore.
			storeBuilder.setValue(Values.TEAMS_TENANT_FQDN.getAddress(), teamsTenantFqdn.get().toString());
		}
		if (sipfiltFilter.isPresent()) {
			// The SIP filter nests its own store under this address.
			storeBuilder.setStore(Stores.SIPFILT_FILTER.getAddress(), sipfiltFilter.get().store());
		}
		return storeBuilder.build();
	}

	/**
	 * Starts a builder preloaded with this filter's references. Setting a field on that builder
	 * leaves this filter unchanged, because build() makes a new instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Combines the twenty field hashes in declaration order with the multiply-by-31 scheme and
	 * caches the result in hash. For two fields with hashes 2 and 3, the steps are 31*1+2=33, then
	 * 31*33+3=1026. The real chain runs over all twenty fields and wraps on int overflow. equals
	 * compares the same fields, so a field added to one must be added to the other.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		// A cached 0 cannot be told apart from not computed, so a filter whose real hash is 0
		// hashes again on each call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + flags.hashCode();
			result = prime * result + conditionName.hashCode();
			result = prime * result + sourceTelephonyStackNames.hashCode();
			result = prime * result + destinationTelephonyStackNames.hashCode();
			result = prime * result + sourceMatch.hashCode();
			result = prime * result + destinationMatch.hashCode();
			result = prime * result + assertedMatch.hashCode();
			result = prime * result + firstRedirectMatch.hashCode();
			result = prime * result + lastRedirectMatch.hashCode();
			result = prime * result + transferrerMatch.hashCode();
			result = prime * result + elinMatch.hashCode();
			result = prime * result + sourceDirectoryName.hashCode();
			result = prime * result + destinationDirectoryName.hashCode();
			result = prime * result + assertedDirectoryName.hashCode();
			result = prime * result + firstRedirectDirectoryName.hashCode();
			result = prime * result + lastRedirectDirectoryName.hashCode();
			result = prime * result + transferrerDirectoryName.hashCode();
			result = prime * result + elinDirectoryName.hashCode();
			result = prime * result + teamsTenantFqdn.hashCode();
			result = prime * result + sipfiltFilter.hashCode();
			// Written once here; later calls return it without touching the fields.
			hash = result;
		}
		return result;
	}

	/**
	 * Compares the twenty fields in declaration order and returns false at the first difference.
	 * The class is final, so instanceof gives the same answer as an exact class check.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also rejects null, so no separate null check is needed.
		if (!(obj instanceof RoutingDomainRouteFilter)) {
			return false;
		}
		final RoutingDomainRouteFilter other = (RoutingDomainRouteFilter) obj;
		// Shortcut that returns false when both filters have already cached a nonzero hash and the
		// two hashes differ. If either side is still 0, meaning not computed, the field comparison
		// below decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!flags.equals(other.flags)) {
			return false;
		}
		if (!conditionName.equals(other.conditionName)) {
			return false;
		}
		if (!sourceTelephonyStackNames.equals(other.sourceTelephonyStackNames)) {
			return false;
		}
		if (!destinationTelephonyStackNames.equals(other.destinationTelephonyStackNames)) {
			return false;
		}
		if (!sourceMatch.equals(other.sourceMatch)) {
			return false;
		}
		if (!destinationMatch.equals(other.destinationMatch)) {
			return false;
		}
		if (!assertedMatch.equals(other.assertedMatch)) {
			return false;
		}
		if (!firstRedirectMatch.equals(other.firstRedirectMatch)) {
			return false;
		}
		if (!lastRedirectMatch.equals(other.lastRedirectMatch)) {
			return false;
		}
		if (!transferrerMatch.equals(other.transferrerMatch)) {
			return false;
		}
		if (!elinMatch.equals(other.elinMatch)) {
			return false;
		}
		if (!sourceDirectoryName.equals(other.sourceDirectoryName)) {
			return false;
		}
		if (!destinationDirectoryName.equals(other.destinationDirectoryName)) {
			return false;
		}
		if (!assertedDirectoryName.equals(other.assertedDirectoryName)) {
			return false;
		}
		if (!firstRedirectDirectoryName.equals(other.firstRedirectDirectoryName)) {
			return false;
		}
		if (!lastRedirectDirectoryName.equals(other.lastRedirectDirectoryName)) {
			return false;
		}
		if (!transferrerDirectoryName.equals(other.transferrerDirectoryName)) {
			return false;
		}
		if (!elinDirectoryName.equals(other.elinDirectoryName)) {
			return false;
		}
		if (!teamsTenantFqdn.equals(other.teamsTenantFqdn)) {
			return false;
		}
		if (!sipfiltFilter.equals(other.sipfiltFilter)) {
			return false;
		}
		return true;
	}

	/**
	 * Renders the stored form, so the text shows only what store() writes: empty stack sets and
	 * absent optionals do not appear.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mirror of fromXzwo that passes each field to the TelrtRouteFilter builder under its Tel or
	 * Usr name. The optional fields are handed over still wrapped in PbOptional, so an empty value
	 * is passed on rather than skipped.
	 */
	public TelrtRouteFilter toXzwo() {
		return TelrtRouteFilter.Builder.newInstance().setFlags(flags).setCsConditionName(conditionName)
				.setSourceTelStackNames(sourceTelephonyStackNames)
				.setDestinationTelStackNames(destinationTelephonyStackNames).setSourceMatch(sourceMatch)
				.setDestinationMatch(destinationMatch).setAssertedMatch(assertedMatch)
				.setFirstRedirectMatch(firstRedirectMatch).setLastRedirectMatch(lastRedirectMatch)
				.setTransferrerMatch(transferrerMatch).setElinMatch(elinMatch)
				.setSourceUsrDirectoryName(sourceDirectoryName).setDestinationUsrDirectoryName(destinationDirectoryName)
				.setAssertedUsrDirectoryName(assertedDirectoryName)
				.setFirstRedirectUsrDirectoryName(firstRedirectDirectoryName)
				.setLastRedirectUsrDirectoryName(lastRedirectDirectoryName)
				.setTransferrerUsrDirectoryName(transferrerDirectoryName).setElinUsrDirectoryName(elinDirectoryName)
				.setTeamsTenantFqdn(teamsTenantFqdn).setSipfiltFilter(sipfiltFilter).build();
	}

	/**
	 * Mutable collector for the twenty filter fields. Each storing setter rejects null, replaces
	 * one field and returns this for chaining. Fields hold shared references rather than copies,
	 * and build() may be called any number of times, each call producing a separate filter.
	 */
	public static final class Builder {

		/**
		 * Starts from the defaults set in the private no-argument constructor.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Same result as source.newBuilder(); the constructor rejects a null source.
		 */
		public static Builder copyOf(final RoutingDomainRouteFilter source) {
			return new Builder(source);
		}

		/**
		 * Reads each known address from the store and applies it only when present, so any missing
		 * entry leaves that field at its default. Nested entries are rebuilt by their own type's
		 * restore method, and scalar entries are parsed from the stored strings. Entries at
		 * addresses this class does not define are ignored here; restoreUnknownOptions is what
		 * returns them.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The flags string is parsed against every TelrtRouteFilterFlag constant. When the
			// entry is missing, the builder keeps the empty flag set.
			PbOptional<String> flagsStr = store.getValue(Values.FLAGS.getAddress());
			if (flagsStr.isPresent()) {
				builder.setFlags(
						PbFlagSet.<TelrtRouteFilterFlag>parse(flagsStr.get(),
								TelrtRouteFilterFlag.values(),
								TelrtRouteFilterFlag.class));
			}
			// fromString takes the optional string itself and yields an optional name, and the
			// setter below runs only when a name is present.
			PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName
					.fromString(store.getValue(Values.CONDITION_NAME.getAddress()));
			if (conditionName.isPresent()) {
				builder.setConditionName(conditionName);
			}
			// Stack name sets are restored from nested stores; an absent store keeps the empty
			// default.
			PbOptional<PbStore> sourceTelephonyStackNamesStore = store
					.getStore(Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress());
			if (sourceTelephonyStackNamesStore.isPresent()) {
				builder.setSourceTelephonyStackNames(
						CsObjectRecordNameSet.restore(sourceTelephonyStackNamesStore.get()));
			}
			PbOptional<PbStore> destinationTelephonyStackNamesStore = store
					.getStore(Stores.DESTINATION_TELEPHONY_STACK_NAMES.getAddress());
			if (destinationTelephonyStackNamesStore.isPresent()) {
				builder.setDestinationTelephonyStackNames(
						CsObjectRecordNameSet.restore(destinationTelephonyStackNamesStore.get()));
			}
			// Each match is restored separately. A missing one stays match-always, the same
			// default store() writes for an unset match.
			PbOptional<PbStore> sourceMatchStore = store.getStore(Stores.SOURCE_MATCH.getAddress());
			if (sourceMatchStore.isPresent()) {
				builder.setSourceMatch(TelMatch.restore(sourceMatchStore.get()));
			}
			PbOptional<PbStore> destinationMatchStore = store.getStore(Stores.DESTINATION_MATCH.getAddress());
			if (destinationMatchStore.isPresent()) {
				builder.setDestinationMatch(TelMatch.restore(destinationMatchStore.get()));
			}
			PbOptional<PbStore> assertedMatchStore = store.getStore(Stores.ASSERTED_MATCH.getAddress());
			if (assertedMatchStore.isPresent()) {
				builder.setAssertedMatch(TelMatch.restore(assertedMatchStore.get()));
			}
			PbOptional<PbStore> firstRedirectMatchStore = store.getStore(Stores.FIRST_REDIRECT_MATCH.getAddress());
			if (firstRedirectMatchStore.isPresent()) {
				builder.setFirstRedirectMatch(TelMatch.restore(firstRedirectMatchStore.get()));
			}
			PbOptional<PbStore> lastRedirectMatchStore = store.getStore(Stores.LAST_REDIRECT_MATCH.getAddress());
			if (lastRedirectMatchStore.isPresent()) {
				builder.setLastRedirectMatch(TelMatch.restore(lastRedirectMatchStore.get()));
			}
			PbOptional<PbStore> transferrerMatchStore = store.getStore(Stores.TRANSFERRER_MATCH.getAddress());
			if (transferrerMatchStore.isPresent()) {
				builder.setTransferrerMatch(TelMatch.restore(transferrerMatchStore.get()));
			}
			PbOptional<PbStore> elinMatchStore = store.getStore(Stores.ELIN_MATCH.getAddress());
			if (elinMatchStore.isPresent()) {
				builder.setElinMatch(TelMatch.restore(elinMatchStore.get()));
			}
			// The seven directory names follow the same optional-string pattern as the condition
			// name.
			PbOptional<CsObjectRecordName> sourceDirectoryName = CsObjectRecordName
					.fromString(store.getValue(Values.SOURCE_DIRECTORY_NAME.getAddress()));
			if (sourceDirectoryName.isPresent()) {
				builder.setSourceDirectoryName(sourceDirectoryName);
			}
			PbOptional<CsObjectRecordName> destinationDirectoryName = CsObjectRecordName
					.fromString(store.getValue(Values.DESTINATION_DIRECTORY_NAME.getAddress()));
			if (destinationDirectoryName.isPresent()) {
				builder.setDestinationDirectoryName(destinationDirectoryName);
			}
			PbOptional<CsObjectRecordName> assertedDirectoryName = CsObjectRecordName
					.fromString(store.getValue(Values.ASSERTED_DIRECTORY_NAME.getAddress()));
			if (assertedDirectoryName.isPresent()) {
				builder.setAssertedDirectoryName(assertedDirectoryName);
			}
			PbOptional<CsObjectRecordName> firstRedirectDirectoryName = CsObjectRecordName
					.fromString(store.getValue(Values.FIRST_REDIRECT_DIRECTORY_NAME.getAddress()));
			if (firstRedirectDirectoryName.isPresent()) {
				builder.setFirstRedirectDirectoryName(firstRedirectDirectoryName);
			}
			PbOptional<CsObjectRecordName> lastRedirectDirectoryName = CsObjectRecordName
					.fromString(store.getValue(Values.LAST_REDIRECT_DIRECTORY_NAME.getAddress()));
			if (lastRedirectDirectoryName.isPresent()) {
				builder.setLastRedirectDirectoryName(lastRedirectDirectoryName);
			}
			PbOptional<CsObjectRecordName> transferrerDirectoryName = CsObjectRecordName
					.fromString(store.getValue(Values.TRANSFERRER_DIRECTORY_NAME.getAddress()));
			if (transferrerDirectoryName.isPresent()) {
				builder.setTransferrerDirectoryName(transferrerDirectoryName);
			}
			PbOptional<CsObjectRecordName> elinDirectoryName = CsObjectRecordName
					.fromString(store.getValue(Values.ELIN_DIRECTORY_NAME.getAddress()));
			if (elinDirectoryName.isPresent()) {
				builder.setElinDirectoryName(elinDirectoryName);
			}
			// Reverses the toString conversion that store() applies to the FQDN.
			PbOptional<TeamssnFqdn> teamsTenantFqdn = TeamssnFqdn
					.fromString(store.getValue(Values.TEAMS_TENANT_FQDN.getAddress()));
			if (teamsTenantFqdn.isPresent()) {
				builder.setTeamsTenantFqdn(teamsTenantFqdn);
			}
			// The SIP filter is restored from its own nested store when one is present.
			PbOptional<PbStore> sipfiltFilterStore = store.getStore(Stores.SIPFILT_FILTER.getAddress());
			if (sipfiltFilterStore.isPresent()) {
				builder.setSipfiltFilter(SipfiltFilter.restore(sipfiltFilterStore.get()));
			}
			// Returned unbuilt so callers can adjust fields before calling build().
			return builder;
		}

		/**
		 * These fields mirror the filter's fields one for one; the filter constructor and the copy
		 * constructor below read and write them by the same names.
		 */
		private PbFlagSet<TelrtRouteFilterFlag> flags;
		private PbOptional<CsObjectRecordName> conditionName;
		private CsObjectRecordNameSet sourceTelephonyStackNames;
		private CsObjectRecordNameSet destinationTelephonyStackNames;
		private TelMatch sourceMatch;
		private TelMatch destinationMatch;
		private TelMatch assertedMatch;
		private TelMatch firstRedirectMatch;
		private TelMatch lastRedirectMatch;
		private TelMatch transferrerMatch;
		private TelMatch elinMatch;
		private PbOptional<CsObjectRecordName> sourceDirectoryName;
		private PbOptional<CsObjectRecordName> destinationDirectoryName;
		private PbOptional<CsObjectRecordName> assertedDirectoryName;
		private PbOptional<CsObjectRecordName> firstRedirectDirectoryName;
		private PbOptional<CsObjectRecordName> lastRedirectDirectoryName;
		private PbOptional<CsObjectRecordName> transferrerDirectoryName;
		private PbOptional<CsObjectRecordName> elinDirectoryName;
		private PbOptional<TeamssnFqdn> teamsTenantFqdn;
		private PbOptional<SipfiltFilter> sipfiltFilter;

		/**
		 * Sets the defaults shared by newInstance, restore and DEFAULT_INSTANCE.
		 */
		private Builder() {
			flags = PbFlagSet.<TelrtRouteFilterFlag>getEmptyInstance();
			conditionName = PbOptional.<CsObjectRecordName>empty();
			sourceTelephonyStackNames = CsObjectRecordNameSet.getEmptyInstance();
			destinationTelephonyStackNames = CsObjectRecordNameSet.getEmptyInstance();
			// All seven matches start as the match-always instance.
			sourceMatch = TelMatch.getMatchAlwaysInstance();
			destinationMatch = TelMatch.getMatchAlwaysInstance();
			assertedMatch = TelMatch.getMatchAlwaysInstance();
			firstRedirectMatch = TelMatch.getMatchAlwaysInstance();
			lastRedirectMatch = TelMatch.getMatchAlwaysInstance();
			transferrerMatch = TelMatch.getMatchAlwaysInstance();
			elinMatch = TelMatch.getMatchAlwaysInstance();
			sourceDirectoryName = PbOptional.<CsObjectRecordName>empty();
			destinationDirectoryName = PbOptional.<CsObjectRecordName>empty();
			assertedDirectoryName = PbOptional.<CsObjectRecordName>empty();
			firstRedirectDirectoryName = PbOptional.<CsObjectRecordName>empty();
			lastRedirectDirectoryName = PbOptional.<CsObjectRecordName>empty();
			transferrerDirectoryName = PbOptional.<CsObjectRecordName>empty();
			elinDirectoryName = PbOptional.<CsObjectRecordName>empty();
			teamsTenantFqdn = PbOptional.<TeamssnFqdn>empty();
			sipfiltFilter = PbOptional.<SipfiltFilter>empty();
		}

		/**
		 * Copies references from an existing filter, so a freshly copied builder builds a filter
		 * equal to source.
		 */
		private Builder(final RoutingDomainRouteFilter source) {
			PbArguments.checkNotNull(source, "source");
			this.flags = source.flags;
			this.conditionName = source.conditionName;
			this.sourceTelephonyStackNames = source.sourceTelephonyStackNames;
			this.destinationTelephonyStackNames = source.destinationTelephonyStackNames;
			this.sourceMatch = source.sourceMatch;
			this.destinationMatch = source.destinationMatch;
			this.assertedMatch = source.assertedMatch;
			this.firstRedirectMatch = source.firstRedirectMatch;
			this.lastRedirectMatch = source.lastRedirectMatch;
			this.transferrerMatch = source.transferrerMatch;
			this.elinMatch = source.elinMatch;
			this.sourceDirectoryName = source.sourceDirectoryName;
			this.destinationDirectoryName = source.destinationDirectoryName;
			this.assertedDirectoryName = source.assertedDirectoryName;
			this.firstRedirectDirectoryName = source.firstRedirectDirectoryName;
			this.lastRedirectDirectoryName = source.lastRedirectDirectoryName;
			this.transferrerDirectoryName = source.transferrerDirectoryName;
			this.elinDirectoryName = source.elinDirectoryName;
			this.teamsTenantFqdn = source.teamsTenantFqdn;
			this.sipfiltFilter = source.sipfiltFilter;
		}

		public PbFlagSet<TelrtRouteFilterFlag> getFlags() {
			return flags;
		}

		/**
		 * All three setFlags overloads end here, where null is rejected and the set is replaced as
		 * a whole rather than merged.
		 */
		public Builder setFlags(final PbFlagSet<TelrtRouteFilterFlag> flags) {
			PbArguments.checkNotNull(flags, "flags");
			this.flags = flags;
			return this;
		}

		/**
		 * Converts any iterable of flags to a PbFlagSet first.
		 */
		public Builder setFlags(final Iterable<TelrtRouteFilterFlag> flags) {
			return setFlags(PbFlagSet.of(flags));
		}

		/**
		 * Needs at least one flag; pass an empty set through one of the other overloads.
		 */
		public Builder setFlags(final TelrtRouteFilterFlag flag0, final TelrtRouteFilterFlag... otherFlags) {
			return setFlags(PbFlagSet.of(flag0, otherFlags));
		}

		public PbOptional<CsObjectRecordName> getConditionName() {
			return conditionName;
		}

		/**
		 * Passing an empty optional clears the condition name, and this is the only overload that
		 * can do that.
		 */
		public Builder setConditionName(final PbOptional<CsObjectRecordName> conditionName) {
			PbArguments.checkNotNull(conditionName, "conditionName");
			this.conditionName = conditionName;
			return this;
		}

		/**
		 * Wraps the name with PbOptional.of before storing it.
		 */
		public Builder setConditionName(final CsObjectRecordName conditionName) {
			return setConditionName(PbOptional.of(conditionName));
		}

		/**
		 * Builds the name from the string through CsObjectRecordName.newInstance, then wraps it.
		 */
		public Builder setConditionName(final String conditionName) {
			return setConditionName(CsObjectRecordName.newInstance(conditionName));
		}

		public CsObjectRecordNameSet getSourceTelephonyStackNames() {
			return sourceTelephonyStackNames;
		}

		/**
		 * Replaces the whole set; the builder offers no way to add single names.
		 */
		public Builder setSourceTelephonyStackNames(final CsObjectRecordNameSet sourceTelephonyStackNames) {
			PbArguments.checkNotNull(sourceTelephonyStackNames, "sourceTelephonyStackNames");
			this.sourceTelephonyStackNames = sourceTelephonyStackNames;
			return this;
		}

		public CsObjectRecordNameSet getDestinationTelephonyStackNames() {
			return destinationTelephonyStackNames;
		}

		public Builder setDestinationTelephonyStackNames(
				final CsObjectRecordNameSet destinationTelephonyStackNames) {
			PbArguments.checkNotNull(destinationTelephonyStackNames, "destinationTelephonyStackNames");
			this.destinationTelephonyStackNames = destinationTelephonyStackNames;
			return this;
		}

		public TelMatch getSourceMatch() {
			return sourceMatch;
		}

		/**
		 * Replaces the match, which otherwise stays match-always; the other six match setters
		 * behave alike.
		 */
		public Builder setSourceMatch(final TelMatch sourceMatch) {
			PbArguments.checkNotNull(sourceMatch, "sourceMatch");
			this.sourceMatch = sourceMatch;
			return this;
		}

		public TelMatch getDestinationMatch() {
			return destinationMatch;
		}

		public Builder setDestinationMatch(final TelMatch destinationMatch) {
			PbArguments.checkNotNull(destinationMatch, "destinationMatch");
			this.destinationMatch = destinationMatch;
			return this;
		}

		public TelMatch getAssertedMatch() {
			return assertedMatch;
		}

		public Builder setAssertedMatch(final TelMatch assertedMatch) {
			PbArguments.checkNotNull(assertedMatch, "assertedMatch");
			this.assertedMatch = assertedMatch;
			return this;
		}

		public TelMatch getFirstRedirectMatch() {
			return firstRedirectMatch;
		}

		public Builder setFirstRedirectMatch(final TelMatch firstRedirectMatch) {
			PbArguments.checkNotNull(firstRedirectMatch, "firstRedirectMatch");
			this.firstRedirectMatch = firstRedirectMatch;
			return this;
		}

		public TelMatch getLastRedirectMatch() {
			return lastRedirectMatch;
		}

		public Builder setLastRedirectMatch(final TelMatch lastRedirectMatch) {
			PbArguments.checkNotNull(lastRedirectMatch, "lastRedirectMatch");
			this.lastRedirectMatch = lastRedirectMatch;
			return this;
		}

		public TelMatch getTransferrerMatch() {
			return transferrerMatch;
		}

		public Builder setTransferrerMatch(final TelMatch transferrerMatch) {
			PbArguments.checkNotNull(transferrerMatch, "transferrerMatch");
			this.transferrerMatch = transferrerMatch;
			return this;
		}

		public TelMatch getElinMatch() {
			return elinMatch;
		}

		public Builder setElinMatch(final TelMatch elinMatch) {
			PbArguments.checkNotNull(elinMatch, "elinMatch");
			this.elinMatch = elinMatch;
			return this;
		}

		public PbOptional<CsObjectRecordName> getSourceDirectoryName() {
			return sourceDirectoryName;
		}

		/**
		 * As with the condition name, the optional overload is the only way to clear a directory
		 * name. The other directory name setters below follow the same three-overload pattern.
		 */
		public Builder setSourceDirectoryName(
				final PbOptional<CsObjectRecordName> sourceDirectoryName) {
			PbArguments.checkNotNull(sourceDirectoryName, "sourceDirectoryName");
			this.sourceDirectoryName = sourceDirectoryName;
			return this;
		}

		public Builder setSourceDirectoryName(final CsObjectRecordName sourceDirectoryName) {
			return setSourceDirectoryName(PbOptional.of(sourceDirectoryName));
		}

		public Builder setSourceDirectoryName(final String sourceDirectoryName) {
			return setSourceDirectoryName(CsObjectRecordName.newInstance(sourceDirectoryName));
		}

		public PbOptional<CsObjectRecordName> getDestinationDirectoryName() {
			return destinationDirectoryName;
		}

		public Builder setDestinationDirectoryName(
				final PbOptional<CsObjectRecordName> destinationDirectoryName) {
			PbArguments.checkNotNull(destinationDirectoryName, "destinationDirectoryName");
			this.destinationDirectoryName = destinationDirectoryName;
			return this;
		}

		public Builder setDestinationDirectoryName(final CsObjectRecordName destinationDirectoryName) {
			return setDestinationDirectoryName(PbOptional.of(destinationDirectoryName));
		}

		public Builder setDestinationDirectoryName(final String destinationDirectoryName) {
			return setDestinationDirectoryName(CsObjectRecordName.newInstance(destinationDirectoryName));
		}

		public PbOptional<CsObjectRecordName> getAssertedDirectoryName() {
			return assertedDirectoryName;
		}

		public Builder setAssertedDirectoryName(
				final PbOptional<CsObjectRecordName> assertedDirectoryName) {
			PbArguments.checkNotNull(assertedDirectoryName, "assertedDirectoryName");
			this.assertedDirectoryName = assertedDirectoryName;
			return this;
		}

		public Builder setAssertedDirectoryName(final CsObjectRecordName assertedDirectoryName) {
			return setAssertedDirectoryName(PbOptional.of(assertedDirectoryName));
		}

		public Builder setAssertedDirectoryName(final String assertedDirectoryName) {
			return setAssertedDirectoryName(CsObjectRecordName.newInstance(assertedDirectoryName));
		}

		public PbOptional<CsObjectRecordName> getFirstRedirectDirectoryName() {
			return firstRedirectDirectoryName;
		}

		public Builder setFirstRedirectDirectoryName(
				final PbOptional<CsObjectRecordName> firstRedirectDirectoryName) {
			PbArguments.checkNotNull(firstRedirectDirectoryName, "firstRedirectDirectoryName");
			this.firstRedirectDirectoryName = firstRedirectDirectoryName;
			return this;
		}

		public Builder setFirstRedirectDirectoryName(final CsObjectRecordName firstRedirectDirectoryName) {
			return setFirstRedirectDirectoryName(PbOptional.of(firstRedirectDirectoryName));
		}

		public Builder setFirstRedirectDirectoryName(final String firstRedirectDirectoryName) {
			return setFirstRedirectDirectoryName(CsObjectRecordName.newInstance(firstRedirectDirectoryName));
		}

		public PbOptional<CsObjectRecordName> getLastRedirectDirectoryName() {
			return lastRedirectDirectoryName;
		}

		public Builder setLastRedirectDirectoryName(
				final PbOptional<CsObjectRecordName> lastRedirectDirectoryName) {
			PbArguments.checkNotNull(lastRedirectDirectoryName, "lastRedirectDirectoryName");
			this.lastRedirectDirectoryName = lastRedirectDirectoryName;
			return this;
		}

		public Builder setLastRedirectDirectoryName(final CsObjectRecordName lastRedirectDirectoryName) {
			return setLastRedirectDirectoryName(PbOptional.of(lastRedirectDirectoryName));
		}

		public Builder setLastRedirectDirectoryName(final String lastRedirectDirectoryName) {
			return setLastRedirectDirectoryName(CsObjectRecordName.newInstance(lastRedirectDirectoryName));
		}

		public PbOptional<CsObjectRecordName> getTransferrerDirectoryName() {
			return transferrerDirectoryName;
		}

		public Builder setTransferrerDirectoryName(
				final PbOptional<CsObjectRecordName> transferrerDirectoryName) {
			PbArguments.checkNotNull(transferrerDirectoryName, "transferrerDirectoryName");
			this.transferrerDirectoryName = transferrerDirectoryName;
			return this;
		}

		public Builder setTransferrerDirectoryName(final CsObjectRecordName transferrerDirectoryName) {
			return setTransferrerDirectoryName(PbOptional.of(transferrerDirectoryName));
		}

		public Builder setTransferrerDirectoryName(final String transferrerDirectoryName) {
			return setTransferrerDirectoryName(CsObjectRecordName.newInstance(transferrerDirectoryName));
		}

		public PbOptional<CsObjectRecordName> getElinDirectoryName() {
			return elinDirectoryName;
		}

		public Builder setElinDirectoryName(
				final PbOptional<CsObjectRecordName> elinDirectoryName) {
			PbArguments.checkNotNull(elinDirectoryName, "elinDirectoryName");
			this.elinDirectoryName = elinDirectoryName;
			return this;
		}

		public Builder setElinDirectoryName(final CsObjectRecordName elinDirectoryName) {
			return setElinDirectoryName(PbOptional.of(elinDirectoryName));
		}

		public Builder setElinDirectoryName(final String elinDirectoryName) {
			return setElinDirectoryName(CsObjectRecordName.newInstance(elinDirectoryName));
		}

		public PbOptional<TeamssnFqdn> getTeamsTenantFqdn() {
			return teamsTenantFqdn;
		}

		/**
		 * Takes an optional so the FQDN can be cleared; unlike the directory names, there is no
		 * String overload.
		 */
		public Builder setTeamsTenantFqdn(final PbOptional<TeamssnFqdn> teamsTenantFqdn) {
			PbArguments.checkNotNull(teamsTenantFqdn, "teamsTenantFqdn");
			this.teamsTenantFqdn = teamsTenantFqdn;
			return this;
		}

		public Builder setTeamsTenantFqdn(final TeamssnFqdn teamsTenantFqdn) {
			return setTeamsTenantFqdn(PbOptional.of(teamsTenantFqdn));
		}

		public PbOptional<SipfiltFilter> getSipfiltFilter() {
			return sipfiltFilter;
		}

		public Builder setSipfiltFilter(
				final PbOptional<SipfiltFilter> sipfiltFilter) {
			PbArguments.checkNotNull(sipfiltFilter, "sipfiltFilter");
			this.sipfiltFilter = sipfiltFilter;
			return this;
		}

		/**
		 * Wraps a present SIP filter; use the optional overload to clear it.
		 */
		public Builder setSipfiltFilter(final SipfiltFilter sipfiltFilter) {
			return setSipfiltFilter(PbOptional.of(sipfiltFilter));
		}

		/**
		 * Each call creates a new filter from the builder's current references, so changing the
		 * builder afterwards leaves filters already built unchanged.
		 */
		public RoutingDomainRouteFilter build() {
			return new RoutingDomainRouteFilter(this);
		}

		/**
		 * Builds a throwaway filter only to produce its stored form.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Hashes through a freshly built filter, so two builders with equal contents hash alike.
		 * The value changes whenever a setter changes the content.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the filters they would build are equal; a builder never
		 * equals a built filter.
		 */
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

		/**
		 * Text of the filter the builder would build right now.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the plain text entries in the stored form. store(), restore and
	 * restoreUnknownOptions all key on these, so changing an address string changes the stored
	 * format, and stores written under the old string no longer restore that field.
	 */
	public static enum Values implements PbStoreField {
		FLAGS("flags"),
		CONDITION_NAME("conditionName"),
		SOURCE_DIRECTORY_NAME("sourceDirectoryName"),
		DESTINATION_DIRECTORY_NAME("destinationDirectoryName"),
		ASSERTED_DIRECTORY_NAME("assertedDirectoryName"),
		FIRST_REDIRECT_DIRECTORY_NAME("firstRedirectDirectoryName"),
		LAST_REDIRECT_DIRECTORY_NAME("lastRedirectDirectoryName"),
		TRANSFERRER_DIRECTORY_NAME("transferrerDirectoryName"),
		ELIN_DIRECTORY_NAME("elinDirectoryName"),
		TEAMS_TENANT_FQDN("teamsTenantFqdn");

		/**
		 * Created once per constant from its string.
		 */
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
	 * Addresses of the nested entries: the two stack name sets, the seven matches and the SIP
	 * filter. Each is written with setStore and read with getStore.
	 */
	public static enum Stores implements PbStoreField {
		SOURCE_TELEPHONY_STACK_NAMES("sourceTelephonyStackNames"),
		DESTINATION_TELEPHONY_STACK_NAMES("destinationTelephonyStackNames"),
		SOURCE_MATCH("sourceMatch"),
		DESTINATION_MATCH("destinationMatch"),
		ASSERTED_MATCH("assertedMatch"),
		FIRST_REDIRECT_MATCH("firstRedirectMatch"),
		LAST_REDIRECT_MATCH("lastRedirectMatch"),
		TRANSFERRER_MATCH("transferrerMatch"),
		ELIN_MATCH("elinMatch"),
		SIPFILT_FILTER("sipfiltFilter");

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
}
