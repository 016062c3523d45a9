package de.galberex.db;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/* defines */
/**
 * <pre>
 * Column options for CreateTable()
 * </pre>
 */
public class DbColumnOptions
{
	/* declares */
	private enum Values implements PbStoreField
	{
		/* values */
		/**
		 * wcf non-null { set }
		 * field name
		 */
		COLUMN_NAME("columnName"),/**
		 * wcf non-null { set }
		 * field type
		 */
		TYPE("type"),/**
		 * wcf index name
		 */
		INDEX_NAME("indexName");

		/* fields */
		private final PbStoreAddress address;

		/* constructors */
		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/* methods */
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/* static methods */
	/**
	 * @param columnName see {@link de.galberex.db.DbColumnOptions.Values#COLUMN_NAME}
	 * @param type see {@link de.galberex.db.DbColumnOptions.Values#TYPE}
	 * @return new immutable instance using default builder values 
	 */
	public static DbColumnOptions newInstance(final String columnName, final DbColumnType type) {
		// Only the required fields are taken; indexName stays empty.
		return DbColumnOptions.Builder.newInstance(columnName, type).build();
	}

	/**
	 * @param store store containing all required and optional fields of this type
	 * @return new immutable instance using defaults for missing fields
	 * @throws PbRestorationException for missing or invalid fields
	 */
	public static DbColumnOptions restore(final PbStore store) throws PbRestorationException {
		return DbColumnOptions.Builder.restore(store).build();
	}

	/* fields */
	private final String columnName;
	private final DbColumnType type;
	private final PbOptional<String> indexName;
	/**
	 * Cached hash code; zero means not computed yet, so a real hash of zero is recomputed on every
	 * call, which costs time but gives the same result.
	 */
	private int hash;

	/* constructors */
	/**
	 * @param builder builder with all fields
	 * @throws NullPointerException for null arguments
	 */
	public DbColumnOptions(final DbColumnOptions.Builder builder) {
		// Fields are copied as they are, so nulls left in a builder created by newInstance would
		// only fail later, in hashCode, equals or store.
		PbArguments.checkNotNull(builder, "builder");
		this.columnName = builder.columnName;
		this.type = builder.type;
		this.indexName = builder.indexName;
	}

	/* methods */
	/**
	 * @return see {@link Values#COLUMN_NAME}
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @return see {@link Values#TYPE}
	 */
	public DbColumnType getType() {
		return type;
	}

	/**
	 * @return see {@link Values#INDEX_NAME}
	 */
	public PbOptional<String> getIndexName() {
		return indexName;
	}

	/**
	 * @return storage of all fields regardless if present and valid or not
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(DbColumnOptions.Values.COLUMN_NAME.getAddress(), columnName);
		// The type is written by its name string so that restore can read it back through
		// DbColumnType.fromString.
		storeBuilder.setValue(DbColumnOptions.Values.TYPE.getAddress(), type.toString());
		// An absent index name is left out of the store, and restore reads a missing address as
		// empty.
		if (indexName.isPresent()) storeBuilder.setValue(DbColumnOptions.Values.INDEX_NAME.getAddress(), indexName.get());
		return storeBuilder.build();
	}

	/**
	 * @return builder initialized with these fields
	 */
	public DbColumnOptions.Builder newBuilder() {
		return DbColumnOptions.Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// The hash is safe to cache because every field is final and immutable.
		if (result != 0) return result;
		final int prime = 31;
		result = 1;
		result = prime * result + this.columnName.hashCode();
		result = prime * result + this.type.hashCode();
		result = prime * result + this.indexName.hashCode();
		this.hash = result;
		return this.hash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof DbColumnOptions)) return false;
		final DbColumnOptions other = (DbColumnOptions) obj;
		// Two hashes that are both cached and differ prove inequality, so the field comparison is
		// skipped; an uncached hash of zero never short-circuits.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		if (!this.columnName.equals(other.columnName)) return false;
		if (!this.type.equals(other.type)) return false;
		if (!this.indexName.equals(other.indexName)) return false;
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/* declares */
	/**
	 * Mutable builder with pre-defined defaults to easily create or restore immutable instances
	 *  only allows valid values to be stored (i.e. builds or storage always works).
	 *
	 */
	public static final class Builder
	{
		/* static methods */
		/**
		 * @param columnName see {@link de.galberex.db.DbColumnOptions.Values#COLUMN_NAME}
		 * @param type see {@link de.galberex.db.DbColumnOptions.Values#TYPE}
		 * @return new mutable instance using default builder values
		 */
		public static Builder newInstance(final String columnName, final DbColumnType type) {
			return new Builder(columnName, type);
		}

		/**
		 * @param source initializes builder with fields from source
		 * @return new mutable instance using given builder values
		 */
		public static Builder copyOf(final DbColumnOptions source) {
			return new Builder(source);
		}

		/**
		 * @param store store containing all required and optional fields of this type
		 * @return new mutable instance using stored values for missing fields
		 * @throws PbRestorationException for missing or invalid fields
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final PbOptional<String> columnName = store.getValue(DbColumnOptions.Values.COLUMN_NAME.getAddress());
			// The column name is required, so a store without it cannot be restored.
			if (!columnName.isPresent()) throw PbRestorationException.newMissingAddressInstance(DbColumnOptions.Values.COLUMN_NAME.getAddress());
			// A type string that is missing and a type string that is unknown both produce the
			// same missing-address error.
			final PbOptional<DbColumnType> type = DbColumnType.fromString(store.getValue(DbColumnOptions.Values.TYPE.getAddress()));
			if (!type.isPresent()) throw PbRestorationException.newMissingAddressInstance(DbColumnOptions.Values.TYPE.getAddress());
			final Builder builder = Builder.newInstance(columnName.get(), type.get());
			final PbOptional<String> indexName = store.getValue(DbColumnOptions.Values.INDEX_NAME.getAddress());
			// The index name is optional, so an absent value keeps the builder default of empty.
			if (indexName.isPresent()) builder.setIndexName(indexName.get());
			return builder;
		}

		/* fields */
		private String columnName;
		private DbColumnType type;
		/**
		 * The default is empty rather than null, so hashCode and equals can call methods on it
		 * without a null check.
		 */
		private PbOptional<String> indexName = PbOptional.empty();

		/* constructors */
		private Builder(final String columnName, final DbColumnType type) {
			// There is no null check here, unlike the setters, so newInstance accepts null
			// arguments.
			this.columnName = columnName;
			this.type = type;
		}

		private Builder(final DbColumnOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.columnName = source.columnName;
			this.type = source.type;
			this.indexName = source.indexName;
		}

		/* methods */
		/**
		 * @return {@link de.galberex.db.DbColumnOptions#getColumnName()}
		 */
		public String getColumnName() {
			return columnName;
		}

		/**
		 * @param columnName {@link de.galberex.db.DbColumnOptions#getColumnName()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setColumnName(final String columnName) {
			PbArguments.checkNotNull(columnName, "columnName");
			this.columnName = columnName;
			return this;
		}

		/**
		 * @return {@link de.galberex.db.DbColumnOptions#getType()}
		 */
		public DbColumnType getType() {
			return type;
		}

		/**
		 * @param type {@link de.galberex.db.DbColumnOptions#getType()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setType(final DbColumnType type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		/**
		 * @return {@link de.galberex.db.DbColumnOptions#getIndexName()}
		 */
		public PbOptional<String> getIndexName() {
			return indexName;
		}

		/**
		 * @param indexName {@link de.galberex.db.DbColumnOptions#getIndexName()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setIndexName(final PbOptional<String> indexName) {
			PbArguments.checkNotNull(indexName, "indexName");
			this.indexName = indexName;
			return this;
		}

		/**
		 * @param indexName {@link de.galberex.db.DbColumnOptions#getIndexName()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setIndexName(final String indexName) {
			return setIndexName(PbOptional.of(indexName));
		}

		/**
		 * @return new immutable instance using builder values 
		 */
		public DbColumnOptions build() {
			return new DbColumnOptions(this);
		}

		/**
		 * @return storage of all fields regardless if present and valid or not
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// The builder is mutable, so this hash changes as fields are set; a builder used as a
			// map key must not be modified.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
