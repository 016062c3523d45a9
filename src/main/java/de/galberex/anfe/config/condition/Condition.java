package de.galberex.anfe.config.condition;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.condition.CsConditionOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * <p>
 * It combines extended and optional ANFE object data (configuration, meta data, enablement) and Xzwo object data.
 *
 * @see CsCondition
 */
public final class Condition
		extends ConfigStatusObjectRecord<ConditionOptions, ConditionAnynodefeMetaData> {


	// Constants -----------------------------------------------------------------------------------------------------------------

	/**
	 * The sort of an instance of this class.
	 *
	 * @see CsCondition#SORT
	 */
	public static final PbSort SORT = PbSort.newInstance("CS_CONDITION");

	/**
	 * Refer to {@link CsCondition#STATUS_ITEM_NAME_AND_TYPE_TABLE}
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = CsCondition.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	/**
	 * One stateless converter is shared by every instance and by the Builder's fromXzwoObject, so
	 * it must hold no per-call state.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();


	// Factory methods -----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of this class with the given name and in its default configuration and default
	 * enablement using default object data.
	 *
	 * @param name a name that is unique among all objects of same {@code name#sort} as this object
	 */
	public static Condition newInstance(CsObjectRecordName name) {
		// The new object takes default configuration, default enablement and default ANFE meta
		// data from the Builder's getConfigDefault and getAnynodefeMetaDataDefault.
		return Builder.newInstance(name).build();
	}

	/**
	 * Restores an instance of this class from the given Store.
	 *
	 * @throws PbRestorationException if object could not be restored from store.
	 */
	public static Condition restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		// A store that cannot be read fails here with PbRestorationException, before any object is
		// built.
		return Builder.restore(name, store).build();
	}

	/**
	 * Creates a new instance of this class, which corresponds to the given Xzwo object. This includes the {@link ConditionOptions}.
	 */
	public static Condition fromXzwoObject(CsCondition object, ConditionOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}


	// Properties ----------------------------------------------------------------------------------------------------------------

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * @see ConfigStatusObjectRecord#getCsStatusItemNameAndTypes
	 */
	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/**
	 * Membership is checked only against the conditions part of the table, so a condition is never
	 * found under another object kind.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.conditions().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.conditions().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.conditions().add(this);
	}

	/**
	 * replaceReferences is not passed on; the conditions part of the table decides on its own how
	 * references to oldName are handled. The result is whatever object the replace call returns as
	 * displaced.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder,
			final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.conditions().replace(oldName, this);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.conditions().getReferencedObjects(this);
	}

	/**
	 * The builder is passed on without a null check; only objectTable is checked here.
	 */
	@Override
	public void addReferencingObjects(
			ConfigStatusObjectTable objectTable,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.conditions().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.conditions().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	/**
	 * visitedObjects is shared across the whole walk and is changed by it, so callers pass one set
	 * per traversal to avoid visiting a name twice.
	 */
	@Override
	public void traverse(
			final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.conditions().traverse(
				this,
				parent,
				visitedObjects,
				visitor);
	}

	/**
	 * Creates an Xzwo Condition implementation containing this object's data, using the given
	 * {@code config} and imbedding the {@link AnynodeCsConfigurationGenerationOptions}.
	 */
	public final CsCondition toXzwoObject(
			CsConditionOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		// Each call builds a new CsCondition from a new Xzwo builder; this object is left
		// unchanged.
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Similar to {@link #toXzwoObject(CsConditionOptions, AnynodeCsConfigurationGenerationOptions)}, but returns a {@link CsCondition.Builder}.
	 * This allows more flexible usage, for example further modifications of the resulting object.
	 */
	public final CsCondition.Builder toXzwoObjectBuilder(
			CsConditionOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		// The converter creates the Xzwo builder through newXzwoBuilderInstance with this object's
		// name and the given config.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Only the condition options are stored; includePrivateData is not used because the options
	 * are stored with includeDefaults alone.
	 */
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		return getConfig().store(includeDefaults);
	}


	// Nested types --------------------------------------------------------------------------------------------------------------

	public static final class Builder
			extends ConfigStatusObjectRecord.Builder<ConditionOptions, ConditionAnynodefeMetaData> {


		// Factory methods -------------------------------------------------------------------------------------------------------

		/**
		 * Creates a new instance of a builder for an object with the given name
		 * and in its default configuration and default enablement using default object data.
		 *
		 * @param name a name that is unique among all objects of same {@code name.sort} as this object
		 */
		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}

		/**
		 * Creates a builder where all properties are initialized to those of the given object.
		 */
		public static Builder copyOf(Condition source) {
			return new Builder(source);
		}

		/**
		 * Creates a builder where all properties are initialized by restoring them from the given store.
		 *
		 * @throws PbRestorationException if object could not be restored from store.
		 */
		public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}

		/**
		 * Creates a new builder instance for an object of this class, which corresponds to the given Xzwo object.
		 * This includes the {@code ConditionOptions}.
		 */
		public static Builder fromXzwoObject(CsCondition object, ConditionOptions config) {
			// The converter creates this builder through newBuilderInstance and fills the ANFE
			// meta data from the Xzwo object, or uses the default when none is present.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}


		// Properties ------------------------------------------------------------------------------------------------------------

		@Override
		public Builder setName(CsObjectRecordName name) {
			// Each setter delegates to the base builder and narrows the return type, so chained
			// calls keep the Condition.Builder type. The cast holds because the base setters
			// return this builder.
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(ConditionOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(ConditionAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * Conditions have no objects to be generated, so there are no names to remove and the
		 * builder is returned unchanged.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			return this;
		}


		// Actions ----------------------------------------------------------------------------------------------------------------

		@Override
		public Condition build() {
			return new Condition(this);
		}


		// Protected definitions ---------------------------------------------------------------------------------------------

		@Override
		protected ConditionOptions getConfigDefault() {
			return ConditionOptions.getDefaultInstance();
		}

		@Override
		protected ConditionOptions restoreConfig(PbStore store) {
			return ConditionOptions.restore(store);
		}

		@Override
		protected ConditionAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return ConditionAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected ConditionAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			return ConditionAnynodefeMetaData.restore(store);
		}


		// Private functions -----------------------------------------------------------------------------------------------------

		private Builder(CsObjectRecordName name) {
			super(name);
		}

		private Builder(Condition source) {
			super(source);
		}

		private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			// Restoration passes SORT so the base builder can check the stored data against the
			// condition sort.
			super(name, SORT, store);
		}
	}

	/**
	 * Connects the generic ANFE-to-Xzwo conversion to the condition types; it supplies only
	 * factories and meta data defaults.
	 */
	private static final class XzwoConverter
			extends ConfigStatusObjectRecord.XzwoConverter<
				Builder,
				ConditionOptions,
				ConditionAnynodefeMetaData,
				CsCondition.Builder,
				CsConditionOptions> {

		@Override
		protected ConditionAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return ConditionAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected ConditionAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
			return ConditionAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		@Override
		protected CsCondition.Builder newXzwoBuilderInstance(CsObjectRecordName name, CsConditionOptions config) {
			return CsCondition.Builder.newInstance(name, config);
		}

	}


	// Private functions ---------------------------------------------------------------------------------------------------------

	private Condition(Builder builder) {
		super(builder);
	}
}
