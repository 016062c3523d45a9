package de.galberex.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import de.galberex.pb.PbArguments;

/**
 * Utility class to provide functions to operate with direct {@link java.nio.Buffer}s.
 */
public final class DirectBufferUtils {

  /**
   * Releases and destroys the given direct {@link java.nio.Buffer} via its cleaner, if one can be
   * obtained reflectively. After invocation of this method, the given buffer is no longer usable!
   * Buffers that are not direct are left untouched.
   * @param buffer Direct {@link java.nio.Buffer} to release, never {@code null}.
   * @return Always {@code null}, regardless of whether the release succeeded.
   * @param <B> Type of the {@link java.nio.Buffer}.
   * @throws IllegalArgumentException if {@code buffer == null}.
   */
  public static <B extends java.nio.Buffer> B release(final B buffer) {
    // Check arguments
    PbArguments.checkNotNull(buffer, "buffer");

    // A heap buffer has no native memory to free, so it is returned as null without any reflective
    // calls.
    if (!buffer.isDirect()) {
      return null;
    }

    // Obtain the Buffer's cleaner method
    Method cleanerMethod;
    try {
      // The cleaner is looked up by name on the runtime class, so any failure to find or reach it
      // ends the release silently instead of throwing.
      cleanerMethod = buffer.getClass().getMethod("cleaner");
    } catch (NoSuchMethodException | SecurityException e) {
      return null;
    }
    // setAccessible can throw at runtime if the platform denies access; that exception is not
    // caught here and reaches the caller.
    cleanerMethod.setAccessible(true);

    // Invoke the Buffer's cleaner method
    Object cleaner;
    try {
      cleaner = cleanerMethod.invoke(buffer);
    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      // Each reflective step maps its failure to a null return, so the caller cannot tell a freed
      // buffer from one that was left untouched.
      return null;
    }
    // Slices and duplicates have no cleaner; their memory is owned by another buffer.
    if (cleaner == null) {
      return null;
    }

    // Obtain the Buffer's cleaner instance's clean method
    Method cleanMethod;
    try {
      cleanMethod = cleaner.getClass().getMethod("clean");
    } catch (NoSuchMethodException | SecurityException e) {
      return null;
    }
    cleanMethod.setAccessible(true);

    // Invoke the Buffer's cleaner instance's clean method
    try {
      // After this call the native memory is gone and any further access to the buffer is invalid.
      cleanMethod.invoke(cleaner);
    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      return null;
    }

    // Return 'null' i.e. the Buffer has successfully been released
    return null;
  }

  // Suppress default constructor for non-instantiability
  private DirectBufferUtils() {

    // Nothing to do here.
  }
}
