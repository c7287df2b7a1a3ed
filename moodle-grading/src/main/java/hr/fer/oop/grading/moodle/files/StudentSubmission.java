/*
 * Holds one submission row: its numeric identifier, name, jmbag and email.
 */
package hr.fer.oop.grading.moodle.files;

public record StudentSubmission(
	String submissionId,
	String fullName,
	String jmbag,
	String email
) {}
