/*
 * Holds an optional string value named pem as an immutable object that converts to and from a
 * PbStore under the key "pem". The Builder collects the value, build() captures it in a new
 * instance, and newBuilder() copies it back into a fresh Builder for edits. store() writes the key
 * only when the value is present, and restore() sets it only when the store yields one, so an
 * empty value makes the round trip unchanged. Equality and hashing depend only on the optional.
 */
package de.galberex.anfe_ipcx.xzwo.cry;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxCryPem
{
	/**
	 * Built from an empty Builder, so the shared default's pem is empty.
	 */
	private static final AnfeIpcxCryPem DEFAULT_INSTANCE= new AnfeIpcxCryPem(Builder.newInstance());
	
	public static AnfeIpcxCryPem getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static AnfeIpcxCryPem restore(final PbStore STORE)
	{
		return Builder.restore(STORE).build();
	}
	
	/**
	 * Each constant holds the store address that both store() and Builder.restore use, which keeps
	 * writing and reading on the same key.
	 */
	private enum Values implements PbStoreField
	{
		PEM("pem");
		
		private final PbStoreAddress address;
		
		private Values(final String ADDRESS)
		{
			PbArguments.checkNotNull(ADDRESS, "address");
			address= PbStoreAddress.newInstance(ADDRESS);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
	
	private final PbOptional<String> pem;
	
	/**
	 * Lazily cached hash where 0 means not yet computed, so an object whose real hash is 0
	 * recomputes it on every call.
	 */
	private int                      hash;
	
	public AnfeIpcxCryPem(final Builder BUILDER)
	{
		PbArguments.checkNotNull(BUILDER, "builder");
		pem= BUILDER.pem;
	}
	
	public PbOptional<String> getPem()
	{
		return pem;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder= PbStore.Builder.newInstance();
		// An empty value leaves the key out, so restore finds nothing and keeps the Builder's
		// empty default.
		if (pem.isPresent())
		{
			storeBuilder.setValue(Values.PEM.getAddress(), pem.get());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		int result= hash;
		if (result == 0)
		{
			final int prime= 31;
			result= 1;
			// For a pem hash of 5 this gives 31 * 1 + 5 = 36.
			result= prime * result + pem.hashCode();
			hash= result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object OBJ)
	{
		if (this == OBJ) return true;
		if (!(OBJ instanceof AnfeIpcxCryPem)) return false;
		final AnfeIpcxCryPem OTHER= (AnfeIpcxCryPem)OBJ;
		// Differing cached hashes prove inequality, but the test runs only when both sides have
		// already computed a non-zero hash.
		if (hash != 0 && OTHER.hash != 0 && hash != OTHER.hash) return false;
		if (!(pem.equals(OTHER.pem))) return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(final AnfeIpcxCryPem SOURCE)
		{
			return new Builder(SOURCE);
		}
		
		public static Builder restore(final PbStore STORE)
		{
			PbArguments.checkNotNull(STORE, "store");
			final Builder BUILDER= newInstance();
			final PbOptional<String> pem= STORE.getValue(Values.PEM.getAddress());
			if (pem.isPresent())
			{
				BUILDER.setPem(pem.get());
			}
			return BUILDER;
		}
		
		private PbOptional<String> pem= PbOptional.empty();
		
		private Builder()
		{
		}
		
		private Builder(final AnfeIpcxCryPem SOURCE)
		{
			PbArguments.checkNotNull(SOURCE, "source");
			pem= SOURCE.pem;
		}
		
		public PbOptional<String> getPem()
		{
			return pem;
		}
		
		public Builder setPem(final PbOptional<String> PEM)
		{
			PbArguments.checkNotNull(PEM, "pem");
			pem= PEM;
			return this;
		}
		
		public Builder setPem(final String PEM)
		{
			return setPem(PbOptional.of(PEM));
		}
		
		public AnfeIpcxCryPem build()
		{
			return new AnfeIpcxCryPem(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		@Override
		public int hashCode()
		{
			// Every call builds a fresh instance, so the hash and equality of a Builder follow its
			// current contents and change when a setter is called.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object OBJ)
		{
			if (this == OBJ) return true;
			if (!(OBJ instanceof Builder)) return false;
			final Builder OTHER= (Builder)OBJ;
			return this.build().equals(OTHER.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}
	
}
