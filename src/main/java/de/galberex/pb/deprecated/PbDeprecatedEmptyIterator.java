/*
 * Iterator with no elements: hasNext is always false, next always throws NoSuchElementException,
 * and remove throws IllegalStateException.
 */
package de.galberex.pb.deprecated;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator without elements.
 */
public class PbDeprecatedEmptyIterator<T> implements Iterator<T>
{
  @Override
  public boolean hasNext()
  {
    return false;
  }

  @Override
  public T next()
  {
    throw new NoSuchElementException();
  }

  @Override
  public void remove()
  {
    throw new IllegalStateException();
  }
}
