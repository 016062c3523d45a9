/*
 * Holds one option definition, built eagerly when the class loads: its flag, long-name and
 * short-name tables are all empty, OPTION_ARG is passed as the argument-only option, and
 * reordering is switched on. Callers reach it through getInstance, since the constructor is
 * private. The three nested map types specialise the generic Pb option maps for
 * BuildStmtProductVersionDirectiveOpt. Each has a shared empty instance, a static copyOf that
 * returns that instance for empty input and otherwise wraps an immutable copy, and a Builder whose
 * copyOfImpl goes back through copyOf. The copyToBuilderImpl hooks turn an existing map back into
 * a builder of the matching type.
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

public final class BuildStmtProductVersionDirectiveOptDef
	extends
	PbOptDef<BuildStmtProductVersionDirectiveOpt, BuildStmtProductVersionDirectiveOptDef.OptFlagsMap, BuildStmtProductVersionDirectiveOptDef.OptLongMap, BuildStmtProductVersionDirectiveOptDef.OptShortMap> {

	/**
	 * Assigned only in the static block below, so getInstance always returns this one object.
	 */
	private static final BuildStmtProductVersionDirectiveOptDef INSTANCE;
	static
	{
		// Nothing is added to either builder, so build() gives empty maps, and through the
		// builders' copyOfImpl these are the shared EMPTY_INSTANCE objects.
		final OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
		final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
		// The short-name table needs no builder because it stays empty, so the shared empty
		// instance is used directly.
		final OptShortMap optShortMap = OptShortMap.getEmptyInstance();
		// Wraps OPTION_ARG in a present PbOptional and hands it to the superclass as its
		// argument-only option.
		final PbOptional<BuildStmtProductVersionDirectiveOpt> optArgumentOnly = PbOptional.of(BuildStmtProductVersionDirectiveOpt.OPTION_ARG);
		final boolean reorder = true;

		// The order of arguments must match the private constructor, which forwards them unchanged
		// to PbOptDef.
		INSTANCE = new BuildStmtProductVersionDirectiveOptDef(optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);
	}

	public static BuildStmtProductVersionDirectiveOptDef getInstance()
	{
		return INSTANCE;
	}

	private BuildStmtProductVersionDirectiveOptDef(final OptFlagsMap optFlagsMap, final OptLongMap optLongMap, final OptShortMap optShortMap,
		final PbOptional<BuildStmtProductVersionDirectiveOpt> optArgumentOnly, final boolean reorder)
	{
		super(optFlagsMap, optLongMap, optShortMap, optArgumentOnly, reorder);
	}

	/**
	 * Maps each option constant to its PbFlagSet of PbOptFlag values, stored as a Guava
	 * ImmutableMap.
	 */
	public static final class OptFlagsMap
		extends PbOptFlagsMap<BuildStmtProductVersionDirectiveOpt, OptFlagsMap.Builder, OptFlagsMap> {

		/**
		 * Shared result for every empty copy, so empty flag maps are not allocated again.
		 */
		private static final OptFlagsMap EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());
		public static OptFlagsMap getEmptyInstance()
		{
			return EMPTY_INSTANCE;
		}

		public static OptFlagsMap copyOf(final Map<BuildStmtProductVersionDirectiveOpt, PbFlagSet<PbOptFlag>> map)
		{
			// A null map is rejected here before isEmpty is called on it.
			PbArguments.checkNotNull(map, "map");

			if (map.isEmpty()) {
				return getEmptyInstance();
			}

			// Guava's immutableEnumMap copies the entries into an immutable map that iterates in
			// enum declaration order and rejects null keys or values.
			return new OptFlagsMap(Maps.immutableEnumMap(map));
		}

		private OptFlagsMap(final ImmutableMap<BuildStmtProductVersionDirectiveOpt, PbFlagSet<PbOptFlag>> map)
		{
			super(map);
		}

		@Override
		protected OptFlagsMap copyOfImpl(final ImmutableMap<BuildStmtProductVersionDirectiveOpt, PbFlagSet<PbOptFlag>> map)
		{
			// The superclass supplies a map that is already immutable, so this wraps it without
			// copying again.
			return new OptFlagsMap(map);
		}

		@Override
		protected Builder copyToBuilderImpl(final ImmutableMap<BuildStmtProductVersionDirectiveOpt, PbFlagSet<PbOptFlag>> map)
		{
			return new Builder(map);
		}

		/**
		 * Starts empty through newInstance or from an existing map or OptFlagsMap, and passes the
		 * enum class to the superclass in every constructor.
		 */
		public static final class Builder
			extends
			PbOptFlagsMap.Builder<BuildStmtProductVersionDirectiveOpt, OptFlagsMap, OptFlagsMap.Builder> {

			public static Builder newInstance()
			{
				return new Builder();
			}

			public static Builder copyOf(final Map<BuildStmtProductVersionDirectiveOpt, PbFlagSet<PbOptFlag>> map)
			{
				return new Builder(map);
			}

			public static Builder copyOf(final OptFlagsMap source)
			{
				return new Builder(source);
			}

			private Builder()
			{
				super(BuildStmtProductVersionDirectiveOpt.class);
			}

			private Builder(final OptFlagsMap source)
			{
				super(source, BuildStmtProductVersionDirectiveOpt.class);
			}

			private Builder(final Map<BuildStmtProductVersionDirectiveOpt, PbFlagSet<PbOptFlag>> map)
			{
				super(map, BuildStmtProductVersionDirectiveOpt.class);
			}

			@Override
			protected OptFlagsMap copyOfImpl(final EnumMap<BuildStmtProductVersionDirectiveOpt, PbFlagSet<PbOptFlag>> map)
			{
				// Routing through copyOf means an empty builder yields EMPTY_INSTANCE rather than
				// a new object.
				return OptFlagsMap.copyOf(map);
			}
		}
	}

	/**
	 * Maps non-empty long option names to option constants in a sorted, immutable map.
	 */
	public static final class OptLongMap
		extends
		PbOptLongMap<BuildStmtProductVersionDirectiveOpt, OptLongMap.Builder, OptLongMap> {

		private static final OptLongMap EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());
		public static OptLongMap getEmptyInstance()
		{
			return EMPTY_INSTANCE;
		}

		public static OptLongMap copyOf(final SortedMap<PbNotEmptyString, BuildStmtProductVersionDirectiveOpt> map)
		{
			PbArguments.checkNotNull(map, "map");

			if (map.isEmpty()) {
				return getEmptyInstance();
			}

			// copyOfSorted keeps the source map's comparator, so key order matches the caller's
			// SortedMap.
			return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
		}

		private OptLongMap(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductVersionDirectiveOpt> map)
		{
			super(map);
		}

		@Override
		protected OptLongMap copyOfImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductVersionDirectiveOpt> map)
		{
			return new OptLongMap(map);
		}

		@Override
		protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductVersionDirectiveOpt> map)
		{
			return new Builder(map);
		}

		public static final class Builder
			extends
			PbOptLongMap.Builder<BuildStmtProductVersionDirectiveOpt, OptLongMap, OptLongMap.Builder> {

			public static Builder newInstance()
			{
				return new Builder();
			}

			public static Builder copyOf(final SortedMap<PbNotEmptyString, BuildStmtProductVersionDirectiveOpt> map)
			{
				return new Builder(map);
			}

			public static Builder copyOf(final OptLongMap source)
			{
				return new Builder(source);
			}

			/**
			 * Relies on the superclass's no-argument constructor, with no enum class passed,
			 * unlike the flags builder.
			 */
			private Builder()
			{
			}

			private Builder(final OptLongMap source)
			{
				super(source);
			}

			private Builder(final SortedMap<PbNotEmptyString, BuildStmtProductVersionDirectiveOpt> map)
			{
				super(map);
			}

			@Override
			protected OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtProductVersionDirectiveOpt> map)
			{
				// Like the flags builder, this funnels through copyOf, so an empty TreeMap gives
				// the shared empty instance.
				return OptLongMap.copyOf(map);
			}
		}
	}

	/**
	 * Maps single-character option names to option constants in a sorted, immutable map keyed by
	 * Character.
	 */
	public static final class OptShortMap
		extends
		PbOptShortMap<BuildStmtProductVersionDirectiveOpt, OptShortMap.Builder, OptShortMap> {

		private static final OptShortMap EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());
		public static OptShortMap getEmptyInstance()
		{
			return EMPTY_INSTANCE;
		}

		public static OptShortMap copyOf(final SortedMap<Character, BuildStmtProductVersionDirectiveOpt> map)
		{
			PbArguments.checkNotNull(map, "map");

			if (map.isEmpty()) {
				return getEmptyInstance();
			}

			// As with long names, the immutable copy keeps the comparator of the sorted source
			// map.
			return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
		}

		private OptShortMap(final ImmutableSortedMap<Character, BuildStmtProductVersionDirectiveOpt> map)
		{
			super(map);
		}

		@Override
		protected OptShortMap copyOfImpl(final ImmutableSortedMap<Character, BuildStmtProductVersionDirectiveOpt> map)
		{
			return new OptShortMap(map);
		}

		@Override
		protected Builder copyToBuilderImpl(final ImmutableSortedMap<Character, BuildStmtProductVersionDirectiveOpt> map)
		{
			return new Builder(map);
		}

		public static final class Builder
			extends
			PbOptShortMap.Builder<BuildStmtProductVersionDirectiveOpt, OptShortMap, OptShortMap.Builder> {

			public static Builder newInstance()
			{
				return new Builder();
			}

			public static Builder copyOf(final SortedMap<Character, BuildStmtProductVersionDirectiveOpt> map)
			{
				return new Builder(map);
			}

			public static Builder copyOf(final OptShortMap source)
			{
				return new Builder(source);
			}

			private Builder()
			{
			}

			private Builder(final OptShortMap source)
			{
				super(source);
			}

			private Builder(final SortedMap<Character, BuildStmtProductVersionDirectiveOpt> map)
			{
				super(map);
			}

			@Override
			protected OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtProductVersionDirectiveOpt> map)
			{
				// An empty builder therefore yields EMPTY_INSTANCE, which is what the enclosing
				// definition uses.
				return OptShortMap.copyOf(map);
			}
		}
	}
}
