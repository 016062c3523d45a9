/*
 * Parses a list of command-line words one option at a time against an option definition. It
 * handles long options with an optional "=value", clustered short options such as "-abc", a "--"
 * terminator and plain words, which need an argument-only option in the definition. Callers loop
 * on hasNext() and next(). Each next() removes words from the internal argv builder, records the
 * option, its spelling and its argument, and returns the option. The getters read those three
 * fields until the next call resets them. Per-option flags decide whether an argument is taken,
 * whether abbreviations or repeats are refused, and whether an option is skipped silently.
 */
package de.galberex.pb;

import java.util.EnumSet;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import de.galberex.base.Booleans;

public abstract class PbOptSeq<OPT extends Enum<OPT>, OPT_DEF extends PbOptDef<OPT, ?, ?, ?>> {

  public static final class Record {
  }

  protected PbOptSeq(
      OPT_DEF def,
      PbStringList argv,
      Class<OPT> optClass) {
    PbArguments.checkNotNull(def, "def");
    PbArguments.checkNotNull(optClass, "optClass");

    once = EnumSet.noneOf(optClass);
    this.def = def;
    this.argv = argv.newBuilder();

    // Running this here means an argv of just "--" starts out empty, so hasNext() is false from
    // the start.
    checkArgv();
  }

  public final boolean hasNext() {
    // A lone trailing "--" never counts as remaining input, because checkArgv clears it after
    // every call.
    return !argv.isEmpty();
  }

  public final OPT next() throws PbException {
    // These fields are cleared first so that a failed call leaves nothing from the previous option
    // visible to the getters.
    opt = PbOptional.empty();
    optStr = PbOptional.empty();
    arg = PbOptional.empty();

    try {
      ListIterator<String> it = argv.listIterator();

      if (!it.hasNext()) {
        throw PbException.newInstance("A further argument was expected but not found.");
      }

      while (it.hasNext()) {
        String pbs = it.next().toString();

        // A word is a plain argument if it is empty, is one character such as "-", lacks a leading
        // hyphen, or follows a "--" terminator.
        if (pbs.length() <= 1 || !pbs.startsWith("-") || !optionsPossible) {
          // Non-options argument.
          it.remove();

          if (def.getOptArgumentOnly().isPresent()) {
            // Argument-only option present.
            opt = def.getOptArgumentOnly();
            arg = PbOptional.of(pbs);

            return def.getOptArgumentOnly().get();
          } else {
            // No argument-only option present, throw exception.
            throw PbOptDisallowedNonOptionArgumentException.newInstance(pbs);
          }
        } else {
          // Check for parsing termination:
          if (pbs.charAt(1) == '-') {
            // Exactly "--" switches option parsing off for the rest of argv. The word is dropped,
            // and the recursive call returns the following word as a plain argument.
            if (pbs.length() == 2) {
              /*
              "No more arguments." disable option parsing.
               */

              optionsPossible = false;
              it.remove();
              return next();
            }
          }

          // Parse option:
          PbOptional<OPT> opt;
          PbFlagSet<PbOptFlag> flags;

          if (pbs.charAt(1) == '-') {
            // Long option
            optStr = PbOptional.of(pbs.toString());

            // For "--size=4", pbs becomes "size=4", and the split below gives arg "4" and pbs
            // "size".
            pbs = pbs.substring(2);

            int equalsSignIndex = pbs.indexOf('=');
            if (-1 != equalsSignIndex) {
              // Split arg.
              arg = PbOptional.of(pbs.substring(equalsSignIndex + 1));
              pbs = pbs.substring(0, equalsSignIndex);

              optStr = PbOptional.of(optStr.get().substring(2, 2 + equalsSignIndex));
            }

            // Lookup opt.
            it.remove();

            // The result also tells whether the name matched only by abbreviation, which is
            // checked against NO_ABBREV below.
            PbOptional<PbOptLongMap.MatchResult<OPT>> matchResult = def.getOptLongMap().match(pbs, true);

            if (!matchResult.isPresent()) {
              // No match found.
              throw PbOptUndefinedOptionException.newInstance(optStr.get());
            }

            // Match found.
            opt = PbOptional.of(matchResult.get().getOpt());

            // Check for arg.
            flags = def
                .getOptFlagsMap()
                .get(opt.get())
                .orElse(PbFlagSet.getEmptyInstance());

            // An ARGUMENT option written without "=value" takes the next word whole, so "--size 4"
            // gives arg "4". It throws if no word follows.
            if (flags.getKnownFlags().contains(PbOptFlag.ARGUMENT) && !arg.isPresent()) {
              if (!it.hasNext()) {
                throw PbOptMissingArgumentException.newInstance(optStr.get());
              }

              arg = PbOptional.of(it.next().toString());
              it.remove();
            }

            if (flags.getKnownFlags().contains(PbOptFlag.NO_ABBREV) && matchResult.get().isAbbreviated()) {
              throw PbOptDisallowedAbbreviatedOptionException.newInstance(optStr.get());
            }

            if (!flags.getKnownFlags().contains(PbOptFlag.ARGUMENT) && arg.isPresent()) {
              throw PbOptDisallowedArgumentException.newInstance(optStr.get());
            }
          } else {
            // Short option(s).
            char ch = pbs.charAt(1);
            opt = def.getOptShortMap().match(ch);

            boolean hyphenPresent;

            // The cluster "-abc" is rewritten in place to "-bc" once 'a' is taken, so later passes
            // read the remaining letters. hyphenPresent records that letters remain in this word.
            if (pbs.length() > 2) {
              // Replace opt char in the argument defined in the same string.
              pbs = pbs.substring(0, 1) + pbs.substring(2);
              it.set(pbs);

              hyphenPresent = true;
            } else {
              // Option is the full string, just shift.
              it.remove();

              hyphenPresent = false;
            }

            optStr = PbOptional.of("-" + ch);

            if (!opt.isPresent()) {
              throw PbOptUndefinedOptionException.newInstance(optStr.get());
            }

            // Check for arg.
            flags = def
                .getOptFlagsMap()
                .get(opt.get())
                .orElse(PbFlagSet.getEmptyInstance());

            // For "-ofile" with ARGUMENT on 'o', the word becomes "-file" and the argument is
            // "file". A bare "-o" takes the following word instead. Either way, the consumed word
            // is then removed.
            if (flags.getKnownFlags().contains(PbOptFlag.ARGUMENT)) {
              if (!hyphenPresent && !it.hasNext()) {
                throw PbOptMissingArgumentException.newInstance(optStr.get());
              }

              if (hyphenPresent) {
                // Take rest string.
                arg = PbOptional.of(pbs.substring(1));
              } else {
                // Take next argument as arg.
                arg = PbOptional.of(it.next().toString());
              }

              it.remove();
            } else if (hyphenPresent && flags.getKnownFlags().contains(PbOptFlag.IGNORE)) {
              // Steps back so the loop reads the rewritten cluster word next.
              it.previous();
            }
          }

          // Process flags:
          if (flags.getKnownFlags().contains(PbOptFlag.ONCE)) {
            // The once set lasts for the whole sequence, so any repeat throws. This check runs
            // before the IGNORE check, so ignored options count too.
            if (once.contains(opt.get())) {
              throw PbOptDisallowedMultipleOptionsException.newInstance(optStr.get());
            }

            once.add(opt.get());
          }

          // Ignored options do not return, so the loop moves on and a single next() call can
          // consume several ignored options.
          if (flags.getKnownFlags().contains(PbOptFlag.IGNORE)) {
            // Ignore...
            optStr = PbOptional.empty();
            arg = PbOptional.empty();

            // Continue to next argument:
          } else {
            // The local opt declared above shadows the field, so this is the only place the option
            // path sets the field.
            this.opt = opt;

            return opt.get();
          }
        }
      }

      // This is reached only when every word this call visited was an ignored option.
      optionsPossible = false;

      // Call again; fails if no arguments remain:
      return next();
    } finally {
      // This runs on every exit, including exceptions, so a "--" left as the only word is always
      // cleared.
      checkArgv();
    }
  }

  public final OPT getOpt() {
    // This throws before the first successful next() and after one that threw, because next()
    // empties the field on entry.
    if (!opt.isPresent()) {
      throw new NoSuchElementException("Option is not present.");
    }

    return opt.get();
  }

  public final String getOptStr() {
    // Plain-word arguments never set optStr, so this throws for them.
    if (!optStr.isPresent()) {
      throw new NoSuchElementException("Option string is not present.");
    }

    return optStr.get();
  }

  public final PbOptional<String> getArg() {
    return arg;
  }

  public final PbOptional<Double> getArgDouble() {
    if (!arg.isPresent()) {
      return PbOptional.empty();
    }

    PbOptional<PbDoubles.ParseResult> parseResult = PbDoubles.parse(arg.get());
    // The whole argument must parse. For "12x" the parser reads 2 of 3 characters, so the result
    // is empty rather than 12. The other typed getters apply the same rule.
    if (!parseResult.isPresent() || parseResult.get().getCharsRead() != arg.get().length()) {
      return PbOptional.empty();
    }

    return PbOptional.of(parseResult.get().doubleValue());
  }

  public final PbOptional<Long> getArgLong() {
    if (!arg.isPresent()) {
      return PbOptional.empty();
    }

    PbOptional<PbLongs.ParseResult> parseResult = PbLongs.parse(arg.get());
    if (!parseResult.isPresent() || parseResult.get().getCharsRead() != arg.get().length()) {
      return PbOptional.empty();
    }

    return PbOptional.of(parseResult.get().longValue());
  }

  public final PbOptional<Integer> getArgInt() {
    if (!arg.isPresent()) {
      return PbOptional.empty();
    }

    PbOptional<PbIntegers.ParseResult> parseResult = PbIntegers.parse(arg.get());
    if (!parseResult.isPresent() || parseResult.get().getCharsRead() != arg.get().length()) {
      return PbOptional.empty();
    }

    return PbOptional.of(parseResult.get().intValue());
  }

  public final PbOptional<Boolean> getArgBool(boolean acceptNumbers) {
    if (!arg.isPresent()) {
      return PbOptional.empty();
    }

    PbOptional<Booleans.ParseResult> parseResult = Booleans.parse(arg.get(), acceptNumbers);
    if (!parseResult.isPresent() ||
        parseResult.get().getCharsRead() != arg.get().length()) {
      return PbOptional.empty();
    }

    return PbOptional.of(parseResult.get().boolValue());
  }

  private void checkArgv() {
    // Only a single remaining word can be a terminator with nothing after it. Longer lists are
    // left for next() to handle.
    if (1 != argv.size()) {
      return;
    }

    String pbs = argv.get(0).toString();
    if (pbs.equals("--")) {
      // A lone terminator leaves nothing to parse.
      argv.clear();
    }
  }

  private final OPT_DEF def;
  private final PbStringList.Builder argv;

  private PbOptional<OPT> opt = PbOptional.empty();
  private PbOptional<String> optStr = PbOptional.empty();
  private PbOptional<String> arg = PbOptional.empty();

  /**
   * Holds the options with the ONCE flag already seen in this sequence.
   */
  private EnumSet<OPT> once;
  /**
   * Once "--" has been read this stays false, and every later word is a plain argument.
   */
  private boolean optionsPossible = true;
}
