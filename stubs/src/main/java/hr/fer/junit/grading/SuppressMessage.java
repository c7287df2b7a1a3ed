// Stand-in for the course's JUnit grading annotation (the maker's library, not served):
// the message a grading test shows in place of its assertion's own.
package hr.fer.junit.grading;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SuppressMessage {
  String value();
}
