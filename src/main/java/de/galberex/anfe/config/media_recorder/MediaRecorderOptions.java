package de.galberex.anfe.config.media_recorder;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.rec.RecFlag;
import de.galberex.xzwo.rec.RecOptions;

/**
 * The <code>MediaRecorderOptions</code> class represents configuration options for media recorder
 * CS Object records.
 */
public final class MediaRecorderOptions
{
	/**
	 * The possible <code>MediaRecorderOptions</code> values to store.
	 */
	public enum Values
	implements PbStoreField
	{
		/** The operation mode to be used */
		OPERATION_MODE ( "operationMode" ),
		/** The name of the backing CS object stack */
		BACKEND_NAME ( "backendStackName" );

        private final PbStoreAddress address;

		/**
		 * Each constant's store address is fixed when the enum is initialised. A null address
		 * fails at that point, when the class loads.
		 */
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

        public PbStoreAddress getAddress() {
            return address;
        }
	}

	/** The default instance of <code>MediaRecorderOptions</code> */
	private static final MediaRecorderOptions DEFAULT_INSTANCE = new MediaRecorderOptions(Builder.newInstance());

	// Section: Instantiation

	/**
	 * Returns the default instance of <code>MediaRecorderOptions</code>.
	 *
	 * @return The default instance of <code>MediaRecorderOptions</code>.
	 */
	public static MediaRecorderOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores an instance of <code>MediaRecorderOptions</code> with the given options store.
	 *
	 * @param store The options store to restore an instance of <code>MediaRecorderOptions</code> with.
	 *
	 * @return An instance of <code>MediaRecorderOptions</code> restored with the given options store.
	 */
	public static MediaRecorderOptions restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	/**
	 * Creates a new configuration element instance with the given configuration options.
	 *
	 * @param options The configuration options to create a new configuration element instance from.
	 *
	 * @return A new configuration element instance with the given configuration options.
	 */
	public static MediaRecorderOptions fromXzwo(RecOptions options)
	{
		return Builder.fromXzwo(options).build();
	}

	/**
	 * Returns the default configuration flags.
	 *
	 * @return The default configuration flags.
	 */
	public static PbFlagSet<RecFlag> getFlagsDefault()
	{
		return RecOptions.getFlagsDefault();
	}

	// Section: Instance management

	/** The operation mode to be used */
	private final MediaRecorderOperationMode operationMode;
	/** The name of the backing CS object stack */
	private final PbOptional<CsObjectRecordName> backendName;
	/** The unknown options */
	private final PbStore unknownOptions;

	/** The hash code */
	private int hash;

	/**
	 * The fields are taken directly from the builder, whose setters reject null and whose defaults
	 * are non-null. hashCode() and equals() rely on this to dereference the fields without checks.
	 */
	private MediaRecorderOptions(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

        this.operationMode = builder.operationMode;
        this.backendName = builder.backendName;
        this.unknownOptions = builder.unknownOptions;
    }

	// Section: Access - General

	public MediaRecorderOperationMode getOperationMode()
	{
		return operationMode;
	}

	public PbOptional<CsObjectRecordName> getBackendName()
	{
		return backendName;
	}

	public PbStore getUnknownOptions()
	{
		return unknownOptions;
	}

	// Section: Persistence

	/**
	 * Stores this configuration element into an options store.
	 *
	 * @param includeDefaults     Set to <code>true</code> if default options shall be included in the options store.
	 * @param includePrivateData  Set to <code>true</code> if private options shall be included in the options store.
	 *
	 * @return An options store built from this configuration element.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData)
	{
		PbStore.Builder builder = PbStore.Builder.newInstance();

        // The operation mode is always written, even when it equals the default, and whatever the
        // two flags say.
        builder.setValue(Values.OPERATION_MODE.getAddress(), this.operationMode);

		// An empty backend name writes no entry. restore() then finds nothing and rebuilds the
		// empty default, so presence survives the round trip.
		if (this.backendName.isPresent()) builder.setValue(Values.BACKEND_NAME.getAddress(), this.backendName.get());

		// The unknown options are merged after the known values. For instances built by restore(),
		// the known addresses were already stripped from this store, so the merged entries never
		// share an address with the two values written above.
		builder.merge(this.unknownOptions, true);

		return builder.build();
	}

	// Section: XZWO

	/**
	 * Creates a configuration object builder representation of this instance.
	 *
	 * @return A configuration object builder representation of this instance.
	 */
	public RecOptions.Builder toXzwoBuilder()
	{
		// Only the backend name and the unknown options are passed into the RecOptions builder.
		// The operation mode has no setter in this chain.
		RecOptions.Builder builder = RecOptions.Builder.newInstance()
				.setBackendStackName(this.backendName)
				.setUnknownOptions(this.unknownOptions);

		return builder;
	}

	/**
	 * Creates a configuration object representation of this instance.
	 *
	 * @return A configuration object representation of this instance.
	 */
	public RecOptions toXzwo()
	{
		return toXzwoBuilder().build();
	}

	// Section: Modification

	/**
	 * Returns a new configuration element builder with this instance's field values.
	 *
	 * @return A new configuration element builder with this instance's field values.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	// Section: Comparison

	/**
	 * Returns the hash code of this configuration element.
	 *
	 * @return The hash code of this configuration element.
	 */
	public int hashCode()
	{
		// A hash of 0 means it has not been computed yet. A real result of 0 is simply recomputed
		// on each call. Caching is valid because every field is final and set once in the
		// constructor.
		int result = this.hash;

        if (result == 0)
		{
			final int prime = 31;

			result = 1;
            result = prime * result + this.operationMode.hashCode();
			result = prime * result + this.backendName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }

		return result;
	}

	/**
	 * Checks if this and the specified configuration element are of same content.
	 *
	 * @param obj The configuration element to be checked.
	 *
	 * @return <code>true</code> if the specified configuration element is of same content like this one;
	 *         <code>false</code> otherwise
	 */
	public boolean equals(Object obj)
	{
		if (this == obj) return true;

		if (!(obj instanceof MediaRecorderOptions)) return false;
		MediaRecorderOptions other = (MediaRecorderOptions) obj;

		// Cached hashes are compared only when both sides have computed one. Different hashes
		// prove the instances are unequal, but equal hashes still need the field checks below.
		if ((this.hash != 0) && (other.hash != 0))
		{
			if (this.hash != other.hash) return false;
		}

		if (!this.operationMode.equals(other.operationMode)) return false;
		if (!this.backendName.equals(other.backendName)) return false;
		if (!this.unknownOptions.equals(other.unknownOptions)) return false;

		return true;
	}

	// Section: Object

	/**
	 * Creates a string representation of this instance.
	 *
	 * @return A string representation of this instance.
	 */
	public String toString ()
	{
		// The text form is the store form without defaults or private data, so it mirrors what
		// store(false, false) persists.
		return store(false, false).toString();
	}

	// Section: Auxiliary type "Builder"

	/**
	 * The builder for <code>MediaRecorderOptions</code> instances.
	 */
	public static final class Builder
	{
		// Section: Instantiation

		/**
		 * Returns a new configuration element builder with default field values.
		 *
		 * @return A new configuration element builder with default field values.
		 */
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * Creates a new configuration element builder with the field values of the given
		 * configuration element.
		 *
		 * @param source The configuration element to get the field values of.
		 *
		 * @return A new configuration element builder with the field values of the given
		 *         configuration element.
		 */
		public static Builder copyOf(MediaRecorderOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Restores a new configuration element builder with the option values of the given
		 * option store.
		 *
		 * @param store The options store to restore from.
		 *
		 * @return A new configuration element builder with the option values of the given
		 *         option store.
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Every known address is deleted from a copy of the input store, so only the entries
			// this class does not model are kept as unknown options. store() merges them back in,
			// so a restore-then-store round trip keeps foreign keys. Adding a constant to Values
			// also removes its address from the unknown options.
			for (PbStoreField field : MediaRecorderOptions.Values.values()) unknownOptionsBuilder.delValue(field.getAddress());

			// A missing or unparsable operation mode does not fail the restore. The builder keeps
			// its default, ADVANCED.
			PbOptional<MediaRecorderOperationMode> opMode = MediaRecorderOperationMode.fromString(store.getValue(Values.OPERATION_MODE.getAddress()));
			if (opMode.isPresent()) builder.setOperationMode(opMode.get());

			// An absent or unparsable backend name also does not fail. The builder keeps its empty
			// default.
			PbOptional<CsObjectRecordName> backendName = CsObjectRecordName.fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
			if (backendName.isPresent()) builder.setBackendName(backendName);

			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		/**
		 * Creates a new configuration element builder with the given configuration options.
		 *
		 * @param options The configuration options to create a new configuration element builder from.
		 *
		 * @return A new configuration element builder with the given configuration options.
		 */
		public static Builder fromXzwo(RecOptions options)
		{
			PbArguments.checkNotNull(options, "options");

			// Only the backend name and the unknown options are read from RecOptions. The
			// operation mode stays at the builder default, ADVANCED.
			Builder builder = newInstance()
					.setBackendName(options.getBackendStackName())
					.setUnknownOptions(options.getUnknownOptions());

			return builder;
		}

        // Section: Instance management

		/** The operation mode to be used */
		private MediaRecorderOperationMode operationMode = MediaRecorderOperationMode.ADVANCED;
		/** The name of the backing CS object stack */
		private PbOptional<CsObjectRecordName> backendName = PbOptional.empty();
		/** The unknown options */
		private PbStore unknownOptions = PbStore.getEmptyInstance();

		private Builder()
		{
		}

		/**
		 * The source's field references are shared rather than copied. The instance fields are
		 * final, and the builder replaces references instead of changing them.
		 */
		private Builder(MediaRecorderOptions source)
		{
			PbArguments.checkNotNull(source, "source");

            this.operationMode = source.operationMode;
            this.backendName = source.backendName;
            this.unknownOptions = source.unknownOptions;
		}

		// Section: Access - General

		public PbStore getUnknownOptions()
		{
			return this.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getBackendName()
		{
			return this.backendName;
		}

		public Builder setBackendName(PbOptional<CsObjectRecordName> backendName)
		{
			PbArguments.checkNotNull(backendName, "backendName");

			this.backendName = backendName;
			return this;
		}

		/**
		 * This overload always marks the name as present. Use the Optional overload to clear it.
		 */
		public Builder setBackendName(CsObjectRecordName backendName)
		{
			return setBackendName(PbOptional.of(backendName));
		}

		public MediaRecorderOperationMode getOperationMode()
		{
			return this.operationMode;
		}

		public Builder setOperationMode(MediaRecorderOperationMode operationMode)
		{
			PbArguments.checkNotNull(operationMode, "operationMode");

			this.operationMode = operationMode;
			return this;
		}

		public Builder setUnknownOptions(PbStore unknownOptions)
		{
			PbArguments.checkNotNull( unknownOptions, "unknownOptions" );

			this.unknownOptions = unknownOptions;
			return this;
		}

		// Section: Build

		/**
		 * Builds a configuration element based on this builder's field values.
		 *
		 * @return A configuration element based on this builder's field values.
		 */
		public MediaRecorderOptions build()
		{
			return new MediaRecorderOptions(this);
		}

		/**
		 * Stores this configuration element into an options store.
		 *
		 * @param includeDefaults    <code>true</code> if default options shall be included in
		 *                           the options store.
		 * @param includePrivateData <code>true</code> if private options shall be included in the options store.
		 *
		 * @return An options store built from this configuration element.
		 */
		public PbStore store(boolean includeDefaults, boolean includePrivateData)
		{
			// Delegates through a built instance, so builder and instance always produce the same
			// store.
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Creates a configuration object builder representation of this instance.
		 *
		 * @return A configuration object builder representation of this instance.
		 */
		public RecOptions.Builder toXzwoBuilder()
		{
			return build().toXzwoBuilder();
		}

		/**
		 * Creates a configuration object representation of this instance.
		 *
		 * @return A configuration object representation of this instance.
		 */
		public RecOptions toXzwo()
		{
			return build().toXzwo();
		}

		// Section: Comparison

		/**
		 * Returns the hash code of this builder.
		 *
		 * @return The hash code of this builder.
		 */
		public int hashCode()
		{
			// A builder's hash and equality are defined by the instance it builds, so builders
			// with the same field values are equal. Each call builds a new instance.
			return build().hashCode();
		}

		/**
		 * Checks if this and the specified configuration element builder are of same content.
		 *
		 * @param obj The object to be checked.
		 *
		 * @return <code>true</code> if the specified configuration element builder is of
		 * same content like this one; <code>false</code> otherwise.
		 */
		public boolean equals ( Object obj )
		{
			if ( this == obj )
			{
				return true;
			}

			if ( !( obj instanceof Builder ) )
			{
				return false;
			}

			final Builder other = (Builder) obj;

			// Equality is decided by the built instances, so it follows
			// MediaRecorderOptions.equals, including its unknown options.
			return build().equals( other.build() );
		}

		// Section: Object
		
		/**
		 * Returns a string representation of this object.
		 * <p>
		 * This implementation simply builds a <code>MediaRecorderOptions</code> instance based on
		 * this builder's field values and returns the string representation of that instance.
		 * </p>
		 *
		 * @return a string representation of this object
		 *
		 * @see MediaRecorderOptions#toString()
		 */
		public String toString()
		{
			return build().toString();
		}
	}

}
