/*
 * Defines the option grammar used when parsing the directory directive. Three immutable map types
 * hold per-option flags, long option names and short option characters, and each has a builder
 * whose copyOfImpl routes the built map back through the map's static copyOf, so an empty builder
 * yields the shared empty instance. Each map can also be turned back into a builder through
 * copyToBuilderImpl. One definition is built from these maps when the class loads and is handed
 * out by getInstance.
 */
package de.galberex.xzwo.build.stmt;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptDef;
import de.galberex.pb.PbOptFlag;
import de.galberex.pb.PbOptFlagsMap;
import de.galberex.pb.PbOptLongMap;
import de.galberex.pb.PbOptShortMap;
import de.galberex.pb.PbOptional;

import java.util.EnumMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Static option grammar for the directory directive: no flags, one long option "unrestricted", no
 * short options, positional arguments mapped to OPTION_ARG, reordering enabled.
 */
public final class BuildStmtPartDirectoryDirectiveOptDef extends
		PbOptDef<BuildStmtPartDirectoryDirectiveOpt, BuildStmtPartDirectoryDirectiveOptDef.OptFlagsMap, BuildStmtPartDirectoryDirectiveOptDef.OptLongMap, BuildStmtPartDirectoryDirectiveOptDef.OptShortMap> {

	/**
	 * Immutable per-option flag map; the builder produces copies through copyOf so empty input
	 * always yields the shared empty instance.
	 */
	public static final class OptFlagsMap extends PbOptFlagsMap<BuildStmtPartDirectoryDirectiveOpt, OptFlagsMap.Builder, OptFlagsMap> {

		/**
		 * Passes the option enum class to the base builder, whose copyOfImpl hook receives an
		 * EnumMap keyed by this option type.
		 */
		public static final class Builder
				extends
				PbOptFlagsMap.Builder<BuildStmtPartDirectoryDirectiveOpt, OptFlagsMap, OptFlagsMap.Builder> {

			public static OptFlagsMap.Builder newInstance() {
				return new OptFlagsMap.Builder();
			}

			/**
			 * Starts a builder prefilled from any map of options to flag sets; the entries pass to
			 * the base builder together with the enum class.
			 */
			public static OptFlagsMap.Builder copyOf(final Map<BuildStmtPartDirectoryDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
				return new OptFlagsMap.Builder(map);
			}

			/**
			 * Starts a builder from an existing flags map, for deriving a changed copy without
			 * touching the immutable source.
			 */
			public static OptFlagsMap.Builder copyOf(final OptFlagsMap source) {
				return new OptFlagsMap.Builder(source);
			}

			private Builder() {
				super(BuildStmtPartDirectoryDirectiveOpt.class);
			}

			private Builder(final OptFlagsMap source) {
				super(source, BuildStmtPartDirectoryDirectiveOpt.class);
			}

			private Builder(final Map<BuildStmtPartDirectoryDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
				super(map, BuildStmtPartDirectoryDirectiveOpt.class);
			}

			/**
			 * Called by the base builder when build runs; going through copyOf means an empty
			 * EnumMap gives back EMPTY_INSTANCE rather than a new object.
			 */
			@Override
			protected OptFlagsMap copyOfImpl(final EnumMap<BuildStmtPartDirectoryDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
				return OptFlagsMap.copyOf(map);
			}

		}

		/**
		 * Built with the constructor, not copyOf: copyOf returns EMPTY_INSTANCE, which is still
		 * null while this field is being set up.
		 */
		private static final OptFlagsMap EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());

		public static OptFlagsMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}

		/**
		 * An empty map returns the shared singleton instead of allocating; a non-empty map is
		 * copied into an immutable enum map, so later changes to the argument are not seen.
		 */
		public static OptFlagsMap copyOf(final Map<BuildStmtPartDirectoryDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
			PbArguments.checkNotNull(map, "map");

			if (map.isEmpty()) {
				return getEmptyInstance();
			}

			// Guava's immutableEnumMap iterates in enum declaration order, so the order entries
			// were put in does not matter.
			return new OptFlagsMap(Maps.immutableEnumMap(map));
		}

		private OptFlagsMap(final ImmutableMap<BuildStmtPartDirectoryDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
			super(map);
		}

		@Override
		protected OptFlagsMap copyOfImpl(final ImmutableMap<BuildStmtPartDirectoryDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
			// The argument is already immutable, so it is wrapped without copying. This path skips
			// the empty check, so an empty map here gives a new instance, not the singleton.
			return new OptFlagsMap(map);
		}

		@Override
		protected OptFlagsMap.Builder copyToBuilderImpl(final ImmutableMap<BuildStmtPartDirectoryDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
			// Turns the map back into a builder by handing it to the Map-based constructor.
			return new OptFlagsMap.Builder(map);
		}

	}

	/**
	 * Immutable map from long option names to options, kept sorted by name.
	 */
	public static final class OptLongMap extends PbOptLongMap<BuildStmtPartDirectoryDirectiveOpt, OptLongMap.Builder, OptLongMap> {

		/**
		 * Keys are names in a TreeMap rather than enum values, so unlike the flags builder no enum
		 * class is passed to the base.
		 */
		public static final class Builder
				extends
				PbOptLongMap.Builder<BuildStmtPartDirectoryDirectiveOpt, OptLongMap, OptLongMap.Builder> {

			public static OptLongMap.Builder newInstance() {
				return new OptLongMap.Builder();
			}

			public static OptLongMap.Builder copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartDirectoryDirectiveOpt> map) {
				return new OptLongMap.Builder(map);
			}

			public static OptLongMap.Builder copyOf(final OptLongMap source) {
				return new OptLongMap.Builder(source);
			}

			private Builder() {
			}

			private Builder(final OptLongMap source) {
				super(source);
			}

			private Builder(final SortedMap<PbNotEmptyString, BuildStmtPartDirectoryDirectiveOpt> map) {
				super(map);
			}

			@Override
			protected OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtPartDirectoryDirectiveOpt> map) {
				// Same route as the flags builder: through copyOf, so an empty TreeMap gives the
				// shared empty instance.
				return OptLongMap.copyOf(map);
			}

		}

		/**
		 * Made with the constructor for the same reason as the flags map: copyOf would return this
		 * field while it is still null.
		 */
		private static final OptLongMap EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());

		public static OptLongMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}

		/**
		 * Empty input returns the shared instance; otherwise a sorted immutable copy is taken,
		 * keeping the comparator of the given map.
		 */
		public static OptLongMap copyOf(final SortedMap<PbNotEmptyString, BuildStmtPartDirectoryDirectiveOpt> map) {
			PbArguments.checkNotNull(map, "map");

			if (map.isEmpty()) {
				return getEmptyInstance();
			}

			return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
		}

		private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartDirectoryDirectiveOpt> map) {
			super(map);
		}

		@Override
		protected OptLongMap copyOfImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartDirectoryDirectiveOpt> map) {
			// Wraps the already immutable sorted map as is, with no empty check.
			return new OptLongMap(map);
		}

		@Override
		protected OptLongMap.Builder copyToBuilderImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartDirectoryDirectiveOpt> map) {
			return new OptLongMap.Builder(map);
		}

	}

	/**
	 * Immutable map from short option characters to options, sorted by character.
	 */
	public static final class OptShortMap extends PbOptShortMap<BuildStmtPartDirectoryDirectiveOpt, OptShortMap.Builder, OptShortMap> {

		/**
		 * Keys are single characters held in a TreeMap; this directive never puts any, so its
		 * definition uses the empty instance.
		 */
		public static final class Builder
				extends
				PbOptShortMap.Builder<BuildStmtPartDirectoryDirectiveOpt, OptShortMap, OptShortMap.Builder> {

			public static OptShortMap.Builder newInstance() {
				return new OptShortMap.Builder();
			}

			public static OptShortMap.Builder copyOf(final SortedMap<Character, BuildStmtPartDirectoryDirectiveOpt> map) {
				return new OptShortMap.Builder(map);
			}

			public static OptShortMap.Builder copyOf(final OptShortMap source) {
				return new OptShortMap.Builder(source);
			}

			private Builder() {
			}

			private Builder(final OptShortMap source) {
				super(source);
			}

			private Builder(final SortedMap<Character, BuildStmtPartDirectoryDirectiveOpt> map) {
				super(map);
			}

			@Override
			protected OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtPartDirectoryDirectiveOpt> map) {
				// Delegates to copyOf, so building with no entries returns the shared empty short
				// map.
				return OptShortMap.copyOf(map);
			}

		}

		/**
		 * Constructed directly, since copyOf depends on this field being already set.
		 */
		private static final OptShortMap EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());

		public static OptShortMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}

		/**
		 * Same rule as the long map: empty gives the singleton, otherwise a sorted immutable copy.
		 */
		public static OptShortMap copyOf(final SortedMap<Character, BuildStmtPartDirectoryDirectiveOpt> map) {
			PbArguments.checkNotNull(map, "map");

			if (map.isEmpty()) {
				return getEmptyInstance();
			}

			return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
		}

		private OptShortMap(final ImmutableSortedMap<Character, BuildStmtPartDirectoryDirectiveOpt> map) {
			super(map);
		}

		@Override
		protected OptShortMap copyOfImpl(final ImmutableSortedMap<Character, BuildStmtPartDirectoryDirectiveOpt> map) {
			// Wraps the given immutable map without copying or checking for emptiness.
			return new OptShortMap(map);
		}

		@Override
		protected OptShortMap.Builder copyToBuilderImpl(final ImmutableSortedMap<Character, BuildStmtPartDirectoryDirectiveOpt> map) {
			return new OptShortMap.Builder(map);
		}

	}

	/**
	 * Built once at class load. The last argument enables reordering, which lets "--unrestricted"
	 * be handled before positional directory names.
	 */
	private static final BuildStmtPartDirectoryDirectiveOptDef INSTANCE = new BuildStmtPartDirectoryDirectiveOptDef(OptFlagsMap.Builder.newInstance()
			.build(), newOptLongMap(), OptShortMap.getEmptyInstance(), PbOptional.of(BuildStmtPartDirectoryDirectiveOpt.OPTION_ARG), true);

	/**
	 * The long map holds the one option of the directive, "--unrestricted".
	 */
	private static OptLongMap newOptLongMap() {
		// Static method called once while INSTANCE is initialised, so the long map is fixed for
		// the life of the class.
		final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
		// The key is the bare name without the leading dashes that appear in directive text, as in
		// "--unrestricted".
		optLongMap.put("unrestricted", BuildStmtPartDirectoryDirectiveOpt.OPTION_UNRESTRICTED);
		return optLongMap.build();
	}

	/**
	 * Every caller gets the same definition; none of the three maps it holds can change after
	 * construction.
	 */
	public static BuildStmtPartDirectoryDirectiveOptDef getInstance() {
		return INSTANCE;
	}

	/**
	 * Private, so the only definition that exists is INSTANCE.
	 */
	private BuildStmtPartDirectoryDirectiveOptDef(final OptFlagsMap optFlagsMap,
			final OptLongMap optLongMap,
			final OptShortMap optShortMap,
			final PbOptional<BuildStmtPartDirectoryDirectiveOpt> optArgumentOnly,
			final boolean reorder) {
		// optArgumentOnly names the option reported for positional arguments, here OPTION_ARG, and
		// reorder is true for INSTANCE.
		super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
	}

}
