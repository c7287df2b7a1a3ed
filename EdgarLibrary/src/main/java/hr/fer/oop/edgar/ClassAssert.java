/*
 * AssertJ assertion on a Class that checks its structure: declared fields, constructors and
 * methods (returning nested assertions for further checks), implemented interfaces, superclasses,
 * and its kind (lambda, anonymous, local, inner, record, enum). Failed lookups raise failures
 * built from the ShouldHave error factories through the shared Failures instance, while kind
 * checks use failWithMessage. Checks return this so they can be chained. Walks over interfaces and
 * superclasses reload each ancestor by name through the thread's context class loader.
 */
package hr.fer.oop.edgar;

import hr.fer.oop.edgar.error.ShouldExtendClass;
import hr.fer.oop.edgar.error.ShouldHaveConstructor;
import hr.fer.oop.edgar.error.ShouldHaveField;
import hr.fer.oop.edgar.error.ShouldHaveMethod;
import hr.fer.oop.edgar.error.ShouldImplementInterfaces;
import hr.fer.oop.edgar.error.ShouldNotImplementInterfaces;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.assertj.core.api.AbstractClassAssert;
import org.assertj.core.internal.Failures;

public class ClassAssert<T> extends AbstractClassAssert<ClassAssert<T>> {
  /**
   * Failures.instance() is AssertJ's shared instance, and failure(info, ...) builds the
   * AssertionError with this assertion's description.
   */
  private Failures failures = Failures.instance();

  public ClassAssert(Class<T> actual) {
    super(actual, ClassAssert.class);
  }

  public FieldAssert field(String fieldName) {
    isNotNull();
    try {
      // getDeclaredField sees only fields declared in actual itself, of any visibility, so
      // inherited fields count as missing. Any exception here, including one from setAccessible,
      // is reported as a missing field.
      Field field = actual.getDeclaredField(fieldName);
      field.setAccessible(true);
      return ReflectionAssertions.assertThat(field);
    } catch (Exception e) {
      throw failures.failure(info, new ShouldHaveField(actual, fieldName));
    }
  }

  public ConstructorAssert<T> constructor(Class<?>... argumentTypes) {
    Constructor<T> constructor;
    try {
      // Parameter types must match exactly; with no arguments this looks up the no-argument
      // constructor.
      constructor = (Constructor<T>) actual.getDeclaredConstructor(argumentTypes);
    } catch (NoSuchMethodException e) {
      throw failures.failure(info, new ShouldHaveConstructor(actual, argumentTypes));
    }
    return new ConstructorAssert<T>(constructor);
  }

  public MethodAssert method(String methodName, Class<?>... argumentTypes) {
    try {
      Method method;
      if (argumentTypes.length == 0) {
        // getDeclaredMethod matches exact parameter types and ignores inherited methods.
        method = actual.getDeclaredMethod(methodName);
      } else {
        method = actual.getDeclaredMethod(methodName, argumentTypes);
      }
      return new MethodAssert(method);
    } catch (NoSuchMethodException e) {
      throw failures.failure(info, new ShouldHaveMethod(actual, methodName, argumentTypes));
    }
  }

  /**
   * Does the same lookup as constructor() but returns this for chaining instead of a nested
   * assertion.
   */
  public ClassAssert<T> hasConstructorWithArgumentTypes(Class<?>... argumentTypes) {
    try {
      actual.getDeclaredConstructor(argumentTypes);
      return this;
    } catch (NoSuchMethodException e) {
      throw failures.failure(info, new ShouldHaveConstructor(actual, argumentTypes));
    }
  }

  public ClassAssert<T> implementsInterfacesDirectly(Type... types) {
    // Parameterized interfaces are reduced to raw types, so a class implementing Comparable<Foo>
    // matches an expected Comparable.class, while an expected ParameterizedType never matches.
    Set<Type> implementedInterfaces = Set.of(this.actual.getGenericInterfaces()).stream()
        .map(this::extractTypeName).collect(Collectors.toSet());
    Set<Type> expectedInterfaces = new HashSet<>(Set.of(types));
    // Removing the implemented interfaces leaves only the missing expected ones, which are sorted
    // by type name so the failure message is stable. Duplicate expected types make Set.of throw
    // IllegalArgumentException.
    expectedInterfaces.removeAll(implementedInterfaces);
    if (expectedInterfaces.size() != 0) {
      throw failures.failure(info, new ShouldImplementInterfaces(actual,
          expectedInterfaces.stream().sorted((t1, t2) -> t1.getTypeName().compareTo(t2.getTypeName()))
              .collect(Collectors.toList())));
    }
    return this;
  }

  public ClassAssert<T> implementsInterfaces(Type... types) {
    Set<Type> implementedInterfaces = new HashSet<>();
    Set<Type> expectedInterfaces = new HashSet<>(Set.of(types));
    // Collects the direct interfaces of actual and of each superclass up to Object, but not the
    // superinterfaces of those interfaces; a class implementing List is not seen to implement
    // Collection.
    for (Type i : this.actual.getGenericInterfaces()) {
      implementedInterfaces.add(extractTypeName(i));
    }
    Type extendingType = this.actual.getGenericSuperclass();
    while (extendingType != null && !extendingType.getTypeName().equals("java.lang.Object")) {
      try {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Type rawType = null;
        // loadClass needs a plain class name, and the type name of a ParameterizedType would
        // include its type arguments.
        if (extendingType instanceof ParameterizedType pt) {
          rawType = pt.getRawType();
        } else {
          rawType = extendingType;
        }
        Class<?> clazz = classLoader.loadClass(rawType.getTypeName());
        for (Type i : clazz.getGenericInterfaces()) {
          implementedInterfaces.add(extractTypeName(i));
        }
        extendingType = classLoader.loadClass(rawType.getTypeName()).getGenericSuperclass();
      } catch (ClassNotFoundException e) {
        // A superclass not visible to the context class loader ends the walk with this
        // AssertionError instead of an assertion failure.
        throw new AssertionError("Can not create class.", e);
      }
    }
    expectedInterfaces.removeAll(implementedInterfaces);
    if (expectedInterfaces.size() != 0) {
      throw failures.failure(info, new ShouldImplementInterfaces(actual,
          expectedInterfaces.stream().sorted((t1, t2) -> t1.getTypeName().compareTo(t2.getTypeName()))
              .collect(Collectors.toList())));
    }
    return this;
  }

  public ClassAssert<T> doesNotImplementInterface(Type type) {
    // Only the direct interfaces of actual are checked, as raw types, so an interface inherited
    // through a superclass is not detected.
    Set<Type> implementedInterfaces = Set.of(this.actual.getGenericInterfaces()).stream()
        .map(this::extractTypeName).collect(Collectors.toSet());
    if (implementedInterfaces.contains(type)) {
      throw failures.failure(info, new ShouldNotImplementInterfaces(actual, type));
    }
    return this;
  }

  private Type extractTypeName(Type type) {
    if (type instanceof ParameterizedType) {
      return ((ParameterizedType) type).getRawType();
    }
    return type;
  }

  public ClassAssert<T> extendsDirectly(Type type) {
    Type actualExtendesType = this.actual.getGenericSuperclass();
    // The comparison uses the generic superclass, so for a class extending ArrayList<String> the
    // expected Type must be that ParameterizedType, and ArrayList.class does not match.
    if (!type.equals(actualExtendesType)) {
      throw failures.failure(info, new ShouldExtendClass(this.actual, type, "directly "));
    }
    return this;
  }

  public ClassAssert<T> extendsClass(Type type) {
    @SuppressWarnings("rawtypes")
    Set<Type> actualExtendingTypes = new HashSet<>();
    // Raw superclasses are collected, so the expected type must be a Class and type arguments play
    // no part.
    Class extendingType = this.actual.getSuperclass();
    while (extendingType != null && !extendingType.getTypeName().equals("java.lang.Object")) {
      actualExtendingTypes.add(extendingType);
      try {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        extendingType = classLoader.loadClass(extendingType.getTypeName()).getSuperclass();
      } catch (ClassNotFoundException e) {
        throw new AssertionError("Can not create class.", e);
      }
    }
    // Object is added explicitly because the loop stops before it, so extendsClass(Object.class)
    // passes for any class.
    actualExtendingTypes.add(Object.class);
    if (!actualExtendingTypes.contains(type)) {
      throw failures.failure(info, new ShouldExtendClass(this.actual, type, ""));
    }
    return this;
  }

  public ClassAssert<T> isLambda() {
    isNotNull();
    // A lambda is recognised as a synthetic class whose simple name contains "$$Lambda", which
    // relies on the runtime's naming of its generated lambda classes.
    if (!actual.isSynthetic() || !actual.getSimpleName().contains("$$Lambda")) {
      failWithMessage("%nExpecting that class <%s> is lambda.%n", actual.getName());
    }
    return this;
  }

  public ClassAssert<T> isNotLambda() {
    isNotNull();
    if (actual.isSynthetic() && actual.getSimpleName().contains("$$Lambda")) {
      failWithMessage("%nExpecting that class <%s> is not lambda.%n", actual.getName());
    }
    return this;
  }

  public ClassAssert<T> isAnonymousClass() {
    isNotNull();
    if (!actual.isAnonymousClass()) {
      failWithMessage("%nExpecting that class <%s> is anonymous class.%n", actual.getName());
    }
    return this;
  }

  public ClassAssert<T> isNotAnonymousClass() {
    isNotNull();
    if (actual.isAnonymousClass()) {
      failWithMessage("%nExpecting that class <%s> is not anonymous class.%n", actual.getName());
    }
    return this;
  }
  
  public ClassAssert<T> isLocalClass() {
    isNotNull();
    if (!actual.isLocalClass()) {
      failWithMessage("%nExpecting that class <%s> is local class.%n", actual.getName());
    }
    return this;
  }

  public ClassAssert<T> isNotLocalClass() {
    isNotNull();
    if (actual.isLocalClass()) {
      failWithMessage("%nExpecting that class <%s> is not local class.%n", actual.getName());
    }
    return this;
  }
  
  public ClassAssert<T> isInnerClass() {
    isNotNull();
    // Inner means having an enclosing class and not being static; a top-level or static nested
    // class fails, and any non-static class with an enclosing class passes.
    if (actual.getEnclosingClass() == null || Modifier.isStatic(actual.getModifiers())) {
      failWithMessage("%nExpecting that class <%s> is inner class.%n", actual.getName());
    }
    return this;
  }

  public ClassAssert<T> isNotInnerClass() {
    isNotNull();
    if (actual.getEnclosingClass() != null && !Modifier.isStatic(actual.getModifiers())) {
      failWithMessage("%nExpecting that class <%s> is not inner class.%n", actual.getName());
    }
    return this;
  }

  /**
   * Overrides AssertJ's own record checks so they report in this class's message format.
   */
  @Override
  public ClassAssert<T> isRecord() {
    isNotNull();
    if (!actual.isRecord()) {
      failWithMessage("%nExpecting that class <%s> is record.%n", actual.getName());
    }
    return this;
  }

  @Override
  public ClassAssert<T> isNotRecord() {
    isNotNull();
    if (actual.isRecord()) {
      failWithMessage("%nExpecting that class <%s> is not record.%n", actual.getName());
    }
    return this;
  }

  public ClassAssert<T> isEnum() {
    isNotNull();
    // Class.isEnum is false for the anonymous classes of constants that have bodies, so such a
    // constant's class fails here.
    if (!actual.isEnum()) {
      failWithMessage("%nExpecting that class <%s> is enum.%n", actual.getName());
    }
    return this;
  }

  public ClassAssert<T> isNotEnum() {
    isNotNull();
    if (actual.isEnum()) {
      failWithMessage("%nExpecting that class <%s> is not enum.%n", actual.getName());
    }
    return this;
  }

}
