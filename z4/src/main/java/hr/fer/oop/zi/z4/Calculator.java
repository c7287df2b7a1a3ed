/*
 * A Swing calculator window with a read-only display above a four-by-four grid of buttons. Digit
 * and point buttons build the number shown. Each operator button folds that number into result
 * using the operator pressed before it, shows the result, and leaves its own operator pending. The
 * newNumber flag links the two handlers: operators set it so the next digit replaces the display,
 * and digits clear it. Evaluation runs strictly left to right with no precedence, so 2 + 3 * 4 =
 * gives 20.
 */
package hr.fer.oop.zi.z4;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Calculator extends JFrame {

	private JTextField display = new JTextField("0");
	private JPanel buttonsPanel = new JPanel(new GridLayout(4, 4));

	/**
	 * Field initializers run before the constructor body, so every button already exists when the
	 * constructor adds it to the grid.
	 */
	private JButton number0 = createButton("0", this::numberPressed);
	private JButton number1 = createButton("1", this::numberPressed);
	private JButton number2 = createButton("2", this::numberPressed);
	private JButton number3 = createButton("3", this::numberPressed);
	private JButton number4 = createButton("4", this::numberPressed);
	private JButton number5 = createButton("5", this::numberPressed);
	private JButton number6 = createButton("6", this::numberPressed);
	private JButton number7 = createButton("7", this::numberPressed);
	private JButton number8 = createButton("8", this::numberPressed);
	private JButton number9 = createButton("9", this::numberPressed);
	private JButton decimalPoint = createButton(".", this::numberPressed);
	private JButton buttonPlus = createButton("+", this::operatorPressed);
	private JButton buttonMinus = createButton("-", this::operatorPressed);
	private JButton buttonMultiply = createButton("*", this::operatorPressed);
	private JButton buttonDivide = createButton("/", this::operatorPressed);
	private JButton buttonEquals = createButton("=", this::operatorPressed);

	// result so far, the operator that waits for its right operand (null: none)
	private double result;
	private String pendingOperator;
	private boolean newNumber = true;

	public Calculator() {
		super("Calculator");
		display.setEditable(false);
		display.setHorizontalAlignment(JTextField.RIGHT);
		// The grid fills row by row, giving rows 7 8 9 /, 4 5 6 *, 1 2 3 - and 0 . = +.
		for (JButton button : List.of(number7, number8, number9, buttonDivide, number4, number5, number6,
				buttonMultiply, number1, number2, number3, buttonMinus, number0, decimalPoint, buttonEquals, buttonPlus)) {
			buttonsPanel.add(button);
		}
		getContentPane().add(display, BorderLayout.NORTH);
		getContentPane().add(buttonsPanel, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	private JButton createButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	void numberPressed(ActionEvent e) {
		String text = ((JButton) e.getSource()).getText();
		if (newNumber) {
			// A number started with a point is seeded with "0", so pressing "." first shows "0.".
			display.setText(text.equals(".") ? "0" : "");
			newNumber = false;
		}
		// A second decimal point in the same number is ignored.
		if (!text.equals(".") || !display.getText().contains(".")) {
			display.setText(display.getText() + text);
		}
	}

	void operatorPressed(ActionEvent e) {
		double value = Double.parseDouble(display.getText());
		// Right after another operator, newNumber is still true, so the pending operator is
		// skipped. This keeps the shown result from being combined with itself; pressing + then *
		// only swaps the pending operator. For 2 + 3 =, the + stores 2, and the = computes 2 + 3,
		// showing 5.0.
		result = switch (pendingOperator == null || newNumber ? "" : pendingOperator) {
			case "+" -> result + value;
			case "-" -> result - value;
			case "*" -> result * value;
			case "/" -> result / value;
			default -> value;
		};
		display.setText(String.valueOf(result));
		String operator = ((JButton) e.getSource()).getText();
		// Equals clears the pending operator, so the next operator starts from the displayed
		// value.
		pendingOperator = operator.equals("=") ? null : operator;
		newNumber = true;
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new Calculator().setVisible(true));
	}
}
