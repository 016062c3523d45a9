/*
 * Plugin options that add no settings of their own: the plugin name is held here, and storing,
 * hashing and equality rely only on the inherited storeImpl, hashCodeImpl and equalsImpl. The
 * Builder is created from a plugin name or copied from an existing instance. restore takes the
 * plugin name as an argument instead of reading it from the store, then fills in the inherited
 * fields. hashCode caches its result, and equals compares cached hashes first.
 */
package de.galberex.usr;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class UsrUserPluginEmptyOptions extends UsrUserPluginOptions {
	private final UsrUserPluginName pluginName;
	/**
	 * Zero means the hash has not been computed; a computed hash of 0 is simply recomputed on
	 * later calls.
	 */
	private int hash;
	
	private UsrUserPluginEmptyOptions(final UsrUserPluginEmptyOptions.Builder builder) {
		super(builder);
		checkNotNull(builder, "builder");
		
		this.pluginName = builder.pluginName;
	}
	
	@Override
	public UsrUserPluginName getPluginName() {
		return (pluginName);
	}
	
	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeImpl(storeBuilder, options);
		
		return (storeBuilder.build());
	}
	
	@Override
	public UsrUserPluginEmptyOptions.Builder newBuilder() {
		return (UsrUserPluginEmptyOptions.Builder.copyOf(this));
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = hashCodeImpl(prime, result);
			
			hash = result;
		}
		return (result);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UsrUserPluginEmptyOptions)) {
			return false;
		}
		
		final UsrUserPluginEmptyOptions other = (UsrUserPluginEmptyOptions)obj;
		
		// Only when both hashes are cached can a mismatch end the check early; equal hashes still
		// fall through to equalsImpl.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}
		
		if (!equalsImpl(other)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	@Override
	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
		super.storeImpl(storeBuilder, options);
	}
	
	@Override
	protected int hashCodeImpl(final int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		return result;
	}
	
	protected boolean equalsImpl(final UsrUserPluginEmptyOptions other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		return true;
	}
	
	public static final class Builder
		extends
		UsrUserPluginOptions.Builder
	{
		public static UsrUserPluginEmptyOptions.Builder newInstance(final UsrUserPluginName pluginName) {
			return (new UsrUserPluginEmptyOptions.Builder(pluginName));
		}
		
		public static UsrUserPluginEmptyOptions.Builder copyOf(final UsrUserPluginEmptyOptions source) {
			return (new UsrUserPluginEmptyOptions.Builder(source));
		}
		
		/**
		 * A null store is checked first. A null pluginName then fails in setPluginName, reached
		 * through newInstance, before anything is read from the store.
		 */
		public static UsrUserPluginEmptyOptions.Builder restore(final UsrUserPluginName pluginName,
			final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			checkNotNull(store, "store");
			
			final UsrUserPluginEmptyOptions.Builder builder = UsrUserPluginEmptyOptions.Builder
				.newInstance(pluginName);
			
			restoreImpl(builder, store, options);
			
			return (builder);
		}
		
		protected static void restoreImpl(final UsrUserPluginEmptyOptions.Builder builder, final PbStore store,
			final PbRestoreOptions options) throws PbRestorationException {
			UsrUserPluginOptions.Builder.restoreImpl(builder, store, options);
		}
		
		private UsrUserPluginName pluginName;
		
		private Builder(final UsrUserPluginName pluginName) {
			setPluginName(pluginName);
		}
		
		/**
		 * Copies only pluginName, assigning the field directly without setPluginName's null check.
		 */
		private Builder(final UsrUserPluginEmptyOptions source) {
			checkNotNull(source, "source");
			
			this.pluginName = source.pluginName;
		}
		
		@Override
		public UsrUserPluginName getPluginName() {
			return (pluginName);
		}
		
		public UsrUserPluginEmptyOptions.Builder setPluginName(final UsrUserPluginName pluginName) {
			checkNotNull(pluginName, "pluginName");
			
			this.pluginName = pluginName;
			return this;
		}
		
		@Override
		public UsrUserPluginEmptyOptions build() {
			// Each call returns a new instance built from the builder's current state.
			return (new UsrUserPluginEmptyOptions(this));
		}
	}
}
