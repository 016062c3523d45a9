/*
 * Holds a snapshot of a user directory database status as seven value fields, taken from a
 * USRDBStatus, copied from another snapshot or rebuilt from a PbStore. Every path goes through the
 * nested Builder, whose build hands itself to the private constructor. store writes the fields
 * under the keys of the Values enum, and Builder.restore reads the same keys back. Equality and
 * the cached hash both cover every field, and toString prints the stored form.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.USRDBStatus;
import de.galberex.anynodemon.status.UsrdbDbState;
import de.galberex.anynodemon.status.UsrdbDbType;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable database user directory status snapshot that can be written to and rebuilt from a Store and compared by
 * value. The hash code is computed lazily and cached.
 */
public class MonitorUsrdbStatus {

	/**
	 * The default holds an empty comment, no record name, database type or state, zero counts and
	 * the failed flag false.
	 */
	private static final MonitorUsrdbStatus DEFAULT_INSTANCE = new MonitorUsrdbStatus(Builder.newInstance());

	public static MonitorUsrdbStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Keys missing from the store leave the Builder defaults in place; see Builder.restore for how
	 * each field is read.
	 */
	public static MonitorUsrdbStatus restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Every field of the given USRDBStatus goes through the Builder setters, so it passes the same
	 * null checks as a direct setter call.
	 */
	public static MonitorUsrdbStatus newInstance(final USRDBStatus status) {
		return Builder.newInstance(status).build();
	}
	
    /**
     * Each field is final and set once from the Builder; the three optional ones stay empty when
     * no value was supplied.
     */
    private final String         comment;
    private final PbOptional<CsObjectRecordName> objectName;
    private final PbOptional<UsrdbDbType> dbType;
    private final PbOptional<UsrdbDbState> dbState;
    private final PbIntUnsigned          searchSuccessCount;
    private final PbIntUnsigned          searchErrorCount;
    private final boolean        lastSearchFailed;

	/**
	 * Cached hash code where zero means not yet computed, so a hash that really works out to zero
	 * is recomputed on every call.
	 */
	private int hash;

    /**
     * Takes the Builder's current field references without copying them; later setter calls on
     * that Builder replace its own references and do not reach this instance.
     */
    private MonitorUsrdbStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.comment                    = builder.comment;
        this.objectName                 = builder.objectName;
        this.dbType                     = builder.dbType;
        this.dbState                    = builder.dbState;
        this.searchSuccessCount         = builder.searchSuccessCount;
        this.searchErrorCount           = builder.searchErrorCount;
        this.lastSearchFailed           = builder.lastSearchFailed;
    }

    public String getComment() {
		return comment;
	}

    public PbOptional<CsObjectRecordName> getObjectRecordName() {
        return objectName;
    }


	public PbOptional<UsrdbDbType> getDbType() {
		return dbType;
	}

	public PbOptional<UsrdbDbState> getDbState() {
		return dbState;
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

	
	/**
	 * Every field except the object record name, the database type and the state is always
	 * written. An absent one leaves its key unset, and restore then treats a missing key as absent.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.USRDB_COMMENT.getAddress(), this.comment);
		// Optional fields are written only when present, and the unwrapped value is stored rather
		// than the PbOptional.
		if (this.objectName.isPresent()) {
			storeBuilder.setValue(Values.USRDB_OBJECT_RECORD_NAME.getAddress(), this.objectName.get());
		}
		if (this.dbType.isPresent()) {
			storeBuilder.setValue(Values.USRDB_DB_TYPE.getAddress(), this.dbType.get());
		}
		if (this.dbState.isPresent()) {
			storeBuilder.setValue(Values.USRDB_DB_STATE.getAddress(), this.dbState.get());
		}
		// Unsigned counts are stored as plain ints via intValue, and restore turns them back with
		// PbIntUnsigned.fromInt.
		storeBuilder.setValueInt(Values.USRDB_SEARCH_SUCCESS_COUNT.getAddress(), this.searchSuccessCount.intValue());
		storeBuilder.setValueInt(Values.USRDB_SEARCH_ERROR_COUNT.getAddress(), this.searchErrorCount.intValue());
		storeBuilder.setValueBool(Values.USRDB_LAST_SEARCH_FAILED.getAddress(), this.lastSearchFailed);
		
		return storeBuilder.build();
	}

	/**
	 * Lets a changed copy be built from this instance's values while this instance stays as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines the field hashes in declaration order as result = 31 * result + h, starting
		// from 1; with field hashes h1 to h7 this gives 31^7 + 31^6*h1 + ... + h7 in int
		// arithmetic, where overflow wraps. The result is saved to hash only on this path.
		int result = this.hash;
		if ( result == 0 ) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.comment.hashCode();
			result = prime * result + this.objectName.hashCode();
			result = prime * result + this.dbType.hashCode();
			result = prime * result + this.dbState.hashCode();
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
		if ( ! (obj instanceof MonitorUsrdbStatus) ) {
			return false;
		}
		final MonitorUsrdbStatus other = (MonitorUsrdbStatus) obj;
		// only check hash-values, when both are already calculated,
		// to reduce cpu consumption!
		if ( this.hash != 0 && other.hash != 0
			&& this.hash != other.hash
			) {
			return false;
		}
		// Fields are compared in the same order in which hashCode combines them, and the first
		// mismatch ends the check.
		if ( ! this.comment.equals(other.comment) ) {
			return false;
		}
		if ( ! this.objectName.equals(other.objectName) ) {
			return false;
		}
		if ( ! this.dbType.equals(other.dbType) ) {
			return false;
		}
		if ( ! this.dbState.equals(other.dbState) ) {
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
		// Each call builds a fresh PbStore just to render it.
		return store().toString();
	}

	/**
	 * Mutable collector for the seven fields that is not tied to any built instance; build can be
	 * called repeatedly to produce separate snapshots.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final USRDBStatus status) {
			final Builder builder = newInstance();
			builder
				.setComment(status.getUsrdbComment())
				.setObjectRecordName(status.getUsrdbObjectRecordName())
				.setDbType(status.getUsrdbDbType())
				.setDbState(status.getUsrdbDbState())
				.setSearchSuccessCount(status.getUsrdbSearchSuccessCount())
				.setSearchErrorCount(status.getUsrdbSearchErrorCount())
				.setLastSearchFailed(status.isUsrdbLastSearchFailed())
				;
			return builder;
		}

		public static Builder copyOf(final MonitorUsrdbStatus source) {
			return new Builder(source);
		}

		/**
		 * Starts from the defaults and overrides a field only when its lookup yields a present
		 * value, so a field without a usable entry keeps, for example, zero for a count or the
		 * empty comment.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			PbOptional<String> usrdbComment = store.getValue(Values.USRDB_COMMENT.getAddress());
			if (usrdbComment.isPresent()) {
				builder.setComment(usrdbComment.get());
			}
			// The record name, type and state are read back as strings and parsed by their own
			// fromString methods, which return PbOptional results.
			PbOptional<CsObjectRecordName> usrdbObjectRecordName = CsObjectRecordName.fromString(store.getValue(Values.USRDB_OBJECT_RECORD_NAME.getAddress()));
			if (usrdbObjectRecordName.isPresent()) {
				builder.setObjectRecordName(usrdbObjectRecordName.get());
			}
			PbOptional<UsrdbDbType> usrdbDbType = UsrdbDbType.fromString(store.getValue(Values.USRDB_DB_TYPE.getAddress()));
			if (usrdbDbType.isPresent()) {
				// The type and state setters take the whole PbOptional, so the present optional is
				// passed as it is rather than unwrapped.
				builder.setDbType(usrdbDbType);
			}
			PbOptional<UsrdbDbState> usrdbDbState = UsrdbDbState.fromString(store.getValue(Values.USRDB_DB_STATE.getAddress()));
			if (usrdbDbState.isPresent()) {
				builder.setDbState(usrdbDbState);
			}
			// Counts are read with getValueInt and converted with PbIntUnsigned.fromInt, and only
			// a present result replaces the zero default.
			PbOptional<PbIntUnsigned> usrdbSearchSuccessCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRDB_SEARCH_SUCCESS_COUNT.getAddress()));
			if (usrdbSearchSuccessCount.isPresent()) {
				builder.setSearchSuccessCount(usrdbSearchSuccessCount.get());
			}
			PbOptional<PbIntUnsigned> usrdbSearchErrorCount = PbIntUnsigned.fromInt(store.getValueInt(Values.USRDB_SEARCH_ERROR_COUNT.getAddress()));
			if (usrdbSearchErrorCount.isPresent()) {
				builder.setSearchErrorCount(usrdbSearchErrorCount.get());
			}
			PbOptional<Boolean> usrdbLastSearchFailed = store.getValueBool(Values.USRDB_LAST_SEARCH_FAILED.getAddress());
			if (usrdbLastSearchFailed.isPresent()) {
				builder.setLastSearchFailed(usrdbLastSearchFailed.get());
			}
			return builder;
		}

    	private String         comment;
    	private PbOptional<CsObjectRecordName> objectName;
    	private PbOptional<UsrdbDbType> dbType;
    	private PbOptional<UsrdbDbState> dbState;
    	private PbIntUnsigned          searchSuccessCount;
    	private PbIntUnsigned          searchErrorCount;
    	private boolean        lastSearchFailed;

    	/**
    	 * These defaults serve newInstance and every key that restore leaves unset, and they are
    	 * also the values behind DEFAULT_INSTANCE.
    	 */
    	private Builder() {
    		this.comment                    = "";
    		this.objectName                 = PbOptional.<CsObjectRecordName>empty();
    		this.dbType                     = PbOptional.<UsrdbDbType>empty();
    		this.dbState                    = PbOptional.<UsrdbDbState>empty();
    		this.searchSuccessCount         = PbIntUnsigned.valueOf(0);
    		this.searchErrorCount           = PbIntUnsigned.valueOf(0);
    		this.lastSearchFailed           = false;
    	}

    	/**
    	 * Shares the source's field references; setters later replace them, which leaves the
    	 * source snapshot unchanged.
    	 */
    	private Builder(final MonitorUsrdbStatus source) {
			PbArguments.checkNotNull(source, "source");
    		
			this.comment                    = source.comment;
			this.objectName                 = source.objectName;
			this.dbType                     = source.dbType;
			this.dbState                    = source.dbState;
			this.searchSuccessCount         = source.searchSuccessCount;
			this.searchErrorCount           = source.searchErrorCount;
			this.lastSearchFailed           = source.lastSearchFailed;
		}

		public String getComment() {
			return this.comment;
		}

		/**
		 * Each setter first passes its argument through PbArguments.checkNotNull and returns this,
		 * so calls can be chained as newInstance(USRDBStatus) does.
		 */
		public Builder setComment(final String usrdbComment) {
		    PbArguments.checkNotNull(usrdbComment, "usrdbComment");

			this.comment = usrdbComment;
			return this;
		}

		
	    public PbOptional<CsObjectRecordName> getObjectRecordName() {
	        return this.objectName;
	    }
	
	    public Builder setObjectRecordName(final PbOptional<CsObjectRecordName> usrdbObjectRecordName) {
	        PbArguments.checkNotNull(usrdbObjectRecordName, "usrdbObjectRecordName");
	
	        this.objectName = usrdbObjectRecordName;
	        return this;
	    }
	
	    /**
	     * Wraps a single value with PbOptional.of; to clear the name, pass an empty PbOptional to
	     * the other overload.
	     */
	    public Builder setObjectRecordName(final CsObjectRecordName usrdbObjectRecordName) {
	        return setObjectRecordName(PbOptional.of(usrdbObjectRecordName));
	    }

	    
		public PbOptional<UsrdbDbType> getDbType() {
			return this.dbType;
		}

		public Builder setDbType(final PbOptional<UsrdbDbType> usrdbDbType) {
			PbArguments.checkNotNull(usrdbDbType, "usrdbDbType");
	
			this.dbType = usrdbDbType;
			return this;
		}

		public PbOptional<UsrdbDbState> getDbState() {
			return this.dbState;
		}

		public Builder setDbState(final PbOptional<UsrdbDbState> usrdbDbState) {
			PbArguments.checkNotNull(usrdbDbState, "usrdbDbState");
	
			this.dbState = usrdbDbState;
			return this;
		}

		public PbIntUnsigned getSearchSuccessCount() {
			return this.searchSuccessCount;
		}

		public Builder setSearchSuccessCount(final PbIntUnsigned usrdbSearchSuccessCount) {
			PbArguments.checkNotNull(usrdbSearchSuccessCount, "usrdbSearchSuccessCount");
	
			this.searchSuccessCount = usrdbSearchSuccessCount;
			return this;
		}

		public PbIntUnsigned getSearchErrorCount() {
			return this.searchErrorCount;
		}

		public Builder setSearchErrorCount(final PbIntUnsigned usrdbSearchErrorCount) {
			PbArguments.checkNotNull(usrdbSearchErrorCount, "usrdbSearchErrorCount");
	
			this.searchErrorCount = usrdbSearchErrorCount;
			return this;
		}

		public boolean isLastSearchFailed() {
			return this.lastSearchFailed;
		}

		public Builder setLastSearchFailed(final boolean usrdbLastSearchFailed) {
			PbArguments.checkNotNull(usrdbLastSearchFailed, "usrdbLastSearchFailed");
	
			this.lastSearchFailed = usrdbLastSearchFailed;
			return this;
		}
		
		/**
		 * Each call makes a new instance from the current fields, and the Builder stays usable
		 * afterwards.
		 */
		public MonitorUsrdbStatus build() {
			return new MonitorUsrdbStatus(this);
		}
		
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a temporary instance on each call, so nothing is cached here and the result
			// changes whenever a setter changes a field; a Builder kept as a hash key would no
			// longer be found after such a change.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if ( this == obj ) {
				return true;
			}
			if ( ! (obj instanceof Builder) ) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two Builders are equal when the snapshots they would currently build are equal,
			// whatever their construction path.
			return build().equals(other.build());
		}
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each field to the store key it is written and read under; store and Builder.restore use
	 * the same constants, so renaming a key string means stores written with the old key no longer
	 * restore that field.
	 */
	private static enum Values implements PbStoreField {
		USRDB_COMMENT("usrdbComment"),
		USRDB_OBJECT_RECORD_NAME("usrdbObjectRecordName"),
		USRDB_DB_TYPE("usrdbDbType"),
		USRDB_DB_STATE("usrdbDbState"),
		USRDB_SEARCH_SUCCESS_COUNT("usrdbSearchSuccessCount"),
		USRDB_SEARCH_ERROR_COUNT("usrdbSearchErrorCount"),
		USRDB_LAST_SEARCH_FAILED("usrdbLastSearchFailed");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is built once per constant when the enum is initialised and then shared
			// by every store and restore call.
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
