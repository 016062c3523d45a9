/*
 * Immutable value holding four optional privacy sets named permit, enforce, passthrough and
 * include. It is built through the nested Builder and converted to and from a PbStore keyed by the
 * Stores addresses. store writes only present sets, and Builder.restore sets only those whose
 * address it finds, so empty parts survive the round trip. The hash is cached lazily, and the
 * Builder's equals, hashCode and toString build a fresh instance and delegate to it.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelpolSippgOptions {
	
	/**
	 * All four sets are empty here, so store yields a store with no entries.
	 */
	private static final AnfeIpcxTelpolSippgOptions DEFAULT_INSTANCE = new AnfeIpcxTelpolSippgOptions(Builder.newInstance());
	
	public static AnfeIpcxTelpolSippgOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Declares no checked exception; missing addresses simply leave that set empty.
	 */
	public static AnfeIpcxTelpolSippgOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> permit;
	private final PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> enforce;
	private final PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> passthrough;
	private final PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> include;
	/**
	 * Lazily cached hash, where 0 means not computed; a true hash of 0 is recomputed on every
	 * call.
	 */
	private int hash;
	
	/**
	 * Keeps the builder's optionals by reference, and setters replace rather than mutate them, so
	 * the instance stays fixed after construction.
	 */
	public AnfeIpcxTelpolSippgOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		permit = builder.permit;
		enforce = builder.enforce;
		passthrough = builder.passthrough;
		include = builder.include;
	}
	
	public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getPermit() {
		return permit;
	}
	
	public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getEnforce() {
		return enforce;
	}
	
	public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getPassthrough() {
		return passthrough;
	}
	
	public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getInclude() {
		return include;
	}
	
	/**
	 * Unlike the policy's store this takes no options. Each present set is written under its own
	 * address, and absent sets get no entry.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (permit.isPresent()) {
			storeBuilder.setStore(Stores.PERMIT.getAddress(), permit.get().store());
		}
		if (enforce.isPresent()) {
			storeBuilder.setStore(Stores.ENFORCE.getAddress(), enforce.get().store());
		}
		if (passthrough.isPresent()) {
			storeBuilder.setStore(Stores.PASSTHROUGH.getAddress(), passthrough.get().store());
		}
		if (include.isPresent()) {
			storeBuilder.setStore(Stores.INCLUDE.getAddress(), include.get().store());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Returns a builder preloaded with these four sets, for making altered copies.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Fixed field order means moving one set from permit to enforce usually changes the hash.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + permit.hashCode();
			result = prime * result + enforce.hashCode();
			result = prime * result + passthrough.hashCode();
			result = prime * result + include.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxTelpolSippgOptions)) {
			return false;
		}
		AnfeIpcxTelpolSippgOptions other = (AnfeIpcxTelpolSippgOptions) obj;
		// Returns early only when both hashes are cached and differ; otherwise all four fields are
		// compared.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!permit.equals(other.permit)) {
			return false;
		}
		if (!enforce.equals(other.enforce)) {
			return false;
		}
		if (!passthrough.equals(other.passthrough)) {
			return false;
		}
		if (!include.equals(other.include)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Text is the store's rendering, so it shows only present sets.
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(AnfeIpcxTelpolSippgOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Starts from empty defaults and reads each of the four addresses in turn, restoring only
		 * those present.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<PbStore> permitStore = store.getStore(Stores.PERMIT.getAddress());
			if (permitStore.isPresent()) {
				builder.setPermit(AnfeIpcxTelpolSippgSipbnPrivacySet.restore(permitStore.get()));
			}
			PbOptional<PbStore> enforceStore = store.getStore(Stores.ENFORCE.getAddress());
			if (enforceStore.isPresent()) {
				builder.setEnforce(AnfeIpcxTelpolSippgSipbnPrivacySet.restore(enforceStore.get()));
			}
			PbOptional<PbStore> passthroughStore = store.getStore(Stores.PASSTHROUGH.getAddress());
			if (passthroughStore.isPresent()) {
				builder.setPassthrough(AnfeIpcxTelpolSippgSipbnPrivacySet.restore(passthroughStore.get()));
			}
			PbOptional<PbStore> includeStore = store.getStore(Stores.INCLUDE.getAddress());
			if (includeStore.isPresent()) {
				builder.setInclude(AnfeIpcxTelpolSippgSipbnPrivacySet.restore(includeStore.get()));
			}
			return builder;
		}
		
		private PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> permit;
		private PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> enforce;
		private PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> passthrough;
		private PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> include;
	
		/**
		 * Every part starts empty rather than null, which store and the getters rely on.
		 */
		private Builder() {
			permit = PbOptional.empty();
			enforce = PbOptional.empty();
			passthrough = PbOptional.empty();
			include = PbOptional.empty();
		}
		
		private Builder(AnfeIpcxTelpolSippgOptions source) {
			PbArguments.checkNotNull(source, "source");
			permit = source.permit;
			enforce = source.enforce;
			passthrough = source.passthrough;
			include = source.include;
		}
	
		public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getPermit() {
			return permit;
		}
		
		/**
		 * A null optional is rejected; use PbOptional.empty() to clear the set.
		 */
		public Builder setPermit(PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> permit) {
			PbArguments.checkNotNull(permit, "permit");
			this.permit = permit;
			return this;
		}
		
		public Builder setPermit(AnfeIpcxTelpolSippgSipbnPrivacySet permit) {
			return setPermit(PbOptional.of(permit));
		}
		
		public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getEnforce() {
			return enforce;
		}
		
		public Builder setEnforce(PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> enforce) {
			PbArguments.checkNotNull(enforce, "enforce");
			this.enforce = enforce;
			return this;
		}
		
		public Builder setEnforce(AnfeIpcxTelpolSippgSipbnPrivacySet enforce) {
			return setEnforce(PbOptional.of(enforce));
		}
		
		public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getPassthrough() {
			return passthrough;
		}
		
		public Builder setPassthrough(PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> passthrough) {
			PbArguments.checkNotNull(passthrough, "passthrough");
			this.passthrough = passthrough;
			return this;
		}
		
		public Builder setPassthrough(AnfeIpcxTelpolSippgSipbnPrivacySet passthrough) {
			return setPassthrough(PbOptional.of(passthrough));
		}
	
		public PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> getInclude() {
			return include;
		}
		
		public Builder setInclude(PbOptional<AnfeIpcxTelpolSippgSipbnPrivacySet> include) {
			PbArguments.checkNotNull(include, "include");
			this.include = include;
			return this;
		}
		
		public Builder setInclude(AnfeIpcxTelpolSippgSipbnPrivacySet include) {
			return setInclude(PbOptional.of(include));
		}
		
		/**
		 * Each call creates a new instance from the current state, and the builder stays usable
		 * afterwards.
		 */
		public AnfeIpcxTelpolSippgOptions build() {
			return new AnfeIpcxTelpolSippgOptions(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Recomputed each time from a fresh build, since the builder can change between calls.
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
	
	/**
	 * These strings are the keys in the stored form; changing one makes existing stores restore
	 * that set as empty.
	 */
	private static enum Stores implements PbStoreField {
	
		PERMIT("permit"),
		ENFORCE("enforce"),
		PASSTHROUGH("passthrough"),
		INCLUDE("include"),
		;
		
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
