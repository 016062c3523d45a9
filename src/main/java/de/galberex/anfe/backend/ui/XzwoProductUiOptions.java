/*
 * Holds two boolean UI options, read-only and ignore-incompatibility, in an immutable base class.
 * Subclasses supply the builder, hashing, equality and text form. A Builder starts blank, copies
 * an existing options object, or is filled from a store by restoreImpl, and the subclass's build()
 * turns it into options. storeImpl and restoreImpl use the same keys from the Values enum, so
 * absent keys read back as the builder's current values. hashCodeImpl and equalsImpl are helpers
 * that subclasses chain into their own implementations.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public abstract class XzwoProductUiOptions
{
	protected final boolean readOnly;
	protected final boolean ignoreIncompatibility;
	
	
	/**
	 * Copies the builder's flags by value, so later changes to the builder do not reach this
	 * object.
	 */
	protected XzwoProductUiOptions(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.readOnly = builder.readOnly;
		this.ignoreIncompatibility = builder.ignoreIncompatibility;
	}
	
	public final boolean isReadOnly()
	{
		return this.readOnly;
	}
	
	public final boolean isIgnoreIncompatibility()
	{
		return this.ignoreIncompatibility;
	}
	
	public abstract Builder newBuilder();
	
	@Override
	@SuppressWarnings("nls")
	public abstract int hashCode();
	
	@Override
	@SuppressWarnings("nls")
	public abstract boolean equals(Object obj);
	
	@Override
	public abstract String toString();
	
	
	/**
	 * The includeDefaults flag is not consulted here; what is written depends only on the two
	 * field values.
	 */
	@SuppressWarnings("nls")
	protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults)
	{
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		
		// only values differing from the default (false) are written
		if (this.readOnly)
		{
			storeBuilder.setValueBool(Values.READ_ONLY.getAddress(), this.readOnly);
		}
		if (this.ignoreIncompatibility)
		{
			storeBuilder.setValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress(), this.ignoreIncompatibility);
		}
	}
	
	
	/**
	 * Folds each flag into the running hash as result = prime * result + hash(flag), in a fixed
	 * order. Subclasses pass their prime and partial result and continue from the returned value.
	 */
	protected int hashCodeImpl(int prime, int result)
	{
		result = (prime * result) + Booleans.hashCode(this.readOnly);
		result = (prime * result) + Booleans.hashCode(this.ignoreIncompatibility);
		return result;
	}
	
	/**
	 * Compares only the two flags and rejects a null argument. Type checks and subclass fields are
	 * left to the caller's equals.
	 */
	protected boolean equalsImpl(XzwoProductUiOptions other)
	{
		PbArguments.checkNotNull(other, "other");
		
		if (this.readOnly != other.readOnly)
		{
			return false;
		}
		if (this.ignoreIncompatibility != other.ignoreIncompatibility)
		{
			return false;
		}
		return true;
	}
	
	
	public abstract static class Builder
	{
		/**
		 * A key missing from the store leaves the builder's value unchanged. A builder copied from
		 * existing options therefore keeps the copied flag rather than resetting it to false.
		 */
		protected static void restoreImpl(Builder builder, PbStore store)
		{
			PbArguments.checkNotNull(builder, "builder");
			PbArguments.checkNotNull(store, "store");
			
			@SuppressWarnings("nls") PbOptional<Boolean> readOnly = store.getValueBool(Values.READ_ONLY.getAddress());
			if (readOnly.isPresent() == true)
			{
				builder.setReadOnly(readOnly.get());
			}
			@SuppressWarnings("nls") PbOptional<Boolean> ignoreIncompatibility = store.getValueBool(Values.IGNORE_INCOMPATIBILITY.getAddress());
			if (ignoreIncompatibility.isPresent() == true)
			{
				builder.setIgnoreIncompatibility(ignoreIncompatibility.get());
			}
		}
		
		
		/**
		 * Both default to false when the no-argument constructor is used.
		 */
		private boolean readOnly;
		private boolean ignoreIncompatibility;
		
		
		protected Builder()
		{
		}
		
		protected Builder(XzwoProductUiOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			this.readOnly = source.readOnly;
			this.ignoreIncompatibility = source.ignoreIncompatibility;
		}
		
		public final boolean isReadOnly()
		{
			return this.readOnly;
		}
		
		public Builder setReadOnly(boolean readOnly)
		{
			this.readOnly = readOnly;
			return this;
		}
		
		public final boolean isIgnoreIncompatibility()
		{
			return this.ignoreIncompatibility;
		}
		
		public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility)
		{
			this.ignoreIncompatibility = ignoreIncompatibility;
			return this;
		}
		
		public abstract XzwoProductUiOptions build();
		
		/**
		 * Builds a fresh options object on every call, so the hash follows the builder's current
		 * values and changes whenever a setter is called.
		 */
		@Override
		@SuppressWarnings("nls")
		public final int hashCode()
		{
			return this.build().hashCode();
		}
		
		@Override
		@SuppressWarnings("nls")
		public final boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			// Any two Builders, even of different subclasses, are compared through the equals of
			// the objects they build.
			if ((obj instanceof Builder) == false)
			{
				return false;
			}
			Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}
		
		@Override
		public final String toString()
		{
			return this.build().toString();
		}
	}
	
	/**
	 * Store keys shared by storeImpl and restoreImpl. Changing a key string means values stored
	 * under the old key are no longer found on restore.
	 */
	private static enum Values
		implements PbStoreField
	{
		@SuppressWarnings("nls") READ_ONLY("readOnly"),
		@SuppressWarnings("nls") IGNORE_INCOMPATIBILITY("ignoreIncompatibility"),
		;
		
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
