/*
 * Immutable value holding an optional record-name id and an optional display name, built by a
 * mutable Builder and convertible to and from a PbStore. store writes only the fields that are
 * present, and Builder.restore reads the same keys back, so an absent field is still absent after
 * a round trip. hashCode is computed once and cached, and equals uses the cached values to reject
 * unequal pairs early. The Builder's equality, hashing and text all delegate to a freshly built
 * instance, so two builders are equal exactly when the objects they would build are equal.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSimpleTransportConnection implements PbToStoreConvertible {
	public final static AnfeIpcxSimpleTransportConnection getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public final static AnfeIpcxSimpleTransportConnection restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Both fields empty, so storing it yields a store with no keys at all.
	 */
	private final static AnfeIpcxSimpleTransportConnection DEFAULT_INSTANCE = new AnfeIpcxSimpleTransportConnection(Builder.newInstance());
			
	/**
	 * Store keys shared by store and Builder.restore; renaming one changes the stored format, and
	 * data stored under the old key then restores as an empty field.
	 */
	private enum Values implements PbStoreField {
		ID("id"),
		DISPLAY_NAME("displayName");
		
		private final PbStoreAddress address;
		
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private final PbOptional<CsObjectRecordName> id;
	private final PbOptional<String> displayName;
	
	/**
	 * Filled lazily by hashCode; 0 means not computed yet.
	 */
	private int hash;
	
	/**
	 * Takes the builder's optional references as they are; later setter calls on the builder
	 * reassign its own fields and leave this instance unchanged.
	 */
	public AnfeIpcxSimpleTransportConnection(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		id = builder.id;
		displayName = builder.displayName;
	}
	
	public PbOptional<CsObjectRecordName> getId() {
		return id;
	}
	
	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (id.isPresent()) {
			// Written in its toString form; Builder.restore turns it back into a record name
			// through CsObjectRecordName.fromString.
			storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
		}
		
		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		// A real hash of 0 cannot be told apart from not computed, so such an object recomputes on
		// every call and gets the same result.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + id.hashCode();
			result = prime * result + displayName.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof AnfeIpcxSimpleTransportConnection)) {
			return false;
		}
		
		final AnfeIpcxSimpleTransportConnection other = (AnfeIpcxSimpleTransportConnection)obj;
		
		// When both hashes are already cached and differ, the fields must differ, so the field
		// comparisons are skipped; if either hash is still 0 the full comparison runs.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!id.equals(other.id)) {
			return false;
		}

		if (!displayName.equals(other.displayName)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// The text form is the stored key/value form, so it shows only the present fields.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	public final static class Builder {
		public final static Builder newInstance() {
			return new Builder();
		}
		
		public final static Builder copyOf(final AnfeIpcxSimpleTransportConnection source) {
			return new Builder(source);
		}
		
		public final static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// A missing key, or a string that fromString does not turn into a name, leaves the id
			// empty as set by newInstance.
			final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
			
			if (id.isPresent()) {
				builder.setId(id.get());
			}
			
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			
			return builder;
		}
		
		private PbOptional<CsObjectRecordName> id;
		private PbOptional<String> displayName;
		
		private Builder() {
			id = PbOptional.empty();
			displayName = PbOptional.empty();
		}
	
		private Builder(final AnfeIpcxSimpleTransportConnection source) {
			PbArguments.checkNotNull(source, "source");
			
			// The source's fields are final, so sharing its optional references lets later setters
			// on this builder change nothing in the source.
			id = source.id;
			displayName = source.displayName;
		}
	
		public PbOptional<CsObjectRecordName> getId() {
			return id;
		}
	
		public Builder setId(final PbOptional<CsObjectRecordName> id) {
			PbArguments.checkNotNull(id, "id");
			
			this.id = id;
			
			return this;
		}

		public Builder setId(final CsObjectRecordName id) {
			return setId(PbOptional.of(id));
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}
	
		public Builder setDisplayName(final PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			
			this.displayName = displayName;
			
			return this;
		}

		public Builder setDisplayName(final String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public AnfeIpcxSimpleTransportConnection build() {
			return new AnfeIpcxSimpleTransportConnection(this);
		}
		
		public PbStore store(final PbStoreOptions options) {
			return build().store(options);
		}
		
		/**
		 * Builds a new instance on every call, so nothing is cached here and the result follows
		 * the builder's current fields.
		 */
		@Override
		public int hashCode() {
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
			
			final Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
