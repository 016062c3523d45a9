/*
 * Holds an immutable pair of SIP capture settings: a capture protocol and optional HEP options.
 * Instances come only from the nested Builder, which starts from defaults, copies an instance,
 * reads a PbStore, or converts xzwo SipcapOptions. store and Builder.restore are mirror images,
 * using the field addresses declared in the two private enums. The hash code is computed lazily
 * and cached in the mutable hash field, which equals also reads as a shortcut.
 */
package de.galberex.anfe.sip_capture;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.sipcap.SipcapCaptureProtocol;
import de.galberex.xzwo.sipcap.SipcapOptions;

public class SipCaptureOptions implements PbToStoreConvertible {

	
	/**
	 * returns the shared instance built from a default builder
	 * 
	 * @return the default instance
	 */
	public static SipCaptureOptions getDefaultInstance() {
		// Built once at class initialisation from a fresh Builder, so it carries HEP_V3 and no HEP
		// options.
		return DEFAULT_INSTANCE;
	}

	/**
	 * restores the options from a store
	 * 
	 * @param store : the store
	 * @return the restored options
	 */
	public static SipCaptureOptions restore(PbStore store) {
		// Keys missing from the store keep the Builder defaults, so an empty store yields an
		// instance equal to the default instance.
		return Builder.restore(store).build();
	}

	/**
	 * extracts the options from a xzwo sip capture options.
	 * 
	 * @param options : the xzwo options
	 * @param objectTable : the object table
	 * @return the extracted options
	 */
	public static SipCaptureOptions extractFromXzwo(SipcapOptions options, CsObjectTable.Builder objectTable) {
		return Builder.extractFromXzwo(options, objectTable).build();
	}

	
	private SipCaptureOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		// Fields are taken directly from the builder; changing the builder later does not affect
		// this instance because both fields are final here.
		captureProtocol = builder.captureProtocol;
		hepOptions = builder.hepOptions;
	}

	public SipcapCaptureProtocol getCaptureProtocol() {
		return captureProtocol;
	}

	public PbOptional<SipCaptureHepOptions> getHepOptions() {
		return hepOptions;
	}

	@Override
	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// capture protocol
		storeBuilder.setValue(
				Values.CAPTURE_PROTOCOL.getAddress(), 
				captureProtocol.toString());
		
		// hep-options
		if (hepOptions.isPresent()) {
			storeBuilder.setStore(
					Stores.HEP_OPTIONS.getAddress(), 
					hepOptions.get().store(storeOptions));
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;

		// Zero marks "not yet computed", so a combination whose real hash is 0 is simply
		// recomputed on each call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + captureProtocol.hashCode();
			result = prime * result + hepOptions.hashCode();
			
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof SipCaptureOptions)) {
			return false;
		}

		SipCaptureOptions other = (SipCaptureOptions) obj;

		// Cached hashes are compared only when both sides have computed theirs; two differing
		// cached values prove inequality without comparing fields.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!captureProtocol.equals(other.captureProtocol)) {
			return false;
		}

		if (!hepOptions.equals(other.hepOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder extractFromXzwo(SipcapOptions options, CsObjectTable.Builder objectTable) {
			PbArguments.checkNotNull(options, "options");
			
			Builder builder = newInstance();
			
			// When the xzwo options carry no protocol, the value comes from
			// SipcapOptions.getCaptureProtocolDefault, not from this builder's HEP_V3 default.
			builder.setCaptureProtocol(options.getCaptureProtocol().orDefault(SipcapOptions.getCaptureProtocolDefault()));
			
			if (options.getHepOptions().isPresent()) {
				// The object table is handed on unchecked to the HEP options conversion.
				builder.setHepOptions(SipCaptureHepOptions.extractFromXzwo(options.getHepOptions().get(), objectTable));
			}
			
			return builder;
		}
		
		public static Builder copyOf(SipCaptureOptions source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();
			
			// capture protocol
			PbOptional<SipcapCaptureProtocol> captureProtocol = SipcapCaptureProtocol.fromString(
					store.getValue(Values.CAPTURE_PROTOCOL.getAddress()));
			// An unreadable or missing protocol value gives an empty optional, so the builder
			// keeps HEP_V3 instead of failing.
			if (captureProtocol.isPresent()) {
				builder.setCaptureProtocol(captureProtocol.get());
			}
			
			// hep options
			PbOptional<PbStore> hepOptionsStore = store.getStore(Stores.HEP_OPTIONS.getAddress());
			if (hepOptionsStore.isPresent()) {
				builder.setHepOptions(SipCaptureHepOptions.restore(hepOptionsStore.get()));
			}
			
			return builder;
		}


		private SipcapCaptureProtocol captureProtocol;
		private PbOptional<SipCaptureHepOptions> hepOptions;


		private Builder() {
			// These defaults define DEFAULT_INSTANCE and fill any field that restore or
			// extractFromXzwo does not set.
			captureProtocol = SipcapCaptureProtocol.HEP_V3;
			hepOptions = PbOptional.empty();
		}
		
        private Builder(SipCaptureOptions source) {
            PbArguments.checkNotNull(source, "source");

            captureProtocol = source.captureProtocol;
            // The source's optional is shared rather than rebuilt; the setters replace the
            // reference, never change it in place.
            hepOptions = source.hepOptions;
        }

        public SipcapCaptureProtocol getCaptureProtocol() {
			return captureProtocol;
		}

		public Builder setCaptureProtocol(SipcapCaptureProtocol captureProtocol) {
			PbArguments.checkNotNull(captureProtocol, "captureProtocol");

			this.captureProtocol = captureProtocol;

			return this;
		}

		public PbOptional<SipCaptureHepOptions> getHepOptions() {
			return hepOptions;
		}

		public Builder setHepOptions(PbOptional<SipCaptureHepOptions> hepOptions) {
			PbArguments.checkNotNull(hepOptions, "hepOptions");

			this.hepOptions = hepOptions;

			return this;
		}

		/**
		 * Convenience overload that wraps the value with PbOptional.of and reuses the checked
		 * setter.
		 */
		public Builder setHepOptions(SipCaptureHepOptions hepOptions) {
			return setHepOptions(PbOptional.of(hepOptions));
		}

		public SipCaptureOptions build() {
			return new SipCaptureOptions(this);
		}

		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so two builders with equal settings hash and
            // compare equal.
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

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

	}
	
	private enum Values implements PbStoreField {
		
		/**
		 * The address string is the key under which store writes the protocol and restore reads
		 * it.
		 */
		CAPTURE_PROTOCOL("captureProtocol");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private enum Stores implements PbStoreField {
		
		/**
		 * Names the sub-store holding the nested HEP options.
		 */
		HEP_OPTIONS("hepOptions");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}


	private static final SipCaptureOptions DEFAULT_INSTANCE = new SipCaptureOptions(Builder.newInstance());

	
	private final SipcapCaptureProtocol captureProtocol;
	private final PbOptional<SipCaptureHepOptions> hepOptions;

	
	/**
	 * Not final because hashCode fills it on first use.
	 */
	private int hash;

}
