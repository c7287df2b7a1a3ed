/*
 * Runs the JUnit Jupiter tests nested inside whichever class calls it, optionally narrowed by a
 * tag expression, and prints OK or Error to the output stream. runCustomRunner builds a launcher
 * with a fixed engine and listener set, builds a discovery request limited to the caller's nested
 * classes, executes it, then turns the summary listener's counts into a verdict. Progress and
 * failure details go to the error stream. suppressDetails and setIndent only take effect if called
 * before runCustomRunner, because the listener copies both values when the configuration is built.
 */
package hr.fer.oop.edgar;

import java.io.PrintStream;

import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.console.tasks.DebugListenerHelper;
import org.junit.platform.engine.discovery.ClassNameFilter;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TagFilter;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;

public class EdgarTestRunner {
  private PrintStream out;
  private PrintStream err;

  private boolean suppressDetails = false;
  private int indent = 2;

  public EdgarTestRunner(PrintStream out, PrintStream err) {
    // Sets the root java.util.logging logger to WARNING, which affects logging for the whole JVM,
    // not just this runner.
    java.util.logging.LogManager.getLogManager().getLogger("")
        .setLevel(java.util.logging.Level.WARNING);
    this.out = out;
    this.err = err;
  }

  public EdgarTestRunner() {
    this(System.out, System.err);
  }

  static public void run(String tagExpression) throws Exception {
    new EdgarTestRunner().runCustomRunner(tagExpression);
  }


  /**
   * The version banner goes to err so that out carries only the OK or Error verdict.
   */
  public void runCustomRunner(String tagExpression) {
    err.print("EdgarLibrary v");
    err.println(Version.VERSION);
    final var summaryListener = new SummaryGeneratingListener();

    final var launcherConfig = prepareLaunchConfiguration(summaryListener);
    final var request = prepareLaunchRequest(tagExpression);

    Launcher launcher = LauncherFactory.create(launcherConfig);

    launcher.execute(request);
    reportTestExecutionSummary(summaryListener);
  }

  private LauncherDiscoveryRequest prepareLaunchRequest(String tagExpression) {
    // Scans from the root package, so every class on the classpath is a candidate until the
    // filters below narrow it.
    final var requestBuilder =
        LauncherDiscoveryRequestBuilder.request().selectors(DiscoverySelectors.selectPackage(""));

    filterInnerClass(requestBuilder);
    includeTagExpression(requestBuilder, tagExpression);

    return requestBuilder.build();
  }

  private void includeTagExpression(LauncherDiscoveryRequestBuilder requestBuilder,
      String tagExpression) {
    // A blank expression or the word "all" adds no tag filter, so every discovered test runs;
    // tagExpression must not be null because isBlank is called on it.
    if (!tagExpression.isBlank() && !tagExpression.equals("all")) {
      requestBuilder.filters(TagFilter.includeTags(tagExpression));
    }
  }

  private void filterInnerClass(LauncherDiscoveryRequestBuilder requestBuilder) {
    var callingClass = getCallingClass();

    // Escapes the dots so the regex matches them literally; for a caller a.b.Tests the pattern
    // becomes a\.b\.Tests\$.*, which matches a.b.Tests$Inner but not a.b.Tests itself.
    var regexCallingClass = callingClass.replaceAll("\\.", "\\\\.");

    requestBuilder.filters(ClassNameFilter.includeClassNamePatterns(regexCallingClass + "\\$.*"));
  }

  private LauncherConfig prepareLaunchConfiguration(SummaryGeneratingListener summaryListener) {
    // Auto-registration is turned off, so only the engine and listeners added here take part in
    // the run.
    return LauncherConfig.builder().enableTestEngineAutoRegistration(false)
        .enableTestExecutionListenerAutoRegistration(false)
        .addTestEngines(new JupiterTestEngine())
        .addTestExecutionListeners(DebugListenerHelper.create())
        .addTestExecutionListeners(new LoggingExecutedTask(err, suppressDetails, indent))
        .addTestExecutionListeners(summaryListener)
        .build();
  }

  private void reportTestExecutionSummary(SummaryGeneratingListener summaryListener) {
    long totalFailureCount = summaryListener.getSummary().getTotalFailureCount();
    long testsSucceededCount = summaryListener.getSummary().getTestsSucceededCount();

    // A run with no successful test is never OK, even when nothing failed. For example, 1 failure
    // and 3 successes prints Error and "[1/4] failed test".
    if (totalFailureCount == 0 && testsSucceededCount != 0) {
      out.println("OK");
    } else {
      out.println("Error");
      if (totalFailureCount + testsSucceededCount == 0) {
        err.println("Can not find any test to run!!!!");
      } else {
        err.println(
            "[" + totalFailureCount + "/" + (totalFailureCount + testsSucceededCount) + "] failed test");
      }
    }
  }

  private String getCallingClass() {
    // The stack trace starts at this method, and the first frame from another class is the code
    // that entered the runner, whether through run or directly through runCustomRunner.
    Exception e = new Exception();
    StackTraceElement[] stackTrace = e.getStackTrace();

    var thisClassName = this.getClass().getName();
    for (int i = 0; i < stackTrace.length; i++) {
      var lastStackTrace = stackTrace[i];
      if (!lastStackTrace.getClassName().equals(thisClassName)) {
        return lastStackTrace.getClassName();
      }
    }
    // Reached only if every frame belongs to this class.
    return thisClassName;
  }

  public void suppressDetails(boolean suppressDetails) {
    this.suppressDetails = suppressDetails;
  }

  public void setIndent(int indent) {
    this.indent = indent;
  }
}
