/*
 * Holds one named integer setting as an immutable value and converts it to and from a PbStore
 * under the keys held by the Values enum. Instances come from the nested Builder, whose build
 * copies its current fields, or from restore, which reads both keys and fails if either is absent.
 * store and restore use the same enum addresses, so a stored instance restores with equal name and
 * value. equals and hashCode compare name and value, and a builder compares and hashes by building
 * a fresh instance each time.
 */
package de.galberex.anfe_ipcx.licenses;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxLicFacility {

	/**
	 * Made from a fresh Builder, so its name is the empty string and its value is left unset;
	 * every call to getDefaultInstance returns this same object.
	 */
	private static final AnfeIpcxLicFacility DEFAULT_INSTANCE = new AnfeIpcxLicFacility(Builder.newInstance());

	public static AnfeIpcxLicFacility getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxLicFacility restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/**
	 * Each constant turns its key string into a PbStoreAddress once, and store and the Builder's
	 * restore both look fields up through these constants, so renaming a key changes the stored
	 * form in both directions at once.
	 */
	private enum Values implements PbStoreField {
		NAME("name"), VALUE("value");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private final String name;

	private final Integer value;

	/**
	 * Lazily filled cache for hashCode, where 0 means not yet computed; a field set that truly
	 * hashes to 0 is simply recomputed on each call.
	 */
	private int hash;

	/**
	 * Takes the builder's current field references; later setter calls on that builder do not
	 * reach this instance because it keeps its own final copies.
	 */
	public AnfeIpcxLicFacility(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.name = builder.name;
		this.value = builder.value;
	}

	public String getName() {
		return name;
	}

	public Integer getValue() {
		return value;
	}

	/**
	 * Writes the name as a string and the value as an int under their enum addresses, producing
	 * the flat form that restore reads back.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.NAME.getAddress(), name);
		storeBuilder.setValueInt(Values.VALUE.getAddress(), value);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Combines the field hashes with the usual 31 multiplier, e.g. name "a" (hash 97) and
		// value 5 give 31*1+97 = 128, then 31*128+5 = 3973, which is cached.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + name.hashCode();
			result = prime * result + value.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof AnfeIpcxLicFacility)) {
			return false;
		}

		final AnfeIpcxLicFacility other = (AnfeIpcxLicFacility) obj;
		// Both hashes already cached and different means the fields differ, since equal fields
		// always produce equal hashes, so the field comparison can be skipped.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!name.equals(other.name)) {
			return false;
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxLicFacility source) {
			return new Builder(source);
		}

		/**
		 * Both keys are required: a missing name or value throws a missing-address exception
		 * naming that key, and the name is checked first, so a store lacking both reports the
		 * name.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
			if (name.isPresent()) {
				builder.setName(name.get());
			} else {
				throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
			}
			final PbOptional<Integer> value = store.getValueInt(Values.VALUE.getAddress());
			if (value.isPresent()) {
				builder.setValue(value.get());
			} else {
				throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
			}
			return builder;
		}

		private String name;

		private Integer value;

		/**
		 * Name starts as the empty string while value stays null until setValue is called.
		 */
		private Builder() {
			super();
			this.name = "";
		}

		private Builder(final AnfeIpcxLicFacility source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.name = source.name;
			this.value = source.value;
		}

		public String getName() {
			return name;
		}

		public Builder setName(final String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			return this;
		}

		public Integer getValue() {
			return value;
		}

		public Builder setValue(final Integer value) {
			PbArguments.checkNotNull(value, "value");
			this.value = value;
			return this;
		}

		public AnfeIpcxLicFacility build() {
			return new AnfeIpcxLicFacility(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a new instance on each call, so the result follows the current fields and
			// changes after any setter runs.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;
			// Two builders are equal when instances built from them right now would be equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
