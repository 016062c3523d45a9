/*
 * Maps long option names, which are non-empty strings kept in sorted order, to option constants
 * and resolves command-line text to an option. match first tries the exact name and, when
 * abbreviations are allowed, falls back to a unique prefix. It returns empty when nothing matches,
 * a MatchResult marked as abbreviated for a prefix hit, and throws PbOptAmbiguousException when a
 * second name also fits. The Builder accepts plain String keys and renders through build() just as
 * PbOptFlagsMap.Builder does.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

public abstract class PbOptLongMap<OPT extends Enum<OPT>, B extends PbOptLongMap.Builder<OPT, ?, B>, M extends PbOptLongMap<OPT, B, M>> extends PbBaseTreeMap<PbNotEmptyString, OPT, B, M> implements PbToStoreConvertible {

	/**
	 * Holds the matched option and whether it came from a prefix, so callers such as PbOptSeq can
	 * reject abbreviations for options flagged NO_ABBREV.
	 */
	public static final class MatchResult<OPT extends Enum<OPT>> {

		private final OPT opt;
		private final boolean abbreviated;

		public MatchResult(OPT opt, boolean abbreviated) {
			checkNotNull(opt, "opt");
			this.opt = opt;
			this.abbreviated = abbreviated;
		}

		public OPT getOpt() {
			return opt;
		}

		public boolean isAbbreviated() {
			return abbreviated;
		}

	}

	protected PbOptLongMap(ImmutableSortedMap<PbNotEmptyString, OPT> map) {
		super(map);
	}

	public final PbOptional<MatchResult<OPT>> match(String optStr, boolean allowAbbreviations) throws PbOptAmbiguousException {
		checkNotNull(optStr, "optStr");
		// An empty string cannot become a PbNotEmptyString, so it is answered with no match before
		// the conversion.
		if (optStr.isEmpty()) {
			return PbOptional.empty();
		}
		return match(PbNotEmptyString.newInstance(optStr), allowAbbreviations);
	}

	@Override
	public final PbStore store(PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		for (Map.Entry<PbNotEmptyString, OPT> entry : entrySet()) {
			final PbStore.Builder entryStore = PbStore.Builder.newInstance(2);
			entryStore.setValue("optStr", entry.getKey());
			entryStore.setValue("opt", entry.getValue());
			storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entryStore.build());
		}
		return storeBuilder.build();
	}

	@Override
	public final String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public PbOptional<MatchResult<OPT>> match(PbNotEmptyString optStr, boolean allowAbbreviations) throws PbOptAmbiguousException {
		checkNotNull(optStr, "optStr");
		PbOptional<MatchResult<OPT>> result = PbOptional.empty();
		OPT opt;
		// The exact lookup runs before any prefix scan, so with names "ver" and "version" the
		// input "ver" resolves to its own option instead of being ambiguous.
		opt = map.get(optStr);
		if (opt != null) {
			result = PbOptional.of(new MatchResult<>(opt, false));
		}
		else {
			if (allowAbbreviations) {
				// Accept a unique prefix of a long option name.
				for (Iterator<? extends Map.Entry<PbNotEmptyString, OPT>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
					final Map.Entry<PbNotEmptyString, OPT> entry = iterator.next();
					// The scan goes on after the first hit to detect ambiguity. With "verbose" and
					// "version", "verb" yields the verbose option as abbreviated, while "ver" hits
					// both and throws with "--ver". The check counts hits and not distinct
					// options, so two names that map to the same option still count as ambiguous.
					if (entry.getKey().startsWith(optStr)) {
						if (result.isPresent()) {
							throw PbOptAmbiguousException.newInstance("--" + optStr);
						}
						result = PbOptional.of(new MatchResult<>(entry.getValue(), true));
					}
				}
			}
		}
		return result;
	}

	public static abstract class Builder<OPT extends Enum<OPT>, M extends PbOptLongMap<OPT, ?, M>, B extends PbOptLongMap.Builder<OPT, M, B>> extends PbBaseTreeMap.Builder<PbNotEmptyString, OPT, M, B> implements PbToStoreConvertible {

		protected Builder() {
		}

		protected Builder(M source) {
			super(source);
		}

		protected Builder(SortedMap<PbNotEmptyString, OPT> map) {
			super(map);
		}

		/**
		 * Converts the String key to PbNotEmptyString and passes it to the inherited put.
		 */
		public final PbOptional<OPT> put(String key, OPT value) {
			return put(PbNotEmptyString.newInstance(key), value);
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
