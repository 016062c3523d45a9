/*
 * A route-supervision record of sort NUMVALRT_ROUTE_SV, built on RouteSupervision and configured
 * by NumberValidationRouteSupervisionOptions. Every ConfigStatusObjectTable operation here
 * (membership, adding, replacing, reference lookups and traversal) delegates to the table's
 * numberValidationRouteSupervisions collection. visit hands the record to the visitor's overload
 * for this type. Conversion to and from Numvalrt goes through one shared XzwoConverter, which
 * gives the generic converter base its builder factories and metadata defaults. The Builder
 * narrows each inherited setter to return this Builder and supplies the config and metadata
 * defaults and restore hooks that the base builder calls.
 */
package de.galberex.anfe.config.number_validation_route_supervision;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.numvalrt.Numvalrt;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class NumberValidationRouteSupervision extends
		RouteSupervision<NumberValidationRouteSupervisionOptions, NumberValidationRouteSupervisionAnynodefeMetaData> {

	/**
	 * Returned by getSort, and passed to the base builder when a record is restored from a store.
	 */
	public final static PbSort SORT = PbSort.newInstance("NUMVALRT_ROUTE_SV");

	public static NumberValidationRouteSupervision newInstance(final CsObjectRecordName name) {
		return NumberValidationRouteSupervision.Builder.newInstance(name).build();
	}

	/**
	 * Any PbRestorationException from the base builder's restore constructor propagates to the
	 * caller.
	 */
	public static NumberValidationRouteSupervision restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		return NumberValidationRouteSupervision.Builder.restore(name, store).build();
	}

	public static NumberValidationRouteSupervision fromXzwoObject(final Numvalrt object,
			final NumberValidationRouteSupervisionOptions config) {
		return NumberValidationRouteSupervision.Builder.fromXzwoObject(object, config).build();
	}

	private NumberValidationRouteSupervision(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Both containedIn overloads ask the same collection, one on a finished table and one on a
	 * table still being built.
	 */
	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.numberValidationRouteSupervisions().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.numberValidationRouteSupervisions().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.numberValidationRouteSupervisions().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The replaceReferences flag is passed through unchanged. The returned optional is
		// whatever the collection reports.
		return objectTableBuilder.numberValidationRouteSupervisions().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.numberValidationRouteSupervisions().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.numberValidationRouteSupervisions().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.numberValidationRouteSupervisions().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		// Passing this selects the visitor's overload for NumberValidationRouteSupervision.
		visitor.visit(this);
	}

	@Override
	public void traverse(final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		// visitedObjects is handed on, so names already reached on this traversal are shared with
		// the collection's traverse.
		objectTable.numberValidationRouteSupervisions().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Builds the builder from toXzwoObjectBuilder. Callers who need to adjust the Numvalrt before
	 * building can use that method instead.
	 */
	public final Numvalrt toXzwoObject(final NumvalrtOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	public final Numvalrt.Builder toXzwoObjectBuilder(final NumvalrtOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		// All conversion logic lives in the shared converter; this only supplies the record,
		// config and generation options.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		// Only includeDefaults reaches the options' store; includePrivateData is not used for this
		// config.
		return getConfig().store(includeDefaults);
	}

	public static final class Builder
			extends
			RouteSupervision.Builder<NumberValidationRouteSupervisionOptions, NumberValidationRouteSupervisionAnynodefeMetaData> {

		public static Builder newInstance(final CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(final NumberValidationRouteSupervision source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore store)
				throws PbRestorationException {
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(final Numvalrt object,
				final NumberValidationRouteSupervisionOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final NumberValidationRouteSupervision source) {
			super(source);
		}

		private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			// SORT is passed so the base builder restores the stored data as this record sort.
			super(name, SORT, store);
		}

		/**
		 * Each override only narrows the return type to this Builder, so chained calls keep the
		 * subclass methods. The cast succeeds as long as the base setter returns this builder.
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
		public Builder setConfig(final NumberValidationRouteSupervisionOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
				final NumberValidationRouteSupervisionAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			NumberValidationRouteSupervisionOptions config = getConfig();
			// The config is rebuilt only when a name is set. An already-empty config stays the
			// same instance, and setConfig is not called.
			if (config.getXzwoTelrtRouteSvName().isPresent()) {
				config = config.newBuilder().setXzwoTelrtRouteSvName(PbOptional.empty()).build();
				setConfig(config);
			}
			return this;
		}

		@Override
		public NumberValidationRouteSupervision build() {
			return new NumberValidationRouteSupervision(this);
		}

		/**
		 * Hook the base builder calls for the starting config. restoreConfig below parses a stored
		 * config.
		 */
		@Override
		protected NumberValidationRouteSupervisionOptions getConfigDefault() {
			return NumberValidationRouteSupervisionOptions.getDefaultInstance();
		}

		@Override
		protected NumberValidationRouteSupervisionOptions restoreConfig(final PbStore store) {
			return NumberValidationRouteSupervisionOptions.restore(store);
		}

		/**
		 * Metadata default and restore hooks for the builder, mirroring the same pair in
		 * XzwoConverter.
		 */
		@Override
		protected NumberValidationRouteSupervisionAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return NumberValidationRouteSupervisionAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NumberValidationRouteSupervisionAnynodefeMetaData restoreAnynodefeMetaData(
				final PbStore store) {
			return NumberValidationRouteSupervisionAnynodefeMetaData.restore(store);
		}
	}

	/**
	 * One stateless converter is shared by every instance and Builder.fromXzwoObject.
	 */
	private final static XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	/**
	 * Fills in the type-specific pieces the generic converter needs: metadata defaults and
	 * restore, and factories for this Builder and for Numvalrt.Builder.
	 */
	private static final class XzwoConverter
			extends
			ConfigStatusObjectRecord.XzwoConverter<Builder, NumberValidationRouteSupervisionOptions, NumberValidationRouteSupervisionAnynodefeMetaData, Numvalrt.Builder, NumvalrtOptions> {

		@Override
		protected NumberValidationRouteSupervisionAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return NumberValidationRouteSupervisionAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NumberValidationRouteSupervisionAnynodefeMetaData restoreAnynodefeMetaData(
				final PbStore anynodefeMetaDataStore) {
			return NumberValidationRouteSupervisionAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(final CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		@Override
		protected Numvalrt.Builder newXzwoBuilderInstance(final CsObjectRecordName name,
				final NumvalrtOptions config) {
			// The new Numvalrt builder receives both the record name and the Numvalrt options.
			return Numvalrt.Builder.newInstance(name, config);
		}
	}
}
