/*
 * Stand-in for the native host process (not available): its launcher. Does the host's part and
 * no more: loads the stand-in library (stubs/native, built into target/stubs), sets the handles
 * the host sets (FrontendInstance and JvmInstance), starts the stand-in daemons and the MS Teams
 * SBA service stand-in (StandInSba), calls
 * de.galberex.anfe.Loader.startup with the port and Loader.shutdown on exit (signal); or runs a
 * tool through the tool switch of de.galberex.anfe_main.AnfeMain.
 *
 *   HostLauncher <web server port> [web application path]
 *   HostLauncher <tool> [arguments...]          e.g. websrv fallback-port 8081
 *
 * Settings (system properties, set by stubs/run): anfe.host.library (the library file),
 * anfe.host.state (state directory), anfe.host.info (runtime and product info properties),
 * anfe.host.module (module name of the frontend options, default anfe).
 * The classes the host calls are reached by name, as the host does through JNI.
 */
package de.galberex.stand_in;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.NativeLibrary;

import de.galberex.base.Signal;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToolSwitch;

public final class HostLauncher {

  private static final int RTLD_NOW = 0x2;
  private static final int RTLD_GLOBAL = 0x100;

  /** Kept for the life of the process, so JNA never closes the library. */
  private static NativeLibrary library;

  public static void main(final String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: run <web server port> [web application path] | run <tool> [arguments...]");
      System.exit(2);
    }
    final File state = new File(System.getProperty("anfe.host.state", "target/stubs/state")).getAbsoluteFile();
    loadHost(state);
    try {
      if (args[0].matches("[0-9]+")) {
        start(args, state);
      } else {
        System.exit(runTool(args));
      }
    } catch (final ClassNotFoundException e) {
      System.err.println("[host stand-in] " + e.getMessage() + " is not in this build");
      System.exit(1);
    }
  }

  /**
   * Loads the library so that the JNI natives are bound by name (System.load) and JNA finds every
   * symbol in the process (RTLD_GLOBAL, for PbJnaUtils) before any binding class registers; the
   * libanynodefe-<x>.so names beside it (on jna.library.path) are the same library. Then creates
   * the frontend instance and sets the handles.
   */
  public static void loadHost(final File state) throws ReflectiveOperationException {
    final String path = System.getProperty("anfe.host.library");
    if (path == null) throw new IllegalStateException("anfe.host.library is not set");
    final File lib = new File(path).getAbsoluteFile();
    System.load(lib.getPath());
    final Map<String, Object> options = new HashMap<>();
    options.put(Library.OPTION_OPEN_FLAGS, RTLD_NOW | RTLD_GLOBAL);
    library = NativeLibrary.getInstance(lib.getPath(), options);

    final File frontendDir = new File(state, "anynodefe");
    frontendDir.mkdirs();
    final Function create = library.getFunction("anfehost_frontend_create");
    final long frontend = create.invokeLong(new Object[] {
        new File(frontendDir, "cs.xzconfig").getPath(),
        System.getProperty("anfe.host.module", "anfe"),
        System.getProperty("anfe.host.info", ""),
        new File(state, "trace.log").getPath() });
    final long jvm = library.getFunction("anfehost_jvm_handle").invokeLong(new Object[0]);
    setHandle("de.galberex.xzwo_jni.jvm.FrontendInstance", "xzwoFrontendInstanceHandle", frontend);
    setHandle("de.galberex.xzwo_jni.jvm.JvmInstance", "xzwoJvmInstanceHandle", jvm);
  }

  private static void setHandle(final String className, final String fieldName, final long value)
      throws ReflectiveOperationException {
    final Class<?> cls;
    try {
      cls = Class.forName(className);
    } catch (final ClassNotFoundException e) {
      System.err.println("[host stand-in] " + className + " is not in this build: its handle is not set");
      return;
    }
    final Field field = cls.getDeclaredField(fieldName);
    field.setAccessible(true);
    field.setLong(null, value);
  }

  private static void start(final String[] args, final File state) throws Exception {
    final CountDownLatch stopped = new CountDownLatch(1);
    startProgram(args, state, stopped);
    stopped.await();
  }

  /**
   * Starts the stand-in daemons, the SBA service and the program (Loader.startup) and returns; Loader.shutdown
   * runs when the process ends (signal or exit), then stopped counts down.
   */
  public static void startProgram(final String[] args, final File state, final CountDownLatch stopped) throws Exception {
    StandInDaemons.start(state);
    StandInSba.start(state);
    final Class<?> loader = Class.forName("de.galberex.anfe.Loader");
    final Method startup = loader.getMethod("startup", String[].class);
    final Method shutdown = loader.getMethod("shutdown", String[].class);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        shutdown.invoke(null, (Object) new String[0]);
      } catch (final ReflectiveOperationException e) {
        e.printStackTrace();
      } finally {
        stopped.countDown();
      }
    }, "host-shutdown"));
    startup.invoke(null, (Object) args);
  }

  /**
   * Loads the program's runtime modules, runs the tool through AnfeMain's tool switch (its static
   * runTool(PbStringList, PbOptional), else a static method or field of AnfeMain that gives the
   * PbToolSwitch) and unloads the modules.
   */
  public static int runTool(final String[] args) throws Exception {
    final Class<?> environment = Class.forName("de.galberex.base.refcount.RuntimeEnvironment");
    final Class<?> module = Class.forName(System.getProperty("anfe.host.tool.module", "de.galberex.anfe.AnfeModule"));
    final Object moduleInstance = module.getField("INSTANCE").get(null);
    Method load = null;
    for (final Method m : environment.getMethods()) {
      if (m.getName().equals("loadRuntimeModule") && m.getParameterCount() == 1) load = m;
    }
    if (load == null) throw new NoSuchMethodException("RuntimeEnvironment.loadRuntimeModule");
    load.invoke(null, moduleInstance);
    try {
      final Class<?> anfeMain = Class.forName("de.galberex.anfe_main.AnfeMain");
      final PbStringList argv = PbStringList.newInstance(args);
      try {
        anfeMain.getMethod("runTool", PbStringList.class, PbOptional.class).invoke(null, argv, PbOptional.<Signal>empty());
      } catch (final NoSuchMethodException e) {
        toolSwitch(anfeMain).runTool(argv, PbOptional.<Signal>empty());
      }
      return 0;
    } catch (final java.lang.reflect.InvocationTargetException e) {
      final Throwable cause = e.getCause();
      System.err.println("[host stand-in] tool " + Arrays.toString(args) + " failed: "
          + (cause instanceof PbException ? cause.getMessage() : cause));
      if (!(cause instanceof PbException)) cause.printStackTrace();
      return 1;
    } catch (final PbException e) {
      System.err.println("[host stand-in] tool " + Arrays.toString(args) + " failed: " + e.getMessage());
      return 1;
    } finally {
      environment.getMethod("unloadAllRuntimeModules").invoke(null);
    }
  }

  private static PbToolSwitch toolSwitch(final Class<?> anfeMain) throws ReflectiveOperationException {
    for (final Method m : anfeMain.getDeclaredMethods()) {
      if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0 && m.getReturnType() == PbToolSwitch.class) {
        m.setAccessible(true);
        return (PbToolSwitch) m.invoke(null);
      }
    }
    for (final Field f : anfeMain.getDeclaredFields()) {
      if (Modifier.isStatic(f.getModifiers()) && f.getType() == PbToolSwitch.class) {
        f.setAccessible(true);
        return (PbToolSwitch) f.get(null);
      }
    }
    throw new NoSuchMethodException(anfeMain.getName() + " has no static PbToolSwitch method or field");
  }

  private HostLauncher() {
  }
}
