package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Exception helper class.
 * 
 */
public final class Exceptions {

	/**
	 * Lets callers pick a throwable from a cause chain by test() and turn the first match into a
	 * result with transform().
	 */
	public interface Extractor<T> {

		boolean test(Throwable throwable);

		T transform(Throwable throwable);
	}

	/**
	 * Throws the passed throwable, if it is an {@code RuntimeException} or an
	 * {@code Error} instance. Otherwise a {@code RuntimeException} instance is
	 * thrown with the {@code throwable} as cause.
	 * 
	 * @param throwable The throwable to throw. Is never unwrapped.
	 */
	public static void throwThrowable(final Throwable throwable) {
		PbArguments.checkNotNull(throwable, "throwable");
		// Unchecked throwables are rethrown as they are, so callers see the original type.
		if (throwable instanceof RuntimeException) {
			throw (RuntimeException) throwable;
		} else if (throwable instanceof Error) {
			throw (Error) throwable;
		}
		// Checked throwables cannot be thrown from a method without a throws clause, so they are
		// wrapped with the original as cause.
		throw new RuntimeException("Unknown throwable.", throwable);
	}

	/**
	 * Extracts the first throwable accepted by the extractor from the cause chain
	 * of {@code instance} using the transformation of the extractor.
	 * 
	 * @param instance  The instance to analyse the cause chain from.
	 * @param extractor The extractor instance that contains the predicate method to
	 *                  test and the transformation method to transform the
	 *                  accepted throwable into the result instance.
	 * @return Empty if no throwable in the cause chain satisfies the condition of
	 *         the extractor; otherwise the first extracted instance is returned.
	 * @throws NullPointerException if {@code instance} or {@code extractor} is
	 *                              {@code null}.
	 */
	public static <T> PbOptional<? extends T> extract(final Throwable instance, final Extractor<T> extractor) {
		PbArguments.checkNotNull(extractor, "extractor");
		PbArguments.checkNotNull(instance, "instance");
		Throwable current = instance;
		// The instance itself is tested before any of its causes, so a matching top-level
		// throwable wins.
		do {
			if (extractor.test(current)) {
				return PbOptional.of(extractor.transform(current));
			}
			// The walk ends at the first null cause; a cause chain that loops back on itself would
			// keep this loop going.
			current = current.getCause();
		} while (current != null);
		return PbOptional.empty();
	}

	/**
	 * Extracts a throwable instance that will pass the {@link Class#isInstance(Object)}
	 * test with the class {@code exceptionClass}, so from an assignment point of
	 * view, if
	 * 
	 * <pre>
	 * throwable = instance;
	 * </pre>
	 * 
	 * is possible. This method searches the whole chain of <i>causes</i>.
	 * 
	 * @param instance       The instance to analyse the cause chain from.
	 * @param exceptionClass The class the throwable instance is checked against.
	 * @return Empty if no throwable in the cause chain is an instance of
	 *         {@code exceptionClass}; otherwise the first matching instance is
	 *         returned, cast to {@code exceptionClass}.
	 * @throws NullPointerException if {@code instance} or {@code exceptionClass} is
	 *                              {@code null}.
	 */
	@GwtIncompatible
	public static <T extends Throwable> PbOptional<? extends T> extract(final Throwable instance, final Class<T> exceptionClass) {
		PbArguments.checkNotNull(exceptionClass, "exceptionClass");
		PbArguments.checkNotNull(instance, "instance");
		Throwable current = instance;
		do {
			// isInstance also matches subclasses of exceptionClass, not only the exact class.
			if (exceptionClass.isInstance(current)) {
				return PbOptional.of(exceptionClass.cast(current));
			}
			current = current.getCause();
		} while (current != null);
		return PbOptional.empty();
	}

	private Exceptions() {
		super();
	}

}
