/*
 * Reads and writes fields by name through reflection, forcing access so that private fields can be
 * reached. The setter lets its checked exceptions escape. The getter scans the declared fields,
 * swallows access failures and returns null when no field matches.
 */
package hr.fer.oop;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;

public class ReflectionUtil {

  public static void setFieldValue(Object object, Class<?> objectClass, String fieldName, Object newValue)
      throws NoSuchFieldException, IllegalAccessException {
    // getDeclaredField looks only at objectClass itself and not at its superclasses, so passing
    // the class explicitly lets a caller reach a field declared in a parent of the object's
    // runtime class.
    Field field = objectClass.getDeclaredField(fieldName);
    field.setAccessible(true);
    field.set(object, newValue);
  }

  public static <T> T getFieldValue(Object object, String fieldName, Class<T> fieldClass) {
    // The object's runtime class is used, so a field declared only in a superclass is not found
    // and the result is null.
    return getFieldValue(object, object.getClass(), fieldName, fieldClass);
  }
  
  public static <T> T getFieldValue(Object object, Class<? extends Object> objectClass, String fieldName, Class<T> fieldClass) {
    Field[] declaredFields = objectClass.getDeclaredFields();
    for (Field f : declaredFields) {
      try {
        f.setAccessible(true);
        if (!f.getName().equals(fieldName)) {
          continue;
        }
        // The cast is unchecked, so a value of the wrong type only fails where the caller uses the
        // result.
        return (T) f.get(object);
      } catch (IllegalArgumentException e) {
        // This is thrown when object is not an instance of objectClass; the trace is printed and
        // the scan goes on, usually ending in null.
        e.printStackTrace();
      } catch (IllegalAccessException | InaccessibleObjectException e) {
      }
    }
    return null;
  }
}
