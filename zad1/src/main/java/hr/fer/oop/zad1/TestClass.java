/*
 * Checks, by fully qualified name string, that the classes Aircraft, CameraDrone and Plane exist
 * and are declared package private. Each method makes a single assertion and carries a grading
 * group whose prefix marks the class it scores: a for Aircraft, c for CameraDrone and p for Plane.
 */
package hr.fer.oop.zad1;

import hr.fer.junit.grading.Grading;
import hr.fer.junit.grading.SuppressMessage;

import java.util.Locale;

import org.junit.jupiter.api.DisplayName;

import static hr.fer.oop.edgar.ReflectionAssertions.assertThatClass;
import static hr.fer.oop.edgar.ReflectionAssertions.suppressOriginalMessage;

public class TestClass {
    static {Locale.setDefault(Locale.UK);}

    @Grading(testGroup = "a_class")
    @DisplayName("Checking that class with name 'hr.fer.oop.zad1.Aircraft' exists")
    @SuppressMessage("false")
    void classExistAircraft() throws Exception{
        assertThatClass("hr.fer.oop.zad1.Aircraft").isNotNull();
    }
    @Grading(testGroup = "c_class")
    @DisplayName("Checking that class with name 'hr.fer.oop.zad1.CameraDrone' exists")
    @SuppressMessage("false")
    void classExistDrone() throws Exception{
        assertThatClass("hr.fer.oop.zad1.CameraDrone").isNotNull();
    }
    @Grading(testGroup = "p_class")
    @DisplayName("Checking that class with name 'hr.fer.oop.zad1.Plane' exists")
    @SuppressMessage("false")
    void classExistPlane() throws Exception{
        assertThatClass("hr.fer.oop.zad1.Plane").isNotNull();
    }

    @Grading(testGroup = "a_class")
    @DisplayName("Checking that class with name 'hr.fer.oop.zad1.Aircraft' is package private")
    void classAircraftIsPackagePrivate() throws Exception{
        // The assertion is passed as a lambda to suppressOriginalMessage with the string "false",
        // the same value the existence tests give through @SuppressMessage.
        suppressOriginalMessage("false",() -> assertThatClass("hr.fer.oop.zad1.Aircraft").isPackagePrivate());
    }
    @Grading(testGroup = "c_class")
    @DisplayName("Checking that class with name 'hr.fer.oop.zad1.CameraDrone' is package private")
    void classDroneIsPackagePrivate() throws Exception{
        suppressOriginalMessage("false",() -> assertThatClass("hr.fer.oop.zad1.CameraDrone").isPackagePrivate());
    }
    @Grading(testGroup = "p_class")
    @DisplayName("Checking that class with name 'hr.fer.oop.zad1.Plane' is package private")
    void classPlaneIsPackagePrivate() throws Exception{
        suppressOriginalMessage("false",() -> assertThatClass("hr.fer.oop.zad1.Plane").isPackagePrivate());
    }
}
