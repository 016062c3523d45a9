/*
 * Iterable returning a new PbDeprecatedEmptyIterator from each iterator() call.
 */
package de.galberex.pb.deprecated;

import java.util.Iterator;

public class PbDeprecatedEmptyIterable<T> implements Iterable<T>
{
  @Override
  public Iterator<T> iterator()
  {
    return new PbDeprecatedEmptyIterator<T>();
  }
}
