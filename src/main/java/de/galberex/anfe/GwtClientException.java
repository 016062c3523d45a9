/*
 * Turns a GWT client exception description into a server-side exception chain with resymbolized
 * stack traces. The public newInstance creates a map, and the private one recurses through each
 * context's cause. Each step builds the message, resymbolizes the stack trace for the given
 * permutation, records the context-to-exception pair and attaches the cause with initCause.
 */
package de.galberex.anfe;

import com.google.gwt.core.server.StackTraceDeobfuscator;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.HashMap;
import java.util.Map;

public final class
GwtClientException extends Exception
{
  public static
  GwtClientException
  newInstance
  (
    GwtClientExceptionContext context,
    StackTraceDeobfuscator deobfuscator,
    PbOptional<String> permutationStrongName
  )
  {
    // A fresh map is created for each top-level call and then passed down through the whole cause
    // chain.
    final Map<GwtClientExceptionContext, GwtClientException> contextToExceptionMap = new HashMap<>();
    return newInstance(context, deobfuscator, permutationStrongName, contextToExceptionMap);
  } // newInstance (3)

  private static
  GwtClientException
  newInstance
  (
    GwtClientExceptionContext context,
    StackTraceDeobfuscator deobfuscator,
    PbOptional<String> permutationStrongName,
    Map<GwtClientExceptionContext, GwtClientException> contextToExceptionMap
  )
  {
    PbArguments.checkNotNull(context, "context");
    PbArguments.checkNotNull(deobfuscator, "deobfuscator");
    PbArguments.checkNotNull(permutationStrongName, "permutationStrongName");
    PbArguments.checkNotNull(contextToExceptionMap, "contextToExceptionMap");

    final StringBuilder messageBuilder = new StringBuilder();
    // The message takes the form "originalName" or "originalName: message". For example,
    // "java.lang.NullPointerException: x".
    messageBuilder.append(context.getOriginalName());
    if (context.getMessage().isPresent())
    {
      messageBuilder.append(": ");
      messageBuilder.append(context.getMessage().get());
    }

    final GwtClientException result = new GwtClientException(context.getOriginalName(), messageBuilder.toString());
    // The resymbolized trace replaces the one captured at construction. An absent permutation name
    // is passed to resymbolize as null through orElse(null).
    result.setStackTrace
    (
      deobfuscator.resymbolize(context.copyStackTrace(), permutationStrongName.orElse(null))
    );

    // The entry is stored before recursing, so a context is already mapped when its cause is
    // built.
    contextToExceptionMap.put(context, result);

    // Recursion stops at the first context without a cause, so a chain of three contexts yields
    // three nested exceptions.
    if (context.getCause().isPresent())
    {
      result.initCause
      (
        newInstance(context.getCause().get(), deobfuscator, permutationStrongName, contextToExceptionMap)
      );
    } // if

    return result;
  } // newInstance (4)

  /**
   * Keeps the client-side name separate from the message, which also begins with it.
   */
  private final String originalName;

  private
  GwtClientException
  (
    String originalName,
    String message
  )
  {
    super(message);
    PbArguments.checkNotNull(originalName, "originalName");
    this.originalName = originalName;
  } // constructor

  public
  String
  getOriginalName()
  {
    return originalName;
  } // getOriginalName
} // GwtClientException
