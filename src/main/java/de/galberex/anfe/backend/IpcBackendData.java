/*
 * Holds an immutable IPC backend record: a comment, a purpose and up to four optional access-data
 * channels, each channel kept as its own nested store. Instances come from the nested Builder,
 * which starts from defaults, copies an existing instance for newBuilder, or is filled from a
 * PbStore by restore, where only the entries found override the defaults. store does the reverse
 * mapping, writing plain values under the Values addresses and channel sub-stores under the Stores
 * addresses, and toString renders that store. Equality and hashing cover all six fields, and the
 * builder takes its own equality, hash and text from a freshly built instance.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ipc.access.IpcAccessData;

/**
 * The <i>immutable</i> data of an IPC backend.
 */
public final class IpcBackendData {
	
	/**
	 * All defaults: empty comment, purpose NONE and no access data for any of the four channels.
	 */
	private static final IpcBackendData DEFAULT_INSTANCE = new IpcBackendData(Builder.newInstance());
	
	public static IpcBackendData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Goes through Builder.restore, so an empty store yields an instance equal to the default one.
	 */
	public static IpcBackendData restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Starts as the empty string in a fresh builder, and store uses isEmpty on it to decide
	 * whether the comment is written at all.
	 */
	private final String comment;
	private final IpcBackendPurpose purpose;
	/**
	 * Each channel is held as an Optional rather than a nullable reference; an empty one is left
	 * out of the stored form and stays empty on restore.
	 */
	private final PbOptional<IpcAccessData> anynode;
	private final PbOptional<IpcAccessData> anynodemon;
	private final PbOptional<IpcAccessData> anynodead;
	private final PbOptional<IpcAccessData> anynodeucma;
	
	/**
	 * Lazily cached hash code; 0 means not yet computed.
	 */
	private int hash;
	
	/**
	 * Takes the builder's current references, so setter calls made on the same builder afterwards
	 * do not reach an instance already built.
	 */
	private IpcBackendData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		comment = builder.comment;
		purpose = builder.purpose;
		anynode = builder.anynode;
		anynodemon = builder.anynodemon;
		anynodead = builder.anynodead;
		anynodeucma = builder.anynodeucma;
	}
	
	public String getComment() {
		return comment;
	}
	
	public IpcBackendPurpose getPurpose() {
		return purpose;
	}
	
	public PbOptional<IpcAccessData> getAnynode() {
		return anynode;
	}
	
	public PbOptional<IpcAccessData> getAnynodemon() {
		return anynodemon;
	}
	
	public PbOptional<IpcAccessData> getAnynodead() {
		return anynodead;
	}
	
	public PbOptional<IpcAccessData> getAnynodeucma() {
		return anynodeucma;
	}
	
	/**
	 * Writes only the values that differ from the builder defaults: a non-empty comment, a purpose
	 * other than NONE, and the channels that are present. Restoring the result therefore yields an
	 * equal object.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (comment.isEmpty() == false) {
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		}
		if (purpose != IpcBackendPurpose.NONE) {
			storeBuilder.setValue(Values.PURPOSE.getAddress(), purpose);
		}
		if (anynode.isPresent()) {
			// Each channel's access data serializes itself through its own store method, and the
			// result is nested under that channel's address.
			storeBuilder.setStore(Stores.ANYNODE.getAddress(), anynode.get().store());
		}
		if (anynodemon.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODEMON.getAddress(), anynodemon.get().store());
		}
		if (anynodead.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODEAD.getAddress(), anynodead.get().store());
		}
		if (anynodeucma.isPresent()) {
			storeBuilder.setStore(Stores.ANYNODEUCMA.getAddress(), anynodeucma.get().store());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Reads the cache into a local once; the fields are final, so if the hash is computed more
		// than once the same value is produced each time.
		int result = hash;
		if (result == 0) {
			// Example for the default instance: result starts at 1, the comment step gives 31 * 1
			// + 0 = 31 because the empty string hashes to 0, and the purpose and the four
			// Optionals are then folded in the same way.
			final int prime = 31;
			result = 1;
			result = prime * result + comment.hashCode();
			result = prime * result + purpose.hashCode();
			result = prime * result + anynode.hashCode();
			result = prime * result + anynodemon.hashCode();
			result = prime * result + anynodead.hashCode();
			result = prime * result + anynodeucma.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof IpcBackendData == false) {
			return false;
		}
		final IpcBackendData other = (IpcBackendData) obj;
		// Differing cached hashes rule out equality early; the check runs only when both hashes
		// have already been computed.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (comment.equals(other.comment) == false) {
			return false;
		}
		if (purpose.equals(other.purpose) == false) {
			return false;
		}
		if (anynode.equals(other.anynode) == false) {
			return false;
		}
		if (anynodemon.equals(other.anynodemon) == false) {
			return false;
		}
		if (anynodead.equals(other.anynodead) == false) {
			return false;
		}
		if (anynodeucma.equals(other.anynodeucma) == false) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Because store skips defaults, the text shows only values that differ from them, and the
		// default instance renders as an empty store.
		return store().toString();
	}
	
	/**
	 * Addresses for the two scalar values, which are written with setValue, kept apart from the
	 * channel addresses in Stores, which are written with setStore.
	 */
	private enum Values implements PbStoreField {
		COMMENT("comment"),
		PURPOSE("purpose"),
		;
		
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
	
	/**
	 * One address per access channel; store and restore must use the same constant for a channel,
	 * or its data would be written to one slot and read from another.
	 */
	private enum Stores implements PbStoreField {
		ANYNODE("anynode"),
		ANYNODEMON("anynodemon"),
		ANYNODEAD("anynodead"),
		ANYNODEUCMA("anynodeucma"),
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
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(IpcBackendData source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// A present comment is taken as stored, so an explicitly stored empty comment gives
			// the same result as an absent one.
			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}
			// An absent purpose or an unrecognized text both give an empty Optional, so the
			// purpose stays NONE and no error is raised.
			final PbOptional<IpcBackendPurpose> purpose = IpcBackendPurpose.fromString(store.getValue(Values.PURPOSE.getAddress()));
			if (purpose.isPresent()) {
				builder.setPurpose(purpose.get());
			}
			// Each channel's sub-store is passed to IpcAccessData.restore and the result is set
			// through the single-value overload; an absent sub-store leaves that channel empty.
			final PbOptional<PbStore> anynodeStore = store.getStore(Stores.ANYNODE.getAddress());
			if (anynodeStore.isPresent()) {
				builder.setAnynode(IpcAccessData.restore(anynodeStore.get()));
			}
			final PbOptional<PbStore> anynodemonStore = store.getStore(Stores.ANYNODEMON.getAddress());
			if (anynodemonStore.isPresent()) {
				builder.setAnynodemon(IpcAccessData.restore(anynodemonStore.get()));
			}
			final PbOptional<PbStore> anynodeadStore = store.getStore(Stores.ANYNODEAD.getAddress());
			if (anynodeadStore.isPresent()) {
				builder.setAnynodead(IpcAccessData.restore(anynodeadStore.get()));
			}
			final PbOptional<PbStore> anynodeucmaStore = store.getStore(Stores.ANYNODEUCMA.getAddress());
			if (anynodeucmaStore.isPresent()) {
				builder.setAnynodeucma(IpcAccessData.restore(anynodeucmaStore.get()));
			}
			return builder;
		}
		
		private String comment;
		private IpcBackendPurpose purpose;
		private PbOptional<IpcAccessData> anynode;
		private PbOptional<IpcAccessData> anynodemon;
		private PbOptional<IpcAccessData> anynodead;
		private PbOptional<IpcAccessData> anynodeucma;
		
		/**
		 * These defaults match the conditions in store, which skips exactly the empty comment, the
		 * NONE purpose and the empty channels.
		 */
		private Builder() {
			comment = "";
			purpose = IpcBackendPurpose.NONE;
			anynode = PbOptional.empty();
			anynodemon = PbOptional.empty();
			anynodead = PbOptional.empty();
			anynodeucma = PbOptional.empty();
		}
		
		/**
		 * Copies every field reference from the source; the Optional fields are shared with it,
		 * not copied.
		 */
		private Builder(IpcBackendData source) {
			PbArguments.checkNotNull(source, "source");
			comment = source.comment;
			purpose = source.purpose;
			anynode = source.anynode;
			anynodemon = source.anynodemon;
			anynodead = source.anynodead;
			anynodeucma = source.anynodeucma;
		}
		
		public String getComment() {
			return comment;
		}
		
		public Builder setComment(String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}
		
		public IpcBackendPurpose getPurpose() {
			return purpose;
		}
		
		public Builder setPurpose(IpcBackendPurpose purpose) {
			PbArguments.checkNotNull(purpose, "purpose");
			this.purpose = purpose;
			return this;
		}
		
		public PbOptional<IpcAccessData> getAnynode() {
			return anynode;
		}
		
		public Builder setAnynode(PbOptional<IpcAccessData> anynode) {
			PbArguments.checkNotNull(anynode, "anynode");
			this.anynode = anynode;
			return this;
		}
		
		/**
		 * Convenience form that wraps the value in an Optional; to clear the channel, pass
		 * Optional.empty() to the other overload.
		 */
		public Builder setAnynode(IpcAccessData anynode) {
			return setAnynode(PbOptional.of(anynode));
		}
		
		public PbOptional<IpcAccessData> getAnynodemon() {
			return anynodemon;
		}
		
		public Builder setAnynodemon(PbOptional<IpcAccessData> anynodemon) {
			PbArguments.checkNotNull(anynodemon, "anynodemon");
			this.anynodemon = anynodemon;
			return this;
		}
		
		/**
		 * Same wrapping convenience as the single-value setAnynode; each of the four channels has
		 * this pair of setters.
		 */
		public Builder setAnynodemon(IpcAccessData anynodemon) {
			return setAnynodemon(PbOptional.of(anynodemon));
		}
		
		public PbOptional<IpcAccessData> getAnynodead() {
			return anynodead;
		}
		
		public Builder setAnynodead(PbOptional<IpcAccessData> anynodead) {
			PbArguments.checkNotNull(anynodead, "anynodead");
			this.anynodead = anynodead;
			return this;
		}
		
		public Builder setAnynodead(IpcAccessData anynodead) {
			return setAnynodead(PbOptional.of(anynodead));
		}
		
		public PbOptional<IpcAccessData> getAnynodeucma() {
			return anynodeucma;
		}
		
		public Builder setAnynodeucma(PbOptional<IpcAccessData> anynodeucma) {
			PbArguments.checkNotNull(anynodeucma, "anynodeucma");
			this.anynodeucma = anynodeucma;
			return this;
		}
		
		public Builder setAnynodeucma(IpcAccessData anynodeucma) {
			return setAnynodeucma(PbOptional.of(anynodeucma));
		}
		
		/**
		 * Each call creates a new instance, so the builder can keep being changed and built again.
		 */
		public IpcBackendData build() {
			return new IpcBackendData(this);
		}
		
		/**
		 * Builds first, so the stored form reflects the builder's values at the moment of the
		 * call.
		 */
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Delegates to a throwaway instance, so the value tracks the current fields and
			// changes after any setter call that alters one.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof Builder == false) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Two distinct builders are equal exactly when the instances they would build at this
			// moment are equal.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
}
