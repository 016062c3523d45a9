/*
 * Stand-in for the native host (not part of the program): build-time generator of the C side of
 * the host's native interface. The host process is not available; stubs/native/*.c stand in for
 * it. This generator reads the compiled classes, finds every class with native methods and writes
 *   anfehost_natives.h  C prototypes of all of them (JNA direct mapping and JNI),
 *   anfehost_natives.c  a weak definition of each that prints its name and fails loudly (the
 *                       hand-written stand-in sources override the ones a job calls), and the
 *                       module handles j_<name>Module(),
 *   libanynodefe-<x>.so symlinks to the library for each name XzwoJnaUtils is asked to load.
 * Usage: NativeDeclarations <classes dir> <output dir> <library file name>
 */
package de.galberex.stand_in;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class NativeDeclarations {

  private static final Pattern LIBRARY_NAME = Pattern.compile("anynodefe-[a-z0-9_]+");
  private static final Pattern MODULE_HANDLE = Pattern.compile("j_(\\w+)Module");
  // The JNI natives are bound by name (the launcher loads the library with System.load), so the
  // host's registering of them succeeds without more to do.
  private static final java.util.Set<String> DONE_ALREADY =
      java.util.Set.of("anynodefe___jniRegisterNatives", "anynodefe___jniUnregisterNatives");

  private static final Pattern DEFINED = Pattern.compile("(?m)^[a-z][\\w\\s*]*?\\b(\\w+)\\(");
  private static final java.util.Set<String> DEFINED_BY_SOURCES = new java.util.HashSet<>();

  public static void main(final String[] args) throws IOException {
    if (args.length != 4) {
      throw new IllegalArgumentException("usage: NativeDeclarations <classes dir> <output dir> <library file name> <stand-in C sources>");
    }
    // The symbols the stand-in sources define: a type whose creation they define is not a plain value object.
    try (Stream<Path> s = Files.list(Paths.get(args[3]))) {
      for (final Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".c"))::iterator) {
        final Matcher m = DEFINED.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        while (m.find()) DEFINED_BY_SOURCES.add(m.group(1));
      }
    }
    final Path classes = Paths.get(args[0]);
    final Path out = Paths.get(args[1]);
    Files.createDirectories(out);

    final List<Path> classFiles;
    try (Stream<Path> s = Files.walk(classes)) {
      classFiles = s.filter(p -> p.toString().endsWith(".class")).sorted().collect(Collectors.toList());
    }

    // symbol -> declaration; JNA symbols are flat names, so one symbol may serve several classes
    final Map<String, Decl> jna = new LinkedHashMap<>();
    final Map<String, Decl> jni = new LinkedHashMap<>();
    final TreeSet<String> libraryNames = new TreeSet<>();
    int skipped = 0;
    final ClassLoader loader = NativeDeclarations.class.getClassLoader();
    // A binding class may register itself from a nested class (a module startup function), so
    // each top-level class is judged with its nested classes.
    final Map<String, StringBuilder> texts = new LinkedHashMap<>();
    for (final Path file : classFiles) {
      final String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
      texts.computeIfAbsent(name.replaceAll("\\$.*", ""), k -> new StringBuilder())
          .append(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
    }
    for (final Path file : classFiles) {
      final String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
      final String text = texts.get(name.replaceAll("\\$.*", "")).toString();
      final Class<?> cls;
      final Method[] methods;
      try {
        cls = Class.forName(name, false, loader);
        methods = cls.getDeclaredMethods();
      } catch (final LinkageError | ClassNotFoundException e) {
        ++skipped;
        continue;
      }
      final boolean isJna = text.contains("registerXzwoLibrary")
          || (text.contains("com/sun/jna/Native") && text.contains("register"));
      boolean hasNative = false;
      for (final Method m : methods) {
        if (!Modifier.isNative(m.getModifiers())) continue;
        hasNative = true;
        if (isJna) {
          final Decl d = jnaDecl(cls, m);
          final Decl old = jna.get(d.symbol);
          if (old == null) {
            jna.put(d.symbol, d);
          } else if (!old.prototype.equals(d.prototype)) {
            old.conflicts.add(d.owner + ": " + d.prototype);
            System.err.println("[stand-in generator] " + d.symbol + " is declared differently in " + old.owner + " and " + d.owner);
          } else {
            old.owner = old.owner + ", " + d.owner;
          }
        } else {
          final Decl d = jniDecl(cls, m, methods);
          jni.put(d.symbol, d);
        }
      }
      if (hasNative && isJna) {
        final Matcher lm = LIBRARY_NAME.matcher(text);
        while (lm.find()) libraryNames.add(lm.group());
      }
    }

    final StringBuilder h = new StringBuilder();
    final StringBuilder c = new StringBuilder();
    h.append("/* Generated by de.galberex.stand_in.NativeDeclarations from the compiled classes: do not edit. */\n")
     .append("#ifndef ANFEHOST_NATIVES_H\n#define ANFEHOST_NATIVES_H\n#include <stdint.h>\n#include <wchar.h>\n#include <jni.h>\n\n");
    c.append("/* Generated by de.galberex.stand_in.NativeDeclarations: weak definitions of every native;\n")
     .append(" * the stand-in sources define the ones a job calls, every other one fails loudly. */\n")
     .append("#include \"anfehost_natives.h\"\n#include \"host.h\"\n\n");
    h.append("/* JNA direct-mapped natives (").append(jna.size()).append(") */\n");
    for (final Decl d : jna.values()) {
      h.append("/* ").append(d.owner).append(" */\n");
      for (final String other : d.conflicts) h.append("/* also declared as: ").append(other).append(" */\n");
      h.append(d.prototype).append(";\n");
      final Matcher mm = MODULE_HANDLE.matcher(d.symbol);
      c.append("__attribute__((weak)) ").append(d.prototype).append(" {");
      if (mm.matches() && d.prototype.startsWith("void* ") && d.prototype.endsWith("(void)")) {
        c.append(" return anfehost_module(\"").append(mm.group(1)).append("\"); }\n");
      } else if (DONE_ALREADY.contains(d.symbol)) {
        c.append(d.voidReturn ? " }\n" : " return 1; }\n");
      } else if (valueObjectBody(d, jna) != null) {
        c.append(' ').append(valueObjectBody(d, jna)).append(" }\n");
      } else {
        c.append(" anfehost_fail_jna(\"").append(d.owner.split(", ")[0]).append('.').append(d.symbol).append("\");")
         .append(d.voidReturn ? "" : " return 0;").append(" }\n");
      }
    }
    h.append("\n/* JNI natives (").append(jni.size()).append(") */\n");
    for (final Decl d : jni.values()) {
      h.append("/* ").append(d.owner).append('.').append(d.javaName).append(" */\n");
      h.append("JNIEXPORT ").append(d.prototype).append(";\n");
      c.append("__attribute__((weak)) JNIEXPORT ").append(d.prototype).append(" {")
       .append(" anfehost_fail_jni(env, \"").append(d.owner).append('.').append(d.javaName).append("\");")
       .append(d.voidReturn ? "" : " return 0;").append(" }\n");
    }
    h.append("\n#endif\n");
    Files.write(out.resolve("anfehost_natives.h"), h.toString().getBytes(StandardCharsets.UTF_8));
    Files.write(out.resolve("anfehost_natives.c"), c.toString().getBytes(StandardCharsets.UTF_8));

    // JNA maps "anynodefe-x" to libanynodefe-x.so on jna.library.path: each is the same library.
    for (final String lib : libraryNames) {
      final Path link = out.resolve("lib" + lib + ".so");
      Files.deleteIfExists(link);
      Files.createSymbolicLink(link, Paths.get(args[2]));
    }
    Files.write(out.resolve("library-names.txt"), (String.join("\n", libraryNames) + "\n").getBytes(StandardCharsets.UTF_8));
    System.out.println("[stand-in generator] " + jna.size() + " JNA natives, " + jni.size() + " JNI natives, "
        + libraryNames.size() + " library names " + libraryNames + (skipped > 0 ? ", " + skipped + " classes not loadable" : ""));
  }

  // A type P with "void* PCreate(void)" is an options-like value: its creation, copy, setters,
  // getters, has, del and default natives are plain value objects (host_bag.c). Null: not one.
  private static String valueObjectBody(final Decl d, final Map<String, Decl> jna) {
    final String prefix = valueType(d.symbol, jna);
    if (prefix == null) return null;
    // A type whose creation the stand-in sources define is theirs.
    if (DEFINED_BY_SOURCES.contains(prefix + "Create")) return null;
    final String rest = d.symbol.substring(prefix.length());
    final String args = d.prototype.substring(d.prototype.indexOf('('));
    final boolean refReturn = d.prototype.startsWith("void* ");
    final boolean numReturn = d.prototype.startsWith("int64_t ") || d.prototype.startsWith("int32_t ");
    if (rest.equals("Create")) return "return anfehost_bag_new(\"" + prefix + "\");";
    if (rest.equals("CreateFrom") && refReturn && args.equals("(void* a0)")) return "return anfehost_bag_copy(a0);";
    if (rest.startsWith("Set") && rest.endsWith("Default") && args.equals("(void** a0)")) {
      return "anfehost_bag_del(a0, \"" + rest.substring(3, rest.length() - 7) + "\");";
    }
    if (rest.startsWith("Set") && args.equals("(void** a0, void* a1)")) {
      return "anfehost_bag_set(a0, \"" + rest.substring(3) + "\", a1);";
    }
    if (rest.startsWith("Set") && (args.equals("(void** a0, int64_t a1)") || args.equals("(void** a0, int32_t a1)"))) {
      return "anfehost_bag_set_num(a0, \"" + rest.substring(3) + "\", a1);";
    }
    if (!args.equals("(void* a0)") && !args.equals("(void** a0)")) return null;
    final String type = prefix;
    final java.util.function.Predicate<String> settable = f -> jna.containsKey(type + "Set" + f);
    if (rest.startsWith("Has") && settable.test(rest.substring(3)) && numReturn) {
      return "return anfehost_bag_has(a0, \"" + rest.substring(3) + "\");";
    }
    if (rest.startsWith("Del") && settable.test(rest.substring(3)) && d.voidReturn) {
      return "anfehost_bag_del(a0, \"" + rest.substring(3) + "\");";
    }
    if (rest.endsWith("Default") && settable.test(rest.substring(0, rest.length() - 7)) && numReturn) {
      return "return !anfehost_bag_has(a0, \"" + rest.substring(0, rest.length() - 7) + "\");";
    }
    if (settable.test(rest) && args.equals("(void* a0)")) {
      if (refReturn) return "return anfehost_bag_get(a0, \"" + rest + "\");";
      if (numReturn) return "return anfehost_bag_get_num(a0, \"" + rest + "\");";
    }
    return null;
  }

  // The longest P with "void* PCreate(void)" that the symbol starts with (then an upper case letter).
  private static String valueType(final String symbol, final Map<String, Decl> jna) {
    String prefix = null;
    for (final Decl c : jna.values()) {
      final String p = c.symbol.endsWith("Create") ? c.symbol.substring(0, c.symbol.length() - 6) : null;
      if (p != null && !p.isEmpty() && c.prototype.equals("void* " + c.symbol + "(void)") && symbol.startsWith(p)
          && symbol.length() > p.length() && Character.isUpperCase(symbol.charAt(p.length()))
          && (prefix == null || p.length() > prefix.length())) {
        prefix = p;
      }
    }
    return prefix;
  }

  private static final class Decl {
    final String symbol;
    final String javaName;
    final String prototype;
    final boolean voidReturn;
    String owner;
    final List<String> conflicts = new ArrayList<>();

    Decl(final String symbol, final String javaName, final String prototype, final boolean voidReturn, final String owner) {
      this.symbol = symbol;
      this.javaName = javaName;
      this.prototype = prototype;
      this.voidReturn = voidReturn;
      this.owner = owner;
    }
  }

  // JNA direct mapping, with PbJnaUtils' options: Boolean through the type mapper as int, objects allowed.
  private static Decl jnaDecl(final Class<?> cls, final Method m) {
    final StringBuilder p = new StringBuilder();
    p.append(jnaType(m.getReturnType(), true)).append(' ').append(m.getName()).append('(');
    final Class<?>[] params = m.getParameterTypes();
    if (params.length == 0) p.append("void");
    for (int i = 0; i < params.length; i++) {
      if (i > 0) p.append(", ");
      p.append(jnaType(params[i], false)).append(" a").append(i);
    }
    p.append(')');
    return new Decl(m.getName(), m.getName(), p.toString(), m.getReturnType() == void.class, cls.getName());
  }

  private static String jnaType(final Class<?> t, final boolean ret) {
    if (t == void.class) return "void";
    if (t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class) return "int32_t";
    if (t == byte.class || t == Byte.class) return "int8_t";
    if (t == short.class || t == Short.class) return "int16_t";
    if (t == char.class || t == Character.class) return "wchar_t";
    if (t == long.class || t == Long.class) return "int64_t";
    if (t == float.class || t == Float.class) return "float";
    if (t == double.class || t == Double.class) return "double";
    if (t == String.class) return ret ? "const char*" : "const char*";
    if (t.getName().equals("com.sun.jna.WString")) return "const wchar_t*";
    if (t.getName().equals("com.sun.jna.JNIEnv")) return "JNIEnv*";
    if (t == Object.class) return "jobject";
    if (t == byte[].class) return "int8_t*";
    if (t == short[].class) return "int16_t*";
    if (t == char[].class) return "wchar_t*";
    if (t == int[].class) return "int32_t*";
    if (t == long[].class) return "int64_t*";
    if (t == float[].class) return "float*";
    if (t == double[].class) return "double*";
    if (named(t, "com.sun.jna.ptr.PointerByReference")) return "void**";
    if (named(t, "com.sun.jna.ptr.LongByReference")) return "int64_t*";
    if (named(t, "com.sun.jna.ptr.IntByReference")) return "int32_t*";
    if (named(t, "com.sun.jna.ptr.DoubleByReference")) return "double*";
    // Pointer, PointerType, Structure, Callback, other ByReference, arrays of objects
    return "void*";
  }

  private static boolean named(final Class<?> t, final String name) {
    for (Class<?> c = t; c != null; c = c.getSuperclass()) {
      if (c.getName().equals(name)) return true;
    }
    return false;
  }

  private static Decl jniDecl(final Class<?> cls, final Method m, final Method[] all) {
    boolean overloaded = false;
    for (final Method o : all) {
      if (o != m && Modifier.isNative(o.getModifiers()) && o.getName().equals(m.getName())) overloaded = true;
    }
    String symbol = "Java_" + mangle(cls.getName()) + "_" + mangle(m.getName());
    if (overloaded) {
      final StringBuilder sig = new StringBuilder();
      for (final Class<?> p : m.getParameterTypes()) sig.append(descriptor(p));
      symbol += "__" + mangle(sig.toString());
    }
    final StringBuilder p = new StringBuilder();
    p.append(jniType(m.getReturnType())).append(" JNICALL ").append(symbol).append("(JNIEnv* env, ")
     .append(Modifier.isStatic(m.getModifiers()) ? "jclass self" : "jobject self");
    final Class<?>[] params = m.getParameterTypes();
    for (int i = 0; i < params.length; i++) {
      p.append(", ").append(jniType(params[i])).append(" a").append(i);
    }
    p.append(')');
    return new Decl(symbol, m.getName(), p.toString(), m.getReturnType() == void.class, cls.getName());
  }

  private static String jniType(final Class<?> t) {
    if (t == void.class) return "void";
    if (t == boolean.class) return "jboolean";
    if (t == byte.class) return "jbyte";
    if (t == char.class) return "jchar";
    if (t == short.class) return "jshort";
    if (t == int.class) return "jint";
    if (t == long.class) return "jlong";
    if (t == float.class) return "jfloat";
    if (t == double.class) return "jdouble";
    if (t == String.class) return "jstring";
    if (t == Class.class) return "jclass";
    if (t.isArray()) {
      final Class<?> e = t.getComponentType();
      if (e.isPrimitive()) return "j" + e.getName() + "Array";
      return "jobjectArray";
    }
    if (Throwable.class.isAssignableFrom(t)) return "jthrowable";
    return "jobject";
  }

  private static String descriptor(final Class<?> t) {
    if (t.isArray()) return t.getName().replace('.', '/');
    if (t == boolean.class) return "Z";
    if (t == byte.class) return "B";
    if (t == char.class) return "C";
    if (t == short.class) return "S";
    if (t == int.class) return "I";
    if (t == long.class) return "J";
    if (t == float.class) return "F";
    if (t == double.class) return "D";
    return "L" + t.getName().replace('.', '/') + ";";
  }

  // JNI name mangling: '/' or '.' -> '_', '_' -> _1, ';' -> _2, '[' -> _3, non-ASCII -> _0xxxx
  private static String mangle(final String s) {
    final StringBuilder b = new StringBuilder();
    for (final char ch : s.toCharArray()) {
      if (ch == '.' || ch == '/') b.append('_');
      else if (ch == '_') b.append("_1");
      else if (ch == ';') b.append("_2");
      else if (ch == '[') b.append("_3");
      else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) b.append(ch);
      else b.append(String.format("_0%04x", (int) ch));
    }
    return b.toString();
  }

  private NativeDeclarations() {
  }
}
