package de.galberex.pb;

import java.util.NoSuchElementException;

/**
 * This class represents an optional out parameter of a function or method. If the out parameter is
 * present, then the value can be set, read, unset, and checked if it is set.
 *
 * @param <O>
 *          The type of the out parameter value.
 *
 * @concurrency <p>This class is mutable and therefore neither immutable nor thread-safe.
 */
public abstract class PbOptOut<O> {
  ///////////////////////////////////////////////////////////////////////////////////////////////
  // CLASS FIELDS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  @SuppressWarnings("rawtypes")
  private static final PbOptOut EMPTY_INSTANCE = new OptOutEmpty();

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // STATIC FACTORY METHODS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Gets an empty instance that does not represent an optional out parameter.
   *
   * @param <O>
   *          The type of the out parameter value.
   * @return
   *         the empty instance.
   */
  @SuppressWarnings("unchecked")
  public static <O> PbOptOut<O> getEmptyInstance() {
    // A single shared stateless instance serves every type parameter. The unchecked assignment is
    // sound because OptOutEmpty never stores or returns an O.
    return EMPTY_INSTANCE;
  }

  /**
   * Instantiates a new opt out.
   *
   * @param <O>
   *          The type of the out parameter value.
   * @return
   *         the new instance that represents an optional out parameter.
   */
  public static <O> PbOptOut<O> newInstance() {
    // Each call returns a separate mutable holder that starts out unset.
    return new OptOutPresent<O>();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // INITIALIZATION
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Instantiates a new opt out.
   */
  private PbOptOut() {}

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // ABSTRACT METHODS
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Checks if the out parameter value is present.
   *
   * @return
   *         <tt>true</tt> if the out parameter value is present.
   */
  public abstract boolean isPresent();

  /**
   * Checks if the out parameter value was set.
   *
   * @return
   *         <tt>true</tt> if the out parameter value was set.
   */
  public abstract boolean isSet();

  /**
   * Gets the out parameter value.
   *
   * @return
   *         the out parameter value if set.
   * @throws UnsupportedOperationException
   *           if the out parameter is not present.
   * @throws NoSuchElementException
   *           if the out parameter value was not set.
   */
  public abstract O get();

  /**
   * Sets the out parameter value. If the out parameter has already been set, then this operation
   * overwrites the old value.
   *
   * @param object
   *          The value to be set for the out parameter.
   * @throws UnsupportedOperationException
   *           if the out parameter is not present.
   * @throws NullPointerException
   *           if <tt>object</tt> is null.
   */
  public abstract void set(O object);

  /**
   * Removes the out parameter value. The out parameter value can still be absent or present after
   * the operation was performed.
   *
   * @throws UnsupportedOperationException
   *           if the out parameter value is absent.
   */
  public abstract void unset();

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // INNER CLASSES
  ///////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * The optional out parameter implementation where the optional is not present.
   *
   * @param <O>
   *          The type of the out parameter value.
   *
   * @concurrency <p>This class has no state and is therefore thread-safe.
   */
  private static final class OptOutEmpty<O> extends PbOptOut<O> {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // CLASS FIELDS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private static final String NOT_PRESENT_ERRPR_MSG = "Optional out parameter is not present.";

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private OptOutEmpty() {}

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#isPresent()
     */
    @Override
    public boolean isPresent() {
      return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#isSet()
     */
    @Override
    public boolean isSet() {
      // Even asking whether a value is set throws here. Callers must check isPresent() first.
      throw new UnsupportedOperationException(NOT_PRESENT_ERRPR_MSG);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#get()
     */
    @Override
    public O get() {
      throw new UnsupportedOperationException(NOT_PRESENT_ERRPR_MSG);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#set(java.lang.Object)
     */
    @Override
    public void set(O object) {
      throw new UnsupportedOperationException(NOT_PRESENT_ERRPR_MSG);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#unset()
     */
    @Override
    public void unset() {
      throw new UnsupportedOperationException(NOT_PRESENT_ERRPR_MSG);
    }
  }

  /**
   * The optional out parameter implementation where the optional is present.
   *
   * @param <O>
   *          The type of the out parameter value.
   *
   * @concurrency <p>This class is mutable and therefore neither immutable nor thread-safe.
   */
  private static final class OptOutPresent<O> extends PbOptOut<O> {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // CLASS FIELDS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private O object;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private OptOutPresent() {}

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#isPresent()
     */
    @Override
    public boolean isPresent() {
      return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#isSet()
     */
    @Override
    public boolean isSet() {
      // null marks "not set", which is why set() rejects null.
      return (object != null);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#get()
     */
    @Override
    public O get() {
      if (object != null)
        return object;

      // Reading before set(), or after unset(), throws instead of returning null.
      throw new NoSuchElementException();
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#set(java.lang.Object)
     */
    @Override
    public void set(O object) {
      // A null value would be indistinguishable from "unset", so it is rejected.
      PbArguments.checkNotNull(object, "object");

      this.object = object;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galberex.pb.PbOptOut#unset()
     */
    @Override
    public void unset() {
      // unset() on an unset holder is allowed and leaves it unset.
      this.object = null;
    }
  }
}
