/*
 * Holds an immutable snapshot of one USRLDAP status: a comment, an optional object record name, a
 * connection name, a connection-up flag, success and error search counts, and a last-search-failed
 * flag. Instances come only from a Builder, which starts from defaults (empty strings, absent
 * name, zero counts, false flags) and can be filled from a USRLDAPStatus, from another instance or
 * from a PbStore. store() writes each field under a fixed address from Values, and restore reads
 * each address back on its own, keeping the builder default for any that is missing. The hash is
 * computed lazily and cached, and equals uses both cached hashes to reject unequal objects early.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.USRLDAPStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class MonitorUsrldapStatus {

	/**
	 * Built from a fresh Builder, so it carries every default value.
	 */
	private static final MonitorUsrldapStatus DEFAULT_INSTANCE = new MonitorUsrldapStatus(Builder.newInstance());

	public static MonitorUsrldapStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static MonitorUsrldapStatus restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static MonitorUsrldapStatus newInstance(final USRLDAPStatus status) {
		return Builder.newInstance(status).build();
	}
	
    /**
     * The constructor copies these from the builder once, so later setter calls on that builder
     * leave this instance unchanged.
     */
    private final String         comment;
    private final PbOptional<CsObjectRecordName> objectName;
    private final String         connectionName;
    private final boolean        connectionUp;
    private final PbIntUnsigned          searchSuccessCount;
    private final PbIntUnsigned          searchErrorCount;
    private final boolean        lastSearchFailed;

	/**
	 * Holds 0 until hashCode() first runs. A computed hash that happens to be 0 cannot be told
	 * apart from "not yet computed", so it is recomputed on every call, and equals skips its early
	 * check for it.
	 */
	private int hash;

    private MonitorUsrldapStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.comment                    = builder.comment;
        this.objectName                 = builder.objectName;
        this.connectionName             = builder.connectionName;
        this.connectionUp               = builder.connectionUp;
        this.searchSuccessCount         = builder.searchSuccessCount;
        this.searchErrorCount           = builder.searchErrorCount;
        this.lastSearchFailed           = builder.lastSearchFailed;
    }

    public String getComment() {
		return comment;
	}

    public PbOptional<CsObjectRecordName> getObjectName() {
        return objectName;
    }


	public String getConnectionName() {
		return connectionName;
	}

	public boolean isLdapConnectionUp() {
		return connectionUp;
	}

	public PbIntUnsigned getSearchSuccessCount() {
		return searchSuccessCount;
	}

	public PbIntUnsigned getSearchErrorCount() {
		return searchErrorCount;
	}

	public boolean isLastSearchFailed() {
		return lastSearchFailed;
	}

	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.USRLDAP_COMMENT.getAddress(), this.comment);
		// The name is written only when present. Restoring the result therefore leaves the name at
		// its absent default.
		if (this.objectName.isPresent()) {
			storeBuilder.setValue(Values.USRLDAP_OBJECT_RECORD_NAME.getAddress(), this.objectName.get().toString());
		}
		storeBuilder.setValue(Values.USRLDAP_LDAP_CONNECTION_NAME.getAddress(), this.connectionName);
		storeBuilder.setValueBool(Values.USRLDAP_LDAP_CONNECTION_UP.getAddress(), this.connectionUp);
		// The unsigned counts are stored through intValue(), and restore turns them back through
		// PbIntUnsigned.fromInt.
		storeBuilder.setValueInt(Values.USRLDAP_SEARCH_SUCCESS_COUNT.getAddress(), this.searchSuccessCount.intValue());
		storeBuilder.setValueInt(Values.USRLDAP_SEARCH_ERROR_COUNT.getAddress(), this.searchErrorCount.intValue());
		storeBuilder.setValueBool(Values.USRLDAP_LAST_SEARCH_FAILED.getAddress(), this.lastSearchFailed);
		
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines the fields in declaration order with the usual multiply-by-31 scheme, using
		// Booleans.hashCode for the two flags. The result is stored in hash so that later calls
		// return it directly.
		int result = this.hash;
		if ( result == 0 ) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.comment.hashCode();
			result = prime * result + this.objectName.hashCode();
			result = prime * result + this.connectionName.hashCode();
			result = prime * result + Booleans.hashCode(this.connectionUp);
			result = prime * result + this.searchSuccessCount.hashCode();
			result = prime * result + this.searchErrorCount.hashCode();
			result = prime * result + Booleans.hashCode(this.lastSearchFailed);
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if ( this == obj ) {
			return true;
		}
		if ( ! (obj instanceof MonitorUsrldapStatus) ) {
			return false;
		}
		final MonitorUsrldapStatus other = (MonitorUsrldapStatus) obj;
		// only check hash-values, when both are already calculated,
		// to reduce cpu consumption!
		if ( this.hash != 0 && other.hash != 0
			&& this.hash != other.hash
			) {
			return false;
		}
		// With no early rejection from the hashes, every field is compared in declaration order
		// and the first difference returns false.
		if ( ! this.comment.equals(other.comment) ) {
			return false;
		}
		if ( ! this.objectName.equals(other.objectName) ) {
			return false;
		}
		if ( ! this.connectionName.equals(other.connectionName) ) {
			return false;
		}
		if ( this.connectionUp != other.connectionUp ) {
			return false;
		}
		if ( ! this.searchSuccessCount.equals(other.searchSuccessCount) ) {
			return false;
		}
		if ( ! this.searchErrorCount.equals(other.searchErrorCount) ) {
			return false;
		}
		if ( this.lastSearchFailed != other.lastSearchFailed ) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Copies each of the seven status getters into the matching setter. The setters check
		 * their arguments for null, so a null value from the status fails here instead of reaching
		 * an instance.
		 */
		public static Builder newInstance(final USRLDAPStatus status) {
			final Builder builder = newInstance();
			builder
				.setComment(status.getUsrldapComment())
				.setObjectRecordName(status.getUsrldapObjectRecordName())
				.setLdapConnectionName(status.getUsrldapLdapConnectionName())
				.setLdapConnectionUp(status.isUsrldapLdapConnectionUp())
				.setSearchSuccessCount(status.getUsrldapSearchSuccessCount())
				.setSearchErrorCount(status.getUsrldapSearchErrorCount())
				.setLastSearchFailed(status.isUsrldapLastSearchFailed())
				;
			return builder;
		}

		public static Builder copyOf(final MonitorUsrldapStatus source) {
			return new Builder(source);
		}

		/**
		 * Reads each field independently, and a field is set only when its address yields a value.
		 * An empty store therefore gives a builder equal to newInstance(), and a partly filled
		 * store gives defaults for the missing fields.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			PbOptional<String> usrldapComment = store.getValue(Values.USRLDAP_COMMENT.getAddress());
			if (usrldapComment.isPresent()) {
				builder.setComment(usrldapComment.get());
			}
			// The optional string read from the store goes straight into
			// CsObjectRecordName.fromString, which yields an optional name. Only a present result
			// replaces the absent default.
			PbOptional<CsObjectRecordName> usrldapObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.USRLDAP_OBJECT_RECORD_NAME.getAddress()));
			if (usrldapObjectRecordName.isPresent()) {
				builder.setObjectRecordName(usrldapObjectRecordName.get());
			}
			PbOptional<String> usrldapLdapConnectionName = store.getValue(Values.USRLDAP_LDAP_CONNECTION_NAME.getAddress());
			if (usrldapLdapConnectionName.isPresent()) {
				builder.setLdapConnectionName(usrldapLdapConnectionName.get());
			}
			PbOptional<Boolean> usrldapLdapConnectionUp = store.getValueBool(Values.USRLDAP_LDAP_CONNECTION_UP.getAddress());
			if (usrldapLdapConnectionUp.isPresent()) {
				builder.setLdapConnectionUp(usrldapLdapConnectionUp.get());
			}
			// getValueInt yields an optional that PbIntUnsigned.fromInt maps to an optional
			// unsigned count. When the result is absent, the count stays at its default of 0.
			PbOptional<PbIntUnsigned> usrldapSearchSuccessCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRLDAP_SEARCH_SUCCESS_COUNT.getAddress()));
			if (usrldapSearchSuccessCount.isPresent()) {
				builder.setSearchSuccessCount(usrldapSearchSuccessCount.get());
			}
			PbOptional<PbIntUnsigned> usrldapSearchErrorCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRLDAP_SEARCH_ERROR_COUNT.getAddress()));
			if (usrldapSearchErrorCount.isPresent()) {
				builder.setSearchErrorCount(usrldapSearchErrorCount.get());
			}
			PbOptional<Boolean> usrldapLastSearchFailed = store.getValueBool(Values.USRLDAP_LAST_SEARCH_FAILED.getAddress());
			if (usrldapLastSearchFailed.isPresent()) {
				builder.setLastSearchFailed(usrldapLastSearchFailed.get());
			}
			return builder;
		}

    	private String         comment;
    	private PbOptional<CsObjectRecordName> objectName;
    	private String         connectionName;
    	private boolean        connectionUp;
    	private PbIntUnsigned          searchSuccessCount;
    	private PbIntUnsigned          searchErrorCount;
    	private boolean        lastSearchFailed;

    	/**
    	 * These defaults are what DEFAULT_INSTANCE holds and what restore keeps for any address
    	 * missing from the store.
    	 */
    	private Builder() {
    		this.comment                    = "";
    		this.objectName                 = PbOptional.<CsObjectRecordName>empty();
    		this.connectionName             = "";
    		this.connectionUp               = false;
    		this.searchSuccessCount         = PbIntUnsigned.valueOf(0);
    		this.searchErrorCount           = PbIntUnsigned.valueOf(0);
    		this.lastSearchFailed           = false;
    	}

    	/**
    	 * Takes over the source's field values unchanged, so a builder made by newBuilder() builds
    	 * an instance equal to its source until a setter is called.
    	 */
    	private Builder(final MonitorUsrldapStatus source) {
			PbArguments.checkNotNull(source, "source");
    		
			this.comment                    = source.comment;
			this.objectName                 = source.objectName;
			this.connectionName             = source.connectionName;
			this.connectionUp               = source.connectionUp;
			this.searchSuccessCount         = source.searchSuccessCount;
			this.searchErrorCount           = source.searchErrorCount;
			this.lastSearchFailed           = source.lastSearchFailed;
		}

		public String getComment() {
			return this.comment;
		}

		public Builder setComment(final String usrldapComment) {
		    PbArguments.checkNotNull(usrldapComment, "usrldapComment");

			this.comment = usrldapComment;
			return this;
		}

		
	    public PbOptional<CsObjectRecordName> getObjectRecordName() {
	        return this.objectName;
	    }
	
	    public Builder setObjectRecordName(final PbOptional<CsObjectRecordName> usrldapObjectRecordName) {
	        PbArguments.checkNotNull(usrldapObjectRecordName, "usrldapObjectRecordName");
	
	        this.objectName = usrldapObjectRecordName;
	        return this;
	    }
	
	    /**
	     * Wraps the name in PbOptional.of, then goes through the optional overload so that both
	     * setters share its null check.
	     */
	    public Builder setObjectRecordName(final CsObjectRecordName usrldapObjectRecordName) {
	        return setObjectRecordName(PbOptional.of(usrldapObjectRecordName));
	    }

	    
		public String getLdapConnectionName() {
			return this.connectionName;
		}

		public Builder setLdapConnectionName(final String usrldapLdapConnectionName) {
			PbArguments.checkNotNull(usrldapLdapConnectionName, "usrldapLdapConnectionName");
	
			this.connectionName = usrldapLdapConnectionName;
			return this;
		}

		public boolean isLdapConnectionUp() {
			return this.connectionUp;
		}

		public Builder setLdapConnectionUp(final boolean usrldapLdapConnectionUp) {
			PbArguments.checkNotNull(usrldapLdapConnectionUp, "usrldapLdapConnectionUp");
	
			this.connectionUp = usrldapLdapConnectionUp;
			return this;
		}

		public PbIntUnsigned getSearchSuccessCount() {
			return this.searchSuccessCount;
		}

		public Builder setSearchSuccessCount(final PbIntUnsigned usrldapSearchSuccessCount) {
			PbArguments.checkNotNull(usrldapSearchSuccessCount, "usrldapSearchSuccessCount");
	
			this.searchSuccessCount = usrldapSearchSuccessCount;
			return this;
		}

		public PbIntUnsigned getSearchErrorCount() {
			return this.searchErrorCount;
		}

		public Builder setSearchErrorCount(final PbIntUnsigned usrldapSearchErrorCount) {
			PbArguments.checkNotNull(usrldapSearchErrorCount, "usrldapSearchErrorCount");
	
			this.searchErrorCount = usrldapSearchErrorCount;
			return this;
		}

		public boolean isLastSearchFailed() {
			return this.lastSearchFailed;
		}

		public Builder setLastSearchFailed(final boolean usrldapLastSearchFailed) {
			PbArguments.checkNotNull(usrldapLastSearchFailed, "usrldapLastSearchFailed");
	
			this.lastSearchFailed = usrldapLastSearchFailed;
			return this;
		}
		
		/**
		 * Each call creates a new instance from the current field values. Repeated builds are
		 * therefore separate objects, though they compare equal while the builder is unchanged.
		 */
		public MonitorUsrldapStatus build() {
			return new MonitorUsrldapStatus(this);
		}
		
		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a snapshot and takes its hash, so the value follows the builder's current fields
		 * and changes after any setter call.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal exactly when the instances they would build now are equal. This
		 * costs a build of each builder per comparison.
		 */
		@Override
		public boolean equals(final Object obj) {
			if ( this == obj ) {
				return true;
			}
			if ( ! (obj instanceof Builder) ) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Each constant turns its key string into a PbStoreAddress once, when the enum is initialised.
	 * Store and restore both look fields up only through these addresses, so changing a key string
	 * means stores written with the old key restore that field as its default.
	 */
	private static enum Values implements PbStoreField {
		USRLDAP_COMMENT("usrldapComment"),
		USRLDAP_OBJECT_RECORD_NAME("usrldapObjectRecordName"),
		USRLDAP_LDAP_CONNECTION_NAME("usrldapLdapConnectionName"),
		USRLDAP_LDAP_CONNECTION_UP("usrldapLdapConnectionUp"),
		USRLDAP_SEARCH_SUCCESS_COUNT("usrldapSearchSuccessCount"),
		USRLDAP_SEARCH_ERROR_COUNT("usrldapSearchErrorCount"),
		USRLDAP_LAST_SEARCH_FAILED("usrldapLastSearchFailed");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private static enum Stores implements PbStoreField {
		;
		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

}
