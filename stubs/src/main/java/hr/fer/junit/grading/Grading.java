// Stand-in for the course's JUnit grading annotation (the maker's library, not served):
// a grading test is a JUnit test that belongs to a test group.
package hr.fer.junit.grading;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.jupiter.api.Test;

@Test
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Grading {
  String testGroup();
}
