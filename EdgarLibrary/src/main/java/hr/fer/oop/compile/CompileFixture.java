/*
 * Compiles Java source held in memory and loads the resulting classes without writing to disk.
 * Helper methods wrap a snippet in a uniquely named class, either as the body of main or as the
 * body of a Supplier's get, optionally preceded by import lines. compile routes the compiler
 * output into a map through a forwarding file manager, and a custom class loader then defines
 * classes from those bytes. compileAndGetClass runs both steps and loads the class named by the
 * source.
 */
package hr.fer.oop.compile;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class CompileFixture {

  protected JavaSourceFromString mainMethodContent(String prefix, String main) {
    // A random UUID without hyphens gives each generated class a distinct, valid identifier, so
    // repeated compilations in one JVM don't clash by name.
    var className = "SomeMain" + UUID.randomUUID().toString().replaceAll("-", "");
    String classContent = String.format(
        "%s\npublic class %s {\n" +
            "  public static void main(String[] args) {\n" + "%s\n" +
            "  }\n" + "}\n",
        prefix, className, main);
    return new JavaSourceFromString(className, classContent);
  }

  protected JavaSourceFromString supplierContent(String prefix, String main) {
    var className = "SomeMain" + UUID.randomUUID().toString().replaceAll("-", "");
    // The snippet becomes the body of get, which returns Object, so it must end in a return or
    // throw for the class to compile.
    String classContent = String.format(
        "%s\nimport java.util.function.Supplier;\n\npublic class %s implements Supplier<Object> {\n\n" +
            "    @Override\n" + "    public Object get() {\n" + "      %s\n" + "    }\n" + "}\n",
        prefix, className, main);
    return new JavaSourceFromString(className, classContent);
  }

  protected String importPrefix(Class<?>... classes) {
    StringBuilder sb = new StringBuilder();
    for (var cl : classes) {
      sb.append("import ");
      // For example, importPrefix(java.util.List.class) yields "import java.util.List;\n", with
      // one line per class in argument order.
      sb.append(cl.getCanonicalName());
      sb.append(";\n");
    }
    return sb.toString();
  }

  public ClassLoader compile(JavaSourceFromString source) throws URISyntaxException, IOException {
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    // The file manager fills this map during task.call and the class loader reads it afterwards,
    // so both must share this same instance.
    Map<String, JavaByteObject> byteObjects = new HashMap<>();
    StandardJavaFileManager standardFileManager = compiler.getStandardFileManager(diagnostics,
        null, null);
    JavaFileManager fileManager = createFileManager(standardFileManager, byteObjects);
    Iterable<? extends JavaFileObject> compilationUnits = List.of(source);
    JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics,
        null, null, compilationUnits);
    boolean success = task.call();
    // The file manager is closed before the success check, so it is also released on the failure
    // path.
    fileManager.close();
    if (!success) {
      // Every collected diagnostic is attached to the exception and appended to its message.
      throw new TestCompileException("Can not compile code:\n", diagnostics.getDiagnostics());
    }
    return createClassLoader(byteObjects);
  }

  private static ClassLoader createClassLoader(final Map<String, JavaByteObject> byteObjects) {
    // The no-argument ClassLoader constructor delegates to the system class loader first, so
    // findClass is reached only for names the parent can't load. Generated classes come from the
    // map, and any other name falls to super.findClass, which throws ClassNotFoundException.
    return new ClassLoader() {
      @Override
      public Class<?> findClass(String name) throws ClassNotFoundException {
        JavaByteObject byteObject = byteObjects.get(name);
        if (byteObject == null) {
          return super.findClass(name);
        }
        byte[] bytes = byteObject.getBytes();
        return defineClass(name, bytes, 0, bytes.length);
      }
    };
  }

  private static JavaFileManager createFileManager(StandardJavaFileManager fileManager, Map<String, JavaByteObject> byteObjects) {
    return new ForwardingJavaFileManager<StandardJavaFileManager>(fileManager) {
      @Override
      public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
          FileObject sibling) throws IOException {
        // Each class the compiler emits, nested or anonymous ones included, gets its own byte
        // object keyed by the name the compiler passes, whatever the location or kind.
        JavaByteObject byteObject = new JavaByteObject(className);
        byteObjects.put(className, byteObject);
        return byteObject;
      }
    };
  }

  public Class<?> compileAndGetClass(JavaSourceFromString source) throws Exception {
    // Each call builds a new loader, so classes from separate compilations are distinct even when
    // their names are equal.
    ClassLoader classLoader = compile(source);
    return classLoader.loadClass(source.getName());
  }

}
