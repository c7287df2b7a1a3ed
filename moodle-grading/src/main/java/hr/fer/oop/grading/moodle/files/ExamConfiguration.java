package hr.fer.oop.grading.moodle.files;

/**
 * General configuration file for the exam
 *
 * @param examPrefix - A prefix added to some folder names to identify the exam this exercise is taken from
 * 	example: my_oop2_exam
 *
 * @param pluginCreateExerciseVersion - String - version or path
 * @param pluginEdgarAssertionsVersion - String - version or path
 * @param resultsDir folder relative to data dir
 * @param noGradingThreads - number of threads to use to grade exercises
 */

public record ExamConfiguration(
	String pluginCreateExerciseVersion,
	String pluginEdgarAssertionsVersion,
	String examPrefix,
	String resultsDir,
	int noGradingThreads
) {}
