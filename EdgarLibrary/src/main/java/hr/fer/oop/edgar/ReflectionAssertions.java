/*
 * Static entry points for reflection-based test assertions: each factory wraps a constructor,
 * method, field, class or object in its matching assert type. Looking up a class by name or a
 * constructor by parameter types turns reflection exceptions into AssertJ failures, and
 * suppressOriginalMessage swaps any failure for a custom message.
 */
package hr.fer.oop.edgar;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.assertj.core.api.Assertions;

public abstract class ReflectionAssertions {
    public static <T> ConstructorAssert<T> assertThat(Constructor<T> actual) {
        return new ConstructorAssert<>(actual);
    }

    public static MethodAssert assertThat(Method actual) {
        return new MethodAssert(actual);
    }

    public static FieldAssert assertThat(Field actual) {
        return new FieldAssert(actual);
    }

    public static <T> ClassAssert<T> assertThatClass(Class<T> actual) {
        return new ClassAssert<>(actual);
    }

    public static ClassAssert<?> assertThatClass(String className) {
        return new ClassAssert<>(createClassFromName(className));
    }

    public static ObjectAssert assertThatObject(Object obj) {
        return new ObjectAssert(obj);
    }

    public static Class<?> createClassFromName(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run during this
            // lookup.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Assertions.fail("%nExpecting that class with name:\n  <%s>\nexists but it doesn't.%n", className);
        }

        return null; // Never to be executed.
    }

    public static ObjectBuilder<?> createObjectFromClassName(String className) {
        return createObjectFromClass(createClassFromName(className));
    }

    public static <T> ObjectBuilder<T> createObjectFromClass(Class<T> clazz) {
        return new ObjectBuilder<>(clazz);
    }

    public static class ObjectBuilder<T> {
        private Class<T> clazz;

        public ObjectBuilder(Class<T> clazz) {
            this.clazz = clazz;
        }

        public NewInstance<T> withConstructorArgumentTypes(Class<?>...classes) {
            try {
                // Only constructors declared on clazz itself match, with parameter types compared
                // exactly and in order; a (int, String) constructor is not found with
                // (Integer.class, String.class).
                Constructor<T> constructor = clazz.getDeclaredConstructor(classes);
                return new ConstructorAssert<T>(constructor);
            } catch (NoSuchMethodException e) {
                // The missing constructor is reported through ClassAssert's constructor check
                // rather than a message built here.
                assertThatClass(clazz).hasConstructorWithArgumentTypes(classes);
            }

            // Never to be executed
            return null;
        }
    }

    public interface RunnableWithCheckedException {
        void run() throws Exception;
    }

    public static void suppressOriginalMessage(String customAssertMessage, RunnableWithCheckedException runnable) {
        try {
            runnable.run();
        } catch (AssertionError | Exception err) {
            Assertions.fail(customAssertMessage);
        }
    }
}
