/*
 * Looks up a field declared directly on an object's runtime class, makes it accessible and wraps
 * object and field in a FieldAssert. A null name, a null object or a missing field fails the test
 * through AssertJ.
 */
package hr.fer.oop.edgar;

import java.lang.reflect.Field;
import java.util.Objects;

import org.assertj.core.api.Assertions;

public class ObjectAssert {
    
    private Object obj;
    
    public ObjectAssert(Object obj) {
        this.obj = obj;
    }

    public FieldAssert hasField(String fieldName) {
        if (Objects.isNull(fieldName)) {
            Assertions.fail("\nExpecting that fieldName is not null\n");
        }
        
        if (Objects.isNull(obj)) {
            Assertions.fail("\nExpecting that object is not null\n");
        }
        
        Class<?> clazz = obj.getClass();
        
        Field field;
        try {
            // getDeclaredField searches only the runtime class itself, so a field inherited from a
            // superclass reaches the failure below.
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            
            return new FieldAssert(obj, field);
        } catch (NoSuchFieldException | SecurityException e) {
            Assertions.fail("%nExpecting that object has property with name <%s>%n", fieldName);
        }
        
        return null; // Won't be executed
    }
}
