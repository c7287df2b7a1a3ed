/*
 * AssertJ assertion on a single constructor that checks its access modifier and, through
 * NewInstance, can also build objects with it. Modifier checks report the full modifier string
 * when they fail. newInstance turns any reflective failure into a test failure.
 */
package hr.fer.oop.edgar;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.assertj.core.api.AbstractAssert;
import org.assertj.core.api.Assertions;

public class ConstructorAssert<T> extends AbstractAssert<ConstructorAssert<T>, Constructor<T>> implements NewInstance<T> {

  public ConstructorAssert(Constructor<T> actual) {
    super(actual, ConstructorAssert.class);
  }

  public ConstructorAssert<T> hasPublicModifier() {
    isNotNull();
    if (!Modifier.isPublic(actual.getModifiers())) {
      failWithMessage("%nExpecting that constructor has:%n  <public>%nmodifier but was:%n  <%s>%n", Modifier.toString(actual.getModifiers()));
    }
    return this;
  }

  public ConstructorAssert<T> hasProtectedModifier() {
    isNotNull();
    if (!Modifier.isProtected(actual.getModifiers())) {
      failWithMessage("%nExpecting that constructor has:%n  <protected>%nmodifier but was:%n  <%s>%n", Modifier.toString(actual.getModifiers()));
    }
    return this;
  }

  public ConstructorAssert<T> hasPrivateModifier() {
    isNotNull();
    if (!Modifier.isPrivate(actual.getModifiers())) {
      failWithMessage("%nExpecting that constructor has:%n  <private>%nmodifier but was:%n  <%s>%n", Modifier.toString(actual.getModifiers()));
    }
    return this;
  }

  public ConstructorAssert<T> hasPackagePrivateModifier() {
    isNotNull();
    int modifiers = actual.getModifiers();
    // Package-private means none of public, private or protected is present, which is why the
    // failure message shows an empty "<>".
    if (Modifier.isPublic(modifiers) || Modifier.isPrivate(modifiers) || Modifier.isProtected(modifiers)) {
      failWithMessage("%nExpecting that constructor has:%n  <>%nmodifier but was:%n  <%s>%n", Modifier.toString(modifiers));
    }
    return this;
  }

  @Override
  public T newInstance(Object... initArgs) {
    // Making the constructor accessible lets private and package-private constructors be called
    // from test code.
    actual.setAccessible(true);
    try {
      return actual.newInstance(initArgs);
    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
        | InvocationTargetException e) {
      // An InvocationTargetException wraps whatever the constructor body threw and is passed as
      // the cause; IllegalArgumentException covers a wrong argument count or wrong argument types.
      Assertions.fail(String.format("Can not create object form class '%s' with constructor with argument types %s",
          actual.getDeclaringClass().getName(), Arrays.stream(actual.getParameterTypes()).map(Class::getTypeName).toList()), e);
      // Assertions.fail always throws, so this return only satisfies the compiler.
      return null;
    }
  }

}
