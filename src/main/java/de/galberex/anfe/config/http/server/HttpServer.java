/*
 * Models an HTTP server entry of a configuration-status object table as an immutable record typed
 * with HttpServerOptions and HttpServerAnynodefeMetaData. Instances come only from the nested
 * Builder. A builder can start empty from a name, copy an existing record, restore from a PbStore
 * under the HTTP_SERVER sort, or convert from an xzwo HttpServer through one shared private
 * converter, which also turns a record back into an xzwo object. Every table operation here, such
 * as containment, adding, replacement, reference lookup and traversal, is handed to the table's
 * httpServers() collection, so this class holds no table logic of its own.
 */
package de.galberex.anfe.config.http.server;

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
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class HttpServer extends ConfigStatusObjectRecord<HttpServerOptions, HttpServerAnynodefeMetaData> {

	/**
	 * The store-based Builder constructor passes this sort to the base class and getSort reports
	 * it, so restored records and reported kinds share one tag.
	 */
	public static final PbSort SORT = PbSort.newInstance("HTTP_SERVER");

	public static HttpServer newInstance(CsObjectRecordName name) {
		return HttpServer.Builder.newInstance(name).build();
	}

	public static HttpServer restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		return HttpServer.Builder.restore(name, store).build();
	}

	public static HttpServer fromXzwoObject(de.galberex.xzwo.http.server.HttpServer object, HttpServerOptions config) {
		return HttpServer.Builder.fromXzwoObject(object, config).build();
	}

	public static final class Builder extends ConfigStatusObjectRecord.Builder<HttpServerOptions, HttpServerAnynodefeMetaData> {

		public static HttpServer.Builder newInstance(CsObjectRecordName name) {
			return new HttpServer.Builder(name);
		}

		public static HttpServer.Builder copyOf(HttpServer source) {
			return new HttpServer.Builder(source);
		}

		public static HttpServer.Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			return new HttpServer.Builder(name, store);
		}

		/**
		 * The cast to CsObjectRecord matches the converter's generic parameter. The result is
		 * still a Builder, so callers can change fields before calling build.
		 */
		public static HttpServer.Builder fromXzwoObject(de.galberex.xzwo.http.server.HttpServer object, HttpServerOptions config) {
			return HttpServer.XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final HttpServer source) {
			super(source);
		}

		/**
		 * The overridden hooks restoreConfig and restoreAnynodefeMetaData below supply the
		 * type-specific parsing the base restoration needs; a malformed store surfaces as
		 * PbRestorationException.
		 */
		private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
			super(name, SORT, store);
		}

		/**
		 * These overrides only narrow the return type so chained calls stay on HttpServer.Builder;
		 * each cast relies on the base setter returning this same builder.
		 */
		@Override
		public HttpServer.Builder setName(CsObjectRecordName name) {
			return (HttpServer.Builder) super.setName(name);
		}

		@Override
		public HttpServer.Builder setEnabled(boolean enabled) {
			return (HttpServer.Builder) super.setEnabled(enabled);
		}

		@Override
		public HttpServer.Builder setDisabledHere(boolean disabledHere) {
			return (HttpServer.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public HttpServer.Builder setFallback(boolean fallback) {
			return (HttpServer.Builder) super.setFallback(fallback);
		}

		@Override
		public HttpServer.Builder setVisible(boolean visible) {
			return (HttpServer.Builder) super.setVisible(visible);
		}

		@Override
		public HttpServer.Builder setProtected(boolean value) {
			return (HttpServer.Builder) super.setProtected(value);
		}

		@Override
		public HttpServer.Builder setTrMark(boolean trMark) {
			return (HttpServer.Builder) super.setTrMark(trMark);
		}

		@Override
		public HttpServer.Builder setName(String name) {
			return (HttpServer.Builder) super.setName(name);
		}

		@Override
		public HttpServer.Builder setComment(String comment) {
			return (HttpServer.Builder) super.setComment(comment);
		}

		@Override
		public HttpServer.Builder setMetaData(PbStore metaData) {
			return (HttpServer.Builder) super.setMetaData(metaData);
		}

		@Override
		public HttpServer.Builder setConfig(HttpServerOptions config) {
			return (HttpServer.Builder) super.setConfig(config);
		}

		@Override
		public HttpServer.Builder setAnynodefeMetaData(HttpServerAnynodefeMetaData anynodefeMetaData) {
			return (HttpServer.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public HttpServer.Builder setReplication(ReplicationOptions replication) {
			return (HttpServer.Builder) super.setReplication(replication);
		}

		/**
		 * The root resource name in the options is cleared here. Options that already have no root
		 * resource are left as the same instance and setConfig is not called; otherwise a copy
		 * with an empty root resource replaces them.
		 */
		@Override
		public HttpServer.Builder removeNamesOfObjectsToBeGenerated() {
			HttpServerOptions config = getConfig();
			if (config.getRootResource().isPresent()) {
				config = config.newBuilder().setRootResource(PbOptional.empty()).build();
				setConfig(config);
			}
			return this;
		}

		@Override
		protected HttpServerOptions getConfigDefault() {
			return HttpServerOptions.getDefaultInstance();
		}

		@Override
		protected HttpServerOptions restoreConfig(PbStore store) {
			return HttpServerOptions.restore(store);
		}

		@Override
		protected HttpServerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return HttpServerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected HttpServerAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
			return HttpServerAnynodefeMetaData.restore(store);
		}

		@Override
		public HttpServer build() {
			return new HttpServer(this);
		}

	}

	/**
	 * Binds the generic conversion base to the HTTP server types by supplying metadata defaults
	 * and restoration plus factories for both the local builder and the xzwo builder.
	 */
	private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<HttpServer.Builder, HttpServerOptions, HttpServerAnynodefeMetaData, de.galberex.xzwo.http.server.HttpServer.Builder, de.galberex.xzwo.http.server.HttpServerOptions> {

		@Override
		protected HttpServerAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return HttpServerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected HttpServerAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
			return HttpServerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected HttpServer.Builder newBuilderInstance(CsObjectRecordName name) {
			return HttpServer.Builder.newInstance(name);
		}

		@Override
		protected de.galberex.xzwo.http.server.HttpServer.Builder newXzwoBuilderInstance(CsObjectRecordName name, de.galberex.xzwo.http.server.HttpServerOptions config) {
			return de.galberex.xzwo.http.server.HttpServer.Builder.newInstance(name, config);
		}

	}

	/**
	 * One converter instance serves every conversion in both directions, from fromXzwoObject and
	 * from toXzwoObjectBuilder.
	 */
	private static final HttpServer.XzwoConverter XZWO_CONVERTER_INSTANCE = new HttpServer.XzwoConverter();

	private HttpServer(final HttpServer.Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	public final de.galberex.xzwo.http.server.HttpServer toXzwoObject(de.galberex.xzwo.http.server.HttpServerOptions config, AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Unlike toXzwoObject, this returns the xzwo builder unbuilt, so callers can adjust it before
	 * building.
	 */
	public final de.galberex.xzwo.http.server.HttpServer.Builder toXzwoObjectBuilder(de.galberex.xzwo.http.server.HttpServerOptions config, AnynodeCsConfigurationGenerationOptions options) {
		return HttpServer.XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	/**
	 * A null table is rejected by checkNotNull before the collection is asked.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.httpServers().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.httpServers().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.httpServers().add(this);
	}

	/**
	 * The optional returned by the collection's replace is passed back unchanged, and
	 * replaceReferences is forwarded as given.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.httpServers().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.httpServers().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.httpServers().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.httpServers().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	/**
	 * The caller's visitedObjects set is passed on as the same object, so names the collection's
	 * traversal adds to it stay visible to the caller.
	 */
	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.httpServers().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public HttpServer.Builder newBuilder() {
		return HttpServer.Builder.copyOf(this);
	}

	/**
	 * The options serialize themselves through their own store method, with includeDefaults passed
	 * through.
	 */
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		return getConfig().store(includeDefaults);
	}

}
