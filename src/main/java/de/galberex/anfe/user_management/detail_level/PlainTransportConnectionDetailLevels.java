/*
 * Keeps an immutable group of five detail levels: a general one plus object, settings,
 * authentication and replication, all LOW by default. Callers get instances from the nested
 * Builder, which can start blank, copy an existing instance, or read one back from a PbStore. The
 * reverse direction is store(), which writes every level under the key held by its Values
 * constant. On the builder, the general setter cascades its value into the other four levels, so
 * the order of setter calls decides the result. The hash code is computed once and cached, and
 * equals reuses it to reject mismatches early.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class PlainTransportConnectionDetailLevels {

	/**
	 * Every level here is LOW, because the builder it comes from has had no setter called.
	 */
	private static final PlainTransportConnectionDetailLevels DEFAULT_INSTANCE = new PlainTransportConnectionDetailLevels(Builder.newInstance());

	public static PlainTransportConnectionDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parsing goes through Builder.restore. Keys that yield no level leave the builder's value in
	 * place: LOW, or the cascaded general level.
	 */
	public static PlainTransportConnectionDetailLevels restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel authentication;
	private final DetailLevel replication;

	/**
	 * Lazily filled hash code. A stored 0 counts as not computed, so a genuine hash of 0 is
	 * recalculated on each call.
	 */
	private int hash;

	/**
	 * Takes a snapshot of the builder's fields, so setting values on the builder later does not
	 * change this object.
	 */
	private PlainTransportConnectionDetailLevels(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.authentication = builder.authentication;
		this.replication = builder.replication;
	}

	public DetailLevel getGeneral() {
		return this.general;
	}

	public DetailLevel getObject() {
		return this.object;
	}

	public DetailLevel getSettings() {
		return this.settings;
	}

	public DetailLevel getAuthentication() {
		return this.authentication;
	}

	public DetailLevel getReplication() {
		return this.replication;
	}

	/**
	 * Holds only when general, object, settings, authentication and replication are all LOW.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * All five levels are written, including general. Feeding the result to restore gives back an
	 * equal instance, because general is set first and the narrower keys then override the
	 * cascade.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.AUTHENTICATION.getAddress(), this.authentication);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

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

			// Enum hash codes come from object identity, so the resulting number may vary between
			// JVM runs for the same levels.
			result = 31 * result + this.general.hashCode();
			result = 31 * result + this.object.hashCode();
			result = 31 * result + this.settings.hashCode();
			result = 31 * result + this.authentication.hashCode();
			result = 31 * result + this.replication.hashCode();

			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PlainTransportConnectionDetailLevels)) {
			return false;
		}

		final PlainTransportConnectionDetailLevels other = (PlainTransportConnectionDetailLevels) obj;

		// A difference between two cached hashes is enough to answer false. The check applies only
		// when both sides have already computed their hash.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		if (!this.general.equals(other.general)) {
			return false;
		}
		if (!this.object.equals(other.object)) {
			return false;
		}
		if (!this.settings.equals(other.settings)) {
			return false;
		}
		if (!this.authentication.equals(other.authentication)) {
			return false;
		}
		if (!this.replication.equals(other.replication)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Produces the PbStore text form, with each key and its level.
		return store().toString();
	}

	/**
	 * One store key per level. Both store() and restore() read these constants, which keeps the
	 * written and read keys in step.
	 */
	private enum Values implements PbStoreField {

		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		AUTHENTICATION("authentication"),
		REPLICATION("replication");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(PlainTransportConnectionDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * General is read before the rest because setGeneral copies its value into object,
		 * authentication, settings and replication. Any narrower key present afterwards replaces
		 * that copy. For example, a store holding general=X and authentication=Y restores X
		 * everywhere except authentication, which is Y.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}

			PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
			if (object.isPresent()) {
				builder.setObject(object.get());
			}

			PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}

			PbOptional<DetailLevel> authentication = DetailLevel.fromString(store.getValue(Values.AUTHENTICATION.getAddress()));
			if (authentication.isPresent()) {
				builder.setAuthentication(authentication.get());
			}

			PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			return builder;
		}

		/**
		 * Starting values for newInstance; DEFAULT_INSTANCE is built from them.
		 */
		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel authentication = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder() {
		}

		/**
		 * Assigns each field straight from the source without going through setGeneral, so no
		 * cascade occurs and the narrower levels are preserved.
		 */
		private Builder(PlainTransportConnectionDetailLevels source) {
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.authentication = source.authentication;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return this.general;
		}

		/**
		 * Besides general, also sets object, authentication, settings and replication to the same
		 * level. Any narrower setter called before this is undone. For example,
		 * setAuthentication(X) then setGeneral(Y) leaves authentication at Y.
		 */
		public Builder setGeneral(DetailLevel general) {
			PbArguments.checkNotNull(general, "general");

			this.general = general;

			this.object = general;
			this.authentication = general;
			this.settings = general;
			this.replication = general;

			return this;
		}

		public DetailLevel getObject() {
			return this.object;
		}

		public Builder setObject(DetailLevel object) {
			PbArguments.checkNotNull(object, "object");

			this.object = object;

			return this;
		}

		public DetailLevel getSettings() {
			return this.settings;
		}

		public Builder setSettings(DetailLevel settings) {
			PbArguments.checkNotNull(settings, "settings");

			this.settings = settings;

			return this;
		}

		public DetailLevel getAuthentication() {
			return this.authentication;
		}

		public Builder setAuthentication(DetailLevel authentication) {
			PbArguments.checkNotNull(authentication, "authentication");

			this.authentication = authentication;

			return this;
		}

		public DetailLevel getReplication() {
			return this.replication;
		}

		public Builder setReplication(DetailLevel replication) {
			PbArguments.checkNotNull(replication, "replication");

			this.replication = replication;

			return this;
		}

		/**
		 * Produces a new immutable instance from the builder's current levels each time it is
		 * called. The builder can still be changed and built again.
		 */
		public PlainTransportConnectionDetailLevels build() {
			return new PlainTransportConnectionDetailLevels(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new instance for every call, so the result is never cached and follows every
		 * setter change.
		 */
		@Override
		public int hashCode() {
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

			final Builder other = (Builder) obj;

			// Equality is value based: two builders match when instances built from them would
			// hold the same five levels.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
