/*
 * Base for file names: a wrapped string that defines equality, hashing, ordering and text form.
 */
package de.galberex.xzwo.build;

public abstract class BuildFileName implements Comparable<BuildFileName> {

	protected final String fileName;

	protected BuildFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public final int hashCode() {
		return fileName.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		// The test is against the base class, so names of different subclasses with the same
		// string are equal.
		if (!(obj instanceof BuildFileName)) {
			return false;
		}

		BuildFileName other = (BuildFileName) obj;

		if (!fileName.equals(other.fileName)) {
			return false;
		}

		return true;
	}

	@Override
	public final String toString() {
		return fileName;
	}

	@Override
	public final int compareTo(BuildFileName other) {
		// Ordering is String.compareTo by UTF-16 code unit, so for example "B" sorts before "a".
		return fileName.compareTo(other.fileName);
	}

}
