package hr.fer.oop.compile;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.tools.SimpleJavaFileObject;

public class JavaByteObject extends SimpleJavaFileObject {

  private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

  public JavaByteObject(String name) throws URISyntaxException {
    super(new URI("bytes:///" + name + Kind.CLASS.extension), Kind.CLASS);
  }

  @Override
  public OutputStream openOutputStream() {
    return outputStream;
  }

  public byte[] getBytes() {
    return outputStream.toByteArray();
  }
}
