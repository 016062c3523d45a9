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

import javax.annotation.Nonnull;

/**
 * Option definition for the product directive, with no long or short options, so every word is a
 * plain argument.
 */
public final class BuildStmtProductNameDirectiveOptDef
	extends PbOptDef<
	BuildStmtProductNameDirectiveOpt,
	BuildStmtProductNameDirectiveOptDef.OptFlagsMap,
	BuildStmtProductNameDirectiveOptDef.OptLongMap,
	BuildStmtProductNameDirectiveOptDef.OptShortMap
	>
{

	/**
	 * A single shared instance, built once in the static block and never changed after that.
	 */
	private static final BuildStmtProductNameDirectiveOptDef INSTANCE;

	static {
		final OptFlagsMap.Builder optFlagsBuilder = OptFlagsMap.Builder.newInstance();
		final OptLongMap.Builder optLongBuilder = OptLongMap.Builder.newInstance();
		// Short options are not supported, so the empty map is used directly without going through
		// a builder.
		final OptShortMap optShortMap = OptShortMap.getEmptyInstance();
		// Each non-option word is reported as OPTION_ARG.
		final PbOptional<BuildStmtProductNameDirectiveOpt> optArgumentOnly = PbOptional.of(BuildStmtProductNameDirectiveOpt.OPTION_ARG);
		// Passed to the base definition as its reorder setting.
		final boolean reorder = true;

		INSTANCE = new BuildStmtProductNameDirectiveOptDef(
				optFlagsBuilder.build(),
				optLongBuilder.build(),
				optShortMap,
				optArgumentOnly,
				reorder
		);
	}

	@Nonnull
	public static BuildStmtProductNameDirectiveOptDef getInstance() {
		return INSTANCE;
	}

	private BuildStmtProductNameDirectiveOptDef(@Nonnull final OptFlagsMap optFlags, @Nonnull final OptLongMap optLongs, @Nonnull final OptShortMap optShorts, @Nonnull final PbOptional<BuildStmtProductNameDirectiveOpt> optArgumentOnly, final boolean reorder) {
		super(optFlags, optLongs, optShorts, optArgumentOnly, reorder);
	}

	/***********************************************************************************************/

	/* o p t   f l a g s   m a p */

	public static final class OptFlagsMap
		extends PbOptFlagsMap<BuildStmtProductNameDirectiveOpt, OptFlagsMap.Builder, OptFlagsMap>
	{

		/**
		 * Shared empty map, returned whenever an empty input is copied, so empty copies are always
		 * this same instance.
		 */
		private static final OptFlagsMap EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());

		/**
		 * @return Returns an empty {@link OptFlagsMap} instance.
		 */
		@Nonnull
		public static OptFlagsMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}

		/**
		 * @param map
		 *            Must not be {@code null}.
		 * @return Returns a {@link OptFlagsMap} instance.
		 */
		@Nonnull
		public static OptFlagsMap copyOf(
				@Nonnull final Map<BuildStmtProductNameDirectiveOpt, PbFlagSet<PbOptFlag>> map
		) {
			// A null map is rejected before the empty check.
			PbArguments.checkNotNull(map, "map");
			if (map.isEmpty()) {
				return getEmptyInstance();
			} else {
				// Keeps entries in enum order.
				return new OptFlagsMap(Maps.immutableEnumMap(map));
			}
		}

		/**
		 * @param map
		 *            Must not be {@code null}.
		 */
		private OptFlagsMap(
				@Nonnull final ImmutableMap<BuildStmtProductNameDirectiveOpt, PbFlagSet<PbOptFlag>> map
		) {
			super(map);
		}

		/**
		 * Wraps the given map directly; no further copy is made here.
		 */
		@Override
		protected OptFlagsMap copyOfImpl(
				@Nonnull final ImmutableMap<BuildStmtProductNameDirectiveOpt, PbFlagSet<PbOptFlag>> map
		) {
			return new OptFlagsMap(map);
		}

		@Override
		protected Builder copyToBuilderImpl(
				@Nonnull final ImmutableMap<BuildStmtProductNameDirectiveOpt, PbFlagSet<PbOptFlag>> map
		) {
			return new Builder(map);
		}

		/**
		 * Mutable builder whose build result goes through OptFlagsMap.copyOf, so an empty result
		 * is the shared empty instance.
		 */
		public static final class Builder
			extends PbOptFlagsMap.Builder<BuildStmtProductNameDirectiveOpt, OptFlagsMap, Builder>
		{

			/**
			 * @return Returns an instance.
			 */
			public static Builder newInstance() {
				return new Builder();
			}

			/**
			 * @param map
			 *            Must not be {@code null}.
			 * @return Returns an instance.
			 */
			@Nonnull
			public static Builder copyOf(
					@Nonnull final Map<BuildStmtProductNameDirectiveOpt, PbFlagSet<PbOptFlag>> map
			) {
				return new Builder(map);
			}

			/**
			 * @param source
			 *            Must not be {@code null}.
			 * @return Returns an instance.
			 */
			@Nonnull
			public static Builder copyOf(
					@Nonnull final OptFlagsMap source
			) {
				return new Builder(source);
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder() {
				// The enum class is passed so the base can create its EnumMap.
				super(BuildStmtProductNameDirectiveOpt.class);
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder(
					@Nonnull final OptFlagsMap source
			) {
				super(source, BuildStmtProductNameDirectiveOpt.class);
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder(
					@Nonnull final Map<BuildStmtProductNameDirectiveOpt, PbFlagSet<PbOptFlag>> map
			) {
				super(map, BuildStmtProductNameDirectiveOpt.class);
			}

			@Override
			protected OptFlagsMap copyOfImpl(
					@Nonnull final EnumMap<BuildStmtProductNameDirectiveOpt, PbFlagSet<PbOptFlag>> map
			) {
				return OptFlagsMap.copyOf(map);
			}

		}

	}

	/***********************************************************************************************/

	/* l o n g   m a p */

	public static final class OptLongMap
		extends PbOptLongMap<BuildStmtProductNameDirectiveOpt, OptLongMap.Builder, OptLongMap>
	{

		/**
		 * Shared empty map, returned for every empty copy.
		 */
		private static final OptLongMap EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());

		/**
		 * @return Returns an empty {@link OptLongMap} instance.
		 */
		@Nonnull
		public static OptLongMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}

		/**
		 * @param map
		 *            Must not be {@code null}.
		 * @return Returns a {@link OptLongMap} instance.
		 */
		@Nonnull
		public static OptLongMap copyOf(
				@Nonnull final SortedMap<PbNotEmptyString, BuildStmtProductNameDirectiveOpt> map
		) {
			// A null map is rejected before the empty check.
			PbArguments.checkNotNull(map, "map");
			if (map.isEmpty()) {
				return getEmptyInstance();
			} else {
				// copyOfSorted keeps the comparator of the source map.
				return new OptLongMap(ImmutableSortedMap.copyOfSorted(map));
			}
		}

		/**
		 * @param map
		 *            Must not be {@code null}.
		 */
		private OptLongMap(
				@Nonnull final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductNameDirectiveOpt> map
		) {
			super(map);
		}

		@Override
		protected OptLongMap copyOfImpl(
				@Nonnull final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductNameDirectiveOpt> map
		) {
			return new OptLongMap(map);
		}

		@Override
		protected Builder copyToBuilderImpl(
				@Nonnull final ImmutableSortedMap<PbNotEmptyString, BuildStmtProductNameDirectiveOpt> map
		) {
			return new Builder(map);
		}

		/**
		 * Builder for long options; build goes through OptLongMap.copyOf.
		 */
		public static final class Builder
			extends PbOptLongMap.Builder<BuildStmtProductNameDirectiveOpt, OptLongMap, Builder>
		{

			/**
			 * @return Returns an instance.
			 */
			public static Builder newInstance() {
				return new Builder();
			}

			/**
			 * @param map
			 *            Must not be {@code null}.
			 * @return Returns an instance.
			 */
			@Nonnull
			public static Builder copyOf(
					@Nonnull final SortedMap<PbNotEmptyString, BuildStmtProductNameDirectiveOpt> map
			) {
				return new Builder(map);
			}

			/**
			 * @param source
			 *            Must not be {@code null}.
			 * @return Returns an instance.
			 */
			@Nonnull
			public static Builder copyOf(
					@Nonnull final OptLongMap source
			) {
				return new Builder(source);
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder() {
				super();
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder(
					@Nonnull final OptLongMap source
			) {
				super(source);
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder(
					@Nonnull final SortedMap<PbNotEmptyString, BuildStmtProductNameDirectiveOpt> map
			) {
				super(map);
			}

			@Override
			protected OptLongMap copyOfImpl(
					@Nonnull final TreeMap<PbNotEmptyString, BuildStmtProductNameDirectiveOpt> map
			) {
				return OptLongMap.copyOf(map);
			}

		}

	}

	/***********************************************************************************************/

	/* s h o r t   m a p */

	public static final class OptShortMap
		extends PbOptShortMap<BuildStmtProductNameDirectiveOpt, OptShortMap.Builder, OptShortMap>
	{

		/**
		 * Shared empty map, also the one the definition above uses.
		 */
		private static final OptShortMap EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());

		/**
		 * @return Returns an empty {@link OptShortMap} instance.
		 */
		@Nonnull
		public static OptShortMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}

		/**
		 * @param map
		 *            Must not be {@code null}.
		 * @return Returns a {@link OptShortMap} instance.
		 */
		@Nonnull
		public static OptShortMap copyOf(
				@Nonnull final SortedMap<Character, BuildStmtProductNameDirectiveOpt> map
		) {
			// A null map is rejected before the empty check.
			PbArguments.checkNotNull(map, "map");
			if (map.isEmpty()) {
				return getEmptyInstance();
			} else {
				// copyOfSorted keeps the comparator of the source map.
				return new OptShortMap(ImmutableSortedMap.copyOfSorted(map));
			}
		}

		/**
		 * @param map
		 *            Must not be {@code null}.
		 */
		private OptShortMap(
				@Nonnull final ImmutableSortedMap<Character, BuildStmtProductNameDirectiveOpt> map
		) {
			super(map);
		}

		@Override
		protected OptShortMap copyOfImpl(
				@Nonnull final ImmutableSortedMap<Character, BuildStmtProductNameDirectiveOpt> map
		) {
			return new OptShortMap(map);
		}

		@Override
		protected Builder copyToBuilderImpl(
				@Nonnull final ImmutableSortedMap<Character, BuildStmtProductNameDirectiveOpt> map
		) {
			return new Builder(map);
		}

		/**
		 * Builder for short options; build goes through OptShortMap.copyOf.
		 */
		public static final class Builder
			extends PbOptShortMap.Builder<BuildStmtProductNameDirectiveOpt, OptShortMap, Builder>
		{

			/**
			 * @return Returns an instance.
			 */
			public static Builder newInstance() {
				return new Builder();
			}

			/**
			 * @param map
			 *            Must not be {@code null}.
			 * @return Returns an instance.
			 */
			@Nonnull
			public static Builder copyOf(
					@Nonnull final SortedMap<Character, BuildStmtProductNameDirectiveOpt> map
			) {
				return new Builder(map);
			}

			/**
			 * @param source
			 *            Must not be {@code null}.
			 * @return Returns an instance.
			 */
			@Nonnull
			public static Builder copyOf(
					@Nonnull final OptShortMap source
			) {
				return new Builder(source);
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder() {
				super();
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder(
					@Nonnull final OptShortMap source
			) {
				super(source);
			}

			/**
			 * Forwards all parameters to the super constructor.
			 */
			private Builder(
					@Nonnull final SortedMap<Character, BuildStmtProductNameDirectiveOpt> map
			) {
				super(map);
			}

			@Override
			protected OptShortMap copyOfImpl(
					@Nonnull final TreeMap<Character, BuildStmtProductNameDirectiveOpt> map
			) {
				return OptShortMap.copyOf(map);
			}

		}

	}

}
