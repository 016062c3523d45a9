package de.galberex.db;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * returns information about current connection status and if the last call had an error, inspect the field 'error' to fetch the current status
 * 
 */
public class DbConnectionStatus
{
	/* declares */
	private enum Values implements PbStoreField
	{
		/* values */
		/**
		 * open connection
		 */
		OPEN("open"), 
		/**
		 * for open connections, open result
		 */
		OPEN_RESULT("openResult"), 
		/**
		 * error during command execution
		 */
		ERROR("error"), 
		/**
		 * wcf { ulong }
		 * for open connections, database size in bytes (if supported)
		 */
		SIZE("size"), 
		/**
		 * wcf non-empty
		 * error string
		 */
		LAST_ERROR("lastError");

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
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/* static fields */
	private static final DbConnectionStatus DEFAULT_INSTANCE = new DbConnectionStatus(DbConnectionStatus.Builder.newInstance());

	/* static methods */
	/**
	 * @return default instance using default builder values
	 */
	public static DbConnectionStatus getDefaultInstance()
	{
		return DbConnectionStatus.DEFAULT_INSTANCE;
	}

	/**
	 * @param store store containing all required and optional fields of this type
	 * @return new immutable instance using defaults for missing fields
	 */
	public static DbConnectionStatus restore(final PbStore store)
	{
		// Unlike DbColumnOptions, no field is required here, so an empty store restores to the
		// default values.
		return DbConnectionStatus.Builder.restore(store).build();
	}

	/* fields */
	private final boolean open;
	private final PbOptional<DbResult> openResult;
	private final boolean error;
	private final PbOptional<PbLongUnsigned> size;
	private final PbOptional<String> lastError;
	/**
	 * Cached hash code; zero means not computed yet, so a real hash of zero is recomputed on every
	 * call.
	 */
	private int hash;

	/* constructors */
	/**
	 * @param builder builder with all fields
	 * @throws NullPointerException for null arguments
	 */
	private DbConnectionStatus(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.open = builder.open;
		this.openResult = builder.openResult;
		this.error = builder.error;
		this.lastError = builder.lastError;
		this.size = builder.size;
	}

	/* methods */
	/**
	 * @return see {@link Values#OPEN}
	 */
	public boolean isOpen()
	{
		return open;
	}

	/**
	 * @return see {@link Values#OPEN_RESULT}
	 */
	public PbOptional<DbResult> getOpenResult()
	{
		return openResult;
	}

	/**
	 * @return see {@link Values#ERROR}
	 */
	public boolean isError()
	{
		return error;
	}

	/**
	 * @return see {@link Values#SIZE}
	 */
	public PbOptional<PbLongUnsigned> getSize()
	{
		return size;
	}

	/**
	 * @return see {@link Values#LAST_ERROR}
	 */
	public PbOptional<String> getLastError()
	{
		return lastError;
	}

	/**
	 * @return storage of all fields regardless if present and valid or not
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(DbConnectionStatus.Values.OPEN.getAddress(), open);
		// The open result is written as its name string so that restore can read it back through
		// DbResult.fromString.
		if (openResult.isPresent()) storeBuilder.setValue(DbConnectionStatus.Values.OPEN_RESULT.getAddress(), openResult.get().toString());
		storeBuilder.setValueBool(DbConnectionStatus.Values.ERROR.getAddress(), error);
		// The unsigned size is written as its raw long bits; restore converts it back with
		// PbLongUnsigned.fromLong.
		if (size.isPresent()) storeBuilder.setValueLong(DbConnectionStatus.Values.SIZE.getAddress(), size.get().longValue());
		if (lastError.isPresent()) storeBuilder.setValue(DbConnectionStatus.Values.LAST_ERROR.getAddress(), lastError.get());
		return storeBuilder.build();
	}

	/**
	 * @return builder initialized with these fields
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// The hash is safe to cache because every field is final and immutable.
		if (result != 0) return result;
		final int prime = 31;
		result = 1;
		result = prime * result + Booleans.hashCode(this.open);
		result = prime * result + this.openResult.hashCode();
		result = prime * result + Booleans.hashCode(this.error);
		result = prime * result + this.size.hashCode();
		result = prime * result + this.lastError.hashCode();
		this.hash = result;
		return this.hash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof DbConnectionStatus)) return false;
		final DbConnectionStatus other = (DbConnectionStatus) obj;
		// Two hashes that are both cached and differ prove inequality, so the field comparison is
		// skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
		if (this.open != other.open) return false;
		if (!this.openResult.equals(other.openResult)) return false;
		if (this.error != other.error) return false;
		if (!this.size.equals(other.size)) return false;
		if (!this.lastError.equals(other.lastError)) return false;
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
		 * @return new mutable instance using default builder values
		 */
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * @param source initializes builder with fields from source
		 * @return new mutable instance using given builder values
		 */
		public static Builder copyOf(final DbConnectionStatus source)
		{
			return new Builder(source);
		}

		/**
		 * @param store store containing all required and optional fields of this type
		 * @return new mutable instance using stored values for missing fields
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			final PbOptional<Boolean> open = store.getValueBool(DbConnectionStatus.Values.OPEN.getAddress());
			if (open.isPresent()) builder.setOpen(open.get());
			// An unknown result string is read as empty, so the open result keeps its default
			// instead of failing the restore.
			final PbOptional<DbResult> openResult = DbResult.fromString(store.getValue(DbConnectionStatus.Values.OPEN_RESULT.getAddress()));
			if (openResult.isPresent()) builder.setOpenResult(openResult);
			final PbOptional<Boolean> error = store.getValueBool(DbConnectionStatus.Values.ERROR.getAddress());
			if (error.isPresent()) builder.setError(error.get());
			// Any conversion failure inside fromLong yields empty and leaves the default size
			// unchanged.
			final PbOptional<PbLongUnsigned> size = PbLongUnsigned.fromLong(store.getValueLong(DbConnectionStatus.Values.SIZE.getAddress()));
			if (size.isPresent()) builder.setSize(size.get());
			final PbOptional<String> lastError = store.getValue(DbConnectionStatus.Values.LAST_ERROR.getAddress());
			if (lastError.isPresent()) builder.setLastError(lastError);
			return builder;
		}

		/* fields */
		private boolean open = false;
		/**
		 * The optional fields default to empty rather than null, so hashCode and equals can call
		 * methods on them without a null check.
		 */
		private PbOptional<DbResult> openResult = PbOptional.empty();
		private boolean error = false;
		private PbOptional<PbLongUnsigned> size = PbOptional.empty();
		private PbOptional<String> lastError = PbOptional.empty();

		/* constructors */
		private Builder()
		{
		}

		private Builder(final DbConnectionStatus source)
		{
			PbArguments.checkNotNull(source, "source");
			this.open = source.open;
			this.openResult = source.openResult;
			this.error = source.error;
			this.size = source.size;
			this.lastError = source.lastError;
		}

		/* methods */
		/**
		 * @return {@link DbConnectionStatus#isOpen()}
		 */
		public boolean isOpen()
		{
			return open;
		}

		/**
		 * @param open {@link DbConnectionStatus#isOpen()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setOpen(final boolean open)
		{
			// A boolean primitive is boxed for this check and is never null, so it cannot fail.
			PbArguments.checkNotNull(open, "open");
			this.open = open;
			return this;
		}

		/**
		 * @return {@link DbConnectionStatus#getOpenResult()}
		 */
		public PbOptional<DbResult> getOpenResult()
		{
			return openResult;
		}

		/**
		 * @param openResult {@link DbConnectionStatus#getOpenResult()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setOpenResult(final PbOptional<DbResult> openResult)
		{
			PbArguments.checkNotNull(openResult, "openResult");
			this.openResult = openResult;
			return this;
		}

		/**
		 * @param openResult {@link DbConnectionStatus#getOpenResult()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setOpenResult(final DbResult openResult)
		{
			return setOpenResult(PbOptional.of(openResult));
		}

		/**
		 * @return {@link DbConnectionStatus#isError()}
		 */
		public boolean isError()
		{
			return error;
		}

		/**
		 * @param error {@link DbConnectionStatus#isError()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setError(final boolean error)
		{
			PbArguments.checkNotNull(error, "error");
			this.error = error;
			return this;
		}

		/**
		 * @return {@link DbConnectionStatus#getSize()}
		 */
		public PbOptional<PbLongUnsigned> getSize()
		{
			return size;
		}

		/**
		 * @param size {@link DbConnectionStatus#getSize()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setSize(final PbOptional<PbLongUnsigned> size)
		{
			PbArguments.checkNotNull(size, "size");
			this.size = size;
			return this;
		}

		/**
		 * @param size {@link DbConnectionStatus#getSize()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setSize(final PbLongUnsigned size)
		{
			return setSize(PbOptional.of(size));
		}

		/**
		 * @return {@link DbConnectionStatus#getLastError()}
		 */
		public PbOptional<String> getLastError()
		{
			return lastError;
		}

		/**
		 * @param lastError {@link DbConnectionStatus#getLastError()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setLastError(final PbOptional<String> lastError)
		{
			PbArguments.checkNotNull(lastError, "lastError");
			this.lastError = lastError;
			return this;
		}

		/**
		 * @param lastError {@link DbConnectionStatus#getLastError()}
		 * @return this builder instance
		 * @throws NullPointerException for null arguments
		 */
		public Builder setLastError(final String lastError)
		{
			return setLastError(PbOptional.of(lastError));
		}

		/**
		 * @return new immutable instance using builder values
		 */
		public DbConnectionStatus build()
		{
			return new DbConnectionStatus(this);
		}

		/**
		 * @return storage of all fields regardless if present and valid or not
		 */
		public PbStore store()
		{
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
