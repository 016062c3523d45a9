/*
 * File path split into a directory and a file name, in restricted and unrestricted variants. parse
 * splits text on slashes, checks the last segment as the name and the rest as directory
 * components, and builds the matching subclass; fromString wraps it to return an empty PbOptional
 * instead of throwing. Equality, hashing and ordering use the directory and then the name, and the
 * hash is cached after first use.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

public abstract class BuildFile<BD extends BuildDirectory<?, ?, ?>, BFN extends BuildFileName> implements Comparable<BuildFile<?, ?>> {

	/**
	 * Splitting with limit -1 keeps empty segments, so "a//b" gives three parts and a trailing
	 * slash leaves an empty name, which fails restricted isOk with "File name is invalid.". Text
	 * with no slash gives one part, no directory components and so the empty directory instance.
	 */
	public static BuildFile<?, ?> parse(String text, boolean restricted) throws PbParsingException {
		BuildFileName name;
		BuildDirectory<?, ?, ?> directory;
		String[] parts = text.split("\\/", -1);
		int length = parts.length;

		try {
			if (restricted) {
				name = BuildFileNameRestricted.fromStringOrFail(parts[length - 1]);
			} else {
				name = BuildFileNameUnrestricted.fromStringOrFail(parts[length - 1]);
			}
		} catch (PbException e) {
			throw PbParsingException.newInstance("File name is invalid.");
		}

		// The parts before the last one, indices 0 to length-1, are the directory components.
		length = length - 1;

		// Any component that fails validation aborts with one generic message; the offending
		// segment is not named.
		try {
			if (restricted) {

				BuildDirectoryComponentRestrictedList.Builder components = BuildDirectoryComponentRestrictedList.Builder.newInstance(length);

				for (int i = 0; i < length; i++) {
					components.add(BuildDirectoryComponentRestricted.fromStringOrFail(parts[i]));
				}
				directory = BuildDirectoryRestricted.newInstance(components.build());

			} else {

				BuildDirectoryComponentUnrestrictedList.Builder components = BuildDirectoryComponentUnrestrictedList.Builder.newInstance(length);

				for (int i = 0; i < length; i++) {
					components.add(BuildDirectoryComponentUnrestricted.fromStringOrFail(parts[i]));
				}
				directory = BuildDirectoryUnrestricted.newInstance(components.build());

			}
		} catch (PbException e) {
			throw PbParsingException.newInstance("Directory is invalid.");
		}

		// The casts hold because the directory and name were both built under the same restricted
		// flag above.
		if (restricted) {
			return BuildFileRestricted.newInstance((BuildDirectoryRestricted) directory, (BuildFileNameRestricted) name);
		} else {
			return BuildFileUnrestricted.newInstance((BuildDirectoryUnrestricted) directory, (BuildFileNameUnrestricted) name);
		}

	}

	public static PbOptional<BuildFile<?, ?>> fromString(String text, boolean restricted) {
		try {
			return PbOptional.of(parse(text, restricted));
		} catch (PbParsingException e) {
			return PbOptional.empty();
		}
	}

	protected final BD directory;
	protected final BFN name;

	protected BuildFile(BD directory, BFN name) {
		PbArguments.checkNotNull(directory, "directory");
		PbArguments.checkNotNull(name, "name");
		this.directory = directory;
		this.name = name;
	}

	public BD getDirectory() {
		return directory;
	}

	public BFN getName() {
		return name;
	}

	/**
	 * Non-recursive means the file sits directly in parent, checked by directory equality;
	 * recursive defers to the directory's own isChild.
	 */
	public final boolean isChild(BuildDirectory<?, ?, ?> parent, boolean recursive) {
		PbArguments.checkNotNull(parent, "parent");
		if (!recursive) {
			return directory.equals(parent);
		} else {
			return directory.isChild(parent, recursive);
		}
	}

	/**
	 * Cached hash with 0 meaning not yet computed, so a hash that really is 0 is recomputed on
	 * every call.
	 */
	private int hash;

	@Override
	public final int hashCode() {

		int result = hash;

		if (result != 0) {
			return result;
		}

		final int prime = 31;
		result = 1;

		result = prime * result + directory.hashCode();
		result = prime * result + name.hashCode();

		hash = result;

		return result;
	}

	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof BuildFile)) {
			return false;
		}

		final BuildFile<?, ?> other = (BuildFile<?, ?>) obj;

		// Returns early only when both hashes are already cached and differ, since equal files
		// must have equal hashes.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!directory.equals(other.directory)) {
			return false;
		}

		if (!name.equals(other.name)) {
			return false;
		}

		return true;
	}

	@Override
	public final String toString() {
		// A file in the empty directory prints as its bare name.
		if (directory.getComponents().isEmpty()) {
			return name.toString();
		}
		return directory.toString() + name.toString();
	}

	@Override
	public final int compareTo(BuildFile<?, ?> o) {
		// PbObjects.compare is chained with the running result, first over the directories and
		// then over the names.
		int result = 0;
		result = PbObjects.compare(result, directory, o.directory);
		result = PbObjects.compare(result, name, o.name);
		return result;
	}

}
