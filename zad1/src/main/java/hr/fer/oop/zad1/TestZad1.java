/*
 * Grades the Aircraft hierarchy in two stages. The first stage makes reflective checks of field
 * modifiers and types, constructor signatures, method declarations, subclassing and interface use.
 * The second builds CameraDrone and Plane objects through createObjectFromClass and compares
 * getters, toString, coverArea and aircraftStatus against fixed expected values. Every test
 * creates its own objects, so no object is shared between tests. Groups prefixed a_, c_ and p_
 * score Aircraft, CameraDrone and Plane separately, while the functionality groups span several
 * classes.
 */
package hr.fer.oop.zad1;

import hr.fer.junit.grading.Grading;
import hr.fer.junit.grading.SuppressMessage;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.DisplayName;

import static hr.fer.oop.edgar.ReflectionAssertions.assertThatClass;
import static hr.fer.oop.edgar.ReflectionAssertions.createObjectFromClass;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class TestZad1 {
    static {Locale.setDefault(Locale.UK);}

    ///////////////// Test field, constructor, method declaration correctness //////////////////

    @Grading(testGroup = "a_fields")
    @DisplayName("Declaration of fields")
    @SuppressMessage("Fields declaration in Aircraft is wrong.")
    void test_fields_aircraft() throws Exception {
            // Both Aircraft fields must be private final Strings, so model and production date are
            // assigned once during construction and cannot be reassigned afterwards.
            assertThatClass(Aircraft.class).field("model").hasPrivateModifier().hasType(String.class).hasFinalModifier();
            assertThatClass(Aircraft.class).field("dateProduced").hasPrivateModifier().hasType(String.class).hasFinalModifier();
    }
    @Grading(testGroup = "c_fields")
    @DisplayName("Declaration of fields")
    @SuppressMessage("Fields declaration in CameraDrone is wrong.")
    void test_fields_cameraDrone() throws Exception {
        // range must be final, but qualities is only required to be private because setQualities
        // replaces it later.
        assertThatClass(CameraDrone.class).field("range").hasPrivateModifier().hasType(int.class).hasFinalModifier();
        assertThatClass(CameraDrone.class).field("qualities").hasPrivateModifier().hasType(int[].class);
    }
    @Grading(testGroup = "p_fields")
    @DisplayName("Declaration of fields")
    @SuppressMessage("Fields declaration in Plane is wrong.")
    void test_fields() throws Exception {
        // Neither Plane field is required to be final; motorsStatus must stay assignable because
        // setMotorsStatus replaces it.
        assertThatClass(Plane.class).field("capacity").hasPrivateModifier().hasType(int.class);
        assertThatClass(Plane.class).field("motorsStatus").hasPrivateModifier().hasType(int[].class);
    }

    @Grading(testGroup = "a_constructors")
    @DisplayName("Declaration of constructors")
    @SuppressMessage("Constructor declaration in Aircraft is wrong.")
    void test_constructor_aircraft() throws Exception {
            // The subclass constructors checked below take the same two strings first, followed by
            // an int and an int array.
            assertThatClass(Aircraft.class).constructor(String.class, String.class);
    }
    @Grading(testGroup = "c_constructors")
    @DisplayName("Declaration of constructors")
    @SuppressMessage("Constructor declaration in CameraDrone is wrong.")
    void test_constructor_cameraDrone() throws Exception {
        assertThatClass(CameraDrone.class).constructor(String.class, String.class, int.class, int[].class);
    }
    @Grading(testGroup = "p_constructors")
    @DisplayName("Declaration of constructors")
    @SuppressMessage("Constructor declaration in Plane is wrong.")
    void test_constructor_plane() throws Exception {
        assertThatClass(Plane.class).constructor(String.class, String.class, int.class, int[].class);
    }


    @Grading(testGroup = "a_methods")
    @DisplayName("Declaration of methods (not getters and setters)")
    @SuppressMessage("Method declaration in Aircraft is wrong.")
    void test_method_declaration_aircraft() throws Exception {
        // aircraftStatus must be public and abstract in Aircraft and return Status, so each
        // concrete subclass supplies its own rule.
        assertThatClass(Aircraft.class).method("aircraftStatus").returnsType(Status.class).hasPublicModifier().hasAbstractModifier();
    }
    @Grading(testGroup = "c_methods")
    @DisplayName("Declaration of methods (not getters and setters)")
    @SuppressMessage("Method declaration in CameraDrone is wrong.")
    void test_method_declaration_cameraDrone() throws Exception {
        // coverArea is declared with a Number parameter, so the functional tests can pass a double
        // literal such as 5., which is boxed to Double.
        assertThatClass(CameraDrone.class).method("coverArea", Number.class).returnsType(double.class).hasPublicModifier();
    }


    ///////////////// Test inheritance correctness //////////////////

    @Grading(testGroup = "instanceof")
    @DisplayName("Testing instanceof")
    @SuppressMessage("Something is wrong with interface implementations and/or extending.")
    void test_inheritance() throws Exception {
        // Objects are built through createObjectFromClass with explicit argument types, in the
        // order model, production date, int value, int array.
        CameraDrone cd = createObjectFromClass(CameraDrone.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("AV-123", "2000-12-01", 1200, new int[]{100, 80});
        Plane p = createObjectFromClass(Plane.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("Cesna", "1995-10-06", 5, new int[]{100, 95});

        assertTrue(cd instanceof CameraDrone);
        assertTrue(cd instanceof Aircraft);

        assertTrue(p instanceof Plane);
        assertTrue(p instanceof Aircraft);

        // Besides the runtime instanceof checks, the declared structure is checked: CameraDrone
        // must implement Unmanned and Aircraft must be abstract.
        assertThatClass(CameraDrone.class).implementsInterfaces(Unmanned.class);
        assertThatClass(Aircraft.class).isAbstract();
    }

    ///////////////// Test getters and setters //////////////////

    @Grading(testGroup = "c_gettersAndSetters")
    @DisplayName("Testing getters and setters")
    @SuppressMessage("Something is wrong with getters and setters in CameraDrone.")
    void getters_and_setters_cameraDrone() throws Exception {
        CameraDrone cd = createObjectFromClass(CameraDrone.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("AV-123", "2000-12-01", 1200, new int[]{100, 80});

        assertEquals("AV-123", cd.getModel());
        assertEquals("2000-12-01", cd.getDateProduced());
        assertTrue(1200 == cd.getRange());
        // Arrays are compared through Arrays.toString, so only the content and order of the
        // elements matter, not array identity.
        assertEquals("[100, 80]", Arrays.toString(cd.getQualities()));
        // After the setter, the getter must return the new four-element array, so qualities cannot
        // stay fixed at construction.
        cd.setQualities(new int[]{100, 100, 100, 100});
        assertEquals("[100, 100, 100, 100]", Arrays.toString(cd.getQualities()));
    }
    @Grading(testGroup = "p_gettersAndSetters")
    @DisplayName("Testing getters and setters")
    @SuppressMessage("Something is wrong with getters and setters in Plane.")
    void getters_and_setters_plane() throws Exception {
        Plane p = createObjectFromClass(Plane.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("Cesna", "1995-10-06", 5, new int[]{100, 95});

        assertEquals("Cesna", p.getModel());
        assertEquals("1995-10-06", p.getDateProduced());
        assertTrue(5 == p.getCapacity());
        assertEquals("[100, 95]", Arrays.toString(p.getMotorsStatus()));
        // Replacing a two-motor array with four entries shows that the setter may change the motor
        // count, not only the values.
        p.setMotorsStatus(new int[]{100, 100, 100, 100});
        assertEquals("[100, 100, 100, 100]", Arrays.toString(p.getMotorsStatus()));
    }

    ///////////////// Test functionality ///////////////////////////

    @Grading(testGroup = "functionalityExample")
    @DisplayName("Testing functionality from the example")
    @SuppressMessage("Something is wrong with the functionality from the example.")
    void test_functionality_example() throws Exception {
        CameraDrone spanishCD = createObjectFromClass(CameraDrone.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("SP-121", "1990-09-12", 1000, new int[]{100, 33});
        CameraDrone croatianCD = createObjectFromClass(CameraDrone.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("HR-200", "2000-10-14", 1100, new int[]{100, 80, 90});
        Plane plane = createObjectFromClass(Plane.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("Airbus A 320-200", "2001-03-04", 174, new int[]{100, 70, 95});

        // toString reports the array length as the element count: {100, 33} gives 2 elements.
        assertEquals("Aircraft model SP-121 is produced 1990-09-12 and has 2 elements.", spanishCD.toString());
        // coverArea is expected to equal range times the argument within an absolute tolerance of
        // 1e-8: 1000 × 5 = 5000 here, and 1100 × 4.5 = 4950 below.
        assertTrue(Math.abs(spanishCD.coverArea(5.) - 5000.) < 1e-8);
        // {100, 33} must give NEED_CHECK, while {100, 80, 90} below must give FUNCTIONAL.
        assertEquals(Status.NEED_CHECK, spanishCD.aircraftStatus());

        assertEquals("Aircraft model HR-200 is produced 2000-10-14 and has 3 elements.", croatianCD.toString());
        assertTrue(Math.abs(croatianCD.coverArea(4.5) - 4950.) < 1e-8);
        assertEquals(Status.FUNCTIONAL, croatianCD.aircraftStatus());

        // Plane's toString reports the motor count, taken from the motorsStatus length, and the
        // capacity: three entries and 174 here.
        assertEquals("Aircraft model Airbus A 320-200 is produced 2001-03-04 and has 3 motors and capacity of 174.", plane.toString());
        // {100, 70, 95} is OUT_OF_SERVICE. After all three motors are set to 100, the same object
        // must report FUNCTIONAL, so the status must follow the current array rather than the one
        // given at construction.
        assertEquals(Status.OUT_OF_SERVICE, plane.aircraftStatus());
        plane.setMotorsStatus(new int[]{100, 100, 100});
        assertEquals(Status.FUNCTIONAL, plane.aircraftStatus());
    }

    @Grading(testGroup = "c_functionalityAircraftStatus")
    @DisplayName("Testing functionality of aircraftStatus method")
    @SuppressMessage("Something is wrong with the functionality of aircraftStatus method in CameraDrone.")
    void test_functionality_aircraftStatus_cameraDrone() throws Exception {
        CameraDrone cd = createObjectFromClass(CameraDrone.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("AV-123", "2003-12-01", 1200, new int[]{100, 80});
        // The same drone moves through all three statuses as qualities change: {100, 80} gives
        // FUNCTIONAL, {50} NEED_CHECK and {10} OUT_OF_SERVICE.
        assertEquals(Status.FUNCTIONAL, cd.aircraftStatus());
        cd.setQualities(new int[]{50});
        assertEquals(Status.NEED_CHECK, cd.aircraftStatus());
        cd.setQualities(new int[]{10});
        assertEquals(Status.OUT_OF_SERVICE, cd.aircraftStatus());
    }
    @Grading(testGroup = "p_functionalityAircraftStatus")
    @DisplayName("Testing functionality of aircraftStatus method")
    @SuppressMessage("Something is wrong with the functionality of aircraftStatus method in Plane.")
    void test_functionality_aircraftStatus_plane() throws Exception {
        Plane p = createObjectFromClass(Plane.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("Cesna", "2002-10-06", 5, new int[]{100, 100});
        // Expected Plane statuses: {100, 100} gives FUNCTIONAL, {100, 95} NEED_CHECK and {100, 80,
        // 50} OUT_OF_SERVICE.
        assertEquals(Status.FUNCTIONAL, p.aircraftStatus());
        p.setMotorsStatus(new int[]{100, 95});
        assertEquals(Status.NEED_CHECK, p.aircraftStatus());
        p.setMotorsStatus(new int[]{100, 80, 50});
        assertEquals(Status.OUT_OF_SERVICE, p.aircraftStatus());
    }
    @Grading(testGroup = "functionalityCoverArea")
    @DisplayName("Testing functionality of coverArea method")
    @SuppressMessage("Something is wrong with the functionality of coverArea method.")
    void test_functionality_CoverArea() throws Exception {
        CameraDrone cd = createObjectFromClass(CameraDrone.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("AV-123", "2003-12-01", 123, new int[]{100, 80});
        // With range 123: 123 × 3 = 369 and 123 × 7.668 = 943.164. The second case relies on the
        // 1e-8 tolerance because 7.668 has no exact binary floating-point value.
        assertTrue(Math.abs(cd.coverArea(3.) - 369.) < 1e-8);
        assertTrue(Math.abs(cd.coverArea(7.668) - 943.164) < 1e-8);
    }
    @Grading(testGroup = "functionalityAll")
    @DisplayName("Testing functionality of all methods")
    @SuppressMessage("Something went wrong while testing all functionalities.")
    void test_functionality_all() throws Exception {
        // Single-entry arrays test the low edge: a quality of 10 and a motor status of 1 must both
        // give OUT_OF_SERVICE, and the counts read "1 elements" and "1 motors".
        CameraDrone cd = createObjectFromClass(CameraDrone.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("cd1", "2020-11-01", 1300, new int[]{10});
        Plane p = createObjectFromClass(Plane.class).withConstructorArgumentTypes(String.class, String.class, int.class, int[].class).newInstance("p1", "1992-11-06", 3, new int[]{1});

        assertEquals(Status.OUT_OF_SERVICE, cd.aircraftStatus());
        assertEquals(Status.OUT_OF_SERVICE, p.aircraftStatus());
        assertEquals("Aircraft model cd1 is produced 2020-11-01 and has 1 elements.", cd.toString());
        assertEquals("Aircraft model p1 is produced 1992-11-06 and has 1 motors and capacity of 3.", p.toString());
        // 1300 × 4 = 5200, the same range-times-argument rule applied to a fresh drone.
        assertTrue(Math.abs(cd.coverArea(4.) - 5200.) < 1e-8);
    }


}
