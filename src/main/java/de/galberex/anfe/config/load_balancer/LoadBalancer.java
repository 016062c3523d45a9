/*
 * Defines one kind of configuration record that lives in the loadBalancers() section of a
 * ConfigStatusObjectTable. It pairs LoadBalancerOptions as its config with
 * LoadBalancerAnynodefeMetaData as its metadata. The table, containment, replacement, reference
 * and traversal methods all pass this record to that section. Conversion in both directions
 * between the record and an AnSiplbStack goes through one shared XzwoConverter. That converter
 * creates the record's Builder and the stack's Builder, and it supplies the metadata defaults. The
 * Builder can start from a name, a copy, a PbStore or an AnSiplbStack, and build() produces the
 * immutable record.
 */
package de.galberex.anfe.config.load_balancer;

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
import de.galberex.xzwo.an_siplb.AnSiplbOptions;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class LoadBalancer
		extends ConfigStatusObjectRecord<LoadBalancerOptions, LoadBalancerAnynodefeMetaData> {
	/**
	 * Type tag returned by getSort; the restoring Builder constructor also hands it to the base
	 * class together with the name and store.
	 */
	public static final PbSort SORT = PbSort.newInstance("AN_SIPLB_STACK");

	/**
	 * One converter, created when the class loads, serves every toXzwoObjectBuilder and
	 * fromXzwoObject call.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE =
			new XzwoConverter();

	public static LoadBalancer newInstance(final CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	public static LoadBalancer restore(final CsObjectRecordName name,
	                                   final PbStore store)
			throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	/**
	 * The stack is read by the converter into a Builder, which is built right away; config is
	 * passed on as given.
	 */
	public static LoadBalancer fromXzwoObject(final AnSiplbStack object,
	                                          final LoadBalancerOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}


	private LoadBalancer(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.loadBalancers().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.loadBalancers().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.loadBalancers().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
	                                                                    final ConfigStatusObjectTable.Builder objectTableBuilder,
	                                                                    final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.loadBalancers().replace(oldName, this);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.loadBalancers().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
	                                  final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.loadBalancers().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.loadBalancers().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	@Override
	public void traverse(final ConfigStatusObjectTable objectTable,
	                     final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
	                     final HashSet<CsObjectRecordName> visitedObjects,
	                     final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.loadBalancers().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Same as toXzwoObjectBuilder followed by build(); use the builder form to change the stack
	 * before it is built.
	 */
	public final AnSiplbStack toXzwoObject(final AnSiplbOptions config,
	                                       final AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * The converter creates an AnSiplbStack.Builder from this record's name and the given
	 * AnSiplbOptions, applying the generation options.
	 */
	public final AnSiplbStack.Builder toXzwoObjectBuilder(final AnSiplbOptions config,
	                                                      final AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults,
	                            final boolean includePrivateData) {
		return getConfig().store();
	}


	public static final class Builder
			extends ConfigStatusObjectRecord.Builder<LoadBalancerOptions, LoadBalancerAnynodefeMetaData> {
		public static Builder newInstance(final CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(final LoadBalancer source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name,
		                              final PbStore store)
				throws PbRestorationException {
			return new Builder(name, store);
		}

		/**
		 * The stack is widened to CsObjectRecord for the shared converter, which starts a fresh
		 * Builder through newBuilderInstance and fills it from the stack.
		 */
		public static Builder fromXzwoObject(final AnSiplbStack object,
		                                     final LoadBalancerOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final LoadBalancer source) {
			super(source);
		}

		/**
		 * Reads a stored record under the given name; a store that cannot be read makes the base
		 * constructor throw PbRestorationException, which passes on to the caller.
		 */
		private Builder(final CsObjectRecordName name,
		                final PbStore store)
				throws PbRestorationException {
			super(name, SORT, store);
		}

		/**
		 * Each setter keeps the base behaviour and casts the result back, so a chain of setters
		 * still ends in this Builder and in build() returning a LoadBalancer.
		 */
		@Override
		public Builder setName(final CsObjectRecordName name) {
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
		public Builder setConfig(final LoadBalancerOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(final LoadBalancerAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * Returns the builder unchanged; this record type has no names to remove.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			return this;
		}

		@Override
		public LoadBalancer build() {
			return new LoadBalancer(this);
		}

		/**
		 * Factory hooks overridden from the base builder: the shared default options and metadata
		 * instances, and the restore methods that read each of them from a PbStore.
		 */
		@Override
		protected LoadBalancerOptions getConfigDefault() {
			return LoadBalancerOptions.getDefaultInstance();
		}

		@Override
		protected LoadBalancerOptions restoreConfig(final PbStore store) {
			return LoadBalancerOptions.restore(store);
		}

		@Override
		protected LoadBalancerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return LoadBalancerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected LoadBalancerAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			return LoadBalancerAnynodefeMetaData.restore(store);
		}
	}


	/**
	 * Supplies the generic converter with the factories it needs: the metadata default and
	 * restorer, a LoadBalancer.Builder for a given name, and an AnSiplbStack.Builder for a name
	 * plus AnSiplbOptions.
	 */
	private static final class XzwoConverter
			extends ConfigStatusObjectRecord.XzwoConverter<LoadBalancer.Builder,
			LoadBalancerOptions,
			LoadBalancerAnynodefeMetaData,
			AnSiplbStack.Builder,
			AnSiplbOptions> {
		@Override
		protected LoadBalancerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return LoadBalancerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected LoadBalancerAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
			return LoadBalancerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected LoadBalancer.Builder newBuilderInstance(final CsObjectRecordName name) {
			return LoadBalancer.Builder.newInstance(name);
		}

		@Override
		protected AnSiplbStack.Builder newXzwoBuilderInstance(final CsObjectRecordName name,
		                                                      final AnSiplbOptions config) {
			return AnSiplbStack.Builder.newInstance(name, config);
		}
	}
}
