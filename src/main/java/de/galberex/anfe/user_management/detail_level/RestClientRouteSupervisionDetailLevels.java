/*
 * Keeps five detail levels (general, object, settings, test, replication) as an immutable value.
 * Instances are created through the nested Builder, which starts every level at LOW. The Values
 * enum supplies the PbStore key for each level. store writes all five levels under those keys, and
 * restore reads them back by routing each parsed string through the builder setters. Equality and
 * the lazily cached hash depend on all five levels. Adding a level therefore means touching the
 * builder, the constructor, store, restore, hashCode and equals together.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class RestClientRouteSupervisionDetailLevels {

	/**
	 * Created from a new builder, so all five levels are LOW. isDefault checks instances against
	 * it.
	 */
	private static final RestClientRouteSupervisionDetailLevels DEFAULT_INSTANCE = new RestClientRouteSupervisionDetailLevels(
			Builder.newInstance());

	public static RestClientRouteSupervisionDetailLevels getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static RestClientRouteSupervisionDetailLevels restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel test;
	private final DetailLevel replication;
	// Lazy loading pattern with local non-volatile variable
	private int hash;

	/**
	 * Copies all five builder fields, including test, so the instance stays fixed even if the
	 * builder is changed later.
	 */
	private RestClientRouteSupervisionDetailLevels(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		test = builder.test;
		replication = builder.replication;
	}
	
	public DetailLevel getGeneral() {
		return general;
	}

	public DetailLevel getObject() {
		return object;
	}

	public DetailLevel getSettings() {
		return settings;
	}

	public DetailLevel getTest() {
		return test;
	}

	public DetailLevel getReplication() {
		return replication;
	}

	/**
	 * Value comparison with the all-LOW default. A separately built instance with every level LOW
	 * also returns true.
	 */
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}

	/**
	 * One entry per level, written at the Values addresses that restore reads back. toString shows
	 * the resulting store.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.TEST.getAddress(), test);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed once from the five final fields and then stored in hash. A computed value of 0
		// is not distinguishable from "unset", so it is simply recomputed on the next call.
		// Concurrent first calls can each write the field, but they write the same number.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + test.hashCode();
			result = prime * result + replication.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RestClientRouteSupervisionDetailLevels)) {
			return false;
		}
		RestClientRouteSupervisionDetailLevels other = (RestClientRouteSupervisionDetailLevels) obj;
		// Differing cached hashes mean the instances differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!settings.equals(other.settings)) {
			return false;
		}
		if (!test.equals(other.test)) {
			return false;
		}
		if (!replication.equals(other.replication)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable builder with every level LOW at the start. Setters check for null and return the
	 * builder, so calls can be chained.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(RestClientRouteSupervisionDetailLevels source) {
			return new Builder(source);
		}

		/**
		 * general is applied first because setGeneral overwrites object, test, settings and
		 * replication. The specific keys applied after it then take precedence. For example, a
		 * store with general LOW and test X restores test X and LOW for the other four. Reversing
		 * the order would reset test to LOW. An entry that fromString yields empty for keeps the
		 * value already in the builder.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<DetailLevel> detailLevel;
			detailLevel = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
			if (detailLevel.isPresent()) {
				builder.setGeneral(detailLevel.get());
			}
			detailLevel = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
			if (detailLevel.isPresent()) {
				builder.setObject(detailLevel.get());
			}
			detailLevel = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
			if (detailLevel.isPresent()) {
				builder.setSettings(detailLevel.get());
			}
			detailLevel = DetailLevel.fromString(store.getValue(Values.TEST.getAddress()));
			if (detailLevel.isPresent()) {
				builder.setTest(detailLevel.get());
			}
			detailLevel = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
			if (detailLevel.isPresent()) {
				builder.setReplication(detailLevel.get());
			}
			return builder;
		}

		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel test = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder() {
		}

		private Builder(RestClientRouteSupervisionDetailLevels source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			settings = source.settings;
			test = source.test;
			replication = source.replication;
		}

		public DetailLevel getGeneral() {
			return general;
		}

		/**
		 * Sets all five levels, test included, to the given value, erasing any earlier specific
		 * setter calls. Set the individual levels afterwards.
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
			return object;
		}

		public Builder setObject(DetailLevel object) {
			PbArguments.checkNotNull(object, "object");
			this.object = object;
			return this;
		}

		public DetailLevel getSettings() {
			return settings;
		}

		public Builder setSettings(DetailLevel settings) {
			PbArguments.checkNotNull(settings, "settings");
			this.settings = settings;
			return this;
		}

		public DetailLevel getTest() {
			return test;
		}

		/**
		 * Changes only test, unlike setGeneral, which also overwrites test.
		 */
		public Builder setTest(DetailLevel test) {
			PbArguments.checkNotNull(test, "test");
			this.test = test;
			return this;
		}

		public DetailLevel getReplication() {
			return replication;
		}

		public Builder setReplication(DetailLevel replication) {
			PbArguments.checkNotNull(replication, "replication");
			this.replication = replication;
			return this;
		}

		/**
		 * Returns a new instance holding the builder's values at the time of the call.
		 */
		public RestClientRouteSupervisionDetailLevels build() {
			return new RestClientRouteSupervisionDetailLevels(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Hash, equality and toString each build a fresh instance from the current fields, so
		 * their results move with later setter calls.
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
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private static enum Values implements PbStoreField {

		GENERAL("general"),

		OBJECT("object"),

		SETTINGS("settings"),

		TEST("test"),
		
		REPLICATION("replication");

		private final PbStoreAddress address;

		/**
		 * Each key string becomes a PbStoreAddress once, at enum initialisation, and is reused by
		 * both store and restore.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
