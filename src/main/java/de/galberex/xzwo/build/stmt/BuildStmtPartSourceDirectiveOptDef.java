/*
 * Defines the single option grammar for part source directives. It maps long option names to
 * BuildStmtPartSourceDirectiveOpt constants, marks which options carry flags, declares no short
 * options, and names the constant used for plain arguments. The static initializer fills builders
 * once and freezes them into the shared instance. The three nested map types are immutable
 * wrappers keyed by the option enum, by a sorted string key and by a character. Each has a
 * builder, returns a shared empty instance for empty input, and implements the copy hooks the pb
 * base classes call to rebuild a map or a builder of the same concrete type.
 */
package de.galberex.xzwo.build.stmt;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.xzwo.build.stmt.BuildStmtPartSourceDirectiveOpt.*;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;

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

public final class BuildStmtPartSourceDirectiveOptDef
extends PbOptDef<
    BuildStmtPartSourceDirectiveOpt,
    BuildStmtPartSourceDirectiveOptDef.OptFlagsMap,
    BuildStmtPartSourceDirectiveOptDef.OptLongMap,
    BuildStmtPartSourceDirectiveOptDef.OptShortMap>
{	
	/**
	 * Built once in the static block below and never reassigned; every caller of getInstance
	 * shares it, so the option tables must stay immutable.
	 */
	private static final BuildStmtPartSourceDirectiveOptDef
	INSTANCE;
	
	static {
		// Records per-option flags; only options that need a flag get an entry, and all others are
		// absent from the finished map.
		final OptFlagsMap.Builder optFlagsMap = OptFlagsMap.Builder.newInstance();
		
		final OptLongMap.Builder optLongMap = OptLongMap.Builder.newInstance();
		// Each key is the long spelling a directive uses for the option, and each maps to a
		// distinct constant; a new option needs both an enum constant and a put in this block.
		optLongMap.put("null", OPTION_TYPE_NULL);	
		
		optLongMap.put("h", OPTION_TYPE_H);	
		optLongMap.put("c", OPTION_TYPE_C);
		optLongMap.put("cxx", OPTION_TYPE_CXX);
		optLongMap.put("link", OPTION_TYPE_LINK);
		optLongMap.put("winrc", OPTION_TYPE_WINRC);
		optLongMap.put("winmc", OPTION_TYPE_WINMC);
		optLongMap.put("winidl", OPTION_TYPE_WINIDL);	
		optLongMap.put("winimplib", OPTION_TYPE_WINIMPLIB);
			
		optLongMap.put("dep-c", OPTION_DEP_C);
		optLongMap.put("dep-cxx", OPTION_DEP_CXX);
		optLongMap.put("dep-link", OPTION_DEP_LINK);	
		optLongMap.put("dep-winrc", OPTION_DEP_WINRC);
		
		optLongMap.put("copy-set-unix-x", OPTION_COPY_SET_UNIX_X);
		optLongMap.put("copy-to", OPTION_COPY_TO);
		// copy-to is the only option given a flag: it is marked ARGUMENT, while every other option
		// has no flags at all.
		optFlagsMap.put(OPTION_COPY_TO, PbOptFlag.ARGUMENT);
		
		optLongMap.put("unrestricted", OPTION_UNRESTRICTED);
		
		// Short options are not supported for this directive: the shared empty short map is
		// passed, so no single-character key resolves to an option.
		final OptShortMap optShortMap = OptShortMap.getEmptyInstance();
		
		// Handed to the base constructor as reorderArguments; it is a constant true for this
		// grammar and cannot be set per call.
		final boolean reorder = true;
		// OPTION_ARG is supplied as the argumentOnly option; it has no long name in the table
		// above, so it can only come from this slot.
		final PbOptional<BuildStmtPartSourceDirectiveOpt> optArgumentOnly = PbOptional.of(OPTION_ARG);
		
		INSTANCE = new BuildStmtPartSourceDirectiveOptDef(
			optFlagsMap.build(), optLongMap.build(), optShortMap, optArgumentOnly, reorder);	
	} 
	
	/**
	 * Returns the shared definition; option sequences for this directive are built against it.
	 */
	public static BuildStmtPartSourceDirectiveOptDef getInstance() {
		return INSTANCE;
	}
	
	private BuildStmtPartSourceDirectiveOptDef(
		final OptFlagsMap flagsMap,
		final OptLongMap longMap,
		final OptShortMap shortMap,
		final PbOptional<BuildStmtPartSourceDirectiveOpt> argumentOnly, 
		final boolean reorderArguments) 
	{
		super(flagsMap, longMap, shortMap, argumentOnly, reorderArguments);
	}
	
	



	/**
	 * Immutable map from option to its flag set, stored as an enum-keyed Guava map so iteration
	 * follows enum declaration order.
	 */
	public static final class OptFlagsMap
	extends PbOptFlagsMap<
		BuildStmtPartSourceDirectiveOpt, 
		OptFlagsMap.Builder, 
		OptFlagsMap>
	{
		private static final OptFlagsMap
		EMPTY_INSTANCE = new OptFlagsMap(ImmutableMap.of());
	
		public static OptFlagsMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}
		
		public static OptFlagsMap copyOf(
			final Map<BuildStmtPartSourceDirectiveOpt, PbFlagSet<PbOptFlag>> map) 
		{
			checkNotNull(map, "map");
			
			// Empty input yields the shared EMPTY_INSTANCE, so equal empty maps are never
			// allocated twice.
			if (map.isEmpty()) {
				return getEmptyInstance();
			}
			
			// Maps.immutableEnumMap copies the entries, so later changes to the caller's map do
			// not reach this instance.
			return new OptFlagsMap(
				Maps.immutableEnumMap(map));
		}
		
		private OptFlagsMap(
			final ImmutableMap<BuildStmtPartSourceDirectiveOpt, PbFlagSet<PbOptFlag>> map)
		{
			super(map);		
		}
		
		/**
		 * Hook for the base class: wraps an already immutable map without copying it again, since
		 * only the private constructor can create instances.
		 */
		@Override
		protected OptFlagsMap copyOfImpl(
			final ImmutableMap<BuildStmtPartSourceDirectiveOpt, PbFlagSet<PbOptFlag>> map) 
		{
			return new OptFlagsMap(map);
		}

		@Override
		protected Builder copyToBuilderImpl(
			final ImmutableMap<BuildStmtPartSourceDirectiveOpt, PbFlagSet<PbOptFlag>> map)
		{
			return new Builder(map);
		}
		
		
		
		public static final class Builder
		extends PbOptFlagsMap.Builder<
			BuildStmtPartSourceDirectiveOpt, 
			OptFlagsMap, 
			Builder>
		{
			public static Builder newInstance() {
				return new Builder();
			}
			
			public static Builder copyOf(
				final Map<BuildStmtPartSourceDirectiveOpt, PbFlagSet<PbOptFlag>> map) 
			{
				return new Builder(map);
			}
			
			public static Builder copyOf(
				final OptFlagsMap source) 
			{
				return new Builder(source);
			}
			
			
			
			private Builder() {
				super(BuildStmtPartSourceDirectiveOpt.class);
			}
			
			private Builder(
				final OptFlagsMap source) 
			{
				super(source, BuildStmtPartSourceDirectiveOpt.class);
			}
			
			private Builder(final Map<BuildStmtPartSourceDirectiveOpt, PbFlagSet<PbOptFlag>> map) {
				super(map, BuildStmtPartSourceDirectiveOpt.class);
			}
		
			/**
			 * Building routes through OptFlagsMap.copyOf. A builder with no entries therefore
			 * produces the shared empty instance, and a filled one produces an enum-keyed copy of
			 * its EnumMap.
			 */
			@Override
			protected OptFlagsMap copyOfImpl(
				final EnumMap<BuildStmtPartSourceDirectiveOpt, PbFlagSet<PbOptFlag>> map)
			{
				return OptFlagsMap.copyOf(map);
			}
		}
	}
	
	
	
	/**
	 * Immutable map from long option name to option, kept sorted by name through
	 * ImmutableSortedMap.
	 */
	public static final class OptLongMap
	extends PbOptLongMap<
		BuildStmtPartSourceDirectiveOpt, 
		OptLongMap.Builder, 
		OptLongMap>
	{
		private static final OptLongMap 
		EMPTY_INSTANCE = new OptLongMap(ImmutableSortedMap.of());
		
		public static OptLongMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}
		
		public static OptLongMap copyOf(
			final SortedMap<PbNotEmptyString, BuildStmtPartSourceDirectiveOpt> map) 
		{
			checkNotNull(map, "map");
			
			if (map.isEmpty()) {
				return getEmptyInstance();
			}
			else {
				// copyOfSorted keeps the source map's comparator and order, so the result sorts
				// names the same way the builder's TreeMap did.
				return new OptLongMap(
					ImmutableSortedMap.copyOfSorted(map));
			}
		}
		
		private OptLongMap(
			final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartSourceDirectiveOpt> map) 
		{
			super(map);
		}
		
		@Override
		protected OptLongMap copyOfImpl(
			final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartSourceDirectiveOpt> map) 
		{
			return new OptLongMap(map);
		}
		
		@Override
		protected Builder copyToBuilderImpl(
			final ImmutableSortedMap<PbNotEmptyString, BuildStmtPartSourceDirectiveOpt> map)
		{
			return new Builder(map);
		}
		
		
		
		public static final class Builder
		extends PbOptLongMap.Builder<
			BuildStmtPartSourceDirectiveOpt, 
			OptLongMap, 
			Builder>
		{
			public static Builder newInstance() {
				return new Builder();
			}
			
			public static Builder copyOf(
				final SortedMap<PbNotEmptyString, BuildStmtPartSourceDirectiveOpt> map) 
			{
				return new Builder(map);
			}
			
			public static Builder copyOf(
				final OptLongMap source) 
			{
				return new Builder(source);
			}
			
			
			
			private Builder() {	}
			
			private Builder(
				final OptLongMap source) 
			{
				super(source);
			}
			
			private Builder(final SortedMap<PbNotEmptyString, BuildStmtPartSourceDirectiveOpt> map) {
				super(map);
			}
			
			@Override
			protected OptLongMap copyOfImpl(final TreeMap<PbNotEmptyString, BuildStmtPartSourceDirectiveOpt> map) {
				return OptLongMap.copyOf(map);
			}
		}
	}
	
	
	
	/**
	 * Follows the same pattern as OptLongMap but is keyed by Character; the definition above only
	 * ever uses its empty instance.
	 */
	public static final class OptShortMap
	extends PbOptShortMap<
		BuildStmtPartSourceDirectiveOpt, 
		OptShortMap.Builder, 
		OptShortMap>
	{
		private static final OptShortMap 
		EMPTY_INSTANCE = new OptShortMap(ImmutableSortedMap.of());
		
		public static OptShortMap getEmptyInstance() {
			return EMPTY_INSTANCE;
		}
		
		public static OptShortMap copyOf(
			final SortedMap<Character, BuildStmtPartSourceDirectiveOpt> map) 
		{
			checkNotNull(map, "map");
			
			if (map.isEmpty()) {
				return getEmptyInstance();
			}
			else {
				return new OptShortMap(
					ImmutableSortedMap.copyOfSorted(map));
			}
		}
		
		private OptShortMap(
			final ImmutableSortedMap<Character, BuildStmtPartSourceDirectiveOpt> map) 
		{
			super(map);
		}
		
		@Override
		protected OptShortMap copyOfImpl(
			final ImmutableSortedMap<Character, BuildStmtPartSourceDirectiveOpt> map) 
		{
			return new OptShortMap(map);
		}
		
		@Override
		protected Builder copyToBuilderImpl(
			final ImmutableSortedMap<Character, BuildStmtPartSourceDirectiveOpt> map)
		{
			return new Builder(map);
		}
	
		
		
		public static final class Builder
		extends PbOptShortMap.Builder<
			BuildStmtPartSourceDirectiveOpt, 
			OptShortMap, 
			Builder>
		{
			public static Builder newInstance() {
				return new Builder();
			}
			
			public static Builder copyOf(
				final SortedMap<Character, BuildStmtPartSourceDirectiveOpt> map) 
			{
				return new Builder(map);
			}
			
			public static Builder copyOf(final OptShortMap source) {
				return new Builder(source);
			}
			
			
			
			private Builder() {	}
			
			private Builder(final OptShortMap source) {
				super(source);
			}
			
			private Builder(final SortedMap<Character, BuildStmtPartSourceDirectiveOpt> map) {
				super(map);
			}
			
			/**
			 * As with the other builders, empty content builds the shared empty instance through
			 * OptShortMap.copyOf.
			 */
			@Override
			protected OptShortMap copyOfImpl(final TreeMap<Character, BuildStmtPartSourceDirectiveOpt> map) {
				return OptShortMap.copyOf(map);
			}
		}
	}
}
