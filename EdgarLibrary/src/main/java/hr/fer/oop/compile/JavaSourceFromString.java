package hr.fer.oop.compile;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

public class JavaSourceFromString extends SimpleJavaFileObject {

  private final String className;
  private final String code;

  public JavaSourceFromString(String className, String code) {
    super(URI.create("string:///" + className.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
    this.className = className;
    this.code = code;
  }

  @Override
  public CharSequence getCharContent(boolean ignoreEncodingErrors) {
    return code;
  }

  /**
   * Returns the plain class name instead of the URI path, because CompileFixture passes it to
   * loadClass.
   */
  @Override
  public String getName() {
    return className;
  }
}
