/*
 * Holds one SMTP header as an immutable name/value pair of strings. Instances come from the nested
 * Builder, from getDefaultInstance, or from restore, which reads a PbStore. store() writes the
 * pair to a PbStore under the "name" and "value" addresses that restore reads back. Fields missing
 * from a store keep the builder's empty-string defaults. The builder's equals, hashCode and
 * toString each build a temporary instance and delegate to it.
 */
package de.galberex.xzwo.smtp.message;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SmtpHeaderOptions {

	/**
	 * Built from a fresh builder, so both name and value are empty strings.
	 */
	private static final SmtpHeaderOptions DEFAULT_INSTANCE = new SmtpHeaderOptions(Builder.newInstance());

	public static SmtpHeaderOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SmtpHeaderOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final String name;
	private final String value;

	/**
	 * Lazily cached result of hashCode; 0 means not yet computed, so a pair whose real hash is 0
	 * is recomputed on every call.
	 */
	private int hash;

	/**
	 * Builder setters reject null and its fields start as "", so name and value are never null
	 * here.
	 */
	private SmtpHeaderOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.name = builder.name;
		this.value = builder.value;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.NAME.getAddress(), name);
		storeBuilder.setValue(Values.VALUE.getAddress(), value);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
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
		}
		if (!(obj instanceof SmtpHeaderOptions)) {
			return false;
		}
		final SmtpHeaderOptions other = (SmtpHeaderOptions) obj;
		// Shortcut only when both cached hashes are already computed and differ; matching or
		// uncomputed hashes still fall through to the string comparisons.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!name.equals(other.name)) {
			return false;
		}
		if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Text form follows PbStore's rendering of the two stored fields.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SmtpHeaderOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();

			// An absent field leaves the builder default, so a store holding only "name" restores
			// with value "".
			final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
			if (name.isPresent()) {
				builder.setName(name.get());
			}

			final PbOptional<String> value = store.getValue(Values.VALUE.getAddress());
			if (value.isPresent()) {
				builder.setValue(value.get());
			}

			return builder;
		}

		private String name = "";
		private String value = "";

		private Builder() {
		}

		/**
		 * Copies the current fields, so later setter calls change only this builder and not the
		 * source instance.
		 */
		private Builder(final SmtpHeaderOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.name = source.name;
			this.value = source.value;
		}

		public SmtpHeaderOptions build() {
			return new SmtpHeaderOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		public String getName() {
			return name;
		}

		public Builder setName(final String name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			return this;
		}

		public String getValue() {
			return value;
		}

		public Builder setValue(final String value) {
			PbArguments.checkNotNull(value, "value");
			this.value = value;
			return this;
		}

		@Override
		public int hashCode() {
			// Builds a new instance on every call, so the result changes whenever name or value is
			// set.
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Maps each stored field to its PbStore address; store() and Builder.restore must use the same
	 * constants for a round trip to work.
	 */
	private static enum Values implements PbStoreField {

		NAME("name"),
		VALUE("value");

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
}
