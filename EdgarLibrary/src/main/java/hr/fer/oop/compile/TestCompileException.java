/*
 * Unchecked exception for compilation failures that carries the compiler diagnostics both as a
 * list and as text, one per line, after the given message.
 */
package hr.fer.oop.compile;

import java.util.List;
import java.util.stream.Collectors;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

public class TestCompileException extends RuntimeException {

    private List<Diagnostic<? extends JavaFileObject>> reason;
    
    public TestCompileException(String msg, List<Diagnostic<? extends JavaFileObject>> diagnostics) {
        // For example, the message "Can not compile code:\n" with two diagnostics becomes that
        // message followed by their two texts separated by a newline.
        super(msg + diagnostics.stream().map(d -> d.toString()).collect(Collectors.joining("\n")));
        reason = diagnostics;
    }

    public List<Diagnostic<? extends JavaFileObject>> getReason() {
        return reason;
    }
}
