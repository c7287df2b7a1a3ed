/*
 * Test listener that prints each failed test or container as a path of display names, optionally
 * followed by the indented failure message. It records every identifier when that identifier
 * starts, keyed by unique id, so that on a failure it can walk parent ids back toward the root.
 */
package hr.fer.oop.edgar;

import hr.fer.oop.StringHelper;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;

public class LoggingExecutedTask implements TestExecutionListener {

    private PrintStream loggingStream;
    private boolean suppressDetails = false;
    private String indentString = "  ";

    /**
     * Never cleared, so it holds every identifier started during the run. A parent must have
     * started before its child for the path to include it.
     */
    private Map<String,TestIdentifier> testMap = new HashMap<>();

    public LoggingExecutedTask(PrintStream loggingStream, boolean suppressDetails, String indentString) {
        this.loggingStream = loggingStream;
        this.suppressDetails = suppressDetails;
        this.indentString = indentString;
    }

    @Override
    public void executionStarted(TestIdentifier testIdentifier) {
        testMap.put(testIdentifier.getUniqueId(), testIdentifier);
    }

    @Override
    public void executionFinished(TestIdentifier testIdentifier,
                                  TestExecutionResult testExecutionResult) {
        // result of this test
        if (testExecutionResult.getStatus() == TestExecutionResult.Status.FAILED) {
           List<TestIdentifier> testPath = new LinkedList<>();
           TestIdentifier current = testIdentifier;
           while (current != null) {
               // Inserting at the front builds the path in root-first order.
               testPath.add(0,current);
               if (current.getParentId().isEmpty()) {
                   current = null;
               } else {
                   // An unknown parent id yields null and ends the walk early.
                   current = testMap.get(current.getParentId().get());
               }
           }

           // Drops the two entries nearest the root. A path A, B, C, D prints "C -> D", and a path
           // of two or fewer entries prints an empty line.
           String displayName = testPath.stream()
                   .skip(2)
                   .map(ti -> ti.getDisplayName())
                   .collect(Collectors.joining(" -> "));
           loggingStream.println(displayName);
           if (!suppressDetails) {
               // Assumes a FAILED result always carries a throwable. Only its localized message is
               // printed, not the stack trace.
               loggingStream.println(StringHelper.indent(indentString, testExecutionResult.getThrowable()
                       .get().getLocalizedMessage()));
           }
        }
    }
}
