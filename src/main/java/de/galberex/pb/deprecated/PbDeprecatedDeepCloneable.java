package de.galberex.pb.deprecated;

/**
 * A class returning a deep copy of itself typed as C.
 */
public interface PbDeprecatedDeepCloneable<C> {

	/**
	 * Creates and returns a deep copy of this object. The precise meaning of
	 * "deep copy" may depend on the class of the object. The general intent is
	 * that, for any object {@code pbobj}, the expression:
	 * <blockquote>
	 * 
	 * <pre>
	 * pbobj == pbobj.deepClone()
	 * </pre>
	 * 
	 * </blockquote> will be {@code false}. There is no absolute guarantee that
	 * this is true. However, there should be a very strong expectation for it.
	 * 
	 * <br>
	 * <br>
	 * 
	 * It is also to be guaranteed, that :
	 * <blockquote>
	 * 
	 * <pre>
	 * pbobj.deepClone().getClass() == pbobj.getClass()
	 * </pre>
	 * 
	 * </blockquote> will be {@code true}. Again, there is no absolute guarantee
	 * that this is true. However, as far as possible an implementation should
	 * enforce this.
	 * 
	 * <br>
	 * <br>
	 * 
	 * It is also to be guaranteed, that :
	 * <blockquote>
	 * 
	 * <pre>
	 * pbobj.deepClone().equals(pbobj)
	 * </pre>
	 * 
	 * </blockquote> will be {@code true}, if the original object would also
	 * passes this check in the original state.
	 * 
	 * <br>
	 * 
	 * <br>
	 * 
	 * Depending on the implementation of this method this means that the
	 * original object is modified while a clone is created and this check will
	 * pass or not.
	 * 
	 * @return a deep copy of this object.
	 */
	public C deepClone();

}
