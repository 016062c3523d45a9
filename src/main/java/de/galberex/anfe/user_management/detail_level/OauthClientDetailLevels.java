/*
 * Holds an immutable set of detail levels: one general level and four narrower ones, each LOW
 * unless set otherwise. Instances are made only through the nested Builder. A Builder can start
 * empty, copy an instance, or read values back from a PbStore. An instance writes itself to a
 * PbStore under the keys listed in Values. Setting the general level on a builder overwrites the
 * four narrower ones, so restore reads the general key before the others. The hash code is
 * computed lazily and cached, and equals also uses it as a quick mismatch test.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class OauthClientDetailLevels {

	/**
	 * Built from a fresh builder, so every level is LOW. isDefault compares against this instance.
	 */
	private static final OauthClientDetailLevels DEFAULT_INSTANCE = new OauthClientDetailLevels(Builder.newInstance());

	public static OauthClientDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.restore. A level whose key yields no value stays LOW, or takes the
	 * general level if that one was read.
	 */
	public static OauthClientDetailLevels restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel test;
	private final DetailLevel replication;

	/**
	 * Cached hash code, where 0 means not yet computed. An instance whose real hash is 0 therefore
	 * recomputes it on every call.
	 */
	private int hash;

	/**
	 * Copies the builder's current fields, so later setter calls on that builder do not reach this
	 * instance.
	 */
	private OauthClientDetailLevels(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.general = builder.general;
		this.object = builder.object;
		this.settings = builder.settings;
		this.test = builder.test;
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

	public DetailLevel getTest() {
		return this.test;
	}

	public DetailLevel getReplication() {
		return this.replication;
	}

	/**
	 * True only when all five levels are LOW, since equals compares the levels one by one.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * Writes all five levels, general included. Restoring the result gives an equal instance:
	 * general is applied first, then each narrower key replaces the value the cascade gave it.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
		storeBuilder.setValue(Values.TEST.getAddress(), this.test);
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

			// Enum hash codes come from object identity, so this value can differ between JVM runs
			// even for equal levels.
			result = 31 * result + this.general.hashCode();
			result = 31 * result + this.object.hashCode();
			result = 31 * result + this.settings.hashCode();
			result = 31 * result + this.test.hashCode();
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
		if (!(obj instanceof OauthClientDetailLevels)) {
			return false;
		}

		final OauthClientDetailLevels other = (OauthClientDetailLevels) obj;

		// Unequal cached hashes prove the two instances differ. The shortcut is skipped when
		// either side has not computed its hash yet.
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
		if (!this.test.equals(other.test)) {
			return false;
		}
		if (!this.replication.equals(other.replication)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text is the PbStore form, so it shows every key with its level.
		return store().toString();
	}

	/**
	 * Store keys, one per level. store and restore use the same constants, so the keys written and
	 * the keys read always match.
	 */
	private enum Values implements PbStoreField {

		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		TEST("test"),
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

		public static Builder copyOf(OauthClientDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * Order matters here: general is read first because setGeneral overwrites the four
		 * narrower levels. Each narrower key read afterwards then replaces its cascaded value. For
		 * example, a store with general=X and settings=Y yields X for general, object, test and
		 * replication, and Y for settings.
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

			PbOptional<DetailLevel> test = DetailLevel.fromString(store.getValue(Values.TEST.getAddress()));
			if (test.isPresent()) {
				builder.setTest(test.get());
			}

			PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}

			return builder;
		}

		/**
		 * Starting values for newInstance, and therefore for DEFAULT_INSTANCE.
		 */
		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel test = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder() {
		}

		/**
		 * Copies the fields directly instead of calling setGeneral, so no cascade runs and each
		 * narrower level keeps its own value.
		 */
		private Builder(OauthClientDetailLevels source) {
			PbArguments.checkNotNull(source, "source");

			this.general = source.general;
			this.object = source.object;
			this.settings = source.settings;
			this.test = source.test;
			this.replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return this.general;
		}

		/**
		 * Also overwrites object, test, settings and replication, so call it before the narrower
		 * setters or their values are lost. For example, setTest(X) followed by setGeneral(Y)
		 * leaves test at Y.
		 */
		public Builder setGeneral(DetailLevel general) {
			PbArguments.checkNotNull(general, "general");

			this.general = general;

			this.object = general;
			this.test = general;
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

		public DetailLevel getTest() {
			return this.test;
		}

		public Builder setTest(DetailLevel test) {
			PbArguments.checkNotNull(test, "test");

			this.test = test;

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
		 * Each call returns a new instance from the current values, and the builder stays usable
		 * afterwards.
		 */
		public OauthClientDetailLevels build() {
			return new OauthClientDetailLevels(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new instance on each call, so nothing is cached. The value changes whenever a
		 * setter changes a level.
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

			// Two builders are equal when they hold the same five levels, compared through freshly
			// built instances.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
