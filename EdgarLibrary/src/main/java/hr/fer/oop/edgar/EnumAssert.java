package hr.fer.oop.edgar;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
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
    Set<String> expectedSet = new HashSet<>();
    expectedSet.addAll(Arrays.asList(expectedValues));
    Set<String> actualSet = EnumSet.allOf(actual).stream().map(v -> v.name()).collect(Collectors.toSet());
    Set<String> missingSet = new TreeSet<>();
    missingSet.addAll(expectedSet);
    missingSet.removeAll(actualSet);
    String missingString = missingSet.stream().collect(Collectors.joining(", "));
    Set<String> notExpectingSet = new TreeSet<>();
    notExpectingSet.addAll(actualSet);
    notExpectingSet.removeAll(expectedSet);
    String notExpectingString = notExpectingSet.stream().collect(Collectors.joining(", "));
    Assertions.assertThat(actualSet).as("Checking enum values").containsExactlyInAnyOrder(expectedValues);
    return this;
  }
  
  public static <E extends Enum<E>> EnumAssert<E> assertThatEnum(Class<E> actualEnumClass) {
    return new EnumAssert<E>(actualEnumClass);
  }

}
