/*
 * Prefixes every line of a text with an indent string, strips trailing whitespace from each
 * resulting line, and keeps a final newline if the input had one.
 */
package hr.fer.oop;

import java.util.stream.Collectors;

public class StringHelper {
  public static String indent(String indentString, String text) {
    if (text == null) {
      return "";
    }
    String newText = text.lines().map(line -> (indentString + line).stripTrailing()).collect(Collectors.joining("\n"));
    // For example, indent("  ", "a\n") maps the single line to "  a", then appends "" (the
    // stripped indent) and "\n", giving "  a\n".
    if (text.endsWith("\n")) {
      return newText + indentString.stripTrailing() + "\n";
    }
    return newText;
  }
}
