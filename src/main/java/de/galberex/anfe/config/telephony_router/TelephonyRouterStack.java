/*
 * A named configuration record for a telephony router stack that holds RoutingDomainOptions as its
 * config, plus stack-specific front-end metadata. Instances come only from the nested Builder,
 * which can start empty from a name, copy an existing record, restore from a PbStore, or convert a
 * TelrtStack. One shared XzwoConverter handles conversion in both directions. Each table operation
 * (membership, add, replace, reference lookups, traversal) hands this record to the
 * telephonyRouterStacks collection of a ConfigStatusObjectTable or its builder.
 */
package de.galberex.anfe.config.telephony_router;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telrt.TelrtOptions;
import de.galberex.xzwo.telrt.TelrtStack;

import java.util.HashSet;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;

public final class TelephonyRouterStack
		extends
		ConfigStatusObjectRecord<RoutingDomainOptions, TelephonyRouterStackAnynodefeMetaData> {

	/**
	 * Returned by getSort and passed to the superclass when restoring from a store, tagging the
	 * record kind as "TELRT_STACK".
	 */
	public static final PbSort SORT = PbSort.newInstance("TELRT_STACK");

	/**
	 * The converter subclass declares no fields, so one static instance serves both
	 * toXzwoObjectBuilder and Builder.fromXzwoObject.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static TelephonyRouterStack newInstance(CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	public static TelephonyRouterStack restore(CsObjectRecordName name,
			PbStore store) throws PbRestorationException {
		// Propagates PbRestorationException from the builder when the store cannot be restored.
		return Builder.restore(name, store).build();
	}

	public static TelephonyRouterStack fromXzwoObject(TelrtStack object,
			RoutingDomainOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}
	
	/**
	 * Private, so every instance is produced by Builder.build.
	 */
	private TelephonyRouterStack(Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// Checks only the table's stack collection; the overload below does the same against a
		// table still being built.
		return objectTable.telephonyRouterStacks().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.telephonyRouterStacks().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.telephonyRouterStacks().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder,
			boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		// The collection decides, per replaceReferences, whether references to oldName are
		// rewritten, and its optional result is returned unchanged.
		return objectTableBuilder.telephonyRouterStacks().replace(oldName,
				this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.telephonyRouterStacks().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.telephonyRouterStacks().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.telephonyRouterStacks().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		// Because this has static type TelephonyRouterStack, the visitor's overload for this
		// record type is the one chosen.
		PbArguments.checkNotNull(visitor, "visitor");

		visitor.visit(this);
	}

	@Override
	public void traverse(ConfigStatusObjectTable objectTable,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// parent and the shared visitedObjects set are passed through unchanged, so the collection
		// can track what the wider traversal has already reached.
		objectTable.telephonyRouterStacks().traverse(this, parent, visitedObjects,
				visitor);
	}
	
	public final TelrtStack toXzwoObject(TelrtOptions config,
			AnynodeCsConfigurationGenerationOptions options) {		
		// Builds at once; callers who need to adjust the TelrtStack first use toXzwoObjectBuilder.
		return toXzwoObjectBuilder(config, options).build();
	}
	
	public final TelrtStack.Builder toXzwoObjectBuilder(TelrtOptions config,
					AnynodeCsConfigurationGenerationOptions options) {		
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		// Starts a builder from this record's current values, so changes are made on a copy and
		// this record stays as it is.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(boolean includeDefaults,
			boolean includePrivateData) {
		// Neither flag is used here; the config's own store method decides what is written.
		return getConfig().store();
	}
	
	/**
	 * Mutable counterpart of the record; each setter override only narrows the return type so
	 * chained calls keep this Builder type.
	 */
	public static final class Builder
		extends
		ConfigStatusObjectRecord.Builder<RoutingDomainOptions, TelephonyRouterStackAnynodefeMetaData> {
	
		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}
	
		public static Builder copyOf(TelephonyRouterStack source) {
			return new Builder(source);
		}
	
		public static Builder restore(CsObjectRecordName name, PbStore store)
				throws PbRestorationException {
			return new Builder(name, store);
		}
		
		public static Builder fromXzwoObject(TelrtStack object, RoutingDomainOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}
		
		private Builder(CsObjectRecordName name) {
			super(name);
		}
	
		private Builder(TelephonyRouterStack source) {
			super(source);
		}
	
		private Builder(CsObjectRecordName name, PbStore store)
				throws PbRestorationException {
			super(name, SORT, store);
		}
	
		@Override
		public Builder setName(CsObjectRecordName name) {
			// The cast relies on the superclass setter returning this same builder.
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
		public Builder setConfig(RoutingDomainOptions config) {
			return (Builder) super.setConfig(config);
		}
	
		@Override
		public Builder setAnynodefeMetaData(
				TelephonyRouterStackAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}
	
		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}
	
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			// Clears the identifier so no generated object is named after this stack. Example: a
			// config with an identifier present gets a rebuilt copy with an empty identifier. With
			// no identifier, the config is left untouched and not replaced.
			RoutingDomainOptions config = getConfig();
	
			if (config.getIdentifier().isPresent()) {
				config = config.newBuilder().setIdentifier(PbOptional.empty())
						.build();
	
				setConfig(config);
			}
	
			return this;
		}
		
		@Override
		public TelephonyRouterStack build() {
			// Passes this builder to the private constructor, which hands it to the superclass.
			return new TelephonyRouterStack(this);
		}
		
		@Override
		protected RoutingDomainOptions getConfigDefault() {
			// Default config supplied to the superclass builder.
			return RoutingDomainOptions.getDefaultInstance();
		}
	
		@Override
		protected RoutingDomainOptions restoreConfig(PbStore store) {
			// Restores the config part of a stored record.
			return RoutingDomainOptions.restore(store);
		}
	
		@Override
		protected TelephonyRouterStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return TelephonyRouterStackAnynodefeMetaData.getDefaultInstance();
		}
	
		@Override
		protected TelephonyRouterStackAnynodefeMetaData restoreAnynodefeMetaData(
				PbStore store) {
			return TelephonyRouterStackAnynodefeMetaData.restore(store);
		}
	}
	
	/**
	 * Supplies the type-specific factories and metadata handling that the generic converter needs
	 * to map between TelephonyRouterStack.Builder and TelrtStack.Builder.
	 */
	private static final class XzwoConverter
		extends ConfigStatusObjectRecord.XzwoConverter<TelephonyRouterStack.Builder, RoutingDomainOptions, TelephonyRouterStackAnynodefeMetaData, TelrtStack.Builder, TelrtOptions> {
	
		@Override
		protected TelephonyRouterStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return TelephonyRouterStackAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected TelephonyRouterStackAnynodefeMetaData restoreAnynodefeMetaData(
				PbStore anynodefeMetaDataStore) {
			return TelephonyRouterStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}
	
		@Override
		protected TelephonyRouterStack.Builder newBuilderInstance(
				CsObjectRecordName name) {
			return Builder.newInstance(name);
		}
	
		@Override
		protected TelrtStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
				TelrtOptions config) {
			// The TelrtStack builder gets the record name and the TelrtOptions that were given to
			// toXzwoObject.
			return TelrtStack.Builder.newInstance(name, config);
		}

	}
}
