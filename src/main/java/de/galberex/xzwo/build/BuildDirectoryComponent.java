package de.galberex.xzwo.build;

/**
 * Directory component (one name between separators) held as plain text; equality, hashing and
 * order use only that text, so restricted and unrestricted components with the same text are
 * equal.
 */
public abstract class BuildDirectoryComponent implements Comparable<BuildDirectoryComponent> {

	protected final String component;

	/**
	 * component must not be null: hashCode, equals and compareTo all call methods on it, and
	 * nothing here checks it.
	 */
	protected BuildDirectoryComponent(String component) {
		this.component = component;
	}

	/**
	 * These methods are final, so no subclass can widen equality beyond component; equals,
	 * hashCode and compareTo agree with each other.
	 */
	@Override
	public final int hashCode() {
		return component.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof BuildDirectoryComponent)) {
			return false;
		}

		BuildDirectoryComponent other = (BuildDirectoryComponent) obj;

		if (!component.equals(other.component)) {
			return false;
		}

		return true;
	}

	@Override
	public final String toString() {
		return component;
	}

	@Override
	public final int compareTo(BuildDirectoryComponent other) {
		// Ordinal String order, so "B" sorts before "a".
		return component.compareTo(other.component);
	}

}
