/*
 * An immutable value holding three optional fields: an identifier, a duplicate flag and a name. It
 * is created through its Builder or read back from a PbStore. store() writes only the fields that
 * are present, each under its own key. Builder.restore reads those same keys back and sets only
 * what it finds, so a store/restore round trip keeps fields absent that were absent. The hash code
 * is computed on first use and cached in the mutable hash field.
 */
package de.galberex.anfe_ipcx.system_identifier;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxAnynodeSystemIdentifier implements PbToStoreConvertible {
	/**
	 * Built from a fresh Builder, so all three fields are empty.
	 */
	private static final AnfeIpcxAnynodeSystemIdentifier DEFAULT_INSTANCE = new AnfeIpcxAnynodeSystemIdentifier(AnfeIpcxAnynodeSystemIdentifier.Builder.newInstance());

	public static AnfeIpcxAnynodeSystemIdentifier getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxAnynodeSystemIdentifier restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<PbIdentifier> systemIdentifier;
	private final PbOptional<Boolean> systemIdentifierIsDuplicate;
	private final PbOptional<String> systemName;

	/**
	 * Each constant maps one field to the store key it is written under and read from. Renaming a
	 * key string breaks reading of stores written earlier.
	 */
	private enum Values implements PbStoreField {
		SYSTEM_IDENTIFIER("systemIdentifier"), SYSTEM_IDENTIFIER_IS_DUPLICATE("systemIdentifierIsDuplicate"), SYSTEM_NAME("systemName");

		public PbStoreAddress getAddress() {
			return address;
		}

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}
	}

	/**
	 * Zero means "not yet computed". If the computed hash is itself 0, it is recomputed on every
	 * call.
	 */
	private int hash;

	public AnfeIpcxAnynodeSystemIdentifier(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// Only the builder's current optionals are copied, so later setter calls on the builder do
		// not change this instance.
		systemIdentifier = builder.systemIdentifier;
		systemIdentifierIsDuplicate = builder.systemIdentifierIsDuplicate;
		systemName = builder.systemName;
	}

	public PbOptional<PbIdentifier> getSystemIdentifier() {
		return systemIdentifier;
	}

	public PbOptional<Boolean> getSystemIdentifierIsDuplicate() {
		return systemIdentifierIsDuplicate;
	}

	public PbOptional<String> getSystemName() {
		return systemName;
	}

	@Override
	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (systemIdentifier.isPresent()) {
			storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier.get().toString());
		}

		if (systemIdentifierIsDuplicate.isPresent()) {
			storeBuilder.setValueBool(Values.SYSTEM_IDENTIFIER_IS_DUPLICATE.getAddress(), systemIdentifierIsDuplicate.get().booleanValue());
		}

		if (systemName.isPresent()) {
			storeBuilder.setValue(Values.SYSTEM_NAME.getAddress(), systemName.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Example: with all three hashes equal to 0, the result is 31*(31*(31*1+0)+0)+0 = 29791.
		final int prime = 31;

		int result = hash;

		if (result == 0) {
			result = 1;
			result = prime * result + systemIdentifier.hashCode();
			result = prime * result + systemIdentifierIsDuplicate.hashCode();
			result = prime * result + systemName.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnfeIpcxAnynodeSystemIdentifier)) {
			return false;
		}

		AnfeIpcxAnynodeSystemIdentifier other = (AnfeIpcxAnynodeSystemIdentifier) obj;

		// A shortcut that applies only when both hashes are already cached: different hashes prove
		// inequality. Otherwise the fields decide.
		if ((hash != 0) && (other.hash != 0)) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}

		if (!systemIdentifierIsDuplicate.equals(other.systemIdentifierIsDuplicate)) {
			return false;
		}

		if (!systemName.equals(other.systemName)) {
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

		public static Builder copyOf(AnfeIpcxAnynodeSystemIdentifier source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// The raw optional string is handed to PbIdentifier.fromString, and the field is set
			// only when that yields a value.
			PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
			if (systemIdentifier.isPresent()) {
				builder.setSystemIdentifier(systemIdentifier.get());
			}

			PbOptional<Boolean> systemIdentifierIsDuplicate = store.getValueBool(Values.SYSTEM_IDENTIFIER_IS_DUPLICATE.getAddress());
			if (systemIdentifierIsDuplicate.isPresent()) {
				builder.setSystemIdentifierIsDuplicate(systemIdentifierIsDuplicate.get());
			}

			PbOptional<String> systemName = store.getValue(Values.SYSTEM_NAME.getAddress());
			if (systemName.isPresent()) {
				builder.setSystemName(systemName.get());
			}

			return builder;
		}

		private PbOptional<PbIdentifier> systemIdentifier;
		private PbOptional<Boolean> systemIdentifierIsDuplicate;
		private PbOptional<String> systemName;

		/**
		 * Every field starts empty, which is why the default instance has nothing set.
		 */
		private Builder() {
			systemIdentifier = PbOptional.empty();
			systemIdentifierIsDuplicate = PbOptional.empty();
			systemName = PbOptional.empty();
		}

		private Builder(AnfeIpcxAnynodeSystemIdentifier source) {
			PbArguments.checkNotNull(source, "source");

			systemIdentifier = source.systemIdentifier;
			systemIdentifierIsDuplicate = source.systemIdentifierIsDuplicate;
			systemName = source.systemName;
		}

		public PbOptional<PbIdentifier> getSystemIdentifier() {
			return systemIdentifier;
		}

		public Builder setSystemIdentifier(PbOptional<PbIdentifier> systemIdentifier) {
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

			this.systemIdentifier = systemIdentifier;

			return this;
		}

		public Builder setSystemIdentifier(PbIdentifier systemIdentifier) {
			// A convenience overload that wraps the value with PbOptional.of and reuses the
			// checked setter.
			return setSystemIdentifier(PbOptional.of(systemIdentifier));
		}

		public PbOptional<Boolean> getSystemIdentifierIsDuplicate() {
			return systemIdentifierIsDuplicate;
		}

		public Builder setSystemIdentifierIsDuplicate(PbOptional<Boolean> systemIdentifierIsDuplicate) {
			PbArguments.checkNotNull(systemIdentifierIsDuplicate, "systemIdentifierIsDuplicate");

			this.systemIdentifierIsDuplicate = systemIdentifierIsDuplicate;

			return this;
		}

		public Builder setSystemIdentifierIsDuplicate(Boolean systemIdentifierIsDuplicate) {
			return setSystemIdentifierIsDuplicate(PbOptional.of(systemIdentifierIsDuplicate));
		}

		public PbOptional<String> getSystemName() {
			return systemName;
		}

		public Builder setSystemName(PbOptional<String> systemName) {
			PbArguments.checkNotNull(systemName, "systemName");

			this.systemName = systemName;

			return this;
		}

		public Builder setSystemName(String systemName) {
			return setSystemName(PbOptional.of(systemName));
		}

		public AnfeIpcxAnynodeSystemIdentifier build() {
			// Each call creates a new immutable instance, so later builder changes do not affect
			// values already built.
			return new AnfeIpcxAnynodeSystemIdentifier(this);
		}

		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// hashCode, equals and toString build a snapshot on each call. Results therefore
			// follow the builder's current state and change as it is mutated.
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
}
