/*
 * Holds telephony options and their metadata as a named config status record of the TEL_STACK
 * sort, and converts it to and from an Xzwo TelStack. Instances come only from a Builder, which
 * starts from a bare name, a copy, a restored PbStore or a TelStack conversion, and each path ends
 * in build(). Table membership, replacement, reference lookups and traversal are each handed to
 * the table's telephony stack collection, with this record as the argument. Conversion in both
 * directions goes through one shared XzwoConverter, whose hooks supply the defaults, restoration
 * and builder creation for this sort.
 */
package de.galberex.anfe.config.telephony;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.dtmf_via_sip_info.DtmfViaSipInfoOptions;
import de.galberex.anfe.config.telephony_elin.TelephonyElinOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_policy.TelephonyPolicyOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.TelOptions;
import de.galberex.xzwo.tel.TelStack;

import java.util.HashSet;

/**
 * Telephony stack config object, identified by the TEL_STACK sort; it delegates table membership,
 * references and traversal to the stack collection of a config status object table.
 */
public final class TelephonyStack
extends ConfigStatusObjectRecord<TelephonyOptions, TelephonyStackAnynodefeMetaData> {

	// Sort

	public static final PbSort SORT = PbSort.newInstance("TEL_STACK");

	// Status items
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = TelStack.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	// Xzwo converter

	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	// Instances

	public static TelephonyStack newInstance(final CsObjectRecordName name) {
		// The builder gets only a name, so config and metadata are left to the Builder's default
		// hooks.
		return Builder.newInstance(name).build();
	}

	/**
	 * Any PbRestorationException from reading the store reaches the caller; nothing is caught
	 * here.
	 */
	public static TelephonyStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	/**
	 * Takes options that are already converted to the TelephonyOptions form and builds the record
	 * at once.
	 */
	public static TelephonyStack fromXzwoObject(final TelStack object, final TelephonyOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}

	// Private constructor
	private TelephonyStack(final Builder builder) {
		// Only the Builder calls this, so every instance takes its state from a builder.
		super(builder);
	}

	// Methods

	@Override
	public PbSort getSort() {
		// Returns the class constant, so every TelephonyStack reports the same sort that
		// restoration passes to the base builder.
		return SORT;
	}

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		// Reuses the TelStack table itself, so this record's status items match those of the Xzwo
		// stack.
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		// A null table fails here, before any collection lookup.
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Only the telephony stack collection is checked, so a record of another sort in the table
		// does not count.
		return objectTable.telephonyStacks().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// Runs the same check against a table that is still being built, so callers can test for
		// membership before calling addTo.
		return objectTableBuilder.telephonyStacks().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// The stack collection decides what happens when a record with the same name is already
		// present.
		objectTableBuilder.telephonyStacks().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
		// Only the builder is checked; oldName and the replaceReferences flag pass straight to the
		// collection, which decides what the optional holds.
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.telephonyStacks().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// The collection builds and returns a separate table of the objects this stack refers to.
		return objectTable.telephonyStacks().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Adds into the caller's builder instead of returning a table, so several records can
		// collect their referencing objects into one builder.
		objectTable.telephonyStacks().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Table-returning form of the query above, answered by the same stack collection.
		return objectTable.telephonyStacks().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");

		// Double dispatch: the compile-time type of this selects the visitor's TelephonyStack
		// overload.
		visitor.visit(this);
	}
	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?,?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Traversal goes through the table so it can track visited names and avoid revisiting
		// objects reached by more than one path.
		objectTable.telephonyStacks().traverse(this, parent, visitedObjects, visitor);
	}
	public final TelStack toXzwoObject(final TelOptions config, final AnynodeCsConfigurationGenerationOptions options) {
		// Builds at once; callers that need to adjust the TelStack first use toXzwoObjectBuilder.
		return toXzwoObjectBuilder(config, options).build();
	}

	public final TelStack.Builder toXzwoObjectBuilder(final TelOptions config, final AnynodeCsConfigurationGenerationOptions options) {
		// config is the Xzwo-side TelOptions, not this record's TelephonyOptions; the generation
		// options pass through unchanged to the shared converter.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		// The new builder starts from this record's current values.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		// This hook stores only the config, and both flags go unchanged into PbStoreOptions.
		return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	// Builder
	public static final class Builder
	extends ConfigStatusObjectRecord.Builder<TelephonyOptions, TelephonyStackAnynodefeMetaData> {
		// Instances

		public static Builder newInstance(final CsObjectRecordName name) {
			// Leaves config and metadata unset, so the default hooks further down supply them.
			return new Builder(name);
		}

		public static Builder copyOf(final TelephonyStack source) {
			// Carries over every value that the base builder copies from the source record.
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			// Stored data is read in the constructor, so a bad store fails here before any setter
			// runs.
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(final TelStack object, final TelephonyOptions config) {
			// The shared converter returns the generic builder type; the cast holds because
			// newBuilderInstance always creates a TelephonyStack.Builder.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		// Constructors

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final TelephonyStack source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			// Restoring passes SORT, so the stored data is read against the TEL_STACK sort.
			super(name, SORT, store);
		}

		// Methods

		@Override
		public Builder setName(final CsObjectRecordName name) {
			// Each override narrows the return type so that chained calls keep
			// TelephonyStack.Builder methods; the cast depends on the base setter returning this
			// builder.
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final TelephonyOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public TelephonyStack.Builder setAnynodefeMetaData(final TelephonyStackAnynodefeMetaData anynodefeMetaData) {
			return (TelephonyStack.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public TelephonyStack.Builder setReplication(final ReplicationOptions replication) {
			return (TelephonyStack.Builder) super.setReplication(replication);
		}

		@Override
		public TelephonyStack.Builder removeNamesOfObjectsToBeGenerated() {
			// Clears the identifier and the generated stack names in the policy, media source,
			// ELIN and DTMF via SIP INFO sub-options. Each sub-option is rebuilt only when one of
			// its two names is set.
			TelephonyOptions config = getConfig();

			// The identifier is cleared only when present, and the flag records that a rebuild is
			// needed.
			PbOptional<PbIdentifier> identifier = config.getIdentifier();
			boolean identifierUpdated = false;
			if (identifier.isPresent()) {
				identifier = PbOptional.empty();
				identifierUpdated = true;
			}

			PbOptional<TelephonyPolicyOptions> telephonyPolicy = config.getTelephonyPolicy();
			boolean telephonyPolicyUpdated = false;
			// A sub-option is rebuilt only when at least one of its two names is present, so
			// absent or already cleared sub-options keep their instance.
			if (telephonyPolicy.isPresent() && (telephonyPolicy.get().getXzwoTelpolStackName().isPresent() || telephonyPolicy.get().getXzwoTelStackBelowTelpolStackName().isPresent())) {
				// Both names are cleared together even when only one was set; for example, a
				// policy with just the lower stack name set is still replaced by an instance with
				// both names empty.
				telephonyPolicy = PbOptional.of(telephonyPolicy.get().newBuilder().setXzwoTelpolStackName(PbOptional.empty()).setXzwoTelStackBelowTelpolStackName(PbOptional.empty()).build());
				telephonyPolicyUpdated = true;
			}

			PbOptional<TelephonyMediaSourcesOptions> telephonyMediaSources = config.getTelephonyMediaSources();
			boolean telephonyMediaSourcesUpdated = false;
			if (telephonyMediaSources.isPresent() && (telephonyMediaSources.get().getXzwoTelmsStackName().isPresent() || telephonyMediaSources.get().getXzwoTelStackBelowTelmsStackName().isPresent())) {
				// Same rule for media sources: either name being present clears both.
				telephonyMediaSources = PbOptional.of(telephonyMediaSources.get().newBuilder().setXzwoTelmsStackName(PbOptional.empty()).setXzwoTelStackBelowTelmsStackName(PbOptional.empty()).build());
				telephonyMediaSourcesUpdated = true;
			}

			PbOptional<TelephonyElinOptions> telephonyElinOptions = config.getTelephonyElin();
			boolean telephonyElinOptionsUpdated = false;
			if (telephonyElinOptions.isPresent() && (telephonyElinOptions.get().getXzwoTelelinStackName().isPresent() || telephonyElinOptions.get().getXzwoTelStackBelowTelelinStackName().isPresent())) {
				// Same rule for the ELIN options.
				telephonyElinOptions = PbOptional.of(telephonyElinOptions.get().newBuilder().setXzwoTelelinStackName(PbOptional.empty()).setXzwoTelStackBelowTelelinStackName(PbOptional.empty()).build());
				telephonyElinOptionsUpdated = true;
			}

			PbOptional<DtmfViaSipInfoOptions> dtmfViaSipInfo = config.getDtmfViaSipInfo();
			boolean dtmfViaSipInfoUpdated = false;
			if (dtmfViaSipInfo.isPresent() && (dtmfViaSipInfo.get().getXzwoTeldtmfStackName().isPresent() || dtmfViaSipInfo.get().getXzwoTelStackBelowTeldtmfStackName().isPresent())) {
				// Same rule for DTMF via SIP INFO, which is the last sub-option checked.
				dtmfViaSipInfo = PbOptional.of(dtmfViaSipInfo.get().newBuilder().setXzwoTeldtmfStackName(PbOptional.empty()).setXzwoTelStackBelowTeldtmfStackName(PbOptional.empty()).build());
				dtmfViaSipInfoUpdated = true;
			}

			// The config is rebuilt and set only if something changed; otherwise the builder keeps
			// the config object it already had. Unchanged parts are passed through as read.
			if (identifierUpdated || telephonyPolicyUpdated || telephonyMediaSourcesUpdated || telephonyElinOptionsUpdated || dtmfViaSipInfoUpdated) {
				// Every setter receives the local optional, so a sub-option that needed no
				// clearing is passed back as the same object read above.
				config = config.newBuilder().setIdentifier(identifier).setTelephonyPolicy(telephonyPolicy).setTelephonyMediaSources(telephonyMediaSources).setTelephonyElin(telephonyElinOptions).setDtmfViaSipInfo(dtmfViaSipInfo).build();
				// Replacing the builder's config means a later build() sees the cleared names.
				setConfig(config);
			}

			// Returns this builder whether or not anything changed, so calls can still be chained.
			return this;
		}

		@Override
		public TelephonyStack build() {
			// The base constructor copies the builder's state into the new record.
			return new TelephonyStack(this);
		}

		@Override
		protected TelephonyOptions getConfigDefault() {
			// Used when no config is set on the builder.
			return TelephonyOptions.getDefaultInstance();
		}

		@Override
		protected TelephonyOptions restoreConfig(final PbStore store) {
			// Called by the base builder during restoration to decode the config part of the
			// store.
			return TelephonyOptions.restore(store);
		}

		@Override
		protected TelephonyStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
			// Metadata default for builders that are given no metadata.
			return TelephonyStackAnynodefeMetaData.getDefaultInstance();
		}


		@Override
		protected TelephonyStackAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			// Decodes the metadata part of a store during restoration.
			return TelephonyStackAnynodefeMetaData.restore(store);
		}
	}

	// Xzwo converter
	private static final class XzwoConverter
	extends ConfigStatusObjectRecord.XzwoConverter<TelephonyStack.Builder, TelephonyOptions, TelephonyStackAnynodefeMetaData, TelStack.Builder, TelOptions> {

		@Override
		protected TelephonyStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
			// The converter keeps its own default and restore hooks, which return the same values
			// as the Builder's hooks.
			return TelephonyStackAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected TelephonyStackAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
			// Decodes metadata that the converter finds in a store.
			return TelephonyStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected TelephonyStack.Builder newBuilderInstance(final CsObjectRecordName name) {
			// Always creates a TelephonyStack.Builder; this is what makes the cast in
			// Builder.fromXzwoObject hold.
			return TelephonyStack.Builder.newInstance(name);
		}

		@Override
		protected TelStack.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final TelOptions config) {
			// The Usrt-side builder takes the name and the converted options together.
			return TelStack.Builder.newInstance(name, config);
		}

	}
}
