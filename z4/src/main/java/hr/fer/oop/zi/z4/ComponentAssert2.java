/*
 * Adds AssertJ assertions that turn a Swing component hierarchy into text and compare it with an
 * expected listing. Each component becomes one line, "name: SimpleClass [constraint] Layout:
 * layout", where the name comes from matching the component by identity against the fields of the
 * object set with withFieldContainer. hasComponents and hasComponentTree compare the listing of
 * direct children or of the whole tree line by line, and each expected line may be only the start
 * of the actual one. hasComponentsInAnyOrder sorts both sides first.
 */
package hr.fer.oop.zi.z4;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.assertj.core.api.AbstractAssert;
import org.assertj.core.api.Assertions;

public class ComponentAssert2 extends
		AbstractAssert<ComponentAssert2, Component> {

	/**
	 * Object whose declared fields name the listed components; while it is null, every name is
	 * empty.
	 */
	private Object fieldContainer;

	public ComponentAssert2(Component actual) {
		super(actual, ComponentAssert2.class);
	}

	public static ComponentAssert2 assertThat(Component actual) {
		return new ComponentAssert2(actual);
	}

	/**
	 * Lists only the direct children of parent, all with no indent; parent itself and deeper
	 * descendants are left out.
	 */
	public static String getSubcomponentsAsString(Object fieldContainer,
			Container parent) {
		StringBuilder sb = new StringBuilder();

		for (Component c : parent.getComponents()) {
			printComponent(sb, fieldContainer, c, "");
		}

		return sb.toString();
	}

	public static String getComponentTreeAsString(Object fieldContainer,
			Component component) {
		StringBuilder sb = new StringBuilder();
		printTree(sb, fieldContainer, component, "");
		return sb.toString();
	}

	/**
	 * Prints component first, then recurses into each child with two more spaces of indent, so a
	 * grandchild line starts with four spaces.
	 */
	public static void printTree(StringBuilder sb, Object fieldContainer,
			Component component, String indent) {
		printComponent(sb, fieldContainer, component, indent);

		if (component instanceof Container) {
			for (Component c : ((Container) component).getComponents()) {
				printTree(sb, fieldContainer, c, indent + "  ");
			}
		}
	}

	private static void printComponent(StringBuilder sb, Object fieldContainer,
			Component component, String indent) {
		String componentName = findConponentName(fieldContainer, component);
		sb.append(indent);
		sb.append(componentName);
		sb.append(": ");
		sb.append(componentToString(component));
		sb.append("\n");
	}

	/**
	 * Builds the text after the colon: the simple class name, then the BorderLayout constraint if
	 * the parent uses BorderLayout and has one for this component, then the component's own layout
	 * if it is a container that has one, e.g. "JPanel [Center] Layout: " followed by the layout's
	 * toString.
	 */
	private static String componentToString(Component component) {
		StringBuilder sb = new StringBuilder();
		sb.append(component.getClass().getSimpleName());
		sb.append(" ");
		Container parent = component.getParent();
		if (parent != null) {
			LayoutManager parentLayout = parent.getLayout();
			if (parentLayout instanceof BorderLayout) {
				Object constraints = ((BorderLayout) parentLayout).getConstraints(component);
				if(constraints != null) {
					sb.append("[");
					sb.append(constraints);
					sb.append("] ");
				}
			}
		}
		if (component instanceof Container) {
			LayoutManager layout = ((Container) component).getLayout();
			if (layout != null) {
				sb.append("Layout: ");
				sb.append(layout);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the name of the first field declared directly in root's class that holds this exact
	 * instance; superclass fields are not searched. With no match or a null root the name is empty
	 * and the line starts with ": ".
	 */
	private static String findConponentName(Object root, Component component) {
		if (root == null) {
			return "";
		}
		Field[] declaredFields = root.getClass().getDeclaredFields();
		for (Field f : declaredFields) {
			try {
				f.setAccessible(true);
				Object value = f.get(root);
				if(value != component) {
					continue;
				}
				return f.getName();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException | InaccessibleObjectException e) {
			}
		}

		return "";
	}

	public ComponentAssert2 withFieldContainer(Object fieldContainer) {
		this.fieldContainer = fieldContainer;
		return this;
	}

	/**
	 * Requires both sides to have the same number of lines, and that the i-th sorted actual line
	 * starts with the i-th sorted expected line.
	 */
	public void hasComponentsInAnyOrder(String stringRepresentationStartOfLines) {
		if (actual instanceof Container) {
			Stream<String> actualLines = ComponentAssert2
					.getSubcomponentsAsString(fieldContainer,
							(Container) actual)
					.lines()
					.sorted();
			Stream<String> expectedLines = stringRepresentationStartOfLines
					.lines()
					.sorted();

			List<Consumer<String>> array = expectedLines.<Consumer<String>>map(e -> new Consumer<String>() {
				@Override
				public void accept(String line) {
					Assertions.assertThat(line).startsWith(e);

				}
			}).toList();
			@SuppressWarnings("unchecked")
			Consumer<String>[] consumers = array.toArray(new Consumer[0]);
			Assertions.assertThat(actualLines)
					.satisfiesExactly(consumers);
		} else {
			// A non-container lists nothing, so this passes only for an empty expectation.
			Assertions.assertThat("").startsWith(stringRepresentationStartOfLines);
		}
	}

	public void hasComponents(String stringRepresentationStartOfLines) {

		if (actual instanceof Container) {
			String actualRepresentation = getSubcomponentsAsString(
					fieldContainer, (Container) actual);
			// Turns each expected prefix into a full line so the exact isEqualTo comparison checks
			// only the given starts.
			stringRepresentationStartOfLines = normalizeBeginning(
					actualRepresentation, stringRepresentationStartOfLines);
			Assertions.assertThat(actualRepresentation).isEqualTo(
					stringRepresentationStartOfLines);
		} else {
			Assertions.assertThat("").startsWith(stringRepresentationStartOfLines);
		}
	}

	public void hasComponentTree(String stringRepresentationStartOfLines) {
		if (actual instanceof Container) {
			String actualRepresentation = getComponentTreeAsString(
					fieldContainer, (Container) actual);
			stringRepresentationStartOfLines = normalizeBeginning(
					actualRepresentation, stringRepresentationStartOfLines);
			Assertions.assertThat(actualRepresentation).isEqualTo(
					stringRepresentationStartOfLines);
		} else {
			Assertions.assertThat("").startsWith(stringRepresentationStartOfLines);
		}
	}

	/**
	 * Pairs lines by position. An expected line shorter than its actual line is extended with the
	 * actual line's tail: "a: JButton" (10 chars) against "a: JButton Layout: L" becomes "a:
	 * JButton" + " Layout: L". Longer or equal expected lines, and expected lines past the last
	 * actual one, are kept as they are. Actual lines past the expected ones are dropped, so the
	 * comparison fails on them.
	 */
	private String normalizeBeginning(String stringForNormalizing,
			String stringRepresentationStartOfLines) {
		if (stringRepresentationStartOfLines.equals("")) {
			return "";
		}

		Iterator<String> linesForNormalizing = stringForNormalizing.lines()
				.iterator();
		Iterator<String> linesExpectedStarts = stringRepresentationStartOfLines
				.lines().iterator();

		List<String> resultingLines = new LinkedList<>();

		while (linesExpectedStarts.hasNext()) {
			String expected = linesExpectedStarts.next();
			if (linesForNormalizing.hasNext()) {
				String actual = linesForNormalizing.next();
				if (expected.length() >= actual.length()) {
					resultingLines.add(expected);
					continue;
				}

				resultingLines.add(expected
						+ actual.substring(expected.length()));
			} else {
				resultingLines.add(expected);
			}
		}

		// Ends every line with a newline, the last one included, to match printComponent's format.
		return resultingLines.stream().collect(
				Collectors.joining("\n", "", "\n"));
	}
}
