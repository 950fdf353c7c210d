package com.galvenor.draco.general.ui;

import com.galvenor.draco.datamodel.Constant;
import com.galvenor.draco.datamodel.StatTableModel;
import com.galvenor.draco.datamodel.VariableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Panel for entering the equation that computes a column: a text field plus
 * buttons and lists that insert operators, column names, constants and functions
 * (see math.EquationEvaluation for the syntax). Double-click a list entry to insert it.
 */
public class EquationPanel extends JPanel {

    /** Operators and the row index term, inserted as they are */
    private static final String[] OPERATORS = {"+", "-", "*", "/", "(", ")", ",", "i"};

    /** Functions known to the evaluator (/expression/expression.rb); the text up to "(" is inserted */
    private static final String[] FUNCTIONS = {
        "back(column, n)", "forward(column, n)",
        "sqrt(x)", "exp(x)", "log(x)", "log10(x)", "sin(x)", "cos(x)", "tan(x)", "atan(x)"
    };

    private JTextField equation_field = null;

    /**
     * @param model the data whose columns and constants may be used
     * @param column the name of the column being computed
     */
    public EquationPanel(StatTableModel model, String column) {
        super(new BorderLayout(0, 4));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        equation_field = new JTextField();
        // The field starts empty when there is no variable for the column or it has no stored
        // equation.
        int number = model.getColumnNumber(column);
        VariableModel variable = model.getVariable(number);
        if (variable != null && variable.getEquation() != null) {
            equation_field.setText(variable.getEquation());
        }

        JPanel equation_row = new JPanel(new BorderLayout(4, 0));
        equation_row.add(new JLabel(column + " ="), BorderLayout.WEST);
        equation_row.add(equation_field, BorderLayout.CENTER);

        JPanel operator_row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        for (final String op : OPERATORS) {
            JButton button = new JButton(op);
            button.setMargin(new Insets(1, 6, 1, 6));
            // Not focusable, so clicking a button leaves the caret and selection in the equation
            // field for insert().
            button.setFocusable(false);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A comma is inserted with a trailing space, giving "back(a, 2)" style text.
                    insert(op.equals(",") ? ", " : op);
                }
            });
            operator_row.add(button);
        }

        JPanel top = new JPanel(new BorderLayout(0, 4));
        top.add(equation_row, BorderLayout.NORTH);
        top.add(operator_row, BorderLayout.SOUTH);

        List<String> columns = new ArrayList<String>();
        for (int c = 0; c < model.getColumnCount(); c++) {
            // The date column is left out of the list of columns offered.
            if (c != model.getDateColumn()) {
                columns.add(model.getColumnName(c));
            }
        }
        List<String> constants = new ArrayList<String>();
        for (Constant constant : model.getConstants()) {
            constants.add(constant.getName());
        }

        JPanel lists = new JPanel(new GridLayout(1, 3, 4, 0));
        lists.add(createList("Columns", columns.toArray(new String[0]), false));
        lists.add(createList("Constants", constants.toArray(new String[0]), false));
        lists.add(createList("Functions", FUNCTIONS, true));

        add(top, BorderLayout.NORTH);
        add(lists, BorderLayout.CENTER);
    }

    /**
     * Builds a titled list whose entries are inserted on double-click.
     */
    private JScrollPane createList(String title, String[] items, final boolean function) {
        final JList list = new JList(items);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a double-click with an entry selected inserts anything.
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    String item = list.getSelectedValue().toString();
                    // Function entries insert up to and including "(", so "sqrt(x)" gives "sqrt("
                    // and "back(column, n)" gives "back(". An entry without "(" would insert the
                    // empty string.
                    insert(function ? item.substring(0, item.indexOf('(') + 1) : item);
                }
            }
        });
        JScrollPane pane = new JScrollPane(list);
        pane.setBorder(BorderFactory.createTitledBorder(title));
        return pane;
    }

    /** Inserts the text at the caret, replacing any selection. */
    private void insert(String text) {
        equation_field.replaceSelection(text);
        // Focus returns to the field so typing continues at the new caret.
        equation_field.requestFocusInWindow();
    }

    /**
     * @return the equation as entered
     */
    public String getEquation() {
        // Leading and trailing blanks are dropped, and an empty field gives "".
        return equation_field.getText().trim();
    }
}
