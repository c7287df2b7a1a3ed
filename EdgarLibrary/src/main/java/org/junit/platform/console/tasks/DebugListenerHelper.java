/*
 * Supplies a listener that prints JUnit's tree view of the run to System.out when the edgarDebug
 * property is "true", and a listener that does nothing otherwise. TreePrintingListener and
 * ColorPalette are used unqualified, from this same package.
 */
package org.junit.platform.console.tasks;

import java.io.PrintWriter;
import java.util.Properties;

import org.junit.platform.console.options.Theme;
import org.junit.platform.launcher.TestExecutionListener;

public class DebugListenerHelper {

  private Properties props;

  public DebugListenerHelper() {
    props = System.getProperties();
  }

  public DebugListenerHelper(Properties props) {
    this.props = props;
  }

  public TestExecutionListener createListener() {
    if (isDebug()) {
      return new TreePrintingListener(new PrintWriter(System.out), ColorPalette.SINGLE_COLOR,
          Theme.UNICODE);
    }
    return new TestExecutionListener() {};
  }

  public boolean isDebug() {
    // Only the exact, case-sensitive value "true" enables debug output; a missing property counts
    // as "false".
    if (props.getProperty("edgarDebug", "false").equals("true")) {
      return true;
    }
    return false;
  }

  public static TestExecutionListener create() {
    return new DebugListenerHelper().createListener();
  }
}
