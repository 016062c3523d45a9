/*
 * Configuration record for a STIR domain, kept in a ConfigStatusObjectTable under SORT, with
 * StirDomainOptions as its config and StirDomainAnynodefeMetaData as its metadata. Every table
 * operation (membership, adding, replacement, reference lookup and traversal) is handed to the
 * table's stirDomains collection after a null check. Conversion to and from TelstiDomain goes
 * through one shared XzwoConverter, whose hooks supply builders and metadata defaults to the base
 * converter. The Builder overrides the base setters only to narrow their return type, and supplies
 * the config and metadata defaults and restore hooks that the base class works with.
 */
package de.galberex.anfe.config.stir_domain;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.telsti.domain.TelstiDomain;
import de.galberex.xzwo.telsti.domain.TelstiDomainOptions;

import java.util.HashSet;

public final class StirDomain
	extends
	ConfigStatusObjectRecord<StirDomainOptions, StirDomainAnynodefeMetaData> {

	/**
	 * Returned by getSort and passed to the base builder when restoring from a store.
	 */
	public static final PbSort SORT = PbSort.newInstance("STIR_DOMAIN");

	public static StirDomain newInstance(
		CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	public static StirDomain restore(
		CsObjectRecordName name,
		PbStore store)
		throws
		PbRestorationException {
		return Builder.restore(name, store).build();
	}

	public static StirDomain fromXzwoObject(
		TelstiDomain object,
		StirDomainOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}

	/**
	 * One converter instance shared by all conversions in both directions, from the record
	 * builders and from toXzwoObjectBuilder.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	private StirDomain(
		Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(
		ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.stirDomains().contains(this);
	}

	@Override
	public boolean containedIn(
		ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.stirDomains().contains(this);
	}

	@Override
	public void addTo(
		ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.stirDomains().add(this);
	}

	/**
	 * Replaces the entry named oldName in the builder's stirDomains collection with this record;
	 * replaceReferences is passed on unchanged.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
		CsObjectRecordName oldName,
		ConfigStatusObjectTable.Builder objectTableBuilder,
		boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.stirDomains().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(
		ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.stirDomains().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
		ConfigStatusObjectTable objectTable,
		ConfigStatusObjectTable.Builder builder) {
		// Adds, into builder, the records of objectTable that refer to this one; the stirDomains
		// collection does the lookup.
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.stirDomains().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(
		ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.stirDomains().getReferencingObject(this);
	}

	@Override
	public void visit(
		ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	@Override
	public void traverse(
		ConfigStatusObjectTable objectTable,
		PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
		HashSet<CsObjectRecordName> visitedObjects,
		ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// visitedObjects is shared across the whole traversal and handed down as is, together with
		// parent and visitor.
		objectTable.stirDomains().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Builds the TelstiDomain at once; use toXzwoObjectBuilder to adjust the builder before
	 * building.
	 */
	public final TelstiDomain toXzwoObject(
		TelstiDomainOptions config,
		AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	public final TelstiDomain.Builder toXzwoObjectBuilder(
		TelstiDomainOptions config,
		AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public StirDomain.Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Serialises only the StirDomainOptions config, by way of its own store with includeDefaults.
	 */
	@Override
	protected PbStore storeConfig(
		boolean includeDefaults,
		boolean includePrivateData) {
		return getConfig().store(includeDefaults);
	}

	public static final class Builder
		extends
		ConfigStatusObjectRecord.Builder<StirDomainOptions, StirDomainAnynodefeMetaData> {

		public static Builder newInstance(
			CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(
			StirDomain source) {
			return new Builder(source);
		}

		/**
		 * The base constructor does the parsing with SORT and may throw PbRestorationException;
		 * the restoreConfig and restoreAnynodefeMetaData overrides below supply the config and
		 * metadata parsers.
		 */
		public static Builder restore(
			CsObjectRecordName name,
			PbStore store)
			throws
			PbRestorationException {
			return new Builder(name, store);
		}

		/**
		 * The object is handed to the shared converter as a plain CsObjectRecord, and the
		 * converter returns a StirDomain.Builder.
		 */
		public static Builder fromXzwoObject(
			TelstiDomain object,
			StirDomainOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		private Builder(
			CsObjectRecordName name) {
			super(name);
		}

		private Builder(
			StirDomain source) {
			super(source);
		}

		private Builder(
			CsObjectRecordName name,
			PbStore store)
			throws
			PbRestorationException {
			super(name, SORT, store);
		}

		/**
		 * This and the following setter overrides only cast the base result, so chained calls keep
		 * this Builder type and end in a build that returns StirDomain.
		 */
		@Override
		public Builder setName(
			CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(
			boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(
			boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(
			boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(
			boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(
			boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(
			boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(
			String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(
			String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(
			PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(
			StirDomainOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setReplication(
			ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		@Override
		public Builder setAnynodefeMetaData(
			StirDomainAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		/**
		 * Returns the builder unchanged; this subclass does nothing for this step.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			return this;
		}

		@Override
		public StirDomain build() {
			return new StirDomain(this);
		}

		/**
		 * Default config for a builder created without one: StirDomainOptions with all its options
		 * empty.
		 */
		@Override
		protected StirDomainOptions getConfigDefault() {
			return StirDomainOptions.getDefaultInstance();
		}

		@Override
		protected StirDomainOptions restoreConfig(
			PbStore store) {
			return StirDomainOptions.restore(store);
		}

		@Override
		protected StirDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return StirDomainAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected StirDomainAnynodefeMetaData restoreAnynodefeMetaData(
			PbStore store) {
			return StirDomainAnynodefeMetaData.restore(store);
		}

	}

	/**
	 * Fills in the type-specific hooks of the base converter: which record builder, which
	 * TelstiDomain builder and which metadata default and restore to use.
	 */
	private static final class XzwoConverter
		extends
		ConfigStatusObjectRecord.XzwoConverter<
		StirDomain.Builder,
		StirDomainOptions,
		StirDomainAnynodefeMetaData,
		TelstiDomain.Builder,
		TelstiDomainOptions> {

		@Override
		protected StirDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return StirDomainAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected StirDomainAnynodefeMetaData restoreAnynodefeMetaData(
			PbStore anynodefeMetaDataStore) {
			return StirDomainAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected StirDomain.Builder newBuilderInstance(
			CsObjectRecordName name) {
			return StirDomain.Builder.newInstance(name);
		}

		/**
		 * Creates the TelstiDomain builder from the record name and the given TelstiDomainOptions.
		 */
		@Override
		protected TelstiDomain.Builder newXzwoBuilderInstance(
			CsObjectRecordName name,
			TelstiDomainOptions config) {
			return TelstiDomain.Builder.newInstance(name, config);
		}
	}

}
