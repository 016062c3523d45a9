package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configuration for the route filter lookup directories.
 *
 */
public class AnfeIpcxRoutingDomainRouteFilterLookupDirectories {

	//
	// CONSTANTS
	//

	/** The default instance. */
	private static final AnfeIpcxRoutingDomainRouteFilterLookupDirectories DEFAULT_INSTANCE =
		new AnfeIpcxRoutingDomainRouteFilterLookupDirectories(Builder.newInstance());

	//
	// CREATORS
	//

	/**
	 * Gets the default instance of a {@code AnfeIpcxRoutingDomainRouteFilterLookupDirectories}.
	 *
	 * @return The default instance of a {@code AnfeIpcxRoutingDomainRouteFilterLookupDirectories}.
	 */
	public static AnfeIpcxRoutingDomainRouteFilterLookupDirectories getDefaultInstance() {
		// The default instance has every directory ID empty, so its store holds no values.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates an instance of lookup directories from the store representation.
	 * <p>
	 * Can be used to restore the entire state of an instance from
	 * a previous store representation.
	 * <p>
	 * This method is a synonym for {@code Builder.restore(store).build()}.
	 *
	 * @param store The store representation.
	 * @return An instance of the lookup directories for a route filter.
	 * @throws IllegalArgumentException If the store representation contains
	 *	any invalid value which cannot be parsed.
	 */
	public static AnfeIpcxRoutingDomainRouteFilterLookupDirectories restore(PbStore store) {
		// Values missing from the store leave the matching directory ID empty.
		return Builder.restore(store).build();
	}

	//
	// COMPONENTS
	//
	
	/** Directory for a source dial string. */
	private final PbOptional<CsObjectRecordName> sourceDialStringDirectoryId;

        /** Directory for a destination dial string. */
        private final PbOptional<CsObjectRecordName> destinationDialStringDirectoryId;

        /** Directory for an asserted URI. */
        private final PbOptional<CsObjectRecordName> assertedUriDirectoryId;

        /** Directory for a first diversion number. */
        private final PbOptional<CsObjectRecordName> firstDiversionNumberDirectoryId;

        /** Directory for a last diversion number. */
        private final PbOptional<CsObjectRecordName> lastDiversionNumberDirectoryId;

        /** Directory for a transfer dial string. */
        private final PbOptional<CsObjectRecordName> transferrerDialStringDirectoryId;


	//
	// OBJECT LEVEL
	//
	
	/** The hash code. */
	private int hash;

	//
	// LIFECYCLE
	//

	/**
	 * Creates a new immutable configuration object for routing domain's
	 * route filter's lookup directories.
	 *
	 * @param builder The builder, never {@code null}.
	 */
	public AnfeIpcxRoutingDomainRouteFilterLookupDirectories(Builder builder) {
		// Fields are copied by reference; the optionals are never null because the builder's
		// setters reject null.
		PbArguments.checkNotNull(builder, "builder");

                sourceDialStringDirectoryId = builder.sourceDialStringDirectoryId;
                destinationDialStringDirectoryId = builder.destinationDialStringDirectoryId;
                assertedUriDirectoryId = builder.assertedUriDirectoryId;
                firstDiversionNumberDirectoryId = builder.firstDiversionNumberDirectoryId;
                lastDiversionNumberDirectoryId = builder.lastDiversionNumberDirectoryId;
                transferrerDialStringDirectoryId = builder.transferrerDialStringDirectoryId;
	}

        /**
         * Gets the source dial string directory ID.
         *
         * @return The source dial string directory ID.
         */
        public PbOptional<CsObjectRecordName> getSourceDialStringDirectoryId() {
                return sourceDialStringDirectoryId;
        }

        /**
         * Gets the destination dial string directory ID.
         *
         * @return The destination dial string directory ID.
         */
        public PbOptional<CsObjectRecordName> getDestinationDialStringDirectoryId() {
                return destinationDialStringDirectoryId;
        }

        /**
         * Gets the asserted URI directory ID.
         *
         * @return The asserted URI directory ID.
         */
        public PbOptional<CsObjectRecordName> getAssertedUriDirectoryId() {
                return assertedUriDirectoryId;
        }

        /**
         * Gets the first diversion number directory ID.
         *
         * @return The first diversion number directory ID.
         */
        public PbOptional<CsObjectRecordName> getFirstDiversionNumberDirectoryId() {
                return firstDiversionNumberDirectoryId;
        }

        /**
         * Gets the last diversion number directory ID.
         *
         * @return The last diversion number directory ID.
         */
        public PbOptional<CsObjectRecordName> getLastDiversionNumberDirectoryId() {
                return lastDiversionNumberDirectoryId;
        }

        /**
         * Gets the transferrer dial string directory ID.
         *
         * @return The transferrer dial string directory ID.
         */
        public PbOptional<CsObjectRecordName> getTransferrerDialStringDirectoryId() {
                return transferrerDialStringDirectoryId;
        }

	//
	// STORE LEVEL
	//

	/**
	 * Creates a store representation of this instance.
	 *
	 * @return The store representation of this instance.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
                // Only present IDs are written, so an empty ID leaves no key in the store and
                // reads back as empty on restore.
                if(sourceDialStringDirectoryId.isPresent()) {
                        storeBuilder.setValue(
                                Values.SOURCE_DIAL_STRING_DIRECTORY_ID.getAddress(),
                                sourceDialStringDirectoryId.get().toString());
                }
                if(destinationDialStringDirectoryId.isPresent()) {
                        storeBuilder.setValue(
                                Values.DESTINATION_DIAL_STRING_DIRECTORY_ID.getAddress(),
                                destinationDialStringDirectoryId.get().toString());
                }
                if(assertedUriDirectoryId.isPresent()) {
                        storeBuilder.setValue(
                                Values.ASSERTED_URI_DIRECTORY_ID.getAddress(),
                                assertedUriDirectoryId.get().toString());
                }
                if(firstDiversionNumberDirectoryId.isPresent()) {
                        storeBuilder.setValue(
                                Values.FIRST_DIVERSION_NUMBER_DIRECTORY_ID.getAddress(),
                                firstDiversionNumberDirectoryId.get().toString());
                }
                if(lastDiversionNumberDirectoryId.isPresent()) {
                        storeBuilder.setValue(
                                Values.LAST_DIVERSION_NUMBER_DIRECTORY_ID.getAddress(),
                                lastDiversionNumberDirectoryId.get().toString());
                }
                if(transferrerDialStringDirectoryId.isPresent()) {
                        storeBuilder.setValue(
                                Values.TRANSFERRER_DIAL_STRING_DIRECTORY_ID.getAddress(),
                                transferrerDialStringDirectoryId.get().toString());
                }
                return storeBuilder.build();
	}

        /**
         * Creates a builder with a copy of the settings of this instance.
         *
         * @return The newly created builder.
         */
        public Builder newBuilder() {
                return Builder.copyOf(this);
        }


	//
	// OBJECT LEVEL
	//

	@Override
	public int hashCode() {
		// Zero marks "not yet computed"; a hash that happens to be zero is recomputed each call,
		// which still gives the same value.
		int result = hash;
		if (result == 0) {
			// Classic 31-based fold over all six fields in a fixed order; changing the order
			// changes every hash but not equality.
			final int prime = 31;
			result = 1;

                        result = prime * result + sourceDialStringDirectoryId.hashCode();
                        result = prime * result + destinationDialStringDirectoryId.hashCode();
                        result = prime * result + assertedUriDirectoryId.hashCode();
                        result = prime * result + firstDiversionNumberDirectoryId.hashCode();
                        result = prime * result + lastDiversionNumberDirectoryId.hashCode();
                        result = prime * result + transferrerDialStringDirectoryId.hashCode();

			// The cache write is unsynchronized; a race only repeats the same deterministic
			// computation.
			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxRoutingDomainRouteFilterLookupDirectories)) {
			return false;
		}

		AnfeIpcxRoutingDomainRouteFilterLookupDirectories other = (AnfeIpcxRoutingDomainRouteFilterLookupDirectories) obj;

		// Shortcut when both hashes are already cached and differ; equal objects always have equal
		// hashes, so this never rejects a match.
		if ((hash != 0)
		&& (other.hash != 0)
		&& (hash != other.hash) ) {
			return false;
		}

                // Each field is compared in full, since equal cached hashes do not imply equal
                // objects.
                if (!sourceDialStringDirectoryId.equals(other.sourceDialStringDirectoryId)) {
                        return false;
                }
                if (!destinationDialStringDirectoryId.equals(other.destinationDialStringDirectoryId)) {
                        return false;
                }
                if (!assertedUriDirectoryId.equals(other.assertedUriDirectoryId)) {
                        return false;
                }
                if (!firstDiversionNumberDirectoryId.equals(other.firstDiversionNumberDirectoryId)) {
                        return false;
                }
                if (!lastDiversionNumberDirectoryId.equals(other.lastDiversionNumberDirectoryId)) {
                        return false;
                }
                if (!transferrerDialStringDirectoryId.equals(other.transferrerDialStringDirectoryId)) {
                        return false;
                }

		return true;
	}

	@Override
	public String toString() {
		// The string form is the store form, so empty IDs do not appear in it.
		return store().toString();
	}

	//
	// BUILDER
	//

	/**
	 * Builder for route filter lookup directories.
	 *
	 */
	public static final class Builder {

		//
		// CREATORS
		//

		/**
		 * Creates a builder for default values.
		 *
		 * @return The newly created builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a builder with a copy of the information of the
		 * provided source instance.
		 *
		 * @param source The source instance, never {@code null}.
		 * @return The newly created builder.
		 */
		public static Builder copyOf(AnfeIpcxRoutingDomainRouteFilterLookupDirectories source) {
			return new Builder(source);
		}

		/**
		 * Creates a builder from the store representation.
		 *
		 * @param store The store representation, never {@code null}.
		 * @return The newly created builder.
		 * @throws IllegalArgumentException If the store representation contains
		 *	any invalid value which cannot be parsed.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Starts from all-empty defaults, so any key absent from the store stays empty.
			Builder builder = newInstance();

                        // Parse source dial string directory ID, optional.
                        PbOptional<CsObjectRecordName> sourceDialStringDirectoryId = CsObjectRecordName.fromString(
                                store.getValue(Values.SOURCE_DIAL_STRING_DIRECTORY_ID.getAddress())
                        );
                        if(sourceDialStringDirectoryId.isPresent()) {
                                builder.setSourceDialStringDirectoryId(sourceDialStringDirectoryId.get());
                        }
                        // Parse destination dial string directory ID, optional.
                        PbOptional<CsObjectRecordName> destinationDialStringDirectoryId = CsObjectRecordName.fromString(
                                store.getValue(Values.DESTINATION_DIAL_STRING_DIRECTORY_ID.getAddress())
                        );
                        if(destinationDialStringDirectoryId.isPresent()) {
                                builder.setDestinationDialStringDirectoryId(destinationDialStringDirectoryId.get());
                        }
                        // Parse asserted URI directory ID, optional.
                        PbOptional<CsObjectRecordName> assertedUriDirectoryId = CsObjectRecordName.fromString(
                                store.getValue(Values.ASSERTED_URI_DIRECTORY_ID.getAddress())
                        );
                        if(assertedUriDirectoryId.isPresent()) {
                                builder.setAssertedUriDirectoryId(assertedUriDirectoryId.get());
                        }
                        // Parse first diversion number directory ID, optional.
                        PbOptional<CsObjectRecordName> firstDiversionNumberDirectoryId = CsObjectRecordName.fromString(
                                store.getValue(Values.FIRST_DIVERSION_NUMBER_DIRECTORY_ID.getAddress())
                        );
                        if(firstDiversionNumberDirectoryId.isPresent()) {
                                builder.setFirstDiversionNumberDirectoryId(firstDiversionNumberDirectoryId.get());
                        }
                        // Parse last diversion number directory ID, optional.
                        PbOptional<CsObjectRecordName> lastDiversionNumberDirectoryId = CsObjectRecordName.fromString(
                                store.getValue(Values.LAST_DIVERSION_NUMBER_DIRECTORY_ID.getAddress())
                        );
                        if(lastDiversionNumberDirectoryId.isPresent()) {
                                builder.setLastDiversionNumberDirectoryId(lastDiversionNumberDirectoryId.get());
                        }
                        // Parse transferrer dial string directory ID, optional.
                        PbOptional<CsObjectRecordName> transferrerDialStringDirectoryId = CsObjectRecordName.fromString(
                                store.getValue(Values.TRANSFERRER_DIAL_STRING_DIRECTORY_ID.getAddress())
                        );
                        if(transferrerDialStringDirectoryId.isPresent()) {
                                builder.setTransferrerDialStringDirectoryId(transferrerDialStringDirectoryId.get());
                        }

			return builder;
		}

		//
		// COMPONENTS
		//

                /** Directory for a source dial string. */
                private PbOptional<CsObjectRecordName> sourceDialStringDirectoryId =
                        PbOptional.empty();

                /** Directory for a destination dial string. */
                private PbOptional<CsObjectRecordName> destinationDialStringDirectoryId =
                        PbOptional.empty();

                /** Directory for an asserted URI. */
                private PbOptional<CsObjectRecordName> assertedUriDirectoryId =
                        PbOptional.empty();

                /** Directory for a first diversion number. */
                private PbOptional<CsObjectRecordName> firstDiversionNumberDirectoryId =
                        PbOptional.empty();

                /** Directory for a last diversion number. */
                private PbOptional<CsObjectRecordName> lastDiversionNumberDirectoryId =
                        PbOptional.empty();

                /** Directory for a transfer dial string. */
                private PbOptional<CsObjectRecordName> transferrerDialStringDirectoryId =
                        PbOptional.empty();

		//
		// LIFECYCLE
		//

		/** Hidden default constructor. */
		private Builder() {
			super();
		}

		/**
		 * Creates a builder with a copy of the provided source's settings.
		 *
		 * @param source The source instance for the initial settings, never {@code null}.
		 */
		private Builder(AnfeIpcxRoutingDomainRouteFilterLookupDirectories source) {
			// Copies the optionals by reference; they are treated as immutable values shared
			// between instance and builder.
			PbArguments.checkNotNull(source, "source");

                        sourceDialStringDirectoryId = source.sourceDialStringDirectoryId;
                        destinationDialStringDirectoryId = source.destinationDialStringDirectoryId;
                        assertedUriDirectoryId = source.assertedUriDirectoryId;
                        firstDiversionNumberDirectoryId = source.firstDiversionNumberDirectoryId;
                        lastDiversionNumberDirectoryId = source.lastDiversionNumberDirectoryId;
                        transferrerDialStringDirectoryId = source.transferrerDialStringDirectoryId;
		}

                //
                // COMPONENTS
                //

                /**
                 * Gets the source dial string directory ID.
                 *
                 * @return The source dial string directory ID.
                 */
                public PbOptional<CsObjectRecordName> getSourceDialStringDirectoryId() {
                        return sourceDialStringDirectoryId;
                }

                /**
                 * Sets the source dial string directory ID.
                 *
                 * @param sourceDialStringDirectoryId The source dial string directory ID, never {@code null}.
                 * @return This builder.
                 * @throws NullPointerException If the source dial string directory ID is {@code null}.
                 */
                public Builder setSourceDialStringDirectoryId(PbOptional<CsObjectRecordName> sourceDialStringDirectoryId) {
                        PbArguments.checkNotNull(sourceDialStringDirectoryId, "sourceDialStringDirectoryId");

                        this.sourceDialStringDirectoryId = sourceDialStringDirectoryId;
                        return this;
                }

                /**
                 * Sets the source dial string directory ID.
                 *
                 * @param sourceDialStringDirectoryId The source dial string directory ID.
                 * @return This builder.
                 */
                public Builder setSourceDialStringDirectoryId(CsObjectRecordName sourceDialStringDirectoryId) {
                        // Wraps the value with PbOptional.of; this overload cannot set the ID back
                        // to empty, use the PbOptional overload for that.
                        return setSourceDialStringDirectoryId(PbOptional.of(sourceDialStringDirectoryId));
                }

                /**
                 * Gets the destination dial string directory ID.
                 *
                 * @return The destination dial string directory ID.
                 */
                public PbOptional<CsObjectRecordName> getDestinationDialStringDirectoryId() {
                        return destinationDialStringDirectoryId;
                }

                /**
                 * Sets the destination dial string directory ID.
                 *
                 * @param destinationDialStringDirectoryId The destination dial string directory ID, never {@code null}.
                 * @return This builder.
                 * @throws NullPointerException If the destination dial string directory ID is {@code null}.
                 */
                public Builder setDestinationDialStringDirectoryId(PbOptional<CsObjectRecordName> destinationDialStringDirectoryId) {
                        PbArguments.checkNotNull(destinationDialStringDirectoryId, "destinationDialStringDirectoryId");

                        this.destinationDialStringDirectoryId = destinationDialStringDirectoryId;
                        return this;
                }

                /**
                 * Sets the destination dial string directory ID.
                 *
                 * @param destinationDialStringDirectoryId The destination dial string directory ID.
                 * @return This builder.
                 */
                public Builder setDestinationDialStringDirectoryId(CsObjectRecordName destinationDialStringDirectoryId) {
                        return setDestinationDialStringDirectoryId(PbOptional.of(destinationDialStringDirectoryId));
                }

                /**
                 * Gets the asserted URI directory ID.
                 *
                 * @return The asserted URI directory ID.
                 */
                public PbOptional<CsObjectRecordName> getAssertedUriDirectoryId() {
                        return assertedUriDirectoryId;
                }

                /**
                 * Sets the asserted URI directory ID.
                 *
                 * @param assertedUriDirectoryId The asserted URI directory ID, never {@code null}.
                 * @return This builder.
                 * @throws NullPointerException If the asserted URI directory ID is {@code null}.
                 */
                public Builder setAssertedUriDirectoryId(PbOptional<CsObjectRecordName> assertedUriDirectoryId) {
                        PbArguments.checkNotNull(assertedUriDirectoryId, "assertedUriDirectoryId");

                        this.assertedUriDirectoryId = assertedUriDirectoryId;
                        return this;
                }

                /**
                 * Sets the asserted URI directory ID.
                 *
                 * @param assertedUriDirectoryId The asserted URI directory ID.
                 * @return This builder.
                 */
                public Builder setAssertedUriDirectoryId(CsObjectRecordName assertedUriDirectoryId) {
                        return setAssertedUriDirectoryId(PbOptional.of(assertedUriDirectoryId));
                }

                /**
                 * Gets the first diversion number directory ID.
                 *
                 * @return The first diversion number directory ID.
                 */
                public PbOptional<CsObjectRecordName> getFirstDiversionNumberDirectoryId() {
                        return firstDiversionNumberDirectoryId;
                }

                /**
                 * Sets the first diversion number directory ID.
                 *
                 * @param firstDiversionNumberDirectoryId The first diversion number directory ID, never {@code null}.
                 * @return This builder.
                 * @throws NullPointerException If the first diversion number directory ID is {@code null}.
                 */
                public Builder setFirstDiversionNumberDirectoryId(PbOptional<CsObjectRecordName> firstDiversionNumberDirectoryId) {
                        PbArguments.checkNotNull(firstDiversionNumberDirectoryId, "firstDiversionNumberDirectoryId");

                        this.firstDiversionNumberDirectoryId = firstDiversionNumberDirectoryId;
                        return this;
                }

                /**
                 * Sets the first diversion number directory ID.
                 *
                 * @param firstDiversionNumberDirectoryId The first diversion number directory ID.
                 * @return This builder.
                 */
                public Builder setFirstDiversionNumberDirectoryId(CsObjectRecordName firstDiversionNumberDirectoryId) {
                        return setFirstDiversionNumberDirectoryId(PbOptional.of(firstDiversionNumberDirectoryId));
                }

                /**
                 * Gets the last diversion number directory ID.
                 *
                 * @return The last diversion number directory ID.
                 */
                public PbOptional<CsObjectRecordName> getLastDiversionNumberDirectoryId() {
                        return lastDiversionNumberDirectoryId;
                }

                /**
                 * Sets the last diversion number directory ID.
                 *
                 * @param lastDiversionNumberDirectoryId The last diversion number directory ID, never {@code null}.
                 * @return This builder.
                 * @throws NullPointerException If the last diversion number directory ID is {@code null}.
                 */
                public Builder setLastDiversionNumberDirectoryId(PbOptional<CsObjectRecordName> lastDiversionNumberDirectoryId) {
                        PbArguments.checkNotNull(lastDiversionNumberDirectoryId, "lastDiversionNumberDirectoryId");

                        this.lastDiversionNumberDirectoryId = lastDiversionNumberDirectoryId;
                        return this;
                }

                /**
                 * Sets the last diversion number directory ID.
                 *
                 * @param lastDiversionNumberDirectoryId The last diversion number directory ID.
                 * @return This builder.
                 */
                public Builder setLastDiversionNumberDirectoryId(CsObjectRecordName lastDiversionNumberDirectoryId) {
                        return setLastDiversionNumberDirectoryId(PbOptional.of(lastDiversionNumberDirectoryId));
                }

                /**
                 * Gets the transferrer dial string directory ID.
                 *
                 * @return The transferrer dial string directory ID.
                 */
                public PbOptional<CsObjectRecordName> getTransferrerDialStringDirectoryId() {
                        return transferrerDialStringDirectoryId;
                }

                /**
                 * Sets the transferrer dial string directory ID.
                 *
                 * @param transferrerDialStringDirectoryId The transferrer dial string directory ID, never {@code null}.
                 * @return This builder.
                 * @throws NullPointerException If the transferrer dial string directory ID is {@code null}.
                 */
                public Builder setTransferrerDialStringDirectoryId(PbOptional<CsObjectRecordName> transferrerDialStringDirectoryId) {
                        PbArguments.checkNotNull(transferrerDialStringDirectoryId, "transferrerDialStringDirectoryId");

                        this.transferrerDialStringDirectoryId = transferrerDialStringDirectoryId;
                        return this;
                }

                /**
                 * Sets the transferrer dial string directory ID.
                 *
                 * @param transferrerDialStringDirectoryId The transferrer dial string directory ID.
                 * @return This builder.
                 */
                public Builder setTransferrerDialStringDirectoryId(CsObjectRecordName transferrerDialStringDirectoryId) {
                        return setTransferrerDialStringDirectoryId(PbOptional.of(transferrerDialStringDirectoryId));
                }

		//
		// BUILDER LEVEL
		//

		/**
		 * Creates an immutable instance of the builder.
		 *
		 * @return An immutable instance created by the builder.
		 */
		public AnfeIpcxRoutingDomainRouteFilterLookupDirectories build() {
			// Each call creates a new instance, so later setter calls do not affect instances
			// already built.
			return new AnfeIpcxRoutingDomainRouteFilterLookupDirectories(this);
		}

		/**
		 * Creates a store representation of the used builder settings.
		 *
		 * @return The store representation of the used builder settings.
		 */
		public PbStore store() {
			return build().store();
		}

		//
		// OBJECT LEVEL
		//

		@Override
		public int hashCode() {
			// Hash and equality are those of a freshly built snapshot, so they change whenever a
			// setter changes a field.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			Builder other = (Builder) obj;
			// Builders are equal when their built instances are equal, so equality follows the
			// current field values.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	//
	// STORE VALUES
	//

	/**
	 * Enumeration of the routing domain's route filter's lookup directories's
	 * component identifier values.
	 *
	 */
	private static enum Values implements PbStoreField {

		//
		// VALUES
		//

                /** Directory ID for source dial string. */
                SOURCE_DIAL_STRING_DIRECTORY_ID("sourceDialStringDirectoryId"),

                /** Directory ID for destination dial string. */
                DESTINATION_DIAL_STRING_DIRECTORY_ID("destinationDialStringDirectoryId"),

                /** Directory ID for asserted URI. */
                ASSERTED_URI_DIRECTORY_ID("assertedUriDirectoryId"),

                /** Directory ID for first diversion number. */
                FIRST_DIVERSION_NUMBER_DIRECTORY_ID("firstDiversionNumberDirectoryId"),

                /** Directory ID for last diversion number. */
                LAST_DIVERSION_NUMBER_DIRECTORY_ID("lastDiversionNumberDirectoryId"),

                /** Directory ID for transfer dial string. */
                TRANSFERRER_DIAL_STRING_DIRECTORY_ID("transferrerDialStringDirectoryId");

		//
		// COMPONENTS
		//

		/** The store address. */
		private final PbStoreAddress address;

		//
		// LIFECYCLE
		//

		/**
		 * Creates a new store value with the provided store address component.
		 *
		 * @param address The address of the store component.
		 * @throws NullPointerException If {@code address} is {@code null}.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			// Each constant holds its own address object, created once when the enum is
			// initialized.
			this.address = PbStoreAddress.newInstance(address);
		}

		//
		// DATA ACCESS
		//

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
