package de.galberex.anfe_ipcx.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.trio.TrioFlag;
import de.galberex.xzwo.trio.split.TrioSplitOptionsCount;

/**
 * Defines the options for the file splitting implementation of the tracing.
 * 
 */
public class AnfeIpcxTracingFileSplitOptions {
	
	/** Representation of the default instance. */
	private static final AnfeIpcxTracingFileSplitOptions DEFAULT_INSTANCE = new AnfeIpcxTracingFileSplitOptions(Builder.newInstance());
	
	/**
	 * Gets the default instance.
	 * 
	 * @return The requested instance. Never <code>null</code>.
	 */
	public static AnfeIpcxTracingFileSplitOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores a {@link AnfeIpcxTracingFileSplitOptions} from the given
	 * {@link PbStore}.
	 * 
	 * @param store The {@link PbStore}, that defines the instance. If the
	 *        {@link PbStore} was not created by
	 *        {@link AnfeIpcxTracingFileSplitOptions#store()} the result might not be reliable!
	 * @return A new {@link AnfeIpcxTracingFileSplitOptions} instance.
	 */
	public static final AnfeIpcxTracingFileSplitOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	// attributes
	
	private final PbOptional<PbFlagSet<TrioFlag>> flags;

	/**
	 * Each property is optional; store() writes only the present ones, so an absent property
	 * leaves no key in the store.
	 */
	private final PbOptional<TrioSplitOptionsCount> count;

	private final PbOptional<AnfeIpcxTracingOptionsFileSizeMB> size;
	
	/** Representing hash. Calculated lazily. */
	private int hash;
	
	/**
	 * Constructor with all mandatory members.
	 * 
	 * @param builder The builder to use for instantiation.
	 */
	public AnfeIpcxTracingFileSplitOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		flags = builder.flags;
		count = builder.count;
		size = builder.size;
	}
	
	/**
	 * Gets {@link #flags}.
	 * 
	 * @return The requested property.
	 */
	public PbOptional<PbFlagSet<TrioFlag>> getFlags() {
		return flags;
	}
	
	/**
	 * Gets {@link #count}.
	 * 
	 * @return The requested property.
	 */
	public PbOptional<TrioSplitOptionsCount> getCount() {
		return count;
	}
	
	/**
	 * Gets {@link #size}.
	 * 
	 * @return The requested property.
	 */
	public PbOptional<AnfeIpcxTracingOptionsFileSizeMB> getSize() {
		return size;
	}
	
	/**
	 * Creates the internal data of this {@link AnfeIpcxTracingFileSplitOptions} as {@link PbStore}.
	 * 
	 * @return A new {@link PbStore} containing the internal data of this
	 *         {@link AnfeIpcxTracingFileSplitOptions}.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (flags.isPresent()) {
			// Flags are written as their string form; restore parses them back with
			// PbFlagSet.parseOptional against TrioFlag values.
			storeBuilder.setValue(Values.FLAGS.getAddress(), flags.get().toString());
		}
		if (count.isPresent()) {
			storeBuilder.setValueInt(Values.COUNT.getAddress(), count.get().intValue());
		}
		if (size.isPresent()) {
			storeBuilder.setValueLong(Values.SIZE.getAddress(), size.get().longValue());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Creates a new {@link Builder} instance initialized with copies of the current properties.
	 * 
	 * @return The requested {@link Builder}. Never <code>null</code>.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// A hash of 0 means "not yet computed". If the real hash happens to be 0, it is recomputed
		// on every call, which is still correct. The cache is written without synchronization;
		// this is harmless because every thread computes the same value from final fields.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			// add hashes of properties
			result = prime * result + flags.hashCode();
			result = prime * result + count.hashCode();
			result = prime * result + size.hashCode();
			
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		// check for identity
		if (this == obj) {
			return true;
		}
		// check type
		if (!(obj instanceof AnfeIpcxTracingFileSplitOptions)) {
			return false;
		}
		final AnfeIpcxTracingFileSplitOptions other = (AnfeIpcxTracingFileSplitOptions) obj;
		
		// check hash
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		
		// check properties
		if (!flags.equals(other.flags)) {
			return false;
		}
		if (!count.equals(other.count)) {
			return false;
		}
		if (!size.equals(other.size)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return this.store().toString();
	}
	
	// inner classes
	
	/**
	 * Builder for immutable {@link AnfeIpcxTracingFileSplitOptions}.
	 * 
	 * @see AnfeIpcxTracingFileSplitOptions
	 */
	public final static class Builder {
		
		/**
		 * Creates a new {@link Builder} instance.
		 * 
		 * @return A new {@link Builder} instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Creates a {@link Builder}, copying all values from the given {@link AnfeIpcxTracingFileSplitOptions}
		 * instance.
		 * 
		 * @param source The {@link AnfeIpcxTracingFileSplitOptions} instance to copy values from.
		 * @return A new {@link Builder} instance with all values copied.
		 */
		public static Builder copyOf(final AnfeIpcxTracingFileSplitOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Creates a {@link Builder}, containing all values defined by the given {@link PbStore}.
		 * 
		 * @param store The {@link PbStore}, that defines the values.
		 * @return A new {@link Builder} instance with all values restored from the given {@link PbStore}
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			
			// build properties
			final PbOptional<PbFlagSet<TrioFlag>> flags = PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()), TrioFlag.values(), TrioFlag.class);
			if (flags.isPresent()) {
				builder.setFlags(flags.get());
			}
			// Values that are missing or rejected by fromInt/fromLong leave the property empty
			// rather than failing, so a store that does not match restores as partial options.
			final PbOptional<TrioSplitOptionsCount> count = TrioSplitOptionsCount.fromInt(store.getValueInt(Values.COUNT.getAddress()));
			if (count.isPresent()) {
				builder.setCount(count.get());
			}
			// The size must satisfy AnfeIpcxTracingOptionsFileSizeMB.isOk (10 to 8796093022207).
			// An out-of-range stored value is silently dropped.
			final PbOptional<AnfeIpcxTracingOptionsFileSizeMB> size = AnfeIpcxTracingOptionsFileSizeMB.fromLong(store.getValueLong(Values.SIZE.getAddress()));
			if (size.isPresent()) {
				builder.setSize(size.get());
			}
			
			return builder;
		}
		
		// mutable fields
		
		private PbOptional<PbFlagSet<TrioFlag>> flags = PbOptional.empty();

		private PbOptional<TrioSplitOptionsCount> count = PbOptional.empty();

		private PbOptional<AnfeIpcxTracingOptionsFileSizeMB> size = PbOptional.empty();
		
		/**
		 * Constructor for a new empty {@link Builder} instance.
		 */
		private Builder() {
			// empty
		}
		
		/**
		 * Constructor for a new {@link Builder} instance, that copies itÂ´s data
		 * from the given {@link AnfeIpcxTracingFileSplitOptions} instance.
		 * 
		 * @param source The immutable {@link AnfeIpcxTracingFileSplitOptions} to copy data from. Remains
		 *        unchanged.
		 */
		private Builder(final AnfeIpcxTracingFileSplitOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			// copy values
			this.flags = source.flags;
			this.count = source.count;
			this.size = source.size;
		}
		
		/**
		 * Gets {@link #flags}.
		 * 
		 * @return The requested property.
		 */
		public PbOptional<PbFlagSet<TrioFlag>> getFlags() {
			return flags;
		}
		
		/**
		 * Sets {@link #flags}.
		 * 
		 * @param flags The requested property to set. Must not be <code>null</code>!
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setFlags(final PbOptional<PbFlagSet<TrioFlag>> flags) {
			PbArguments.checkNotNull(flags, "flags");
			
			this.flags = flags;
			return this;
		}

		/**
		 * Sets {@link #flags}.
		 * 
		 * @param flags The requested property to set.
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setFlags(final PbFlagSet<TrioFlag> flags) {
			return setFlags(PbOptional.of(flags));
		}
		
		
		/**
		 * Gets {@link #count}.
		 * 
		 * @return The requested property.
		 */
		public PbOptional<TrioSplitOptionsCount> getCount() {
			return count;
		}
		
		/**
		 * Sets {@link #count}.
		 * 
		 * @param count The requested property to set. Must not be <code>null</code>!
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setCount(final PbOptional<TrioSplitOptionsCount> count) {
			PbArguments.checkNotNull(count, "count");
			
			this.count = count;
			return this;
		}

		/**
		 * Sets {@link #count}.
		 * 
		 * @param count The requested property to set.
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setCount(final TrioSplitOptionsCount count) {
			return setCount(PbOptional.of(count));
		}
		
		
		/**
		 * Gets {@link #size}.
		 * 
		 * @return The requested property.
		 */
		public PbOptional<AnfeIpcxTracingOptionsFileSizeMB> getSize() {
			return size;
		}
		
		/**
		 * Sets {@link #size}.
		 * 
		 * @param size The requested property to set. Must not be <code>null</code>!
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setSize(final PbOptional<AnfeIpcxTracingOptionsFileSizeMB> size) {
			PbArguments.checkNotNull(size, "size");
			
			this.size = size;
			return this;
		}

		/**
		 * Sets {@link #size}.
		 * 
		 * @param size The requested property to set.
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setSize(final AnfeIpcxTracingOptionsFileSizeMB size) {
			return setSize(PbOptional.of(size));
		}
		
		
		/**
		 * Builds a new {@link AnfeIpcxTracingFileSplitOptions} instance.
		 * 
		 * @return The created {@link AnfeIpcxTracingFileSplitOptions}. Never <code>null</code>.
		 */
		public AnfeIpcxTracingFileSplitOptions build() {
			return new AnfeIpcxTracingFileSplitOptions(this);
		}
		
		/**
		 * Creates the internal data of this {@link Builder} as {@link PbStore}.
		 * 
		 * @return A new {@link PbStore} containing the internal data of this
		 *         {@link Builder}.
		 */
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Builds a throwaway instance so that builder equality and hashing match those of the
			// built options. This allocates on every call.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			// check for identity
			if (this == obj) {
				return true;
			}
			// check type
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			
			// compare built instances
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}

	}
	
	// private inner classes

	private static enum Values implements PbStoreField {
		/**
		 * These names are the store keys. Renaming one breaks restoring stores written with the
		 * old key.
		 */
		FLAGS("flags"),
		COUNT("count"),
		SIZE("size");

		private final PbStoreAddress address;
		
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
