/*
 * Maps each option enum constant to the set of flags that controls how it is parsed, and renders
 * that map into a PbStore. Entries are added through the Builder, which has a shortcut for a
 * non-empty list of flags and one for no flags. The Builder's store and toString both call build()
 * first and render the resulting map.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.maps.PbBaseEnumMap;

import java.util.Map;

public abstract class PbOptFlagsMap<OPT extends Enum<OPT>, B extends PbOptFlagsMap.Builder<OPT, ?, B>, M extends PbOptFlagsMap<OPT, B, M>> extends PbBaseEnumMap<OPT, PbFlagSet<PbOptFlag>, B, M> implements PbToStoreConvertible {

	protected PbOptFlagsMap(ImmutableMap<OPT, PbFlagSet<PbOptFlag>> map) {
		super(map);
	}

	@Override
	public final PbStore store(PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Each entry becomes its own two-value sub-store holding the option and its flags,
		// addressed by the option's toString.
		for (Map.Entry<OPT, PbFlagSet<PbOptFlag>> entry : entrySet()) {
			final PbStore.Builder entryStore = PbStore.Builder.newInstance(2);
			entryStore.setValue("opt", entry.getKey());
			entryStore.setValue("flags", entry.getValue());
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entryStore.build());
		}
		return storeBuilder.build();
	}

	@Override
	public final String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static abstract class Builder<OPT extends Enum<OPT>, M extends PbOptFlagsMap<OPT, ?, M>, B extends PbOptFlagsMap.Builder<OPT, M, B>> extends PbBaseEnumMap.Builder<OPT, PbFlagSet<PbOptFlag>, M, B> implements PbToStoreConvertible {

		protected Builder(Class<OPT> clazz) {
			super(clazz);
		}

		protected Builder(M source, Class<OPT> clazz) {
			super(source, clazz);
		}

		protected Builder(Map<OPT, PbFlagSet<PbOptFlag>> map, Class<OPT> clazz) {
			super(map, clazz);
		}

		/**
		 * Splitting off flag0 from the varargs forces at least one flag at compile time; use
		 * put(OPT) to register an option with no flags.
		 */
		public final PbOptional<PbFlagSet<PbOptFlag>> put(OPT opt, PbOptFlag flag0, PbOptFlag... flags) {
			return put(opt, PbFlagSet.of(flag0, flags));
		}

		public final PbOptional<PbFlagSet<PbOptFlag>> put(OPT key) {
			// An option registered here reads as having no flags, which is the same result
			// PbOptSeq gets for an option that is missing from the map.
			return put(key, PbFlagSet.getEmptyInstance());
		}

		@Override
		public final PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		@Override
		public final String toString() {
			return build().toString();
		}
	}

}
