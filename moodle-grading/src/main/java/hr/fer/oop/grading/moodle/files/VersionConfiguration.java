/*
 * Holds one exam version's settings; when ExamPropertiesLoader builds it, noExercises always
 * equals points.size().
 */
package hr.fer.oop.grading.moodle.files;

import java.util.List;

public record VersionConfiguration(
	String name,
	int noExercises,
	List<Double> points,
	String exerciseName,
	String exerciseNameSuffix,
	String exerciseSolutionPrefix
	
) {
	
}
