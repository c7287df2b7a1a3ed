package hr.fer.oop.grading.moodle;

import static org.assertj.core.api.Assertions.assertThat;

import hr.fer.oop.grading.moodle.files.StudentSubmission;
import hr.fer.oop.grading.moodle.files.VersionConfiguration;

import java.util.List;

import org.junit.jupiter.api.Test;

class GradingTest {

	@Test
	void onlyTasksWithANonZeroGradeAreLeftOut() {
		VersionConfiguration config = new VersionConfiguration("v1", 3, List.of(1.0, 1.0, 1.0), "Z", "s", "sol");
		StudentSubmission ana = new StudentSubmission("1", "Ana", "0036000001", "ana@fer.hr");
		StudentSubmission ivo = new StudentSubmission("2", "Ivo", "0036000002", "ivo@fer.hr");
		GradingResults results = new GradingResults(3);
		results.add(new GradingResult("0036000001", 0.5, new Double[] {0.5, 0.0, null}));

		List<GradingTask> tasks = Grading.excludeGradedTasks(Grading.generateGradingTasks(config, List.of(ana, ivo)), results);

		assertThat(tasks).containsExactly(new GradingTask(config, ana, 2), new GradingTask(config, ana, 3),
				new GradingTask(config, ivo, 1), new GradingTask(config, ivo, 2), new GradingTask(config, ivo, 3));
	}
}
