/*
 * Holds an optional version string as an immutable value and converts it to and from a PbStore
 * under the key "version". Values come only from the nested Builder: it starts empty, is copied
 * from an instance by newBuilder, or is filled by restore, and build passes it to the constructor.
 * store writes the key only when a version is present, and Builder.restore sets the version only
 * when the key is found. An absent version therefore round-trips as an absent key. Equality and
 * hashing depend on the version alone.
 */
package de.galberex.anfe_ipcx.version;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxJavaVersionInfo
{
	public static AnfeIpcxJavaVersionInfo getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static AnfeIpcxJavaVersionInfo restore(PbStore store)
	{
		return AnfeIpcxJavaVersionInfo.Builder.restore(store).build();
	}

	/**
	 * Shared instance built from an untouched builder, so its version is empty.
	 */
	private static final AnfeIpcxJavaVersionInfo DEFAULT_INSTANCE = new AnfeIpcxJavaVersionInfo(AnfeIpcxJavaVersionInfo.Builder.newInstance());
	private final PbOptional<String> version;
	/**
	 * Cached hash code. 0 means not computed yet, so a value whose real hash is 0 is recomputed on
	 * every call.
	 */
	private int hash;

	public AnfeIpcxJavaVersionInfo(AnfeIpcxJavaVersionInfo.Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		this.version = builder.version;
	}

	public PbOptional<String> getVersion()
	{
		return version;
	}

	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An absent version writes nothing, which leaves the resulting store empty.
		if (this.version.isPresent())
			storeBuilder.setValue(AnfeIpcxJavaVersionInfo.Values.VERSION.getAddress(), this.version.get());

		return storeBuilder.build();
	}

	public AnfeIpcxJavaVersionInfo.Builder newBuilder()
	{
		return AnfeIpcxJavaVersionInfo.Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// With one field the result is 31 * 1 + version.hashCode(). For a version hash of 5 that
		// gives 36, which is kept in hash for later calls.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.version.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof AnfeIpcxJavaVersionInfo ))
			return false;
		
		AnfeIpcxJavaVersionInfo other = (AnfeIpcxJavaVersionInfo) obj;
		// Differing hashes only prove inequality when both sides have already computed theirs,
		// because 0 marks an uncomputed value.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) 
			return false;

		if (!this.version.equals(other.version))
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}
	
	public static final class Builder
	{
		public static AnfeIpcxJavaVersionInfo.Builder newInstance()
		{
			return new AnfeIpcxJavaVersionInfo.Builder();
		}

		public static AnfeIpcxJavaVersionInfo.Builder copyOf(AnfeIpcxJavaVersionInfo source)
		{
			return new AnfeIpcxJavaVersionInfo.Builder(source);
		}

		public static AnfeIpcxJavaVersionInfo.Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			AnfeIpcxJavaVersionInfo.Builder builder = newInstance();

			// A missing key leaves the builder's default empty version.
			PbOptional<String> version = store.getValue(AnfeIpcxJavaVersionInfo.Values.VERSION.getAddress());
			if (version.isPresent())
				builder.setVersion(version.get());

			return builder;
		}

		private PbOptional<String> version = PbOptional.empty();

		private Builder()
		{
		}

		private Builder(AnfeIpcxJavaVersionInfo source)
		{
			PbArguments.checkNotNull(source, "source");

			this.version = source.version;
		}

		public PbOptional<String> getVersion()
		{
			return this.version;
		}

		public AnfeIpcxJavaVersionInfo.Builder setVersion(PbOptional<String> version)
		{
			PbArguments.checkNotNull(version, "version");

			this.version = version;

			return this;
		}

		public AnfeIpcxJavaVersionInfo.Builder setVersion(String version)
		{
			// Wraps a plain string. Use the PbOptional overload to clear the version with an empty
			// optional.
			return setVersion(PbOptional.of(version));
		}
		public AnfeIpcxJavaVersionInfo build()
		{
			return new AnfeIpcxJavaVersionInfo(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		@Override
		public int hashCode()
		{
			// Builds a new instance on each call, so a builder never caches its hash and always
			// reflects its current version.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			
			if (!(obj instanceof AnfeIpcxJavaVersionInfo.Builder ))
				return false;
			
			AnfeIpcxJavaVersionInfo.Builder other = (AnfeIpcxJavaVersionInfo.Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}

	private enum Values implements PbStoreField
	{
		VERSION("version");

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");

			// The string key is turned into an address once, when the enum is initialised.
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
