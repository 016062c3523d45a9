/*
 * Represents the "info" directive: a set of run-time dependencies, a set of build-time
 * dependencies and a map of named values. parse walks the options that
 * BuildStmtInfoDirectiveOptSeq yields from the arguments and, for each one, reads the argument
 * from getArg() and files it according to its kind. toString writes the options back out with
 * escaped arguments, and equals and hashCode cover all three collections.
 */
package de.galberex.xzwo.build.stmt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbString;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStringSet;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.build.BuildFile;
import de.galberex.xzwo.build.BuildInfoNamedValueMap;
import de.galberex.xzwo.build.BuildInfoNamedValueName;
import de.galberex.xzwo.build.BuildInfoNamedValueNameInvalidException;
import de.galberex.xzwo.build.parser.BuildParser;

import java.util.Map;

public class BuildStmtInfoDirective implements BuildStmtPartDirective, BuildStmtProductDirective {
	public static final String KEYWORD = "info";

	/**
	 * Rejects null collections before building; unlike parse, this accepts collections built
	 * elsewhere.
	 */
	public static BuildStmtInfoDirective newInstance(
	        PbStringSet runTimeDependencies,
	        PbStringSet buildTimeDependencies,
	        BuildInfoNamedValueMap namedValues) {
		PbArguments.checkNotNull(runTimeDependencies, "runTimeDependencies");
		PbArguments.checkNotNull(buildTimeDependencies, "buildTimeDependencies");
		PbArguments.checkNotNull(namedValues, "namedValues");
		return new BuildStmtInfoDirective(runTimeDependencies, buildTimeDependencies, namedValues);
	}

	/**
	 * Each loop step calls next() and then reads that option's argument through getArg(), so the
	 * two calls must stay in this order.
	 */
	public static BuildStmtInfoDirective parse(PbStringList argv, BuildFile<?, ?> file, int line) throws PbException {
		PbStringSet.Builder runTimeDependencies = PbStringSet.Builder.newInstance();
		PbStringSet.Builder buildTimeDependencies = PbStringSet.Builder.newInstance();
		BuildInfoNamedValueMap.Builder namedValues = BuildInfoNamedValueMap.Builder.newInstance();

		BuildStmtInfoDirectiveOptSeq optSeq = BuildStmtInfoDirectiveOptSeq.newInstance(argv);
		while (optSeq.hasNext()) {
			BuildStmtInfoDirectiveOpt opt;
			try {
				opt = optSeq.next();
			} catch (PbException e) {
				// A failure to read the next option is reported with the file and line.
				throw PbException.newInstanceFmt(
				        "Getting next option failed. File: '%s', Line: %d",
				        file,
				        line);
			}
			switch (opt) {
			case OPTION_TYPE_RUN_TIME_DEPENDENCY: {
				// Each option kind requires an argument, and getArg() is asserted present before
				// it is read.
				PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
				runTimeDependencies.add(optSeq.getArg().get());
				break;
			}
			case OPTION_TYPE_BUILD_TIME_DEPENDENCY: {
				PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
				buildTimeDependencies.add(optSeq.getArg().get());
				break;
			}
			case OPTION_TYPE_NAMED_VALUE: {
				PbAsserts.assertPresent(optSeq.getArg(), "optSeq.getArg()");
				// Splits at the first '=' only, so "k=a=b" gives name "k" and value "a=b", while
				// "k" with no '=' gives one part and is rejected.
				String[] vec = optSeq.getArg().get().split(Character.toString('='), 2);
				if (vec.length != 2) {
					throw PbException.newInstanceFmt(
					        "Named value specification is invalid. Named value: %s, File: '%s', Line: %d",
					        optSeq.getArg().get(),
					        file,
					        line);
				}
				BuildInfoNamedValueName name;
				try {
					// Both the name and the value are trimmed, so " k = v " stores name "k" with
					// value "v".
					name = BuildInfoNamedValueName.fromStringOrFail(PbString.trim(vec[0]));
				} catch (BuildInfoNamedValueNameInvalidException e) {
					throw PbException.newInstanceFmt(
					        "Named value name is invalid. Name: %s, File: '%s', Line: %d",
					        e,
					        vec[0],
					        file,
					        line);
				}
				String value = PbString.trim(vec[1]);
				// A name may appear only once per directive; a repeat is an error rather than an
				// overwrite.
				if (namedValues.containsKey(name)) {
					throw PbException.newInstanceFmt(
					        "Duplicate named value specification found. Name: %s, File: '%s', Line: %d",
					        name,
					        file,
					        line);
				}
				namedValues.put(name, value);
				break;
			}
			// Reached only if an option kind is added without a case here.
			default:
				throw new UnimplementedEnumError(opt);
			}
		}
		// The constructor is used directly, so even an info line with no options produces a new
		// instance.
		return new BuildStmtInfoDirective(
		        runTimeDependencies.build(),
		        buildTimeDependencies.build(),
		        namedValues.build());
	}

	private final PbStringSet runTimeDependencies;
	private final PbStringSet buildTimeDependencies;
	private final BuildInfoNamedValueMap namedValues;
	/**
	 * Cached hash code; 0 means not yet computed, and equals uses it only when both sides have
	 * cached it.
	 */
	private int hash;

	@Override
	public String getKeyword() {
		return KEYWORD;
	}

	private BuildStmtInfoDirective(
	        PbStringSet runTimeDependencies,
	        PbStringSet buildTimeDependencies,
	        BuildInfoNamedValueMap namedValues) {
		this.runTimeDependencies = runTimeDependencies;
		this.buildTimeDependencies = buildTimeDependencies;
		this.namedValues = namedValues;
	}

	public PbStringSet getRunTimeDependencies() {
		return runTimeDependencies;
	}

	public PbStringSet getBuildTimeDependencies() {
		return buildTimeDependencies;
	}

	public BuildInfoNamedValueMap getNamedValues() {
		return namedValues;
	}

	@Override
	public final int hashCode() {
		// Computed lazily on first call; a true result of 0 is recomputed each time.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + runTimeDependencies.hashCode();
			result = prime * result + buildTimeDependencies.hashCode();
			result = prime * result + namedValues.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BuildStmtInfoDirective)) {
			return false;
		}
		BuildStmtInfoDirective other = (BuildStmtInfoDirective)obj;

		// Different hash values imply different objects
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!runTimeDependencies.equals(other.runTimeDependencies)) {
			return false;
		}
		if (!buildTimeDependencies.equals(other.buildTimeDependencies)) {
			return false;
		}
		if (!namedValues.equals(other.namedValues)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		// Writes the keyword, two tabs, then one "--option value" pair per entry, in the order
		// run-time, build-time, named values, with a trailing space after each.
		StringBuilder sb = new StringBuilder();
		sb.append(KEYWORD);
		sb.append("\t\t");
		for (String runTimeDependency : runTimeDependencies) {
			sb.append("--run-time-dependency");
			sb.append(" ");
			sb.append(BuildParser.escape(runTimeDependency));
			sb.append(" ");
		}
		for (String buildTimeDependency : buildTimeDependencies) {
			sb.append("--build-time-dependency");
			sb.append(" ");
			sb.append(BuildParser.escape(buildTimeDependency));
			sb.append(" ");
		}
		for (Map.Entry<BuildInfoNamedValueName, String> namedValue : namedValues.entrySet()) {
			sb.append("--named-value");
			sb.append(" ");
			// Name and value are rejoined with '=' and escaped as one argument, the same shape
			// parse splits apart.
			sb.append(BuildParser.escape(namedValue.getKey().toString() + '=' + namedValue.getValue()));
			sb.append(" ");
		}
		// Removes the last appended character, which is the trailing space after the final option.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}
}
