/*
 * Combines the basic options and the secure-and-general options of an RPC into one immutable
 * value, made through the nested Builder, which starts either from each part's default instance or
 * from the parts of an existing instance. store writes each part as a nested store under the
 * address given by the Stores enum, and restore reads them back. hashCode caches its result in a
 * field, and equals uses both cached values for a quick mismatch check before comparing the two
 * parts. The Builder's store, hashCode, equals and toString each build a fresh instance and
 * delegate to it.
 */
package de.galberex.anfe.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicRpcOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralRpcOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This class combines the basic and the secure and general options of an RPC.
 * 
 */
public class MsTeamsSbaFullRpcOptions {
	/**
	 * Built from a fresh builder, so both parts are the default instances of their own option
	 * types.
	 */
	private static final MsTeamsSbaFullRpcOptions DEFAULT_INSTANCE =
			new MsTeamsSbaFullRpcOptions(MsTeamsSbaFullRpcOptions.Builder.newInstance());

	public static MsTeamsSbaFullRpcOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * A part whose nested store is absent keeps its default, so an empty store yields the same
	 * parts as getDefaultInstance.
	 */
	public static MsTeamsSbaFullRpcOptions restore(PbStore store) {
		return MsTeamsSbaFullRpcOptions.Builder.restore(store).build();
	}

	private final MsTeamsSbaBasicRpcOptions basicConfig;
	private final MsTeamsSbaSecureAndGeneralRpcOptions secureAndGeneralConfig;

	private MsTeamsSbaFullRpcOptions(MsTeamsSbaFullRpcOptions.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.basicConfig = builder.basicConfig;
		this.secureAndGeneralConfig = builder.secureAndGeneralConfig;
	}

	public MsTeamsSbaBasicRpcOptions getBasicConfig() {
		return basicConfig;
	}

	public MsTeamsSbaSecureAndGeneralRpcOptions getSecureAndGeneralConfig() {
		return secureAndGeneralConfig;
	}

	/**
	 * The flag is passed on unchanged to both parts. toString calls this with false, so private
	 * data is left out of the text form.
	 */
	public PbStore store(boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.BASIC_CONFIG.getAddress(), basicConfig.store(includePrivateData));
		storeBuilder.setStore(Stores.SECURE_AND_GENERAL_CONFIG.getAddress(),
			secureAndGeneralConfig.store(includePrivateData));

		return storeBuilder.build();
	}

	public MsTeamsSbaFullRpcOptions.Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * A value of 0 means the hash has not been computed yet. A real result of 0 is recomputed on
	 * every call, which gives the same value each time.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			int prime = 31;
			result = 1;
			// Both parts are dereferenced without a null check; the constructor takes them from a
			// Builder whose setters reject null.
			result = prime * result + basicConfig.hashCode();
			result = prime * result + secureAndGeneralConfig.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MsTeamsSbaFullRpcOptions)) {
			return false;
		}

		MsTeamsSbaFullRpcOptions other = (MsTeamsSbaFullRpcOptions) obj;
		// Equal objects have equal hashes, so two cached, different hashes prove inequality. When
		// either hash is still 0, the parts are compared instead.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!basicConfig.equals(other.basicConfig)) {
			return false;
		}
		if (!secureAndGeneralConfig.equals(other.secureAndGeneralConfig)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store(false).toString();
	}

	/**
	 * A mutable builder. Its setters reject null, so build always receives non-null parts.
	 */
	public static final class Builder {
		public static MsTeamsSbaFullRpcOptions.Builder newInstance() {
			return new MsTeamsSbaFullRpcOptions.Builder();
		}

		public static MsTeamsSbaFullRpcOptions.Builder copyOf(MsTeamsSbaFullRpcOptions source) {
			return new MsTeamsSbaFullRpcOptions.Builder(source);
		}

		public static MsTeamsSbaFullRpcOptions.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			MsTeamsSbaFullRpcOptions.Builder builder = MsTeamsSbaFullRpcOptions.Builder.newInstance();

			// A part whose nested store is absent is not set, so the builder keeps the default
			// from newInstance.
			PbOptional<PbStore> basicConfigStore = store.getStore(Stores.BASIC_CONFIG.getAddress());
			if (basicConfigStore.isPresent()) {
				builder.setBasicConfig(MsTeamsSbaBasicRpcOptions.restore(basicConfigStore.get()));
			}

			PbOptional<PbStore> secureAndGeneralConfigStore =
					store.getStore(Stores.SECURE_AND_GENERAL_CONFIG.getAddress());
			if (secureAndGeneralConfigStore.isPresent()) {
				builder.setSecureAndGeneralConfig(MsTeamsSbaSecureAndGeneralRpcOptions.restore(
					secureAndGeneralConfigStore.get()));
			}

			return builder;
		}

		private MsTeamsSbaBasicRpcOptions basicConfig;
		private MsTeamsSbaSecureAndGeneralRpcOptions secureAndGeneralConfig;

		private Builder() {
			this.basicConfig = MsTeamsSbaBasicRpcOptions.getDefaultInstance();
			this.secureAndGeneralConfig = MsTeamsSbaSecureAndGeneralRpcOptions.getDefaultInstance();
		}

		/**
		 * The parts are shared by reference with the source, not copied.
		 */
		private Builder(MsTeamsSbaFullRpcOptions source) {
			PbArguments.checkNotNull(source, "source");

			this.basicConfig = source.basicConfig;
			this.secureAndGeneralConfig = source.secureAndGeneralConfig;
		}

		public MsTeamsSbaBasicRpcOptions getBasicConfig() {
			return basicConfig;
		}

		public MsTeamsSbaFullRpcOptions.Builder setBasicConfig(MsTeamsSbaBasicRpcOptions basicConfig) {
			PbArguments.checkNotNull(basicConfig, "basicConfig");
			this.basicConfig = basicConfig;
			return this;
		}

		public MsTeamsSbaSecureAndGeneralRpcOptions getSecureAndGeneralConfig() {
			return secureAndGeneralConfig;
		}

		public MsTeamsSbaFullRpcOptions.Builder setSecureAndGeneralConfig(
				MsTeamsSbaSecureAndGeneralRpcOptions secureAndGeneralConfig) {
			PbArguments.checkNotNull(secureAndGeneralConfig, "secureAndGeneralConfig");
			this.secureAndGeneralConfig = secureAndGeneralConfig;
			return this;
		}

		public MsTeamsSbaFullRpcOptions build() {
			return new MsTeamsSbaFullRpcOptions(this);
		}

		public PbStore store(boolean includePrivateData) {
			// Builds a new instance on every call; the same holds for hashCode, equals and
			// toString below.
			return build().store(includePrivateData);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof MsTeamsSbaFullRpcOptions.Builder)) {
				return false;
			}

			MsTeamsSbaFullRpcOptions.Builder other = (MsTeamsSbaFullRpcOptions.Builder) obj;

			// Two builders are equal exactly when the instances they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	};

	private static enum Stores implements PbStoreField {
		/**
		 * These address strings are the keys in stored data; renaming one means restore no longer
		 * finds a part written under the old key and falls back to the default.
		 */
		BASIC_CONFIG("basicConfig"), SECURE_AND_GENERAL_CONFIG("secureAndGeneralConfig");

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
}
