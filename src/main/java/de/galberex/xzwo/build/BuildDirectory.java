package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

/**
 * Represents a build directory made of directory components. The directory doesn't need to exist. The components are
 * either restricted ({@link BuildDirectoryComponentRestricted}) or unrestricted
 * ({@link BuildDirectoryComponentUnrestricted}).
 */
@SuppressWarnings("serial")
public abstract class BuildDirectory<DC extends BuildDirectoryComponent, //
		CL extends BuildDirectoryComponentList<DC, ?, CL>, //
		BD extends BuildDirectory<DC, CL, BD>> //
		implements Comparable<BuildDirectory<?, ?, ?>> {

	/**
	 * Parses the given string and creates a {@link BuildDirectory} instance from it. The string must end with a '/'.
	 * Each directory component is checked for validity.
	 * 
	 * @param dirStr
	 *            The directory as string.
	 * @param restricted
	 *            Whether restricted or unrestricted directory components are created.
	 * @return the new build directory instance.
	 * @throws PbParsingException
	 *             if the parsing failed.
	 */
	public static BuildDirectory<?, ?, ?> parse(String dirStr, boolean restricted)
			throws PbParsingException {
		// The limit -1 keeps trailing empty strings, so "a/b/" yields ["a", "b", ""] and the final
		// empty part proves the string ended with '/'.
		String[] dirParts = dirStr.split("\\/", -1);
		int dirPartsCount = dirParts.length;

		// A string without any '/' splits into a single part and is rejected here.
		if (dirPartsCount < 2)
			throw PbParsingException.newInstance("");
		// A non-empty last part means the string did not end with '/', for example "a/b" splits
		// into ["a", "b"].
		if (!dirParts[(dirPartsCount - 1)].isEmpty())
			throw PbParsingException.newInstance("");
		// The empty part after the final '/' is dropped from the count so the loops below see only
		// real components.
		--dirPartsCount;

		// Only "/" reaches this case, splitting into ["", ""]; it maps to the shared empty
		// directory instead of an empty component.
		if ((dirPartsCount == 1) && (dirParts[0].isEmpty()))
			return (restricted ? BuildDirectoryRestricted.getEmptyInstance() : BuildDirectoryUnrestricted
					.getEmptyInstance());

		if (restricted) {
			BuildDirectoryComponentRestrictedList.Builder components = //
					BuildDirectoryComponentRestrictedList.Builder.newInstance(dirParts.length);

			// A leading '/' as in "/a/" leaves an empty first component, which is passed to the
			// component check like any other part.
			for (int i = 0; i < dirPartsCount; ++i) {
				try {
					components.add(BuildDirectoryComponentRestricted.fromStringOrFail(dirParts[i]));
				} catch (BuildDirectoryComponentRestrictedInvalidException e) {
					// The index i in the message is zero based and counts components, not
					// characters.
					throw PbParsingException.newInstance(
							PbStrings.format("Parsing restricted directory component %d failed.", i),
							e);
				}
			}
			return BuildDirectoryRestricted.newInstance((BuildDirectoryComponentRestrictedList)components.build());
		}
		BuildDirectoryComponentUnrestrictedList.Builder components = BuildDirectoryComponentUnrestrictedList.Builder
				.newInstance(dirParts.length);

		// Same loop as the restricted branch, using unrestricted components and their exception
		// type.
		for (int i = 0; i < dirPartsCount; ++i)
			try {
				components.add(BuildDirectoryComponentUnrestricted.fromStringOrFail(dirParts[i]));
			} catch (BuildDirectoryComponentUnrestrictedInvalidException e) {
				throw PbParsingException.newInstance(
						PbStrings.format("Parsing unrestricted directory component %d failed.", i),
						e);
			}
		return BuildDirectoryUnrestricted.newInstance((BuildDirectoryComponentUnrestrictedList)components.build());
	}
	
	/**
	 * Parses the given string and returns a new build directory instance if the given string represents a valid
	 * directory.
	 * 
	 * @see #parse(String, boolean)
	 * @param dirStr
	 *            The directory string.
	 * @param restricted
	 *            Whether restricted or unrestricted directory components are created.
	 * @return an optional containing the new build directory instance if possible, else an empty optional.
	 */
	public static PbOptional<BuildDirectory<?, ?, ?>> fromString(String dirStr, boolean restricted) {
		try {
			return PbOptional.of(parse(dirStr, restricted));
		} catch (PbParsingException e) {
		}
		return PbOptional.empty();
	}
	
	protected final CL components;

	/**
	 * Cached hash code; zero means not yet computed, so a real hash of zero is recomputed on every
	 * call.
	 */
	private int hash;

	/**
	 * Construtor for subclasses to initialize a new build directory instance.
	 * 
	 * @param components
	 *            The directory components.
	 */
	protected BuildDirectory(CL components) {
		PbArguments.checkNotNull(components, "components");

		this.components = components;
	}

	/**
	 * Returns the directory components without the directory separators.
	 * 
	 * @return the components.
	 */
	public final CL getComponents() {
		return components;
	}

	/**
	 * Creates a new build directory instance, prepending the given build directory.
	 * 
	 * @param dir
	 *            The build directory to prepend.
	 * @return the new build directory.
	 */
	public final BD prepend(BD dir) {
		PbArguments.checkNotNull(dir, "dir");

		// The components of the given directory come first, followed by the components of this
		// directory.
		return copyOfImpl(components.prepend(dir.components));
	}

	/**
	 * Creates a new build directory instance, appending the given build directory.
	 * 
	 * @param dir
	 *            The build directory to append.
	 * @return the new build directory.
	 */
	public final BD append(BD dir) {
		PbArguments.checkNotNull(dir, "dir");

		return copyOfImpl(components.append(dir.components));
	}

	/**
	 * Creates a new build directory instance, prepending the given build directory component.
	 * 
	 * @param component
	 *            The build directory component to prepend.
	 * @return the new build directory.
	 */
	public final BD prependComponent(DC component) {
		PbArguments.checkNotNull(component, "component");

		return copyOfImpl(components.prependComponent(component));
	}

	/**
	 * Creates a new build directory instance, appending the given build directory component.
	 * 
	 * @param component
	 *            The build directory component to append.
	 * @return the new build directory.
	 */
	public final BD appendComponent(DC component) {
		PbArguments.checkNotNull(component, "component");

		return copyOfImpl(components.appendComponent(component));
	}

	/**
	 * Returns whether the directory has a parent or not.
	 * 
	 * @return true, if this instance represents a directory with parent(s).
	 */
	public final boolean hasParent() {
		// Any non-empty component list counts as having a parent, since removing the last
		// component always leaves a valid directory, possibly the empty one.
		return !components.isEmpty();
	}

	/**
	 * Returns the parent directory, if present. See {@link #hasParent()}.
	 * 
	 * @return an optional with the parent directory if present, otherwise an empty optional.
	 */
	public final PbOptional<BD> getParent() {
		// Empty components give no parent; a single component gives the empty directory "/".
		PbOptional<CL> parentComponents = components.removeTail();
		if (!parentComponents.isPresent())
			return PbOptional.empty();
		return PbOptional.of(copyOfImpl(parentComponents.get()));
	}

	/**
	 * Returns whether this build directory is the child of the given build directory . The parent case may be limited
	 * to a sub level relationship. In that case the given parent directory must be the directly above this instance.
	 * Otherwise all parents of this instance are allowed.
	 * 
	 * @param parent
	 *            The parent build directory.
	 * @param recursive
	 *            Whether the parent can be all directories above this instance or only the directly above.
	 * @return true, if the given build directory is a parent (recursive if allowed otherwise directly) of the this
	 *         instance.
	 */
	public final boolean isChild(BuildDirectory<?, ?, ?> parent, boolean recursive) {
		PbArguments.checkNotNull(parent, "parent");

		// The parent must be a prefix of this directory, so a longer parent can never match.
		if (parent.components.size() > components.size())
			return false;
		// In the non-recursive case the parent must have exactly one component less.
		if ((!recursive) && (parent.components.size() != components.size() - 1))
			return false;
		// An empty parent passes this loop, so with recursive set every directory is a child of
		// "/".
		for (int i = 0; i < parent.components.size(); ++i)
			if (!components.get(i).equals(parent.components.get(i)))
				return false;
		return true;
	}

	@Override
	public final int hashCode() {
		int result = hash;

		if (result == 0) {
			int prime = 31;
			result = 1;
			result = prime * result + components.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof BuildDirectory<?, ?, ?>))
			return false;
		BuildDirectory<?, ?, ?> other = (BuildDirectory<?, ?, ?>)obj;

		// Hashes are compared only when both are cached; differing cached hashes prove inequality
		// without comparing the components.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;

		if (!components.equals(other.components))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		// The empty directory prints as "/", matching the string that parse maps to the empty
		// instance.
		if (components.isEmpty())
			return Character.toString('/');
		StringBuilder sb = new StringBuilder();

		// Every component is followed by '/', so "a" and "b" print as "a/b/", which parse accepts
		// again.
		for (DC component : components)
			sb.append(component).append('/');

		return sb.toString();
	}

	@Override
	public final int compareTo(BuildDirectory<?, ?, ?> other) {
		return components.compareTo(other.components);
	}

	protected abstract BD copyOfImpl(CL newComponents);
}
