/*
 * Holds the telephony rewrite domains of a config status snapshot and tracks which other config
 * objects point at them by record name. The nested Builder creates domains with fresh UUID names
 * and registers them. When a domain is removed or renamed, the Builder clears or rewrites that
 * name in the referring collections of the shared whole-config builder. The built table answers
 * the reverse question with linear scans over sibling collections of its owning table, comparing
 * each optional rewrite-domain field against a domain's name. Each add… scan appends its matches
 * into a caller-supplied builder, so addReferencingObjects can pool fifteen scans into one result;
 * each get… twin wraps one scan in a fresh builder and returns the built table.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainAnynodefeMetaData;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * The inherited table field is the whole ConfigStatusObjectTable this domain table belongs to;
 * every scan below reads sibling collections such as ldapDirectories or sipRegistrars from it, not
 * from this table's own domains.
 */
public final class TelephonyRewriteDomainTable extends ConfigStatusSortObjectTable<TelephonyRewriteDomain> {

	/**
	 * Taken straight from TelephonyRewriteDomain.SORT, so the table and its Builder both report
	 * the record type's own sort through getSort.
	 */
	public static final PbSort SORT = TelephonyRewriteDomain.SORT;

	/**
	 * Works on the inherited tableBuilder, the builder of the whole config, so removeReferences
	 * and replaceReferences edit the sibling collections being built alongside this one rather
	 * than some separate copy.
	 */
	public static final class Builder extends ConfigStatusSortObjectTable.Builder<TelephonyRewriteDomain> {

		/**
		 * Pairs the source with a brand-new, empty whole-config builder, so reference edits made
		 * through the returned builder land only in that new builder and in no other builder
		 * already in use.
		 */
		public static TelephonyRewriteDomainTable.Builder copyOf(TelephonyRewriteDomainTable source) {
			return TelephonyRewriteDomainTable.Builder.copyOf(ConfigStatusObjectTable.Builder.newInstance(), source);
		}

		/**
		 * Package-private factory; the caller passes the shared whole-config builder that this
		 * domain builder will edit alongside its siblings.
		 */
		static TelephonyRewriteDomainTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new TelephonyRewriteDomainTable.Builder(tableBuilder);
		}

		/**
		 * Copy variant that attaches the copied contents to an existing whole-config builder;
		 * newBuilder(tableBuilder) at the end of the file goes through here.
		 */
		static TelephonyRewriteDomainTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, TelephonyRewriteDomainTable source) {
			return new TelephonyRewriteDomainTable.Builder(tableBuilder, source);
		}

		/**
		 * Constructors are private, so instances come only from the static factories above.
		 */
		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, TelephonyRewriteDomainTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return TelephonyRewriteDomainTable.SORT;
		}

		@Override
		public TelephonyRewriteDomain createGraph(ObjectGraphOptions options) {
			PbArguments.checkNotNull(options, "options");
			// A new UUID record name is minted on every call, so two calls with identical options
			// yield two distinct domains instead of one duplicate.
			TelephonyRewriteDomain object = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible()).setEnabled(options.isEnabled())
					.setAnynodefeMetaData(TelephonyRewriteDomainAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build())
					.build();
			// The new domain is registered in this builder before it is returned, so the caller
			// holds the same instance that the builder stores.
			add(object);
			return object;
		}

		@Override
		public TelephonyRewriteDomain createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			TelephonyRewriteDomain object = TelephonyRewriteDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible).setEnabled(enabled)
					.build();
			add(object);
			return object;
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// The four condition calls cover operand A and operand B of both the plain and the
			// hysteresis rule sets, since a rule may name the domain on either side.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			// The remaining seven calls clear the rewrite-table fields of the seven other object
			// kinds that can name a domain.
			tableBuilder.capiClientNodes().removeRewriteTableName(name);
			tableBuilder.azureActiveDirectories().removeRewriteTableName(name);
			tableBuilder.numberValidationRouteSupervisions().removeRewriteTableName(name);
			tableBuilder.dbDirectories().removeRewriteTableName(name);
			tableBuilder.ldapDirectories().removeRewriteTableName(name);
			tableBuilder.sipRegistrars().removeRewriteTableName(name);
			tableBuilder.telephonyViaSipStacks().removeRewriteTableName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Both names are wrapped once up front because every replace method takes optionals,
			// and the two wrappers are reused across all eleven calls.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.capiClientNodes().replaceRewriteTableName(optOldName, optNewName);
			tableBuilder.azureActiveDirectories().replaceRewriteTableName(optOldName, optNewName);
			tableBuilder.numberValidationRouteSupervisions().replaceRewriteTableName(optOldName, optNewName);
			tableBuilder.dbDirectories().replaceRewriteTableName(optOldName, optNewName);
			tableBuilder.ldapDirectories().replaceRewriteTableName(optOldName, optNewName);
			tableBuilder.sipRegistrars().replaceRewriteTableName(optOldName, optNewName);
			tableBuilder.telephonyViaSipStacks().replaceRewriteTableName(optOldName, optNewName);
		}

		/**
		 * Builds against the shared empty whole-config table as owner, so the result stands on its
		 * own; the package-level build(table) lets the whole-config builder supply the real owner
		 * instead.
		 */
		public TelephonyRewriteDomainTable build() {
			return build(ConfigStatusObjectTable.getEmptyInstance());
		}

		@Override
		TelephonyRewriteDomainTable build(ConfigStatusObjectTable table) {
			return new TelephonyRewriteDomainTable(table, this);
		}
	}

	private TelephonyRewriteDomainTable(ConfigStatusObjectTable table, TelephonyRewriteDomainTable.Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return TelephonyRewriteDomainTable.SORT;
	}

	/**
	 * The scan is linear over all Azure AD directories and compares by record name. A directory
	 * whose query name is absent is skipped, never matched.
	 */
	public void addByAzureActiveDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (AzureActiveDirectory referencingObject : table.azureActiveDirectories()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRewriteTableQueryName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.azureActiveDirectories().add(referencingObject);
			}
		}
	}

	/**
	 * Starts from an empty builder and fills only its Azure AD collection; if no directory names
	 * the domain as its query table, the returned table is empty.
	 */
	public ConfigStatusObjectTable getByAzureActiveDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByAzureActiveDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * Result-name counterpart of the query scan above, with the same skip of directories whose
	 * result name is absent.
	 */
	public void addByAzureActiveDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (AzureActiveDirectory referencingObject : table.azureActiveDirectories()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRewriteTableResultName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.azureActiveDirectories().add(referencingObject);
			}
		}
	}

	/**
	 * Same wrapping as the query-name get method, restricted to result-name matches.
	 */
	public ConfigStatusObjectTable getByAzureActiveDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByAzureActiveDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * For supervisions the name is read through getRewriteDomainQueryName on each supervision's
	 * config, and matches go into the supervision collection of the builder.
	 */
	public void addByNumberValidationRouteSupervisionRewriteTableQueryNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (NumberValidationRouteSupervision referencingObject : table.numberValidationRouteSupervisions()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRewriteDomainQueryName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.numberValidationRouteSupervisions().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByNumberValidationRouteSupervisionRewriteTableQueryNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByNumberValidationRouteSupervisionRewriteTableQueryNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * DB directories are matched here on getRewriteDomainQueryName and in the next method on
	 * getRewriteDomainResultName; a directory naming the domain in both fields is added by each
	 * scan.
	 */
	public void addByDbDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (DbDirectory referencingObject : table.dbDirectories()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRewriteDomainQueryName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.dbDirectories().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByDbDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByDbDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * Result-field scan for DB directories; absent names are skipped as in the query scan.
	 */
	public void addByDbDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (DbDirectory referencingObject : table.dbDirectories()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRewriteDomainResultName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.dbDirectories().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByDbDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByDbDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * LDAP directories expose the domain name through getLdapRewriteTableQuery here and
	 * getLdapRewriteTableResult in the next method.
	 */
	public void addByLdapDirectoryLdapRewriteTableQueryXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (LdapDirectory referencingObject : table.ldapDirectories()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getLdapRewriteTableQuery();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.ldapDirectories().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByLdapDirectoryLdapRewriteTableQueryXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByLdapDirectoryLdapRewriteTableQueryXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * Result-field scan for LDAP directories; matching entries are added to the builder's LDAP
	 * collection.
	 */
	public void addByLdapDirectoryLdapRewriteTableResultXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (LdapDirectory referencingObject : table.ldapDirectories()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getLdapRewriteTableResult();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.ldapDirectories().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByLdapDirectoryLdapRewriteTableResultXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByLdapDirectoryLdapRewriteTableResultXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * SIP registrars carry three separate domain fields under the telsip map address: incoming,
	 * outgoing and ELIN sipgeo incoming, each with its own scan.
	 */
	public void addBySipRegistrarTelsipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (SipRegistrar referencingObject : table.sipRegistrars()) {
			// getTelsipMapAddress() is dereferenced without a presence check, so this scan relies
			// on each registrar config returning a non-null map address object.
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelsipMapAddress().getIncomingRewriteDomainName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.sipRegistrars().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getBySipRegistrarTelsipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addBySipRegistrarTelsipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * Outgoing-field scan for SIP registrars, reading getOutgoingRewriteDomainName from the same
	 * map address.
	 */
	public void addBySipRegistrarTelsipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (SipRegistrar referencingObject : table.sipRegistrars()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelsipMapAddress().getOutgoingRewriteDomainName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.sipRegistrars().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getBySipRegistrarTelsipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addBySipRegistrarTelsipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * ELIN scan for SIP registrars, reading getElinSipgeoIncomingRewriteDomainName from the same
	 * map address.
	 */
	public void addBySipRegistrarTelsipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (SipRegistrar referencingObject : table.sipRegistrars()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelsipMapAddress().getElinSipgeoIncomingRewriteDomainName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.sipRegistrars().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getBySipRegistrarTelsipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addBySipRegistrarTelsipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * SIP stacks hold the same three fields as registrars, but reached through
	 * getMap().getAddress() instead of getTelsipMapAddress().
	 */
	public void addByTelephonyViaSipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks()) {
			// Both getMap() and getAddress() are dereferenced directly, so each stack config must
			// supply both objects for the scan to complete.
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMap().getAddress().getIncomingRewriteDomainName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telephonyViaSipStacks().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByTelephonyViaSipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyViaSipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * Outgoing-field scan for SIP stacks along the same getMap().getAddress() path.
	 */
	public void addByTelephonyViaSipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMap().getAddress().getOutgoingRewriteDomainName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telephonyViaSipStacks().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByTelephonyViaSipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyViaSipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * ELIN scan for SIP stacks, reading getElinSipgeoIncomingRewriteDomainName.
	 */
	public void addByTelephonyViaSipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMap().getAddress().getElinSipgeoIncomingRewriteDomainName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telephonyViaSipStacks().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByTelephonyViaSipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByTelephonyViaSipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * CAPI client nodes have two fields under getMapAddress(): getRewriteTableIncoming here and
	 * getRewriteTableOutgoing in the next method.
	 */
	public void addByCapiClientNodeMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (CapiClientNode referencingObject : table.capiClientNodes()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMapAddress().getRewriteTableIncoming();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.capiClientNodes().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByCapiClientNodeMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByCapiClientNodeMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	/**
	 * Outgoing-field scan for CAPI client nodes; matches go into the builder's CAPI client node
	 * collection.
	 */
	public void addByCapiClientNodeMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (CapiClientNode referencingObject : table.capiClientNodes()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMapAddress().getRewriteTableOutgoing();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.capiClientNodes().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByCapiClientNodeMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(TelephonyRewriteDomain object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByCapiClientNodeMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(TelephonyRewriteDomain object, ConfigStatusObjectTable.Builder builder) {
		// The base class adds its referrers first; the fifteen scans below then append to the same
		// builder.
		super.addReferencingObjects(object, builder);
		// The NumberValidationRouteSupervision scan runs here too, so supervisions are reported as
		// referrers, and removeReferences and replaceReferences also update them.
		addByAzureActiveDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(object, builder);
		addByAzureActiveDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(object, builder);
		addByNumberValidationRouteSupervisionRewriteTableQueryNameReferencingTelephonyRewriteDomains(object, builder);
		addByDbDirectoryRewriteTableQueryNameReferencingTelephonyRewriteDomains(object, builder);
		addByDbDirectoryRewriteTableResultNameReferencingTelephonyRewriteDomains(object, builder);
		addByLdapDirectoryLdapRewriteTableQueryXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addByLdapDirectoryLdapRewriteTableResultXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addBySipRegistrarTelsipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addBySipRegistrarTelsipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addBySipRegistrarTelsipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addByTelephonyViaSipMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addByTelephonyViaSipMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addByTelephonyViaSipMapAddressRewriteTableElinXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addByCapiClientNodeMapAddressRewriteTableIncomingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
		addByCapiClientNodeMapAddressRewriteTableOutgoingXzwoNameReferencingTelephonyRewriteDomains(object, builder);
	}

	@Override
	public void traverse(TelephonyRewriteDomain object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		// All four arguments must be non-null, including the parent optional and the visited set.
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// A domain reached a second time, say first from registrar A and then from stack B,
		// returns here before the visitor runs, so within one traversal it is reported once, with
		// the first parent.
		if (visitedObjects.contains(object.getName())) return;
		// The name is recorded before the visitor is called, so a traverse of the same domain
		// started from inside the visitor stops at the check above.
		visitedObjects.add(object.getName());
		// Only the domain itself is visited; this method follows no further objects from it.
		visitor.visit(parent, object);
	}

	/**
	 * Uses a fresh whole-config builder, so edits on the returned builder stay there until it is
	 * built and never touch this table.
	 */
	public TelephonyRewriteDomainTable.Builder newBuilder() {
		return newBuilder(ConfigStatusObjectTable.Builder.newInstance());
	}

	@Override
	TelephonyRewriteDomainTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		// Copies this table's domains into a new builder attached to the given whole-config
		// builder.
		return TelephonyRewriteDomainTable.Builder.copyOf(tableBuilder, this);
	}
}
