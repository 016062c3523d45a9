package de.galberex.anfe.config.xcapi_controller;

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
import de.galberex.xzwo.capis.CapisOptions;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * The configuration status object record of an XCAPI controller, convertible
 * to and from a {@link CapisStack}.
 * 
 */
public final class XcapiController extends ConfigStatusObjectRecord<XcapiControllerOptions, XcapiControllerAnynodefeMetaData> {
	/**
	 * This sort tag is passed to the restore constructor, and getSort returns it. Changing it
	 * breaks matching with stored records.
	 */
	public static final PbSort SORT = PbSort.newInstance("CAPIS_STACK");

	public static XcapiController newInstance(final CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	public static XcapiController restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	public static XcapiController fromXzwoObject(final CapisStack object, final XcapiControllerOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}

	/**
	 * One stateless converter is shared by all instances. It is declared after the factory
	 * methods, but those only use it when called, which happens after class initialisation.
	 */
	private static final XcapiController.XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	/**
	 * 
	 * @param builder The {@link Builder}
	 */
	private XcapiController(final XcapiController.Builder builder) {
		super(builder);
	}

	/**
	 * Returns the public object sort identifier of this class object.
	 * 
	 * @return The public object sort identifier (Never <code>null</code>)
	 */
	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is checked only in the XCAPI controller list of the table. Records of other
		// sorts with the same name are not considered.
		return objectTable.xcapiControllers().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.xcapiControllers().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.xcapiControllers().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The replaceReferences flag is ignored. Only this record is swapped under oldName, and no
		// other records are rewritten. The result is the record that was replaced, if any.
		return objectTableBuilder.xcapiControllers().replace(oldName, this);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.xcapiControllers().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Unlike the other table methods, the builder argument is not null-checked here.
		objectTable.xcapiControllers().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.xcapiControllers().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	@Override
	public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// visitedObjects is shared across the whole traversal so that an object reached twice is
		// visited once.
		objectTable.xcapiControllers().traverse(this, parent, visitedObjects, visitor);
	}

	public final CapisStack toXzwoObject(final CapisOptions config, final AnynodeCsConfigurationGenerationOptions options) {
		// Shortcut for converting and building in one step. Use toXzwoObjectBuilder to adjust the
		// stack before building.
		return toXzwoObjectBuilder(config, options).build();
	}

	public final CapisStack.Builder toXzwoObjectBuilder(final CapisOptions config, final AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	/**
	 * Returns a builder instance preset with the values of this object.
	 * 
	 * @return The new Builder
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		// Only includeDefaults is passed to the options. includePrivateData has no effect on the
		// stored config of this record.
		return getConfig().store(includeDefaults);
	}

	public static final class Builder extends ConfigStatusObjectRecord.Builder<XcapiControllerOptions, XcapiControllerAnynodefeMetaData> {
		public static Builder newInstance(final CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(final XcapiController source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(final CapisStack object, final XcapiControllerOptions config) {
			// The cast to CsObjectRecord selects the generic converter signature. The cast back to
			// Builder holds because newBuilderInstance returns this Builder.
			return XcapiController.XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final XcapiController source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			// SORT is passed along so the base class can check that the store holds a record of
			// this sort.
			super(name, SORT, store);
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		/**
		 * This setter sets the enabled state of this object.
		 * <p>
		 * <b>Remember:</b> An object can be enabled or disabled, as well as fallback or
		 * not. The changes via this setter will only effect the <b>enabled</b> flag of
		 * the given object.
		 * 
		 * @param enabled The new enabled state of the corresponding object
		 * @return The instance of this builder. Never <code>null</code>
		 */
		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		/**
		 * Sets the disabledHere for this instance.
		 * 
		 * @param disabledHere The new disabledHere value.
		 * @return The instance of this builder. Never <code>null</code>
		 */
		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		/**
		 * This setter sets the visible state of this object.
		 * 
		 * @param visible The new visible state of the corresponding object
		 * @return The current builder
		 */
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

		/**
		 * Sets the name for this instance.
		 * 
		 * @param name The new name.
		 * @return The instance of this builder. Never <code>null</code>
		 */
		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		/**
		 * Sets the comment for this instance.
		 * 
		 * @param comment The new comment.
		 * @return The instance of this builder. Never <code>null</code>
		 */
		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final XcapiControllerOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(final XcapiControllerAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			// There are no generated names to remove for this sort, so the call does nothing and
			// returns the builder itself.
			return this;
		}

		@Override
		public XcapiController build() {
			return new XcapiController(this);
		}

		@Override
		protected XcapiControllerOptions getConfigDefault() {
			// When no config is set, the shared default options instance is used.
			return XcapiControllerOptions.getDefaultInstance();
		}

		@Override
		protected XcapiControllerOptions restoreConfig(final PbStore store) {
			return XcapiControllerOptions.restore(store);
		}

		@Override
		protected XcapiControllerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return XcapiControllerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected XcapiControllerAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			return XcapiControllerAnynodefeMetaData.restore(store);
		}
	}

	private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<XcapiController.Builder, XcapiControllerOptions, XcapiControllerAnynodefeMetaData, CapisStack.Builder, CapisOptions> {

		@Override
		protected XcapiControllerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return XcapiControllerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected XcapiControllerAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
			return XcapiControllerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(final CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		@Override
		protected CapisStack.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final CapisOptions config) {
			// The target stack builder is created with the record name and the CAPI options given
			// to toXzwoObject.
			return CapisStack.Builder.newInstance(name, config);
		}

	}
}
