package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * The implementing class should be immutable.<br>
 * <br>
 * Example:
 *
 * <pre>
 * public final class ExampleClass implements PbDeprecatedIDeepClonable
 * {
 * 	private final PbDeprecatedImmutableClass value; // 1) a immutable class
 * 	private final int value2; // 2) or a primitive type
 * 	private final int[] value3; // 3) only shallow clone, or deep clone
 *
 * 	//...
 *
 * 	\@SuppressWarnings("unchecked")
 * 	\@Override
 * 	public ExampleClass deepClone()
 * 	{
 * 		return new ExampleClass(value, value2, value3.clone());
 * 	}
 * }
 * </pre>
 */
public interface PbDeprecatedIDeepClonable
{
	/**
	 * Makes a deep clone of <b>THIS</b> object.
	 *
	 * @return the clone.
	 */
	public Object deepClone();
}
