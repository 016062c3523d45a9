/*
 * Configures supervision for routes of a REST client, kept as a record of sort RESTRT_ROUTE_SV
 * with its own Builder and a private converter to and from RestrtRouteSv. The static factories of
 * the record all go through the Builder, and only Builder.build() calls the private constructor;
 * the fields shared by route supervisions live in the RouteSupervision base and its builder. Each
 * table operation is passed on to the table's restClientRouteSupervisions collection, so a record
 * of this type is added, replaced, found, linked and traversed only there. Options and metadata
 * defaults and restoring come from RestClientRouteSupervisionOptions and
 * RestClientRouteSupervisionAnynodefeMetaData, through hooks the Builder and converter override.
 */
package de.galberex.anfe.config.rest_client_route_supervision;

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
import de.galberex.pb.PbSort;
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;

import java.util.HashSet;

/**
 * A route supervision record of sort RESTRT_ROUTE_SV that can be stored, restored and converted to
 * and from a RestrtRouteSv object.
 */
public final class RestClientRouteSupervision extends
		RouteSupervision<RestClientRouteSupervisionOptions, RestClientRouteSupervisionAnynodefeMetaData> {
	/**
	 * The restoring Builder constructor passes this same value to the base, so the sort that
	 * getSort reports is also the sort used when reading a store back.
	 */
	public static final PbSort SORT = PbSort.newInstance("RESTRT_ROUTE_SV");

	/**
	 * One converter instance serves both directions: toXzwoObjectBuilder uses it to produce a
	 * RestrtRouteSv builder, and Builder.fromXzwoObject uses it to produce a Builder of this
	 * class.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static RestClientRouteSupervision newInstance(CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	/**
	 * Any PbRestorationException comes from the Builder's restoring constructor and is passed on
	 * unchanged; no record is built in that case.
	 */
	public static RestClientRouteSupervision restore(CsObjectRecordName name, PbStore store)
			throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	/**
	 * The converter reads object and config and returns a Builder, which is then built at once;
	 * use Builder.fromXzwoObject instead to change fields first.
	 */
	public static RestClientRouteSupervision fromXzwoObject(RestrtRouteSv object,
			RestClientRouteSupervisionOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}

	private RestClientRouteSupervision(Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Looks the record up only in the restClientRouteSupervisions collection of the table; the
	 * other overrides below use that same collection.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.restClientRouteSupervisions().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.restClientRouteSupervisions().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.restClientRouteSupervisions().add(this);
	}

	/**
	 * Returns whatever the collection's replace returns for oldName, with replaceReferences passed
	 * through as given.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
			ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.restClientRouteSupervisions().replace(oldName, this, replaceReferences);
	}

	/**
	 * The result is a table built by the collection from this record, not a view on objectTable.
	 */
	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.restClientRouteSupervisions().getReferencedObjects(this);
	}

	/**
	 * Adds into the caller's builder rather than returning a table, so results from several
	 * records can be gathered in one builder.
	 */
	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.restClientRouteSupervisions().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The table method called here has the singular name getReferencingObject, unlike
		// addReferencingObjects above.
		return objectTable.restClientRouteSupervisions().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		// Calling visit with this picks the visitor overload for this record type, so each record
		// type reaches its own visitor method.
		visitor.visit(this);
	}

	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// visitedObjects is handed on, not copied here, so the collection and any later traverse
		// calls of the same walk see the same set.
		objectTable.restClientRouteSupervisions().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Builds the converter output straight away; use toXzwoObjectBuilder to change it before
	 * build().
	 */
	public final RestrtRouteSv toXzwoObject(RestrtOptions config, AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Unlike toXzwoObject, the caller gets the builder and can adjust the RestrtRouteSv before
	 * building it.
	 */
	public final RestrtRouteSv.Builder toXzwoObjectBuilder(RestrtOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		// The copy starts with every field of this record, so a record can be changed by
		// newBuilder(), setters and build() without touching the original.
		return Builder.copyOf(this);
	}

	/**
	 * Only the options are stored here, and includeDefaults and includePrivateData are passed on
	 * to them as given.
	 */
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		return getConfig().store(includeDefaults, includePrivateData);
	}

	/**
	 * All constructors are private, so a Builder comes only from newInstance, copyOf, restore or
	 * fromXzwoObject.
	 */
	public static final class Builder extends
			RouteSupervision.Builder<RestClientRouteSupervisionOptions, RestClientRouteSupervisionAnynodefeMetaData> {
		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(RestClientRouteSupervision source) {
			return new Builder(source);
		}

		public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(RestrtRouteSv object, RestClientRouteSupervisionOptions config) {
			// The converter makes its Builder through newBuilderInstance below, which calls
			// newInstance, so the result is a Builder of this class.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(CsObjectRecordName name) {
			super(name);
		}

		private Builder(RestClientRouteSupervision source) {
			super(source);
		}

		/**
		 * Passing SORT means the stored data is read as a record of this sort.
		 */
		private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			super(name, SORT, store);
		}

		/**
		 * Overrides of the base setters that only cast the result, so that chained calls keep this
		 * Builder type.
		 */
		@Override
		public Builder setName(CsObjectRecordName name) {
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
		public Builder setConfig(RestClientRouteSupervisionOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(RestClientRouteSupervisionAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * Clears only the XzwoTelrtRouteSvName option. The options are rebuilt and set again only
		 * when that name is present; otherwise they are left as they are.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			// Options are rebuilt, not changed in place: a config with a present
			// XzwoTelrtRouteSvName gets a new options object with that name empty, passed to
			// setConfig; with the name absent, setConfig is not called at all.
			RestClientRouteSupervisionOptions config = getConfig();
			if (config.getXzwoTelrtRouteSvName().isPresent()) {
				config = config.newBuilder()
						.setXzwoTelrtRouteSvName(PbOptional.empty())
						.build();
				setConfig(config);
			}

			return this;
		}

		@Override
		public RestClientRouteSupervision build() {
			// Each call makes a new record from the builder's current state, so the builder can be
			// changed and built again.
			return new RestClientRouteSupervision(this);
		}

		/**
		 * Hook for the base builder giving the options a new record starts with.
		 */
		@Override
		protected RestClientRouteSupervisionOptions getConfigDefault() {
			return RestClientRouteSupervisionOptions.getDefaultInstance();
		}

		/**
		 * Hook for the base builder to read the options part of a stored record back into an
		 * options object.
		 */
		@Override
		protected RestClientRouteSupervisionOptions restoreConfig(PbStore store) {
			return RestClientRouteSupervisionOptions.restore(store);
		}

		/**
		 * These two metadata hooks give the same default and restore as the converter's below, so
		 * both ways of making a Builder treat metadata alike.
		 */
		@Override
		protected RestClientRouteSupervisionAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return RestClientRouteSupervisionAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected RestClientRouteSupervisionAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
			return RestClientRouteSupervisionAnynodefeMetaData.restore(store);
		}
	}

	/**
	 * Supplies the defaults, metadata restore and builder factories the shared converter base
	 * needs for this record type.
	 */
	private static final class XzwoConverter extends
			ConfigStatusObjectRecord.XzwoConverter<Builder, RestClientRouteSupervisionOptions, RestClientRouteSupervisionAnynodefeMetaData, RestrtRouteSv.Builder, RestrtOptions> {
		/**
		 * The converter's own hooks for metadata, matching those of the Builder.
		 */
		@Override
		protected RestClientRouteSupervisionAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return RestClientRouteSupervisionAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected RestClientRouteSupervisionAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
			return RestClientRouteSupervisionAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		/**
		 * Gives the converter base a way to make a Builder of this class for the name of the
		 * object it converts.
		 */
		@Override
		protected Builder newBuilderInstance(CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		@Override
		protected RestrtRouteSv.Builder newXzwoBuilderInstance(CsObjectRecordName name, RestrtOptions config) {
			// The RestrtRouteSv builder starts from the record name and the RestrtOptions passed
			// in, before the converter fills in the rest.
			return RestrtRouteSv.Builder.newInstance(name, config);
		}
	}
}
