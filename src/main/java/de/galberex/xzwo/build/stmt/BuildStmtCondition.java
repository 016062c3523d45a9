/*
 * Models a bracketed build condition such as "[a !b]" as eight immutable sets: OS, hardware,
 * variant and parser flags, each with a plain set and a negated set for elements written with a
 * leading '!'. Text flows from parse(String) through BuildStmtStatement.splitArgv into
 * parse(PbStringList), which sorts every element into one of the sets and hands them to
 * newInstance. An all-empty result is collapsed to one shared instance. toString writes the sets
 * back in bracket form, and equals and hashCode compare all eight sets.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrictFlagSet;
import de.galberex.pb.PbStringList;
import de.galberex.pb.runtime.PbRuntimeHardware;
import de.galberex.pb.runtime.PbRuntimeHardwareSet;
import de.galberex.pb.runtime.PbRuntimeOs;
import de.galberex.pb.runtime.PbRuntimeOsSet;
import de.galberex.pb.runtime.PbRuntimeVariant;
import de.galberex.pb.runtime.PbRuntimeVariantSet;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.parser.BuildParserConditionFlag;

public final class BuildStmtCondition implements BuildStmtPartStatement, BuildStmtProductStatement {
	/**
	 * Shared instance for a condition with no elements; newInstance returns it whenever all eight
	 * sets are empty, so every empty condition built through the factories is this same object.
	 */
	private static final BuildStmtCondition EMPTY_INSTANCE =
		new BuildStmtCondition(
			PbRuntimeOsSet.getEmptyInstance(),
			PbRuntimeOsSet.getEmptyInstance(),
			PbRuntimeHardwareSet.getEmptyInstance(),
			PbRuntimeHardwareSet.getEmptyInstance(),
			PbRuntimeVariantSet.getEmptyInstance(),
			PbRuntimeVariantSet.getEmptyInstance(),
			PbStrictFlagSet.getEmptyInstance(),
			PbStrictFlagSet.getEmptyInstance());

	public static BuildStmtCondition getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Goes through the all-empty check before allocating, so callers get EMPTY_INSTANCE for an
	 * empty condition; nulls are rejected by the constructor only on the non-empty path, since the
	 * empty check dereferences every argument first.
	 */
	public static BuildStmtCondition newInstance(
	        PbRuntimeOsSet osSet,
	        PbRuntimeOsSet osNegatedSet,
	        PbRuntimeHardwareSet hardwareSet,
	        PbRuntimeHardwareSet hardwareNegatedSet,
	        PbRuntimeVariantSet variantSet,
	        PbRuntimeVariantSet variantNegatedSet,
	        PbStrictFlagSet<BuildParserConditionFlag> conditionFlags,
	        PbStrictFlagSet<BuildParserConditionFlag> conditionNegatedFlags) {
		if (osSet.isEmpty()
		        && osNegatedSet.isEmpty()
		        && hardwareSet.isEmpty()
		        && hardwareNegatedSet.isEmpty()
		        && variantSet.isEmpty()
		        && variantNegatedSet.isEmpty()
		        && conditionFlags.isEmpty()
		        && conditionNegatedFlags.isEmpty()) {
			return getEmptyInstance();
		}
		return new BuildStmtCondition(
		        osSet,
		        osNegatedSet,
		        hardwareSet,
		        hardwareNegatedSet,
		        variantSet,
		        variantNegatedSet,
		        conditionFlags,
		        conditionNegatedFlags);
	}

	/**
	 * Delegates to parse(String) and rethrows any PbException with the file and line added,
	 * keeping the original exception as the cause.
	 */
	public static BuildStmtCondition parse(String text, BuildFile<?, ?> file, int line) throws PbException {
		PbArguments.checkNotNull(text, "text");
		try {
			return parse(text);
		} catch (PbException e) {
			throw PbException.newInstanceFmt(
			        "Condition line is invalid.', File: '%s', Line: %d",
			        e,
			        file,
			        line);
		}
	}

	/**
	 * Same wrapping as the text overload, but for arguments that are already split, so no bracket
	 * check is made here.
	 */
	public static BuildStmtCondition parse(PbStringList argv, BuildFile<?, ?> file, int line) throws PbException {
		try {
			return parse(argv);
		} catch (PbException e) {
			throw PbException.newInstanceFmt(
			        "Condition line is invalid.', File: '%s', Line: %d",
			        e,
			        file,
			        line);
		}
	}

	/**
	 * Requires the text to start with '[' and end with ']'; "" fails the isEmpty test, and a lone
	 * "[" fails because its last char is also '['. For "[a !b]" the brackets are cut to "a !b",
	 * which splitArgv turns into arguments for parse(argv).
	 */
	public static BuildStmtCondition parse(String text) throws PbException {
		PbArguments.checkNotNull(text, "text");
		if (text.isEmpty() || text.charAt(0) != '[' || text.charAt(text.length() - 1) != ']') {
			throw PbException.newInstance("Condition must be surrounded by square brackets.");
		}
		text = text.substring(1, text.length() - 1);
		PbStringList argv = BuildStmtStatement.splitArgv(text);

		return parse(argv);
	}

	public static BuildStmtCondition parse(PbStringList argv) throws PbException {
		// The six runtime sets are filled through mutable builders, while the two flag sets start
		// empty and are replaced on each addition.
		PbRuntimeOsSet.Builder osSet = PbRuntimeOsSet.Builder.newInstance();
		PbRuntimeOsSet.Builder osNegatedSet = PbRuntimeOsSet.Builder.newInstance();
		PbRuntimeHardwareSet.Builder hardwareSet = PbRuntimeHardwareSet.Builder.newInstance();
		PbRuntimeHardwareSet.Builder hardwareNegatedSet = PbRuntimeHardwareSet.Builder.newInstance();
		PbRuntimeVariantSet.Builder variantSet = PbRuntimeVariantSet.Builder.newInstance();
		PbRuntimeVariantSet.Builder variantNegatedSet = PbRuntimeVariantSet.Builder.newInstance();
		PbStrictFlagSet<BuildParserConditionFlag> conditionFlags = PbStrictFlagSet.getEmptyInstance();
		PbStrictFlagSet<BuildParserConditionFlag> conditionNegatedFlags = PbStrictFlagSet.getEmptyInstance();

		for (String arg : argv) {
			// Only one leading '!' is removed, so "!x" is looked up as "x" and goes to the negated
			// set, while "!!x" is looked up as "!x".
			boolean negate = false;
			if (arg.startsWith(Character.toString('!'))) {
				negate = true;
				arg = arg.substring(1);
			}
			// Lookup order is OS, then hardware, then variant, then condition flag; an identifier
			// that two kinds accept is filed under the first one that matches, and continue skips
			// the later lookups.
			PbOptional<PbRuntimeOs> os = PbRuntimeOs.fromIdentifier(arg);
			if (os.isPresent()) {
				if (!negate) {
					osSet.add(os.get());
				} else {
					osNegatedSet.add(os.get());
				}
				continue;
			}
			PbOptional<PbRuntimeHardware> hardware = PbRuntimeHardware.fromIdentifier(arg);
			if (hardware.isPresent()) {
				if (!negate) {
					hardwareSet.add(hardware.get());
				} else {
					hardwareNegatedSet.add(hardware.get());
				}
				continue;
			}
			PbOptional<PbRuntimeVariant> variant = PbRuntimeVariant.fromIdentifier(arg);
			if (variant.isPresent()) {
				if (!negate) {
					variantSet.add(variant.get());
				} else {
					variantNegatedSet.add(variant.get());
				}
				continue;
			}
			PbOptional<BuildParserConditionFlag> conditionFlag = BuildParserConditionFlag.fromString(arg);
			if (conditionFlag.isPresent()) {
				if (!negate) {
					// addFlags returns the updated set, so its result has to be assigned back or
					// the flag would be lost.
					conditionFlags = conditionFlags.addFlags(conditionFlag.get());
				} else {
					conditionNegatedFlags = conditionNegatedFlags.addFlags(conditionFlag.get());
				}
				continue;
			}
			// An element that no lookup accepts aborts the whole parse; nothing parsed so far is
			// returned.
			throw PbException.newInstanceFmt("Condition element is invalid. Condition element: '%s'", arg);
		}
		// Built through newInstance rather than the constructor, so an argument list that yields
		// no elements ends up as EMPTY_INSTANCE.
		return newInstance(
		        osSet.build(),
		        osNegatedSet.build(),
		        hardwareSet.build(),
		        hardwareNegatedSet.build(),
		        variantSet.build(),
		        variantNegatedSet.build(),
		        conditionFlags,
		        conditionNegatedFlags);
	}

	/**
	 * Positive and negated sets are kept apart per kind; toString prefixes every element of a
	 * negated set with '!'.
	 */
	private final PbRuntimeOsSet osSet;
	private final PbRuntimeOsSet osNegatedSet;
	private final PbRuntimeHardwareSet hardwareSet;
	private final PbRuntimeHardwareSet hardwareNegatedSet;
	private final PbRuntimeVariantSet variantSet;
	private final PbRuntimeVariantSet variantNegatedSet;
	private final PbStrictFlagSet<BuildParserConditionFlag> conditionFlags;
	private final PbStrictFlagSet<BuildParserConditionFlag> conditionNegatedFlags;
	/**
	 * Cached hash code; 0 means not yet computed.
	 */
	private int hash;

	private BuildStmtCondition(
	        PbRuntimeOsSet osSet,
	        PbRuntimeOsSet osNegatedSet,
	        PbRuntimeHardwareSet hardwareSet,
	        PbRuntimeHardwareSet hardwareNegatedSet,
	        PbRuntimeVariantSet variantSet,
	        PbRuntimeVariantSet variantNegatedSet,
	        PbStrictFlagSet<BuildParserConditionFlag> conditionFlags,
	        PbStrictFlagSet<BuildParserConditionFlag> conditionNegatedFlags) {
		// Every set is required to be non-null; an empty set, never null, stands for "no elements
		// of this kind".
		PbArguments.checkNotNull(osSet, "osSet");
		PbArguments.checkNotNull(osNegatedSet, "osNegatedSet");
		PbArguments.checkNotNull(hardwareSet, "hardwareSet");
		PbArguments.checkNotNull(hardwareNegatedSet, "hardwareNegatedSet");
		PbArguments.checkNotNull(variantSet, "variantSet");
		PbArguments.checkNotNull(variantNegatedSet, "variantNegatedSet");
		PbArguments.checkNotNull(conditionFlags, "conditionFlags");
		PbArguments.checkNotNull(conditionNegatedFlags, "conditionNegatedFlags");
		this.osSet = osSet;
		this.osNegatedSet = osNegatedSet;
		this.hardwareSet = hardwareSet;
		this.hardwareNegatedSet = hardwareNegatedSet;
		this.variantSet = variantSet;
		this.variantNegatedSet = variantNegatedSet;
		this.conditionFlags = conditionFlags;
		this.conditionNegatedFlags = conditionNegatedFlags;
	}

	/**
	 * True only when all eight sets are empty, which holds for EMPTY_INSTANCE.
	 */
	public boolean isEmpty() {
		return osSet.isEmpty()
		        && osNegatedSet.isEmpty()
		        && hardwareSet.isEmpty()
		        && hardwareNegatedSet.isEmpty()
		        && variantSet.isEmpty()
		        && variantNegatedSet.isEmpty()
		        && conditionFlags.isEmpty()
		        && conditionNegatedFlags.isEmpty();
	}

	public PbRuntimeOsSet getOsSet() {
		return osSet;
	}

	public PbRuntimeOsSet getOsNegatedSet() {
		return osNegatedSet;
	}

	public PbRuntimeHardwareSet getHardwareSet() {
		return hardwareSet;
	}

	public PbRuntimeHardwareSet getHardwareNegatedSet() {
		return hardwareNegatedSet;
	}

	public PbRuntimeVariantSet getVariantSet() {
		return variantSet;
	}

	public PbRuntimeVariantSet getVariantNegatedSet() {
		return variantNegatedSet;
	}

	public PbStrictFlagSet<BuildParserConditionFlag> getConditionFlags() {
		return conditionFlags;
	}

	public PbStrictFlagSet<BuildParserConditionFlag> getConditionNegatedFlags() {
		return conditionNegatedFlags;
	}

	@Override
	public final int hashCode() {
		// Computed on first use and stored in hash. If the combined value happens to be 0, it is
		// recomputed on every call, because 0 is also the "not computed" marker.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + osSet.hashCode();
			result = prime * result + osNegatedSet.hashCode();
			result = prime * result + hardwareSet.hashCode();
			result = prime * result + hardwareNegatedSet.hashCode();
			result = prime * result + variantSet.hashCode();
			result = prime * result + variantNegatedSet.hashCode();
			result = prime * result + conditionFlags.hashCode();
			result = prime * result + conditionNegatedFlags.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		// Compares the eight sets pairwise in field order and stops at the first difference; empty
		// conditions also match through the identity check because they share EMPTY_INSTANCE.
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BuildStmtCondition)) {
			return false;
		}
		BuildStmtCondition other = (BuildStmtCondition)obj;

		if (!osSet.equals(other.osSet)) {
			return false;
		}
		if (!osNegatedSet.equals(other.osNegatedSet)) {
			return false;
		}
		if (!hardwareSet.equals(other.hardwareSet)) {
			return false;
		}
		if (!hardwareNegatedSet.equals(other.hardwareNegatedSet)) {
			return false;
		}
		if (!variantSet.equals(other.variantSet)) {
			return false;
		}
		if (!variantNegatedSet.equals(other.variantNegatedSet)) {
			return false;
		}
		if (!conditionFlags.equals(other.conditionFlags)) {
			return false;
		}
		if (!conditionNegatedFlags.equals(other.conditionNegatedFlags)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		// Writes the sets in field order: OS, hardware, variant, then flags, each positive set
		// before its negated set, with every element followed by a space.
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (PbRuntimeOs os : osSet) {
			sb.append(os.getIdentifier());
			sb.append(" ");
		}
		for (PbRuntimeOs osNegated : osNegatedSet) {
			sb.append('!');
			sb.append(osNegated.getIdentifier());
			sb.append(" ");
		}
		for (PbRuntimeHardware hardware : hardwareSet) {
			sb.append(hardware.getIdentifier());
			sb.append(" ");
		}
		for (PbRuntimeHardware hardwareNegated : hardwareNegatedSet) {
			sb.append('!');
			sb.append(hardwareNegated.getIdentifier());
			sb.append(" ");
		}
		for (PbRuntimeVariant variant : variantSet) {
			sb.append(variant.getIdentifier());
			sb.append(" ");
		}
		for (PbRuntimeVariant variantNegated : variantNegatedSet) {
			sb.append('!');
			sb.append(variantNegated.getIdentifier());
			sb.append(" ");
		}
		for (BuildParserConditionFlag conditionFlag : conditionFlags) {
			sb.append(conditionFlag.toString());
			sb.append(" ");
		}
		for (BuildParserConditionFlag conditionFlagNegated : conditionNegatedFlags) {
			sb.append('!');
			sb.append(conditionFlagNegated.toString());
			sb.append(" ");
		}
		// Drops the trailing space only when something was appended after '['. An OS "a" plus a
		// negated flag "f" gives "[a !f]", and an empty condition gives "[]".
		if (sb.length() != 1) {
			sb.setLength(sb.length() - 1);
		}

		sb.append(']');
		return sb.toString();
	}
}
