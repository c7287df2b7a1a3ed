/*
 * AssertJ assertion on an enum class that checks its constants by name, with a static factory to
 * start the chain.
 */
package hr.fer.oop.edgar;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.assertj.core.api.AbstractAssert;
import org.assertj.core.api.Assertions;
import org.assertj.core.internal.Failures;

public class EnumAssert<E extends Enum<E>> extends AbstractAssert<EnumAssert<E>, Class<E>> {

  private Failures failures = Failures.instance();

  public EnumAssert(Class<E> actual) {
    super(actual, EnumAssert.class);
  }

  public EnumAssert containsExactly(String... expectedValues) {
    isNotNull();
    // EnumSet.allOf gives every constant, and the names are compared as a set in any order; for
    // enum {A, B}, containsExactly("B", "A") passes, while ("A") or ("A", "B", "C") fails.
    Set<String> actualSet = EnumSet.allOf(actual).stream().map(v -> v.name()).collect(Collectors.toSet());
    Assertions.assertThat(actualSet).as("Checking enum values").containsExactlyInAnyOrder(expectedValues);
    return this;
  }
  
  public static <E extends Enum<E>> EnumAssert<E> assertThatEnum(Class<E> actualEnumClass) {
    return new EnumAssert<E>(actualEnumClass);
  }

}
