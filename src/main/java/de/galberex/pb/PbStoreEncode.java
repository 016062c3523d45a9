/*
 * Serializes a store into bytes through the native library, either with a header or in a
 * headerless encoding. Each family has three layers. The file variant optionally creates parent
 * directories and opens a buffered stream. The stream variant encodes to a buffer and then writes
 * it out. The buffer variant converts the store, and the header where used, into native
 * structures, calls the native encoder and turns the result into a Java-side buffer. Native
 * handles are released in nested finally blocks in reverse order of creation, so each one is
 * released even when a later step throws.
 */
package de.galberex.pb;

import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.pb.jna.PbJnaStoreHeader;
import de.galberex.base.refcount.References;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class PbStoreEncode
{
  public static void encode(final File file, final PbStore store, final PbStoreHeader storeHeader,
    final boolean createDirectories) throws PbException
  {
    PbArguments.checkNotNull(file, "file");

    // a file without a parent lives in the working directory, nothing to create
    if (createDirectories && file.getParentFile() != null)
    {
      try
      {
        Files.createDirectories(file.getParentFile().toPath());
      }
      catch (final IOException e)
      {
        throw PbIOException.newInstance(e);
      }
    }

    final OutputStream out;
    try
    {
      // FileOutputStream creates the file or truncates an existing one. A failure to open is
      // rethrown as the library's IO exception.
      out = new BufferedOutputStream(new FileOutputStream(file));
    }
    catch (final FileNotFoundException e)
    {
      throw PbIOException.newInstance(e);
    }

    try
    {
      encode(out, store, storeHeader);
    }
    finally
    {
      // Closing flushes the buffered stream, so a write error can surface here rather than inside
      // encode. An exception thrown from this finally replaces any exception already propagating
      // from encode.
      try
      {
        out.close();
      }
      catch (final IOException e)
      {
        throw PbIOException.newInstance(e);
      }
    }
  }

  public static void encode(final OutputStream out, final PbStore store, final PbStoreHeader storeHeader)
    throws PbException
  {
    PbArguments.checkNotNull(out, "out");

    // The whole encoding is built in memory before anything is written, so an encoding failure
    // writes no bytes to out.
    final PbBuffer buffer = encode(store, storeHeader);

    try
    {
      buffer.read(out);
    }
    catch (final IOException e)
    {
      throw PbIOException.newInstance(e);
    }
  }

  public static PbBuffer encode(final PbStore store, final PbStoreHeader storeHeader)
  {
    // Each native object gets its own finally, so a failure while creating the header still
    // releases the native store.
    final PbJnaStore storeJna = PbJnaStore.createFrom(store);

    try
    {
      final PbJnaStoreHeader storeHeaderJna = PbJnaStoreHeader.createFrom(storeHeader);

      try
      {
        final PbJnaBuffer resultJna = PbJnaBuffer.wrap(PbJnaLibrary.pbStoreEncode(storeJna._ptr(), storeHeaderJna
          ._ptr()));

        try
        {
          // toBuffer runs before the finally releases the native result, so the returned buffer is
          // produced while the native data is still held.
          return resultJna.toBuffer();
        }
        finally
        {
          References.cleanup(resultJna);
        }
      }
      finally
      {
        References.cleanup(storeHeaderJna);
      }
    }
    finally
    {
      References.cleanup(storeJna);
    }
  }

  public static String encodeHeaderlessJsonString(final PbStore store)
  {
    // The headerless JSON bytes are read back as a UTF-8 string.
    return encodeHeaderlessJson(store).readUtf8String();
  }

  public static PbBuffer encodeHeaderlessJson(final PbStore store)
  {
    return encodeHeaderless(store, PbStoreEncoding.HEADERLESS_JSON);
  }

  public static void encodeHeaderless(final File file, final PbStore store, final PbStoreEncoding encoding,
    final boolean createDirectories) throws PbException
  {
    PbArguments.checkNotNull(file, "file");

    // a file without a parent lives in the working directory, nothing to create
    if (createDirectories && file.getParentFile() != null)
    {
      try
      {
        Files.createDirectories(file.getParentFile().toPath());
      }
      catch (final IOException e)
      {
        throw PbIOException.newInstance(e);
      }
    }

    final OutputStream out;
    try
    {
      out = new BufferedOutputStream(new FileOutputStream(file));
    }
    catch (final FileNotFoundException e)
    {
      throw PbIOException.newInstance(e);
    }

    try
    {
      encodeHeaderless(out, store, encoding);
    }
    finally
    {
      try
      {
        out.close();
      }
      catch (final IOException e)
      {
        throw PbIOException.newInstance(e);
      }
    }
  }

  public static void encodeHeaderless(final OutputStream out, final PbStore store, final PbStoreEncoding encoding)
    throws PbException
  {
    PbArguments.checkNotNull(out, "out");

    final PbBuffer buffer = encodeHeaderless(store, encoding);

    try
    {
      buffer.read(out);
    }
    catch (final IOException e)
    {
      throw PbIOException.newInstance(e);
    }
  }

  public static PbBuffer encodeHeaderless(final PbStore store, final PbStoreEncoding encoding)
  {
    PbArguments.checkNotNull(encoding, "encoding");
    // Only the headerless members, ids 4 to 7, are accepted. For example, JSON fails this check
    // while HEADERLESS_JSON passes, because this path builds no header.
    PbArguments.checkTrue(encoding.isHeaderless(), "encoding.isHeaderless()");

    final PbJnaStore storeJna = PbJnaStore.createFrom(store);

    try
    {
      // The enum is mapped to its native counterpart. No header structure exists on this path, so
      // only the store and the result need cleanup.
      final PbJnaBuffer resultJna = PbJnaBuffer.wrap(PbJnaLibrary.pbStoreEncodeHeaderless(storeJna._ptr(),
        PbJnaEnumUtils.toJna(encoding)));

      try
      {
        return resultJna.toBuffer();
      }
      finally
      {
        References.cleanup(resultJna);
      }
    }
    finally
    {
      References.cleanup(storeJna);
    }
  }

  /**
   * The private constructor prevents instances of this static-only utility.
   */
  private PbStoreEncode()
  {
  }
}
