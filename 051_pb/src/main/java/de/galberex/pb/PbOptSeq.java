/*
 * Reads options one at a time from a working list of argv elements and removes each element as it
 * is consumed. hasNext reports whether any element remains. next returns the next option and sets
 * opt, optStr and arg, which the getters then read, so call the getters only after next has
 * returned. Long options ("--name", "--name=value" or "--name value") resolve through the def's
 * long map with abbreviations allowed. Short options ("-x", a group such as "-xyz", or "-xvalue")
 * resolve through the short map. After a lone "--", every element counts as a non-option argument,
 * which is returned as the def's argument-only option or rejected.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import java.util.EnumSet;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public abstract class PbOptSeq<OPT extends Enum<OPT>, OPT_DEF extends PbOptDef<OPT, ?, ?, ?>> {

	public static final class Record {
	}

	private final OPT_DEF def;
	/**
	 * Working list obtained from argv.newBuilder(); next removes elements from its front as it
	 * reads them.
	 */
	private final PbStringList.Builder argv;
	private PbOptional<OPT> opt = PbOptional.empty();
	private PbOptional<String> optStr = PbOptional.empty();
	private PbOptional<String> arg = PbOptional.empty();
	/**
	 * Options flagged ONCE that have been seen so far; the set persists across next calls, which
	 * is how repeats are caught.
	 */
	private EnumSet<OPT> once;
	/**
	 * Cleared by "--", and also when ignored options use up the whole list; from then on,
	 * dash-prefixed elements are treated as plain arguments.
	 */
	private boolean optionsPossible = true;

	protected PbOptSeq(OPT_DEF def, PbStringList argv, Class<OPT> optClass) {
		checkNotNull(def, "def");
		checkNotNull(optClass, "optClass");
		this.once = EnumSet.noneOf(optClass);
		this.def = def;
		this.argv = argv.newBuilder();
		// Drops a lone "--" at once, so for argv ["--"] hasNext is false from the start.
		checkArgv();
	}

	public final boolean hasNext() {
		return !argv.isEmpty();
	}

	public final OPT next() throws PbException {
		// Reset first so a call that throws or ends up ignoring options does not leave values from
		// the previous option behind.
		opt = PbOptional.empty();
		optStr = PbOptional.empty();
		arg = PbOptional.empty();
		try {
			final ListIterator<String> it = argv.listIterator();
			if (!it.hasNext()) {
				throw PbException.newInstance("A further argument was expected but not found.");
			}
			while (it.hasNext()) {
				String pbs = it.next().toString();
				// A bare "-" has length 1, so it is a non-option argument just like any element
				// read after "--".
				if ((pbs.length() > 1) && pbs.startsWith("-") && optionsPossible) {
					PbOptional<OPT> opt;
					PbFlagSet<PbOptFlag> flags;
					if (pbs.charAt(1) == '-') {
						// "--" is consumed, and the recursive call reads what follows with options
						// turned off.
						if (pbs.length() == 2) {
							optionsPossible = false;
							it.remove();
							return next();
						}
						optStr = PbOptional.of(pbs.toString());
						pbs = pbs.substring(2);
						// For "--size=10": pbs becomes "size=10", the index is 4, arg becomes
						// "10", pbs becomes "size", and optStr is trimmed to its first 4+2
						// characters, "--size". "--size=" gives an empty but present arg.
						final int equalsSignIndex = pbs.indexOf('=');
						if (-1 != equalsSignIndex) {
							arg = PbOptional.of(pbs.substring(equalsSignIndex + 1));
							pbs = pbs.substring(0, equalsSignIndex);
							optStr = PbOptional.of(optStr.get().substring(0, equalsSignIndex + 2));
						}
						// The element is removed before matching, so it stays consumed even when
						// the lookup throws.
						it.remove();
						PbOptional<PbOptLongMap.MatchResult<OPT>> matchResult = def.getOptLongMap().match(pbs, true);
						if (!matchResult.isPresent()) {
							throw PbOptUndefinedOptionException.newInstance(optStr.get());
						}
						opt = PbOptional.of(matchResult.get().getOpt());
						// An option that has no entry in the flags map behaves as if it had no
						// flags.
						flags = def.getOptFlagsMap().get(opt.get()).orElse(PbFlagSet.getEmptyInstance());
						if (flags.getKnownFlags().contains(PbOptFlag.ARGUMENT) && !arg.isPresent()) {
							// With no inline value, the next element is taken as the argument even
							// if it starts with "-", as in "--size -1".
							if (!it.hasNext()) {
								throw PbOptMissingArgumentException.newInstance(optStr.get());
							}
							arg = PbOptional.of(it.next().toString());
							it.remove();
						}
						// This check runs after any separate argument has been consumed, so a
						// rejected "--siz 10" has already used up "10".
						if (flags.getKnownFlags().contains(PbOptFlag.NO_ABBREV) && matchResult.get().isAbbreviated()) {
							throw PbOptDisallowedAbbreviatedOptionException.newInstance(optStr.get());
						}
						// For example, "--verbose=x" on an option without ARGUMENT is rejected.
						if (!flags.getKnownFlags().contains(PbOptFlag.ARGUMENT) && arg.isPresent()) {
							throw PbOptDisallowedArgumentException.newInstance(optStr.get());
						}
					}
					else {
						final char ch = pbs.charAt(1);
						opt = def.getOptShortMap().match(ch);
						// Grouped short options: keep the remaining characters as the next element.
						boolean hyphenPresent;
						// For "-abc", 'a' is read and the element is rewritten to "-bc" in place,
						// so the next read starts with 'b'.
						if (pbs.length() > 2) {
							pbs = pbs.substring(0, 1) + pbs.substring(2);
							it.set(pbs);
							hyphenPresent = true;
						}
						else {
							it.remove();
							hyphenPresent = false;
						}
						optStr = PbOptional.of("-" + ch);
						if (!opt.isPresent()) {
							throw PbOptUndefinedOptionException.newInstance(optStr.get());
						}
						flags = def.getOptFlagsMap().get(opt.get()).orElse(PbFlagSet.getEmptyInstance());
						// If 'a' takes an argument, "-bc".substring(1) = "bc" becomes its value.
						// Without a group, the following element is the value, as in "-o file". A
						// lone "-o" at the end throws.
						if (flags.getKnownFlags().contains(PbOptFlag.ARGUMENT)) {
							if (!hyphenPresent && !it.hasNext()) {
								throw PbOptMissingArgumentException.newInstance(optStr.get());
							}
							if (hyphenPresent) {
								arg = PbOptional.of(pbs.substring(1));
							}
							else {
								arg = PbOptional.of(it.next().toString());
							}
							// Removes either the regrouped element, whose rest was just used as
							// the value, or the following element that was read as the value.
							it.remove();
						}
					}
					// Long and short forms share this check, so "--out" followed by "-o" for the
					// same ONCE option throws and reports the second spelling. Ignored options are
					// counted here too.
					if (flags.getKnownFlags().contains(PbOptFlag.ONCE)) {
						if (once.contains(opt.get())) {
							throw PbOptDisallowedMultipleOptionsException.newInstance(optStr.get());
						}
						once.add(opt.get());
					}
					// An ignored option has been consumed and its values cleared, and the loop
					// goes on within this same call.
					if (flags.getKnownFlags().contains(PbOptFlag.IGNORE)) {
						optStr = PbOptional.empty();
						arg = PbOptional.empty();
					}
					else {
						this.opt = opt;
						return opt.get();
					}
				}
				else {
					// The non-option element is consumed whether it is returned as the
					// argument-only option or rejected.
					it.remove();
					if (def.getOptArgumentOnly().isPresent()) {
						this.opt = def.getOptArgumentOnly();
						arg = PbOptional.of(pbs);
						return def.getOptArgumentOnly().get();
					}
					else {
						throw PbOptDisallowedNonOptionArgumentException.newInstance(pbs);
					}
				}
			}
			// Reached only when every element was an ignored option; the recursive call then
			// throws if argv is empty, or reads a regrouped remainder of short options.
			if (argv.isEmpty()) {
				optionsPossible = false;
			}
			return next();
		}
		finally {
			// Runs on return and on throw, and at each level of recursion, so a "--" left as the
			// only element is dropped and hasNext becomes false.
			checkArgv();
		}
	}

	public final OPT getOpt() {
		if (!opt.isPresent()) {
			throw new NoSuchElementException("Option is not present.");
		}
		return opt.get();
	}

	/**
	 * Holds the text as written: "--siz" for an abbreviation, "-x" for a short option, and the
	 * part before "=" for an inline value.
	 */
	public final String getOptStr() {
		if (!optStr.isPresent()) {
			throw new NoSuchElementException("Option string is not present.");
		}
		return optStr.get();
	}

	public final PbOptional<String> getArg() {
		return arg;
	}

	/**
	 * Accepts the argument only if the parser consumed every character. "10" parses as 10.0, while
	 * "10x" gives empty because 2 characters read is fewer than 3. The long, int and bool variants
	 * below follow the same rule.
	 */
	public final PbOptional<Double> getArgDouble() {
		if (!arg.isPresent()) {
			return PbOptional.empty();
		}
		final PbOptional<PbDoubles.ParseResult> parseResult = PbDoubles.parse(arg.get());
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == arg.get().length())) {
			return PbOptional.of(parseResult.get().doubleValue());
		}
		return PbOptional.empty();
	}

	public final PbOptional<Long> getArgLong() {
		if (!arg.isPresent()) {
			return PbOptional.empty();
		}
		final PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(arg.get());
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == arg.get().length())) {
			return PbOptional.of(parseResult.get().longValue());
		}
		return PbOptional.empty();
	}

	public final PbOptional<Integer> getArgInt() {
		if (!arg.isPresent()) {
			return PbOptional.empty();
		}
		final PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(arg.get());
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == arg.get().length())) {
			return PbOptional.of(parseResult.get().intValue());
		}
		return PbOptional.empty();
	}

	/**
	 * acceptNumbers is passed straight to PbBooleans.parse, which decides whether numeric text can
	 * count as a boolean.
	 */
	public final PbOptional<Boolean> getArgBool(boolean acceptNumbers) {
		if (!arg.isPresent()) {
			return PbOptional.empty();
		}
		final PbOptional<PbBooleans.ParseResult> parseResult = PbBooleans.parse(arg.get(), acceptNumbers);
		if (parseResult.isPresent() && (parseResult.get().getCharsRead() == arg.get().length())) {
			return PbOptional.of(parseResult.get().boolValue());
		}
		return PbOptional.empty();
	}

	// A lone remaining "--" means there is nothing left to read.
	private void checkArgv() {
		// Only a list that holds nothing but one element is checked. A "--" with other elements
		// after it is left for next to handle.
		if (1 != argv.size()) {
			return;
		}
		String pbs = argv.get(0).toString();
		if (pbs.equals("--")) {
			argv.clear();
		}
	}

}
