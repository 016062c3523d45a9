/*
 * Holds an immutable set of six optional route-replace settings and converts it to and from a
 * PbStore tree in which each present value sits at a fixed field address. The mutable Builder
 * gathers values, and build() copies its current field references into a new template. store()
 * writes only the present values, and Builder.restore reads them back, so a template survives a
 * store round trip field by field. Equality, hashing and toString all work from the six optionals,
 * and the template caches its hash after the first computation.
 */
package de.galberex.anfe_ipcx.routing_domain;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe_ipcx.AnfeIpcxProfileCreationType;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRouteReplaceTemplate {

	/**
	 * Built from a fresh Builder, so all six fields are empty, and store() on it writes no values.
	 */
	private static final AnfeIpcxRouteReplaceTemplate DEFAULT_INSTANCE = new AnfeIpcxRouteReplaceTemplate(Builder.newInstance());

	public static AnfeIpcxRouteReplaceTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Presumes that the store has an {@link AnfeIpcxRouteReplaceTemplate} at the root of the tree
	 *
	 * @param store the store to fetch the AnfeIpcxRouteReplaceTemplate object from at the root of the tree
	 * @return a copy containing the current values of the given store
	 */
	public static AnfeIpcxRouteReplaceTemplate restore(final PbStore store) {
		// Delegates the parsing to Builder.restore, so any field whose stored value is absent or
		// fails to parse stays empty instead of raising an error.
		return Builder.restore(store).build();
	}

	/**
	 * Every field is a PbOptional, and the Builder's setters reject a null optional, so absence is
	 * always an empty optional rather than null.
	 */
	private final PbOptional<AnfeIpcxTelrtRouteReplaceType> type;
    private final PbOptional<AnfeIpcxProfileCreationType> routingForwardProfileSelection;
    private final PbOptional<String> routingForwardProfileDisplayName;
    private final PbOptional<Boolean> adjustRoutingForwardProfileDisplayName;
    private final PbOptional<CsObjectRecordName> routingForwardProfileId;
    private final PbOptional<AnfeIpcxMnsForwarderMode> routingForwardProfileMode;
    /**
     * Zero means not yet computed; a field whose real hash is zero is simply recomputed on each
     * call, which gives the same value.
     */
    private int hash;

	/**
	 * Copies the builder's references at this moment; later builder setters replace references
	 * rather than mutate them, so they do not affect an already built template.
	 */
	public AnfeIpcxRouteReplaceTemplate(final Builder builder) {
		checkNotNull(builder, "builder");
		this.type = builder.type;
        this.routingForwardProfileSelection = builder.routingForwardProfileSelection;
        this.routingForwardProfileDisplayName = builder.routingForwardProfileDisplayName;
        this.adjustRoutingForwardProfileDisplayName = builder.adjustRoutingForwardProfileDisplayName;
        this.routingForwardProfileId = builder.routingForwardProfileId;
        this.routingForwardProfileMode = builder.routingForwardProfileMode;
	}

	public PbOptional<AnfeIpcxTelrtRouteReplaceType> getType() {
		return type;
	}
    
    public PbOptional<AnfeIpcxProfileCreationType> getRoutingForwardProfileSelection() {
        return routingForwardProfileSelection;
    }
    
    public PbOptional<String> getRoutingForwardProfileDisplayName() {
        return routingForwardProfileDisplayName;
    }
    
    public PbOptional<Boolean> getAdjustRoutingForwardProfileDisplayName() {
        return adjustRoutingForwardProfileDisplayName;
    }
    
    public PbOptional<CsObjectRecordName> getRoutingForwardProfileId() {
        return routingForwardProfileId;
    }
    
    public PbOptional<AnfeIpcxMnsForwarderMode> getRoutingForwardProfileMode() {
        return routingForwardProfileMode;
    }

	/**
	 * Each value is written under the address named by its Values entry; for example, a template
	 * holding only a display name and an adjust flag of true yields a store with just those two
	 * entries.
	 */
	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (type.isPresent()) {
			// Enum-like and record-name values are stored as their toString text, which restore
			// later parses back with the matching fromString.
			storeBuilder.setValue(Values.TYPE.getAddress(), type.get().toString());
		}
        if (routingForwardProfileSelection.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_SELECTION.getAddress(), routingForwardProfileSelection.get().toString());
        }
        if (routingForwardProfileDisplayName.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_DISPLAY_NAME.getAddress(), routingForwardProfileDisplayName.get());
        }
        if (adjustRoutingForwardProfileDisplayName.isPresent()) {
            // The Boolean goes through setValueBool, and restore reads it with getValueBool, so
            // this field is not stored as text.
            storeBuilder.setValueBool(Values.ADJUST_ROUTING_FORWARD_PROFILE_DISPLAY_NAME.getAddress(), adjustRoutingForwardProfileDisplayName.get());
        }
        if (routingForwardProfileId.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress(), routingForwardProfileId.get().toString());
        }
        if (routingForwardProfileMode.isPresent()) {
            storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_MODE.getAddress(), routingForwardProfileMode.get().toString());
        }

		return storeBuilder.build();
	}

	/**
	 * Returns a builder preloaded with this template's values, the usual way to derive a changed
	 * copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {

		int result = hash;
		// Computes the usual 31-based combination of the six optionals once, then reuses it from
		// the hash field.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
            result = prime * result + routingForwardProfileSelection.hashCode();
            result = prime * result + routingForwardProfileDisplayName.hashCode();
            result = prime * result + adjustRoutingForwardProfileDisplayName.hashCode();
            result = prime * result + routingForwardProfileId.hashCode();
            result = prime * result + routingForwardProfileMode.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxRouteReplaceTemplate)) {
			return false;
		}

		final AnfeIpcxRouteReplaceTemplate other = (AnfeIpcxRouteReplaceTemplate) obj;

		// cached hashes that differ mean the objects differ
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		// Compares the fields in declaration order and stops at the first mismatch; the
		// cached-hash check above only applies once both objects have computed a nonzero hash.
		if (!type.equals(other.type)) {
			return false;
		}
        if (!routingForwardProfileSelection.equals(other.routingForwardProfileSelection)) {
            return false;
        }
        if (!routingForwardProfileDisplayName.equals(other.routingForwardProfileDisplayName)) {
            return false;
        }
        if (!adjustRoutingForwardProfileDisplayName.equals(other.adjustRoutingForwardProfileDisplayName)) {
            return false;
        }
        if (!routingForwardProfileId.equals(other.routingForwardProfileId)) {
            return false;
        }
        if (!routingForwardProfileMode.equals(other.routingForwardProfileMode)) {
            return false;
        }

		return true;
	}

	@Override
	public String toString() {
		// Renders through store(), so empty fields do not appear and the output matches the stored
		// form.
		return store().toString();
	}

	/**
	 * Mutable and chainable; each setter returns this, and build() may be called repeatedly to
	 * produce independent templates.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Unlike newInstance, this starts from the source's values; a null source is rejected in
		 * the private constructor.
		 */
		public static Builder copyOf(final AnfeIpcxRouteReplaceTemplate source) {
			return new Builder(source);
		}

		/**
		 * Creates an AnfeIpcxRouteReplaceTemplate builder holding the data from the given store.
		 *
		 * @param store the store to restore data from
		 */
		public static Builder restore(final PbStore store) {

			// Reads each address independently, so a store holding only some of the fields yields
			// a builder with the rest left empty.
			checkNotNull(store, "store");

			final AnfeIpcxRouteReplaceTemplate.Builder builder = newInstance();
			// fromString receives the optional returned by getValue, and setType is only called
			// when parsing produced a value.
			final PbOptional<AnfeIpcxTelrtRouteReplaceType> type = AnfeIpcxTelrtRouteReplaceType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}
            final PbOptional<AnfeIpcxProfileCreationType> routingForwardProfileSelection = 
                AnfeIpcxProfileCreationType.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_SELECTION.getAddress()));
            if (routingForwardProfileSelection.isPresent()) {
                builder.setRoutingForwardProfileSelection(routingForwardProfileSelection.get());
            }
            // The display name is stored as plain text, so no parse step is needed here.
            final PbOptional<String> routingForwardProfileDisplayName = store.getValue(Values.ROUTING_FORWARD_PROFILE_DISPLAY_NAME.getAddress());
            if (routingForwardProfileDisplayName.isPresent()) {
                builder.setRoutingForwardProfileDisplayName(routingForwardProfileDisplayName.get());
            }
            final PbOptional<Boolean> adjustRoutingForwardProfileDisplayName = store.getValueBool(Values.ADJUST_ROUTING_FORWARD_PROFILE_DISPLAY_NAME.getAddress());
            if (adjustRoutingForwardProfileDisplayName.isPresent()) {
                builder.setAdjustRoutingForwardProfileDisplayName(adjustRoutingForwardProfileDisplayName.get());
            }
            // The record name takes the same text round trip as the enums, through
            // CsObjectRecordName.fromString.
            final PbOptional<CsObjectRecordName> routingForwardProfileId = 
                CsObjectRecordName.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_ID.getAddress()));
            if (routingForwardProfileId.isPresent()) {
                builder.setRoutingForwardProfileId(routingForwardProfileId.get());
            }
            final PbOptional<AnfeIpcxMnsForwarderMode> routingForwardProfileMode = 
                AnfeIpcxMnsForwarderMode.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_MODE.getAddress()));
            if (routingForwardProfileMode.isPresent()) {
                builder.setRoutingForwardProfileMode(routingForwardProfileMode.get());
            }

			// The builder is returned unbuilt so callers can adjust values before calling build().
			return builder;
		}

		private PbOptional<AnfeIpcxTelrtRouteReplaceType> type;
        private PbOptional<AnfeIpcxProfileCreationType> routingForwardProfileSelection;
        private PbOptional<String> routingForwardProfileDisplayName;
        private PbOptional<Boolean> adjustRoutingForwardProfileDisplayName;
        private PbOptional<CsObjectRecordName> routingForwardProfileId;
        private PbOptional<AnfeIpcxMnsForwarderMode> routingForwardProfileMode;


		/**
		 * Every field starts empty, which is what the default instance and restore rely on.
		 */
		private Builder() {
			this.type = PbOptional.empty();
            this.routingForwardProfileSelection = PbOptional.empty();
            this.routingForwardProfileDisplayName = PbOptional.empty();
            this.adjustRoutingForwardProfileDisplayName = PbOptional.empty();
            this.routingForwardProfileId = PbOptional.empty();
            this.routingForwardProfileMode = PbOptional.empty();
		}

		/**
		 * Shares the source's optionals directly; the template's fields are final, so the two
		 * never step on each other.
		 */
		private Builder(final AnfeIpcxRouteReplaceTemplate source) {

			checkNotNull(source, "source");

			this.type = source.type;
            this.routingForwardProfileSelection = source.routingForwardProfileSelection;
            this.routingForwardProfileDisplayName = source.routingForwardProfileDisplayName;
            this.adjustRoutingForwardProfileDisplayName = source.adjustRoutingForwardProfileDisplayName;
            this.routingForwardProfileId = source.routingForwardProfileId;
            this.routingForwardProfileMode = source.routingForwardProfileMode;
		}

		public PbOptional<AnfeIpcxTelrtRouteReplaceType> getType() {
			return type;
		}

		/**
		 * Accepts an empty optional, which is how a caller clears a field that was set earlier.
		 */
		public Builder setType(final PbOptional<AnfeIpcxTelrtRouteReplaceType> type) {
			checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of and forwards it to the optional-taking setter, so the
		 * null check on the optional runs in one place.
		 */
		public Builder setType(final AnfeIpcxTelrtRouteReplaceType type) {
			return setType(PbOptional.of(type));
		}

        public PbOptional<AnfeIpcxProfileCreationType> getRoutingForwardProfileSelection() {
            return routingForwardProfileSelection;
        }
        
        public Builder setRoutingForwardProfileSelection(final PbOptional<AnfeIpcxProfileCreationType> routingForwardProfileSelection) {
            checkNotNull(routingForwardProfileSelection, "routingForwardProfileSelection");
            this.routingForwardProfileSelection = routingForwardProfileSelection;
            return this;
        }
        
        public Builder setRoutingForwardProfileSelection(final AnfeIpcxProfileCreationType routingForwardProfileSelection) {
            return setRoutingForwardProfileSelection(PbOptional.of(routingForwardProfileSelection));
        }
        
        public PbOptional<String> getRoutingForwardProfileDisplayName() {
            return routingForwardProfileDisplayName;
        }
        
        public Builder setRoutingForwardProfileDisplayName(final PbOptional<String> routingForwardProfileDisplayName) {
            checkNotNull(routingForwardProfileDisplayName, "routingForwardProfileDisplayName");
            this.routingForwardProfileDisplayName = routingForwardProfileDisplayName;
            return this;
        }
        
        public Builder setRoutingForwardProfileDisplayName(final String routingForwardProfileDisplayName) {
            return setRoutingForwardProfileDisplayName(PbOptional.of(routingForwardProfileDisplayName));
        }
        
        public PbOptional<Boolean> getAdjustRoutingForwardProfileDisplayName() {
            return adjustRoutingForwardProfileDisplayName;
        }
        
        /**
         * Same pattern as the other optional setters: the null check covers only the optional
         * itself, not what it holds.
         */
        public Builder setAdjustRoutingForwardProfileDisplayName(final PbOptional<Boolean> adjustRoutingForwardProfileDisplayName) {
            checkNotNull(adjustRoutingForwardProfileDisplayName, "adjustRoutingForwardProfileDisplayName");
            this.adjustRoutingForwardProfileDisplayName = adjustRoutingForwardProfileDisplayName;
            return this;
        }
        
        public Builder setAdjustRoutingForwardProfileDisplayName(final Boolean adjustRoutingForwardProfileDisplayName) {
            return setAdjustRoutingForwardProfileDisplayName(PbOptional.of(adjustRoutingForwardProfileDisplayName));
        }
        
        public PbOptional<CsObjectRecordName> getRoutingForwardProfileId() {
            return routingForwardProfileId;
        }
        
        public Builder setRoutingForwardProfileId(final PbOptional<CsObjectRecordName> routingForwardProfileId) {
            checkNotNull(routingForwardProfileId, "routingForwardProfileId");
            this.routingForwardProfileId = routingForwardProfileId;
            return this;
        }
        
        public Builder setRoutingForwardProfileId(final CsObjectRecordName routingForwardProfileId) {
            return setRoutingForwardProfileId(PbOptional.of(routingForwardProfileId));
        }
        
        public PbOptional<AnfeIpcxMnsForwarderMode> getRoutingForwardProfileMode() {
            return routingForwardProfileMode;
        }
        
        public Builder setRoutingForwardProfileMode(final PbOptional<AnfeIpcxMnsForwarderMode> routingForwardProfileMode) {
            checkNotNull(routingForwardProfileMode, "routingForwardProfileMode");
            this.routingForwardProfileMode = routingForwardProfileMode;
            return this;
        }
        
        public Builder setRoutingForwardProfileMode(final AnfeIpcxMnsForwarderMode routingForwardProfileMode) {
            return setRoutingForwardProfileMode(PbOptional.of(routingForwardProfileMode));
        }

		/**
		 * Each call creates a new template from the current values; the builder stays usable
		 * afterwards.
		 */
		public AnfeIpcxRouteReplaceTemplate build() {
			return new AnfeIpcxRouteReplaceTemplate(this);
		}

		/**
		 * Goes through a full build, so the stored form always matches what the built template
		 * would write.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a template each call, so the result follows the current field values and
			// changes after any setter.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {

			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			// Two builders are equal exactly when templates built from them would be equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each template field to its address in the store tree; store() and restore both use
	 * these entries, so renaming an address string breaks reading of stores written earlier.
	 */
	private enum Values implements PbStoreField {
		TYPE("type"),
        ROUTING_FORWARD_PROFILE_SELECTION("routingForwardProfileSelection"),
        ROUTING_FORWARD_PROFILE_DISPLAY_NAME("routingForwardProfileDisplayName"),
        ADJUST_ROUTING_FORWARD_PROFILE_DISPLAY_NAME("adjustRoutingForwardProfileDisplayName"),
        ROUTING_FORWARD_PROFILE_ID("routingForwardProfileId"),
        ROUTING_FORWARD_PROFILE_MODE("routingForwardProfileMode");

		private final PbStoreAddress address;

		private Values(final String address) {
			checkNotNull(address, "address");
			// The address is created once per constant when the enum initializes and is reused for
			// every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
