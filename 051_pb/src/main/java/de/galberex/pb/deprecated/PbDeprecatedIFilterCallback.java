package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * For use with {@link PbDeprecatedArray#filter}.
 *
 * @param <T> The data type that stored in the container.
 */
public interface PbDeprecatedIFilterCallback<T>
{
	/**
	 * Method for filter elements from a array.
	 *
	 * @param data The data to filter
	 *
	 * @return True or false
	 */
	public boolean passFilter(T data);
}
