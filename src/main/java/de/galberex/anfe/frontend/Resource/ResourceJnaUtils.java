/*
 * Static helpers over the native resource file layer: list a directory, query the size or kind of
 * a path, create a directory and delete files. Each helper converts its path string to a native
 * name, returns a neutral result (an empty map, 0 or false) when that conversion fails, and
 * releases the native name in a finally block so it is freed on every exit.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.xzwo_jna.res.JnaResDirectory;
import de.galberex.xzwo_jna.res.JnaResDirectoryEntry;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.xzwo_jna.res.JnaResName;

import java.util.Iterator;
import java.util.Map;

public class ResourceJnaUtils
{
  public static ResDirectoryEntryMap listDirectory(final ResName path)
  {
    // Lists the directory named by the encoded resource name.
    return listDirectory(path.encode());
  }
  
  /**
   * Maps each entry's name component to an entry holding only its directory flag; an invalid path
   * or a failed listing gives an empty map.
   */
  public static ResDirectoryEntryMap listDirectory(final String pathStr)
  {
    PbArguments.checkNotNull(pathStr, "pathStr");

    final ResDirectoryEntryMap.Builder builder = ResDirectoryEntryMap.Builder.newInstance();

    final PbOptional<JnaResName> path = JnaResName.tryCreate(pathStr);

    try {
      if (!path.isPresent()) {
        return builder.build();
      }

      final PbOptional<JnaResDirectory> directory = JnaResFile.listDirectory(path.get());

      if (!directory.isPresent()) {
        return builder.build();
      }

      try {
        // Indexes run from 0 below the native length; the int counter is compared against the long
        // length.
        final long directorySize = directory.get().length();

        for (int i = 0; i < directorySize; i++) {
          final PbJnaString itemName = directory.get().nameAt(i);

          final String name;

          // Each native string and entry is read into a Java value and released at once, before
          // the next index.
          try {
            name = itemName.toString();
          } finally {
            References.cleanup(itemName);
          }

          final JnaResDirectoryEntry entry = directory.get().entryAt(i);

          final boolean isDirectory;

          try {
            isDirectory = entry.isDirectory();
          } finally {
            References.cleanup(entry);
          }

          final ResDirectoryEntry.Builder entryBuilder = ResDirectoryEntry.Builder.newInstance();
          entryBuilder.setDirectory(isDirectory);

          // Entry names that don't form a valid name component are left out of the map.
          final PbOptional<ResNameComponent> componentName = ResNameComponent
              .fromString(name);

          if (componentName.isPresent()) {
            builder.put(componentName.get(), entryBuilder.build());
          }
        }
      } finally {
        References.cleanup(directory);
      }
    } finally {
      References.cleanup(path);
    }

    return builder.build();
  }

  /**
   * Returns 0 for a path that can't be converted, which this value can't tell apart from an empty
   * file.
   */
  public static long fileSize(final String pathStr)
  {
    PbArguments.checkNotNull(pathStr, "pathStr");

    final PbOptional<JnaResName> path = JnaResName.tryCreate(pathStr);

    try {
      if (!path.isPresent()) {
        return 0;
      }

      return JnaResFile.fileSize(path.get());
    } finally {
      References.cleanup(path);
    }
  }

  /**
   * False for an unconvertible path; otherwise the native directory check decides.
   */
  public static boolean directoryExists(final String pathStr)
  {
    PbArguments.checkNotNull(pathStr, "pathStr");

    final PbOptional<JnaResName> path = JnaResName.tryCreate(pathStr);

    try {
      if (!path.isPresent()) {
        return false;
      }

      return JnaResFile.isDirectory(path.get());
    } finally {
      References.cleanup(path);
    }
  }

  public static boolean fileExists(final String pathStr)
  {
    PbArguments.checkNotNull(pathStr, "pathStr");

    final PbOptional<JnaResName> path = JnaResName.tryCreate(pathStr);

    try {
      if (!path.isPresent()) {
        return false;
      }

      // A path that exists and is not a directory.
      return JnaResFile.fileExists(path.get()) && !JnaResFile.isDirectory(path.get());
    } finally {
      References.cleanup(path);
    }
  }

  /**
   * Returns true at once when the directory already exists, otherwise the native create result;
   * false for an unconvertible path.
   */
  public static boolean createDirectory(final String pathStr)
  {
    PbArguments.checkNotNull(pathStr, "pathStr");

    final PbOptional<JnaResName> path = JnaResName.tryCreate(pathStr);

    try {
      if (!path.isPresent()) {
        return false;
      }

      if (JnaResFile.isDirectory(path.get())) {
        return true;
      }

      return JnaResFile.createDirectory(path.get());
    } finally {
      References.cleanup(path);
    }
  }

  /**
   * Deletes only the plain files directly under the directory and skips subdirectories. Each name
   * is resolved under pathStr.
   */
  public static boolean clearDirectory(final String pathStr) {
    // Goes through listDirectory, so an invalid or unreadable directory yields no entries and the
    // method returns false.
    final ResDirectoryEntryMap files = ResourceJnaUtils.listDirectory(pathStr);
    // Only the last attempted delete sets the result: with two files where the first delete fails
    // and the second succeeds, true is returned; with no plain files, false.
    boolean success = false;
    
    /* Filter for the trace files and delete them */

    Iterator<Map.Entry<ResNameComponent, ResDirectoryEntry>> entryMapIterator = files.entrySet().iterator();
    while (entryMapIterator.hasNext()) {
      final Map.Entry<ResNameComponent, ResDirectoryEntry> currentEntry = entryMapIterator.next();
      
      // ignore Directories
      if (currentEntry.getValue().isDirectory()) {
        continue;
      }

      // Each file's path is the directory string, a slash and the entry's name component.
      final PbOptional<JnaResName> fileName = JnaResName.tryCreate(pathStr + "/" + currentEntry.getKey());
      
      try {
        if (fileName.isPresent()) {
          success = JnaResFile.fileDelete(fileName.get());
        }
      } finally {
        References.cleanup(fileName);
      }
    }
    
    return success;
  }
  
  /**
   * Returns false when the name can't be converted or the native delete reports failure.
   */
  public static boolean deleteFile(final ResName filename) {
    PbArguments.checkNotNull(filename, "filename");
    
    boolean success = false;
    
    final PbOptional<JnaResName> fileName = JnaResName.tryCreate(filename.encode());
    
    try {
      if (fileName.isPresent()) {
        success = JnaResFile.fileDelete(fileName.get());        
      }
    } finally {
      References.cleanup(fileName);
    }
    
    return success;
  }
}
