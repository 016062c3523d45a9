/*
 * Immutable value holding four optional parts: rewrite lists and SIPPG options, each in an
 * incoming and an outgoing variant. Instances come from the nested Builder, either set field by
 * field or filled by Builder.restore from a PbStore. store writes each present part under its
 * Stores address, which is the shape restore reads back. Equality compares all four parts, and the
 * hash is cached after first use. The Builder's equals, hashCode and toString build a fresh policy
 * each time and delegate to it.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxTelpolPolicy implements PbToStoreConvertible {

	/**
	 * Built from an untouched builder, so all four parts are empty and store yields a store with
	 * no sub-stores.
	 */
	private static final AnfeIpcxTelpolPolicy DEFAULT_INSTANCE = new AnfeIpcxTelpolPolicy(Builder.newInstance());

	public static AnfeIpcxTelpolPolicy getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Only the rewrite-list restore can raise PbRestorationException, because the SIPPG options
	 * restore declares none. Any address missing from the store leaves that part empty.
	 */
	public static AnfeIpcxTelpolPolicy restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final PbOptional<AnfeIpcxTelRewriteList> rewriteTableIncoming;
	private final PbOptional<AnfeIpcxTelRewriteList> rewriteTableOutgoing;
	private final PbOptional<AnfeIpcxTelpolSippgOptions> sippgIncoming;
	private final PbOptional<AnfeIpcxTelpolSippgOptions> sippgOutgoing;
	/**
	 * Lazily cached result of hashCode, where 0 means not yet computed. If the real hash happens
	 * to be 0, it is recomputed on each call with the same result.
	 */
	private int hash;
	
	/**
	 * Takes the builder's current optionals by reference. Builder setters replace fields rather
	 * than mutate them, so later builder changes don't reach this instance.
	 */
	public AnfeIpcxTelpolPolicy(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		rewriteTableIncoming = builder.rewriteTableIncoming;
		rewriteTableOutgoing = builder.rewriteTableOutgoing;
		sippgIncoming = builder.sippgIncoming;
		sippgOutgoing = builder.sippgOutgoing;
	}

	public PbOptional<AnfeIpcxTelRewriteList> getRewriteTableIncoming() {
		return rewriteTableIncoming;
	}
	
	public PbOptional<AnfeIpcxTelRewriteList> getRewriteTableOutgoing() {
		return rewriteTableOutgoing;
	}
	
	public PbOptional<AnfeIpcxTelpolSippgOptions> getSippgIncoming() {
		return sippgIncoming;
	}
	
	public PbOptional<AnfeIpcxTelpolSippgOptions> getSippgOutgoing() {
		return sippgOutgoing;
	}
	
	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (rewriteTableIncoming.isPresent()) {
			storeBuilder.setStore(Stores.REWRITE_TABLE_INCOMING.getAddress(), rewriteTableIncoming.get().store(options));
		}
		if (rewriteTableOutgoing.isPresent()) {
			storeBuilder.setStore(Stores.REWRITE_TABLE_OUTGOING.getAddress(), rewriteTableOutgoing.get().store(options));
		}
		if (sippgIncoming.isPresent()) {
			storeBuilder.setStore(Stores.SIPPG_INCOMING.getAddress(), sippgIncoming.get().store());
		}
		if (sippgOutgoing.isPresent()) {
			storeBuilder.setStore(Stores.SIPPG_OUTGOING.getAddress(), sippgOutgoing.get().store());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Seeds a builder with this instance's parts; changing one part and building gives a modified
	 * copy while this object stays unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Fields are folded in a fixed order, so swapping the incoming and outgoing values usually
		// changes the hash.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + rewriteTableIncoming.hashCode();
			result = prime * result + rewriteTableOutgoing.hashCode();
			result = prime * result + sippgIncoming.hashCode();
			result = prime * result + sippgOutgoing.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxTelpolPolicy)) {
			return false;
		}
		AnfeIpcxTelpolPolicy other = (AnfeIpcxTelpolPolicy) obj;
		// Shortcut that applies only when both hashes are already cached and differ. Matching or
		// uncomputed hashes fall through to the field comparisons.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!rewriteTableIncoming.equals(other.rewriteTableIncoming)) {
			return false;
		}
		if (!rewriteTableOutgoing.equals(other.rewriteTableOutgoing)) {
			return false;
		}
		if (!sippgIncoming.equals(other.sippgIncoming)) {
			return false;
		}
		if (!sippgOutgoing.equals(other.sippgOutgoing)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Text comes from the store made with TO_STRING_INSTANCE, so it lists only present parts
		// under their store addresses.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxTelpolPolicy source) {
			return new Builder(source);
		}

		/**
		 * Starts from empty defaults and sets only the parts whose address exists in the store. A
		 * failure in a rewrite-list restore propagates and no builder is returned.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<PbStore> rewriteTableIncomingStore = store.getStore(Stores.REWRITE_TABLE_INCOMING.getAddress());
			if (rewriteTableIncomingStore.isPresent()) {
				builder.setRewriteTableIncoming(AnfeIpcxTelRewriteList.restore(rewriteTableIncomingStore.get()));
			}
			PbOptional<PbStore> rewriteTableOutgoingStore = store.getStore(Stores.REWRITE_TABLE_OUTGOING.getAddress());
			if (rewriteTableOutgoingStore.isPresent()) {
				builder.setRewriteTableOutgoing(AnfeIpcxTelRewriteList.restore(rewriteTableOutgoingStore.get()));
			}
			PbOptional<PbStore> sippgIncomingStore = store.getStore(Stores.SIPPG_INCOMING.getAddress());
			if (sippgIncomingStore.isPresent()) {
				builder.setSippgIncoming(AnfeIpcxTelpolSippgOptions.restore(sippgIncomingStore.get()));
			}
			PbOptional<PbStore> sippgOutgoingStore = store.getStore(Stores.SIPPG_OUTGOING.getAddress());
			if (sippgOutgoingStore.isPresent()) {
				builder.setSippgOutgoing(AnfeIpcxTelpolSippgOptions.restore(sippgOutgoingStore.get()));
			}
			return builder;
		}
		
		private PbOptional<AnfeIpcxTelRewriteList> rewriteTableIncoming;
		private PbOptional<AnfeIpcxTelRewriteList> rewriteTableOutgoing;
		private PbOptional<AnfeIpcxTelpolSippgOptions> sippgIncoming;
		private PbOptional<AnfeIpcxTelpolSippgOptions> sippgOutgoing;
		
		/**
		 * Every part starts empty, never null, which the getters and store rely on.
		 */
		private Builder() {
			rewriteTableIncoming = PbOptional.empty();
			rewriteTableOutgoing = PbOptional.empty();
			sippgIncoming = PbOptional.empty();
			sippgOutgoing = PbOptional.empty();
		}
		
		/**
		 * Copies the source's optionals by reference; the source stays immutable.
		 */
		private Builder(AnfeIpcxTelpolPolicy source) {
			PbArguments.checkNotNull(source, "source");
			rewriteTableIncoming = source.rewriteTableIncoming;
			rewriteTableOutgoing = source.rewriteTableOutgoing;
			sippgIncoming = source.sippgIncoming;
			sippgOutgoing = source.sippgOutgoing;
		}
		
		public PbOptional<AnfeIpcxTelRewriteList> getRewriteTableIncoming() {
			return rewriteTableIncoming;
		}
		
		/**
		 * A null optional is rejected; pass PbOptional.empty() to clear the part instead.
		 */
		public Builder setRewriteTableIncoming(PbOptional<AnfeIpcxTelRewriteList> rewriteTableIncoming) {
			PbArguments.checkNotNull(rewriteTableIncoming, "rewriteTableIncoming");
			this.rewriteTableIncoming = rewriteTableIncoming;
			return this;
		}
				
		public Builder setRewriteTableIncoming(AnfeIpcxTelRewriteList rewriteTableIncoming) {
			return setRewriteTableIncoming(PbOptional.of(rewriteTableIncoming));
		}
		
		public PbOptional<AnfeIpcxTelRewriteList> getRewriteTableOutgoing() {
			return rewriteTableOutgoing;
		}
		
		public Builder setRewriteTableOutgoing(PbOptional<AnfeIpcxTelRewriteList> rewriteTableOutgoing) {
			PbArguments.checkNotNull(rewriteTableOutgoing, "rewriteTableOutgoing");
			this.rewriteTableOutgoing = rewriteTableOutgoing;
			return this;
		}
		
		public Builder setRewriteTableOutgoing(AnfeIpcxTelRewriteList rewriteTableOutgoing) {
			return setRewriteTableOutgoing(PbOptional.of(rewriteTableOutgoing));
		}
		
		public PbOptional<AnfeIpcxTelpolSippgOptions> getSippgIncoming() {
			return sippgIncoming;
		}
		
		public Builder setSippgIncoming(PbOptional<AnfeIpcxTelpolSippgOptions> sippgIncoming) {
			PbArguments.checkNotNull(sippgIncoming, "sippgIncoming");
			this.sippgIncoming = sippgIncoming;
			return this;
		}
				
		public Builder setSippgIncoming(AnfeIpcxTelpolSippgOptions sippgIncoming) {
			return setSippgIncoming(PbOptional.of(sippgIncoming));
		}
		
		public PbOptional<AnfeIpcxTelpolSippgOptions> getSippgOutgoing() {
			return sippgOutgoing;
		}
		
		public Builder setSippgOutgoing(PbOptional<AnfeIpcxTelpolSippgOptions> sippgOutgoing) {
			PbArguments.checkNotNull(sippgOutgoing, "sippgOutgoing");
			this.sippgOutgoing = sippgOutgoing;
			return this;
		}
		
		public Builder setSippgOutgoing(AnfeIpcxTelpolSippgOptions sippgOutgoing) {
			return setSippgOutgoing(PbOptional.of(sippgOutgoing));
		}
		
		public AnfeIpcxTelpolPolicy build() {
			return new AnfeIpcxTelpolPolicy(this);
		}
		
		/**
		 * Builds a new policy on each call, so the result reflects the builder's state at that
		 * moment.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}
		
		@Override
		public int hashCode() {
			// Not cached, because the builder is mutable and the value changes after any setter
			// call. A builder used as a map key becomes unreachable once changed.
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
			// Two builders are equal when the policies they would build are equal, regardless of
			// how the values were set.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	/**
	 * The strings become the keys in the stored form. Renaming one stops restore from finding data
	 * written under the old name.
	 */
	private static enum Stores implements PbStoreField {
		
		REWRITE_TABLE_INCOMING("rewriteTableIncoming"),
		REWRITE_TABLE_OUTGOING("rewriteTableOutgoing"),
		SIPPG_INCOMING("sippgIncoming"),
		SIPPG_OUTGOING("sippgOutgoing"),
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
