package de.galberex.xzwo.restrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;
import de.galberex.xzwo.restrt.RestrtOptions;

import java.util.HashSet;

public final class RestrtRouteSv extends CsObjectRecord<RestrtOptions> {
	/**
	 * Sort name.
	 */
	public static final PbSort SORT = PbSort.newInstance("RESTRT_ROUTE_SV");
    public static final CsStatusItemName STATUS_ITEM_NAME_RESTRT_ROUTE_SV_HTTP_CLIENT_UP = CsStatusItemName.newInstance("httpClientUp");
    public static final CsStatusItemName STATUS_ITEM_NAME_RESTRT_ROUTE_SV_HTTP_IN_STATE = CsStatusItemName.newInstance("httpInState");
    public static final CsStatusItemName STATUS_ITEM_NAME_RESTRT_ROUTE_SV_LAST_QUERY_RESPONSE_CODE = CsStatusItemName.newInstance("lastQueryResponseCode");
    /**
     * Declares the status items this record reports and their types: httpClientUp as BOOL,
     * httpInState as STRING and lastQueryResponseCode as INT.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;
    
    static {
		// The table is filled once during class initialization, so the name constants above must
		// be declared before this block or they would still be null here.
		CsStatusItemNameAndTypeTable.Builder statusItemNameAndTypeTableBuilder = CsStatusItemNameAndTypeTable.Builder.newInstance();
	    statusItemNameAndTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(RestrtRouteSv.STATUS_ITEM_NAME_RESTRT_ROUTE_SV_HTTP_CLIENT_UP, CsStatusItemType.BOOL));
	    statusItemNameAndTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(RestrtRouteSv.STATUS_ITEM_NAME_RESTRT_ROUTE_SV_HTTP_IN_STATE, CsStatusItemType.STRING));
	    statusItemNameAndTypeTableBuilder.add(CsStatusItemNameAndType.newInstance(RestrtRouteSv.STATUS_ITEM_NAME_RESTRT_ROUTE_SV_LAST_QUERY_RESPONSE_CODE, CsStatusItemType.INT));
	    // Adding, removing or retyping an entry changes which status items this record publishes.
	    STATUS_ITEM_NAME_AND_TYPE_TABLE = statusItemNameAndTypeTableBuilder.build();
    }

	/**
	 * Constructs an REST route SV.
	 * 
	 * @param name
	 *            name
	 * 
	 * @param config
	 *            configuration
	 *            
	 * @return REST route SV
	 */
	public static RestrtRouteSv newInstance(CsObjectRecordName name, RestrtOptions config) {
		// Uses the builder defaults for every field apart from name and configuration.
		return RestrtRouteSv.Builder.newInstance(name, config).build();
	}
	
	/**
	 * Restores an REST route SV.
	 * 
	 * @param name
	 *            name
	 * 
	 * @param enabled
	 *            enabled
	 * 
	 * @param disabledHere
	 *            disabled here
	 * 
	 * @param fallback
	 *            fallback
	 * 
	 * @param store
	 *            store
	 * 
	 * @return REST route SV
	 * 
	 * @throws PbRestorationException
	 *             thrown if restoration fails
	 */
	public static RestrtRouteSv restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
		// Both the builder and the record throw the same restoration exception when the store
		// cannot be read.
		return RestrtRouteSv.Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}
	
    /**
     * Restores an REST route SV from a store.
     *  
     * @param name
     *            name
     * 
     * @param store
     *            store
     * 
     * @return REST route SV
     * 
     * @throws PbRestorationException
     *             thrown if restoration fails
     */
    public static RestrtRouteSv restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		// Restores through the generic record path, which selects the record sort from the store,
		// so the result is not known to be a REST route SV until the check below.
		CsObjectRecord<?> containerElement = CsObjectRecord.restore(name, store);
		if (containerElement instanceof RestrtRouteSv) {
	        return (RestrtRouteSv) containerElement;
		}
		// Reached when the store restores as some other record sort; the message carries that sort
		// so the mismatch can be traced.
		throw PbRestorationException.newInstance("Invalid sort: " + containerElement.getSort());
    }
    
	/**
	 * Builder constructor.
	 * 
	 * @param builder
	 *            builder
	 */
    private RestrtRouteSv(Builder builder) {
		super(builder);
	}
    
	@Override
    public PbSort getSort() {
        return SORT;
    }
    
	@Override
    public boolean containedIn(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only against the REST route SV collection of the table, not across
        // all record sorts.
        return objectTable.restrtRouteSvs().contains(this);
    }
    
	@Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.restrtRouteSvs().contains(this);
    }
    
	@Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.restrtRouteSvs().add(this);
    }
    
	@Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Returns whatever record was replaced under oldName, if any; this record is stored under
        // its own current name.
        return objectTableBuilder.restrtRouteSvs().replace(oldName, this);
    }
                        
	@Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.restrtRouteSvs().getReferencedObjects(this);
    }
    
	@Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.restrtRouteSvs().addReferencingObjects(this, builder);
    }
    
	@Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.restrtRouteSvs().getReferencingObjects(this);
    }
    
	@Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.restrtRouteSvs().traverse(this, parent, visitedObjects, visitor);
    }

	@Override
	public RestrtRouteSv.Builder newBuilder() {
		return RestrtRouteSv.Builder.copyOf(this);
	}
	
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
		return getConfig().store(includeDefaults, includePrivateData);
	}

	/**
	 * REST route SV builder.
	 * 
	 * @see RestrtRouteSv
	 */
	public final static class Builder extends CsObjectRecord.Builder<RestrtOptions> {
		/**
		 * Constructs a builder for an REST route SV.
		 * 
		 * @param name
		 *            name
		 * 
		 * @param config
		 *            configuration
		 * 
		 * @return builder for REST route SV
		 */
		public static RestrtRouteSv.Builder newInstance(CsObjectRecordName name, RestrtOptions config) {
			return new RestrtRouteSv.Builder(name, config);
		}
		
		/**
		 * Constructs a builder initialized with values from another REST route SV.
		 * 
		 * @param source
		 *            source
		 * 
		 * @return builder for REST route SV
		 */
		public static RestrtRouteSv.Builder copyOf(RestrtRouteSv source) {
			return new RestrtRouteSv.Builder(source);
		}
        /**
         * Restores a builder from a store for an REST route SV.
         * 
         * @param name
         *            name
         * 
         * @param enabled
         *            enabled
         * 
         * @param disabledHere
         *            disabled here
         * 
         * @param fallback
         *            fallback
         * 
         * @param store
         *            store
         * 
         * @return builder for REST route SV
         * 
         * @throws PbRestorationException
         *             thrown if restoration fails
         */
        public static RestrtRouteSv.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
            return new RestrtRouteSv.Builder(name, enabled, disabledHere, fallback, store);
        }
		
		/**
		 * Constructs a builder for an REST route SV.
		 * 
		 * @param name
		 *            name
		 * 
		 * @param config
		 *            configuration
		 */
		private Builder(CsObjectRecordName name, RestrtOptions config) {
			super(name, config);
		}
		
		/**
		 * Copy constructor.
		 * 
		 * @param source
		 *            source
		 */
		private Builder(RestrtRouteSv source) {
			super(source);
		}
		
        /**
         * Constructs a builder for an REST route SV.
         * 
         * @param name
         *            name
         * 
         * @param enabled
         *            enabled
         * 
         * @param disabledHere
         *            disabled here
         * 
         * @param fallback
         *            fallback
         * 
         * @param store
         *            store
         * 
         * @throws PbRestorationException
         *             thrown if restoration fails
         */
		private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
			// Passes SORT to the base builder so the restored record is tagged with this sort;
			// using another sort here would break the sort check in the two-argument restore.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public RestrtRouteSv.Builder setName(CsObjectRecordName name) {
			return (RestrtRouteSv.Builder) super.setName(name);
		}
		
		@Override
		public RestrtRouteSv.Builder setEnabled(boolean enabled) {
			return (RestrtRouteSv.Builder) super.setEnabled(enabled);
		}
		
		@Override
		public RestrtRouteSv.Builder setDisabledHere(boolean disabledHere) {
			return (RestrtRouteSv.Builder) super.setDisabledHere(disabledHere);
		}
		
		@Override
		public RestrtRouteSv.Builder setFallback(boolean fallback) {
			return (RestrtRouteSv.Builder) super.setFallback(fallback);
		}
		
		@Override
		public RestrtRouteSv.Builder setVisible(boolean visible) {
			return (RestrtRouteSv.Builder) super.setVisible(visible);
		}
        
        @Override
        public RestrtRouteSv.Builder setProtected(boolean value) {
            return (RestrtRouteSv.Builder) super.setProtected(value);
        }
		
		@Override
		public RestrtRouteSv.Builder setTrMark(boolean trMark) {
			return (RestrtRouteSv.Builder) super.setTrMark(trMark);
		}
		
		@Override
		public RestrtRouteSv.Builder setName(String name) {
			return (RestrtRouteSv.Builder) super.setName(name);
		}
		
		@Override
		public RestrtRouteSv.Builder setComment(PbOptional<String> comment) {
			return (RestrtRouteSv.Builder) super.setComment(comment);
		}
		
		@Override
		public RestrtRouteSv.Builder setComment(String comment) {
			return (RestrtRouteSv.Builder) super.setComment(comment);
		}

		@Override
		public RestrtRouteSv.Builder setMetaData(PbStore metaData) {
		    return (RestrtRouteSv.Builder) super.setMetaData(metaData);
		}

		@Override
		public RestrtRouteSv.Builder setConfig(RestrtOptions config) {
			return (RestrtRouteSv.Builder) super.setConfig(config);
		}

		@Override
		public RestrtRouteSv build() {
			return new RestrtRouteSv(this);
		}

		@Override
		protected RestrtOptions restoreConfig(PbOptional<PbStore> store) {
			// Only the optional wrapper itself is required; an empty optional is valid input.
			PbArguments.checkNotNull(store, "store");
			// An absent config store yields the default options, so a stored record without a
			// config section still restores instead of failing.
			return store.isPresent() ? RestrtOptions.restore(store.get()) : RestrtOptions.getDefaultInstance();
		}
	}
}
