package de.galberex.anfe_ipcx.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Defines the options for AnyNode tracing.
 * 
 */
public class AnfeIpcxTracingOptions implements PbToStoreConvertible {
	
	/** Representation of the default instance. */
	private static final AnfeIpcxTracingOptions DEFAULT_INSTANCE = new AnfeIpcxTracingOptions(Builder.newInstance());
	
	/**
	 * Gets the default instance.
	 * 
	 * @return The requested instance. Never <code>null</code>.
	 */
	public static AnfeIpcxTracingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores a {@link AnfeIpcxTracingOptions} from the given {@link PbStore}.
	 * 
	 * @param store The {@link PbStore}, that defines the instance. If the {@link PbStore} was not
	 *        created by {@link AnfeIpcxTracingOptions#store(PbStoreOptions)} the result might not be reliable!
	 * @return A new {@link AnfeIpcxTracingOptions} instance.
	 */
	public static final AnfeIpcxTracingOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	// attributes
	
	private final PbOptional<AnfeIpcxTracingSelection> selection;

	/**
	 * Unlike the other properties, this is not optional; the builder defaults it to false. A
	 * non-null value is required because hashCode, equals and store dereference it.
	 */
	private final Boolean traceActive;

	private final PbOptional<AnfeIpcxTracingFileSplitOptions> options;
	
	/** Representing hash. Calculated lazily. */
	private int hash;
	
	/**
	 * Constructor with all mandatory members.
	 * 
	 * @param builder The builder to use for instantiation.
	 */
	public AnfeIpcxTracingOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		selection = builder.selection;
		traceActive = builder.traceActive;
		options = builder.options;
	}
	
	/**
	 * Gets {@link #selection}.
	 * 
	 * @return The requested property.
	 */
	public PbOptional<AnfeIpcxTracingSelection> getSelection() {
		return selection;
	}
	
	/**
	 * Gets {@link #traceActive}.
	 * 
	 * @return The requested property.
	 */
	public Boolean isTraceActive() {
		return traceActive;
	}
	
	/**
	 * Gets {@link #options}.
	 * 
	 * @return The requested property.
	 */
	public PbOptional<AnfeIpcxTracingFileSplitOptions> getOptions() {
		return options;
	}
	
	/**
	 * Creates the internal data of this {@link AnfeIpcxTracingOptions} as {@link PbStore}.
	 * 
	 * @param storeOptions The {@link PbStoreOptions} to use defining how to treat
	 *        {@link PbStoreField} entries with empty possible addresses. Must not be
	 *        <code>null</code>!
	 * @return A new {@link PbStore} containing the internal data of this {@link AnfeIpcxTracingOptions}.
	 */
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (selection.isPresent()) {
			storeBuilder.setValue(Values.SELECTION.getAddress(), selection.get().toString());
		}
		// Always written, even when false, so a restored instance keeps the explicit value.
		storeBuilder.setValueBool(Values.TRACE_ACTIVE.getAddress(), traceActive);
		if (options.isPresent()) {
			// Nested options are written as a sub-store under the "options" key, separate from the
			// plain values in Values.
			storeBuilder.setStore(Stores.OPTIONS.getAddress(), options.get().store());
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
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			
			// add hashes of properties
			result = prime * result + selection.hashCode();
			result = prime * result + traceActive.hashCode();
			result = prime * result + options.hashCode();
			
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
		if (!(obj instanceof AnfeIpcxTracingOptions)) {
			return false;
		}
		final AnfeIpcxTracingOptions other = (AnfeIpcxTracingOptions) obj;
		
		// check hash
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		
		// check properties
		if (!selection.equals(other.selection)) {
			return false;
		}
		if (!traceActive.equals(other.traceActive)) {
			return false;
		}
		if (!options.equals(other.options)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	// inner classes
	
	/**
	 * Builder for immutable {@link AnfeIpcxTracingOptions}.
	 * 
	 * @see AnfeIpcxTracingOptions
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
		 * Creates a {@link Builder}, copying all values from the given {@link AnfeIpcxTracingOptions} instance.
		 * 
		 * @param source The {@link AnfeIpcxTracingOptions} instance to copy values from.
		 * @return A new {@link Builder} instance with all values copied.
		 */
		public static Builder copyOf(final AnfeIpcxTracingOptions source) {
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
			{
				final PbOptional<AnfeIpcxTracingSelection> selection = AnfeIpcxTracingSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
				if (selection.isPresent()) {
					builder.setSelection(selection.get());
				}
			}
			{
				// If the key is absent, the builder keeps its default of false.
				final PbOptional<Boolean> traceActive = store.getValueBool(Values.TRACE_ACTIVE.getAddress());
				if (traceActive.isPresent()) {
					builder.setTraceActive(traceActive.get());
				}
			}
			{
				final PbOptional<PbStore> optionsStore = store.getStore(Stores.OPTIONS.getAddress());
				if (optionsStore.isPresent()) {
					// A nested store that cannot be restored still yields split options, possibly
					// with all properties empty, rather than an absent value.
					builder.setOptions(AnfeIpcxTracingFileSplitOptions.restore(optionsStore.get()));
				}
			}
			
			return builder;
		}
		
		// mutable fields
		
		private PbOptional<AnfeIpcxTracingSelection> selection = PbOptional.empty();

		private Boolean traceActive = false;

		private PbOptional<AnfeIpcxTracingFileSplitOptions> options = PbOptional.empty();
		
		/**
		 * Constructor for a new empty {@link Builder} instance.
		 */
		private Builder() {
			// empty
		}
		
		/**
		 * Constructor for a new {@link Builder} instance, that copies itÂ´s data
		 * from the given {@link AnfeIpcxTracingOptions} instance.
		 * 
		 * @param source The immutable {@link AnfeIpcxTracingOptions} to copy data from. Remains unchanged.
		 */
		private Builder(final AnfeIpcxTracingOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			// copy values
			this.selection = source.selection;
			this.traceActive = source.traceActive;
			this.options = source.options;
		}
		
		/**
		 * Gets {@link #selection}.
		 * 
		 * @return The requested property.
		 */
		public PbOptional<AnfeIpcxTracingSelection> getSelection() {
			return selection;
		}
		
		/**
		 * Sets {@link #selection}.
		 * 
		 * @param selection The requested property to set. Must not be <code>null</code>!
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setSelection(final PbOptional<AnfeIpcxTracingSelection> selection) {
			PbArguments.checkNotNull(selection, "selection");
			
			this.selection = selection;
			return this;
		}

		/**
		 * Sets {@link #selection}.
		 * 
		 * @param selection The requested property to set.
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setSelection(final AnfeIpcxTracingSelection selection) {
			return setSelection(PbOptional.of(selection));
		}
		
		
		/**
		 * Gets {@link #traceActive}.
		 * 
		 * @return The requested property.
		 */
		public boolean isTraceActive() {
			return traceActive;
		}
		
		/**
		 * Sets {@link #traceActive}.
		 * 
		 * @param traceActive The requested property to set.
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setTraceActive(final boolean traceActive) {
			// The primitive boolean is autoboxed here, so this check never fails.
			PbArguments.checkNotNull(traceActive, "traceActive");
			
			this.traceActive = traceActive;
			return this;
		}
		
		
		/**
		 * Gets {@link #options}.
		 * 
		 * @return The requested property.
		 */
		public PbOptional<AnfeIpcxTracingFileSplitOptions> getOptions() {
			return options;
		}
		
		/**
		 * Sets {@link #options}.
		 * 
		 * @param options The requested property to set. Must not be <code>null</code>!
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setOptions(final PbOptional<AnfeIpcxTracingFileSplitOptions> options) {
			PbArguments.checkNotNull(options, "options");
			
			this.options = options;
			return this;
		}

		/**
		 * Sets {@link #options}.
		 * 
		 * @param options The requested property to set.
		 * @return <code>this</code>, for method chaining.
		 */
		public Builder setOptions(final AnfeIpcxTracingFileSplitOptions options) {
			return setOptions(PbOptional.of(options));
		}
		
		
		/**
		 * Builds a new {@link AnfeIpcxTracingOptions} instance.
		 * 
		 * @return The created {@link AnfeIpcxTracingOptions}. Never <code>null</code>.
		 */
		public AnfeIpcxTracingOptions build() {
			return new AnfeIpcxTracingOptions(this);
		}
		
		/**
		 * Creates the internal data of this {@link Builder} as {@link PbStore}.
		 * 
		 * @param options The {@link PbStoreOptions} to use defining how to treat
		 *        {@link PbStoreField} entries with empty possible addresses.
		 * @return A new {@link PbStore} containing the internal data of this
		 *         {@link Builder}.
		 */
		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}
		
		@Override
		public int hashCode() {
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
		SELECTION("selection"),
		TRACE_ACTIVE("traceActive");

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

	/**
	 * Sub-store keys are kept apart from the value keys in Values. Renaming one breaks restoring
	 * stores written with the old key.
	 */
	private static enum Stores implements PbStoreField {
		OPTIONS("options");

		private final PbStoreAddress address;
		
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
