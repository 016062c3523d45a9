/*
 * Serves as the paired startup and shutdown entry points of the process: startup builds the one
 * Loader, and shutdown releases it. Startup wraps the standard streams, then the constructor
 * parses the web server port and the optional web app path, loads AnynodefeModule, installs a
 * tracing uncaught-exception handler and creates the Application. Release cleans up the
 * Application before unloading all runtime modules, the reverse of construction.
 */
package de.galberex.anfe;

import de.galberex.anfe.application.Application;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.base.refcount.RuntimeEnvironment;
import de.galberex.trace.TracingUncaughtExceptionHandler;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo_jni.jvm.ErrorOutputStream;
import de.galberex.xzwo_jni.jvm.StandardOutputStream;

import java.io.PrintStream;

public final class
Loader
{
  /**
   * Set only after the constructor succeeds, so a failed startup leaves it null and a later
   * startup call tries again; while it is set, further startup calls return at once.
   */
  private static Loader instance = null;

  public static
  void
  startup
  (
    String[] args
  )
  {
    if (instance != null)
    {
      return;
    } // if

    try
    {
      System.setOut
      (
        new PrintStream(StandardOutputStream.newInstance(System.out), true)
      );
      System.setErr
      (
        new PrintStream(ErrorOutputStream.newInstance(System.err), true)
      );

      instance = new Loader(args);
    } // try
    catch (Error | RuntimeException ex)
    {
      ex.printStackTrace();
      throw ex;
    } // catch
  } // startup

  public static
  void
  shutdown
  (
    String[] args
  )
  {
    if (instance == null)
    {
      return;
    } // if

    instance.release();
    instance = null;
  } // shutdown

  private final Application application;

  private
  Loader
  (
    String[] args
  )
  {
    PbArguments.checkNotNull(args, "args");

    System.out.println("Enter start method");

    if (args.length < 1)
    {
      throw new IllegalArgumentException("Command line: Loader [WebServerPort]");
    } // if

    int portInt;
    try
    {
      portInt = Integer.parseInt(args[0]);
    } // try
    catch (NumberFormatException ex)
    {
      throw new IllegalArgumentException("Invalid Port '" + args[0] + "'", ex);
    } // catch

    PbDefaultable<String> webAppPath = PbDefaultable.getDefault();
    if (args.length >= 2)
    {
      webAppPath = PbDefaultable.of(args[1]);
    } // if

    final TcpPort port = TcpPort.newInstance(portInt);

    System.out.println("Port: " + port);
    System.out.println("WebAppPath: " + webAppPath.orDefault("<none>"));

    try
    {
      RuntimeEnvironment.loadRuntimeModule(AnynodefeModule.INSTANCE);

      Thread.setDefaultUncaughtExceptionHandler
      (
        TracingUncaughtExceptionHandler.newInstance(PbOptional.ofNullable(Thread.getDefaultUncaughtExceptionHandler()))
      );

      application = Application.newInstance(port, webAppPath);
    } // try
    catch (Error | RuntimeException ex)
    {
      ex.printStackTrace();

      // Undoes any module loading done before the failure, then rethrows so that startup prints
      // and propagates the error too.
      RuntimeEnvironment.unloadAllRuntimeModules();
      throw ex;
    } // catch

    System.out.println("Leave start method");
  } // constructor

  private
  void
  release()
  {
    System.out.println("Enter stop method");

    // The Application is cleaned up first because it was created after the modules were loaded.
    References.cleanup(application);

    RuntimeEnvironment.unloadAllRuntimeModules();

    System.out.println("Leave stop method");
  } // release
} // Loader
