/*
 * A JUnit listener that records every started test or container by its unique id and, when one
 * fails, prints its chain of display names from the outermost level inward. Unless suppressed, it
 * then prints the failure message indented.
 */
package hr.fer.oop.edgar;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;

public class LoggingExecutedTask implements TestExecutionListener {

	private PrintStream loggingStream;
	private boolean suppressDetails = false;
	private int indent = 2;
	private Map<String, TestIdentifier> testMap = new HashMap<>();

	public LoggingExecutedTask(PrintStream loggingStream, boolean suppressDetails, int indent) {
		this.loggingStream = loggingStream;
		this.suppressDetails = suppressDetails;
		this.indent = indent;
	}

	@Override
	public void executionStarted(TestIdentifier testIdentifier) {
		testMap.put(testIdentifier.getUniqueId(), testIdentifier);
	}

	@Override
	public void executionFinished(TestIdentifier testIdentifier, TestExecutionResult testExecutionResult) {
		if (testExecutionResult.getStatus() == TestExecutionResult.Status.FAILED) {
			// Walks up through parent ids using testMap, building the path root-first; the walk
			// stops at a node without a parent or whose parent was never recorded.
			List<TestIdentifier> testPath = new LinkedList<>();
			TestIdentifier current = testIdentifier;
			while (current != null) {
				testPath.add(0, current);

				if (current.getParentId().isEmpty()) {
					current = null;
				} else {
					current = testMap.get(current.getParentId().get());
				}
			}
			// Drops the two outermost levels, so a path of engine, Outer, Inner and test() prints
			// "Inner -> test()".
			String displayName = testPath.stream().skip(2).map(ti -> ti.getDisplayName()).collect(Collectors.joining(" -> "));
			loggingStream.println(displayName);
			if (!suppressDetails) {
				// Falls back to toString when the message is null. String.indent prefixes each
				// line and ends the text with a newline, which is why print is used rather than
				// println.
				loggingStream.print(testExecutionResult.getThrowable()
					.map(throwable -> Objects.requireNonNullElse(throwable.getLocalizedMessage(), throwable.toString()))
					.get()
					.indent(indent));
			}
		}
	}

}
