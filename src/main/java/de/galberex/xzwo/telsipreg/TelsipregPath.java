/*
 * Describes one telsipreg path as an immutable value: a path type plus an optional tel stack name
 * and an optional registrar name. The nested Builder supplies defaults, copies an existing path or
 * reads one from a PbStore, and build() freezes its current state into a new instance. store() and
 * restore() map the three fields to fixed addresses. Unlike the options class, restore reads only
 * these three addresses, so any other entries in the input store are dropped.
 */
package de.galberex.xzwo.telsipreg;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A telsipreg path.
 */
public final class TelsipregPath {
	
	/* Implementation Note:
	 * The implementation is deep-immutable, hence also thread-safe.
	 */
	
	private final TelsipregPathType type;
	/**
	 * Empty means the path names no tel stack; store() then omits the value.
	 */
	private final PbOptional<CsObjectRecordName> telStackName;
	/**
	 * Empty means the path names no registrar; store() then omits the value.
	 */
	private final PbOptional<CsObjectRecordName> registrarName;
	/**
	 * Lazily cached hashCode, where 0 means not yet computed; a real result of 0 is recomputed on
	 * every call.
	 */
	private int hash;
	
	/**
	 * Type USER with neither name set.
	 */
	private static final TelsipregPath DEFAULT_INSTANCE =
			new TelsipregPath(Builder.newInstance());
	
	public static TelsipregPath getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static TelsipregPath restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private TelsipregPath(final Builder builder) {
		checkNotNull(builder, "builder");
		this.type = builder.type;
		this.telStackName = builder.telStackName;
		this.registrarName = builder.registrarName;
	}
	
	public TelsipregPathType getType() {
		return type;
	}
	
	public PbOptional<CsObjectRecordName> getTelStackName() {
		return telStackName;
	}
	
	public PbOptional<CsObjectRecordName> getRegistrarName() {
		return registrarName;
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder =
				PbStore.Builder.newInstance();
		// The type is always written because the type field is never null; only the two optional
		// names can be missing from the stored form.
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		if (telStackName.isPresent()) {
			storeBuilder.setValue(
					Values.TEL_STACK_NAME.getAddress(),
					telStackName.get());
		}
		if (registrarName.isPresent()) {
			storeBuilder.setValue(
					Values.REGISTRAR_NAME.getAddress(),
					registrarName.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
			result = prime * result + telStackName.hashCode();
			result = prime * result + registrarName.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelsipregPath)) {
			return false;
		}
		final TelsipregPath other = (TelsipregPath) obj;
		// Shortcut that applies only when both hashes are cached: different cached hashes prove
		// inequality without comparing the fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (!this.telStackName.equals(other.telStackName)) {
			return false;
		}
		if (!this.registrarName.equals(other.registrarName)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	/**
	 * Builder of {@link TelsipregPath}.
	 */
	public static final class Builder {
		
		/* Implementation Note:
		 * The implementation of the builder allows changes of the state.
		 * Therefore it is not thread-safe.
		 */
		
		private TelsipregPathType type;
		private PbOptional<CsObjectRecordName> telStackName;
		private PbOptional<CsObjectRecordName> registrarName;
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final TelsipregPath source) {
			return new Builder(source);
		}
		
		/**
		 * Each of the three addresses is read on its own, and a value that yields no result leaves
		 * the builder default in place.
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<TelsipregPathType> type =
					TelsipregPathType.fromString(store.getValue(
							Values.TYPE.getAddress()));
			// A missing type leaves USER, so a store with no entries restores to the default
			// instance's content.
			if (type.isPresent()) {
				builder.setType(type.get());
			}
			final PbOptional<CsObjectRecordName> telStackName =
					CsObjectRecordName.fromString(store.getValue(
							Values.TEL_STACK_NAME.getAddress()));
			if (telStackName.isPresent()) {
				builder.setTelStackName(telStackName);
			}
			final PbOptional<CsObjectRecordName> registrarName = 
					CsObjectRecordName.fromString(store.getValue(
							Values.REGISTRAR_NAME.getAddress()));
			if (registrarName.isPresent()) {
				builder.setRegistrarName(registrarName);
			}
			return builder;
		}
		
		/**
		 * Defaults match getDefaultInstance(): type USER, with both names empty.
		 */
		private Builder() {
			this.type = TelsipregPathType.USER;
			this.telStackName = PbOptional.empty();
			this.registrarName = PbOptional.empty();
		}
		
		private Builder(final TelsipregPath source) {
			checkNotNull(source, "source");
			this.type = source.type;
			this.telStackName = source.telStackName;
			this.registrarName = source.registrarName;
		}
		
		public TelsipregPathType getType() {
			return type;
		}
		
		public Builder setType(final TelsipregPathType type) {
			checkNotNull(type, "type");
			this.type = type;
			return this;
		}
		
		public PbOptional<CsObjectRecordName> getTelStackName() {
			return telStackName;
		}
		
		public Builder setTelStackName(
				final PbOptional<CsObjectRecordName> telStackName) {
			checkNotNull(telStackName, "telStackName");
			this.telStackName = telStackName;
			return this;
		}
		
		/**
		 * Wraps the name with PbOptional.of, so after this call the name is always present.
		 */
		public Builder setTelStackName(final CsObjectRecordName telStackName) {
			return setTelStackName(PbOptional.of(telStackName));
		}
		
		/**
		 * Converts the string through CsObjectRecordName.newInstance before wrapping it.
		 */
		public Builder setTelStackName(final String telStackName) {
			return setTelStackName(
					CsObjectRecordName.newInstance(telStackName));
		}
		
		public PbOptional<CsObjectRecordName> getRegistrarName() {
			return registrarName;
		}

		public Builder setRegistrarName(
				final PbOptional<CsObjectRecordName> registrarName) {
			checkNotNull(registrarName, "registrarName");
			this.registrarName = registrarName;
			return this;
		}
		
		public Builder setRegistrarName(final CsObjectRecordName registrarName) {
			return setRegistrarName(PbOptional.of(registrarName));
		}
		
		public Builder setRegistrarName(final String registrarName) {
			return setRegistrarName(
					CsObjectRecordName.newInstance(registrarName));
		}
		
		public TelsipregPath build() {
			return new TelsipregPath(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a fresh instance on each call, so the value follows every change made to the
		 * builder.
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
			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	private enum Values implements PbStoreField {
		
		TYPE("type"),
		TEL_STACK_NAME("telStackName"),
		REGISTRAR_NAME("registrarName");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
