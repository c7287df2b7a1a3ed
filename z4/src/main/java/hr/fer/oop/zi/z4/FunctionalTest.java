/*
 * Tests a Calculator through its fields: the layout of the content pane and of the button panel,
 * the wiring of each button to numberPressed or operatorPressed, and the arithmetic shown in the
 * display. The layout checks go through ComponentAssert2 with the calculator as field container,
 * so each component is named by the field that holds it. The functional tests feed characters
 * straight into numberPressed and operatorPressed as synthetic ActionEvents, then read the text of
 * the display field. setup gives each test a fresh Calculator, and the listener tests replace it
 * with a subclass that records events.
 */
package hr.fer.oop.zi.z4;

import hr.fer.junit.grading.Grading;
import hr.fer.junit.grading.SuppressMessage;
import hr.fer.oop.ReflectionUtil;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;

class FunctionalTest {

	/**
	 * Recreated before each test, so digits and operators entered in one test never carry over
	 * into the next.
	 */
	private Calculator calculator;

	@BeforeEach
	public void setup() throws Exception {
		calculator = new Calculator();
	}

	@Grading(testGroup = "contentPaneLayout")
	@SuppressMessage("wrong")
	@DisplayName("Testing layout of contenePane")
	void testContentPaneLaytout() throws Exception {
		// Children are compared in any order, and each expected line is only a prefix, so layout
		// text after the constraint is ignored. Exactly these two children must be present.
		ComponentAssert2.assertThat(calculator.getContentPane())
				.withFieldContainer(calculator)
				.hasComponentsInAnyOrder(
						"display: JTextField [North]\n" +
								"buttonsPanel: JPanel [Center]\n");

	}

	@Grading(testGroup = "buttonsLayout")
	@SuppressMessage("wrong")
	@DisplayName("Testing layout of buttonsPanel")
	void testButtonLaytout() throws Exception {
		// Children must appear in exactly this order, row by row, as getComponents returns them.
		JPanel buttonsPanel = ReflectionUtil.getFieldValue(calculator,
				"buttonsPanel", JPanel.class);
		ComponentAssert2.assertThat(buttonsPanel)
				.withFieldContainer(calculator)
				.hasComponents(
						"number7: JButton\n"+
						"number8: JButton\n"+
						"number9: JButton\n"+
						"buttonDivide: JButton\n"+
						"number4: JButton\n"+
						"number5: JButton\n"+
						"number6: JButton\n"+
						"buttonMultiply: JButton\n"+
						"number1: JButton\n"+
						"number2: JButton\n"+
						"number3: JButton\n"+
						"buttonMinus: JButton\n"+
						"number0: JButton\n"+
						"decimalPoint: JButton\n"+
						"buttonEquals: JButton\n"+
						"buttonPlus: JButton\n");

		LayoutManager layout = buttonsPanel.getLayout();
		Assertions.assertThat(layout).isInstanceOf(GridLayout.class);
		GridLayout gridLayout = (GridLayout) layout;

		// Accepts any rows,columns pair that lays out 16 buttons as 4 by 4. With 0 rows,
		// GridLayout derives 16 / 4 = 4 rows; with 0 columns, it derives 4 columns; 4,4 fixes
		// both.
		String rowsColumns = gridLayout.getRows() + "," + gridLayout.getColumns();
		Assertions.assertThat(rowsColumns)
			.satisfiesAnyOf(
					s -> Assertions.assertThat(s).isEqualTo("4,0"),
					s -> Assertions.assertThat(s).isEqualTo("0,4"),
					s -> Assertions.assertThat(s).isEqualTo("4,4")
			);

		gridLayout.getRows();
	}

	@Grading(testGroup = "numbersListener")
	@SuppressMessage("wrong listener")
	@DisplayName("Numbers/decimal point button listener")
	void testDigitButtonListener() {
		List<String> buttonNames = List.of(
				"number0", "number1", "number2", "number3", "number4", "number5", "number6",
				"number7", "number8", "number9", "decimalPoint");

		AtomicReference<ActionEvent> reference = new AtomicReference<>();

		// The override records the last event it receives in place of the calculator's own
		// handling, so the assertion can see which button fired.
		calculator = new Calculator() {
			@Override
			void numberPressed(ActionEvent e) {
				reference.set(e);
			}
		};

		// Calculator.class is passed with the instance because the fields are declared there, not
		// in the anonymous subclass. If a button is not wired to numberPressed, reference still
		// holds the previous button's event, or null for the first button, which throws; either
		// way the source check fails.
		for (String buttonName : buttonNames) {
			JButton button = ReflectionUtil.getFieldValue(calculator,
					Calculator.class, buttonName, JButton.class);
			button.doClick();
			Assertions.assertThat(reference.get().getSource()).isEqualTo(button);
		}

	}

	@Grading(testGroup = "operatorListener")
	@SuppressMessage("wrong listener")
	@DisplayName("Operator button listener")
	void testOperatorButtonListener() {
		List<String> buttonNames = List.of(
				"buttonDivide", "buttonEquals", "buttonMinus", "buttonMultiply","buttonPlus");

		AtomicReference<ActionEvent> reference = new AtomicReference<>();

		calculator = new Calculator() {
			@Override
			void operatorPressed(ActionEvent e) {
				reference.set(e);
			}
		};

		for (String buttonName : buttonNames) {
			JButton button = ReflectionUtil.getFieldValue(calculator,
					Calculator.class, buttonName, JButton.class);
			button.doClick();
			Assertions.assertThat(reference.get().getSource()).isEqualTo(button);
		}

	}

	@Grading(testGroup = "enteringNumbers")
	@SuppressMessage("wrong functionality")
	@DisplayName("whole numbers")
	void testWholenumbers() throws Exception {

		convertToActionEvents("367").forEach(e -> calculator.numberPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		Assertions.assertThat(display.getText()).isEqualTo("367");

	}

	/**
	 * Turns each character into an ActionEvent with id 0 and a null command, whose source is a new
	 * JButton labelled with that character. For example, "3.67" gives four events from buttons
	 * "3", ".", "6" and "7", so the character reaches the calculator only through the source
	 * button's text.
	 */
	private List<ActionEvent> convertToActionEvents(String input) {
		return input
				.chars()
				.mapToObj(c -> (char)c)
				.map(c -> new JButton(c.toString()))
				.map(button -> new ActionEvent(button, 0, null))
				.toList();
	}

	@Grading(testGroup = "enteringNumbers")
	@SuppressMessage("wrong functionality")
	@DisplayName("decimal numbers")
	void testDecimalNumbers() throws Exception {

		convertToActionEvents("3.67").forEach(e -> calculator.numberPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		Assertions.assertThat(display.getText()).isEqualTo("3.67");

	}

	@Grading(testGroup = "enteringNumbers")
	@SuppressMessage("wrong functionality")
	@DisplayName("decimal numbers starting with 0")
	void testDecimalNumbersStartingWithZero() throws Exception {

		// A number entered starting with the decimal point must be shown with a leading zero.
		convertToActionEvents(".67").forEach(e -> calculator.numberPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		Assertions.assertThat(display.getText()).isEqualTo("0.67");

	}

	@Grading(testGroup = "enteringOperators")
	@SuppressMessage("wrong functionality")
	@DisplayName("calculating with +")
	void testPlus() throws Exception {
		// The sequence 1.2 + 2.3 = must give 3.5. The display text is parsed as a double and
		// compared within 0.00001, so any format that parses to the value passes, along with small
		// double rounding errors.
		convertToActionEvents("1.2").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("+").forEach(e -> calculator.operatorPressed(e));
		convertToActionEvents("2.3").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("=").forEach(e -> calculator.operatorPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		Assertions.assertThat(Double.parseDouble(display.getText())).isCloseTo(3.5, Assertions.offset(0.00001));
	}

	@Grading(testGroup = "enteringOperators")
	@SuppressMessage("wrong functionality")
	@DisplayName("calculating with -")
	void testMinus() throws Exception {

		convertToActionEvents("5.2").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("-").forEach(e -> calculator.operatorPressed(e));
		convertToActionEvents("2.3").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("=").forEach(e -> calculator.operatorPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		// 5.2 - 2.3 = 2.9, within the same tolerance.
		Assertions.assertThat(Double.parseDouble(display.getText())).isCloseTo(2.9, Assertions.offset(0.00001));
	}

	@Grading(testGroup = "enteringOperators")
	@SuppressMessage("wrong functionality")
	@DisplayName("calculating with *")
	void testMultiply() throws Exception {
		convertToActionEvents("1.1").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("*").forEach(e -> calculator.operatorPressed(e));
		convertToActionEvents("20").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("=").forEach(e -> calculator.operatorPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		Assertions.assertThat(Double.parseDouble(display.getText())).isCloseTo(22, Assertions.offset(0.00001));
	}

	@Grading(testGroup = "enteringOperators")
	@SuppressMessage("wrong functionality")
	@DisplayName("calculating with /")
	void testDivision() throws Exception {

		convertToActionEvents("20").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("/").forEach(e -> calculator.operatorPressed(e));
		convertToActionEvents("1.25").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("=").forEach(e -> calculator.operatorPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		// 20 / 1.25 = 16.
		Assertions.assertThat(Double.parseDouble(display.getText())).isCloseTo(16, Assertions.offset(0.00001));
	}

	@Grading(testGroup = "complexOperations")
	@SuppressMessage("wrong functionality")
	@DisplayName("calculating 5 + 0.9 - 2.2 = 3.7")
	void testComplexOperations() throws Exception {
		// Pressing "-" must first apply the pending "+", giving 5 + 0.9 = 5.9; then "=" computes
		// 5.9 - 2.2 = 3.7. Entering ".9" also checks a number typed from the decimal point.
		convertToActionEvents("5").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("+").forEach(e -> calculator.operatorPressed(e));
		convertToActionEvents(".9").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("-").forEach(e -> calculator.operatorPressed(e));
		convertToActionEvents("2.2").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("=").forEach(e -> calculator.operatorPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		Assertions.assertThat(Double.parseDouble(display.getText())).isCloseTo(3.7, Assertions.offset(0.00001));
	}

	@Grading(testGroup = "complexOperations")
	@SuppressMessage("wrong functionality")
	@DisplayName("calculating 5 + * 2 = 10")
	void testOperatorChangedBeforeNextNumber() throws Exception {
		convertToActionEvents("5").forEach(e -> calculator.numberPressed(e));
		// Two operators in a row: the later "*" must replace the "+", so the result is 5 * 2 = 10,
		// whereas 5 + 2 would give 7.
		convertToActionEvents("+*").forEach(e -> calculator.operatorPressed(e));
		convertToActionEvents("2").forEach(e -> calculator.numberPressed(e));
		convertToActionEvents("=").forEach(e -> calculator.operatorPressed(e));

		JTextField display = ReflectionUtil.getFieldValue(calculator,
				Calculator.class, "display", JTextField.class);
		Assertions.assertThat(Double.parseDouble(display.getText())).isCloseTo(10, Assertions.offset(0.00001));
	}
}
