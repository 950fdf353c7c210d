package com.galvenor.draco.main.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The dialog box for adjusting the width of columns in a table
 */
public class ColumnWidthDialog extends JDialog {

  private JPanel jContentPane = null;
  private JPanel jPanel = null;
  private JButton set_width_cancel_button = null;
  private JButton set_width_ok_button = null;
  private JPanel jPanel1 = null;
  private JLabel jLabel = null;
  private JTextField column_width_textfield = null;
  private JCheckBox auto_size_checkbox = null;
  private JTable main_table = null;
  /**
   * Stays -1 when adjusting all columns. The OK handler picks the mode by whether the
   * automatic-sizing box is enabled, not by this value.
   */
  private int selected_column = -1;
  /**
   * Launches the dialog to adjust the width of a single column.
   * @param parent A reference to the parent JFrame
   * @param main_t The main JTable being acted upon
   * @param select_col The index of the column to adjust
   */
  public ColumnWidthDialog(JFrame parent, JTable main_t, int select_col) {
	// Launched to adjust a single column
    super(parent, true);
    initialize();
    
    // Center the dialog
    setLocationRelativeTo(parent);

    main_table = main_t;
    selected_column = select_col;

    auto_size_checkbox.setSelected(false);
    // A disabled box is what puts the OK handler into single-column mode.
    auto_size_checkbox.setEnabled(false);
    // select_col is an index into the column model, which is view order.
    column_width_textfield.setText(new Integer(main_table.getColumnModel().getColumn(select_col).getWidth()).toString());
  }
  /**
   * Launches the dialog to adjust the width of all columns of the table.
   * @param parent A reference to the parent JFrame
   * @param main_t The main JTable being acted upon.
   */
  public ColumnWidthDialog(JFrame parent, JTable main_t) {
    super(parent, true);
    initialize();
    
    // Center the dialog
    setLocationRelativeTo(parent);
   
    main_table = main_t;

    // Only AUTO_RESIZE_SUBSEQUENT_COLUMNS counts as automatic sizing. Any other mode shows the box
    // unchecked.
    if(main_table.getAutoResizeMode() == JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS) {
      auto_size_checkbox.setSelected(true);
      column_width_textfield.setEnabled(false);
    } else {
      auto_size_checkbox.setSelected(false);
      column_width_textfield.setEnabled(true);
    }

    // Show the width of the first column
    column_width_textfield.setText(new Integer(main_table.getColumnModel().getColumn(0).getWidth()).toString());
  }
  
  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setTitle("Column Width");
    this.setSize(new Dimension(235, 133));
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    
    this.setContentPane(getJContentPane());
  }
  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getJPanel(), BorderLayout.SOUTH);
      jContentPane.add(getJPanel1(), BorderLayout.NORTH);
      jContentPane.add(getAuto_size_checkbox(), BorderLayout.CENTER);
    }
    return jContentPane;
  }
  /**
   * This method initializes jPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      FlowLayout flowLayout = new FlowLayout();
      jPanel = new JPanel();
      jPanel.setLayout(flowLayout);
      flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
      jPanel.add(getSet_width_ok_button(), null);
      jPanel.add(getSet_width_cancel_button(), null);
    }
    return jPanel;
  }
  /**
   * This method initializes set_width_cancel_button	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getSet_width_cancel_button() {
    if (set_width_cancel_button == null) {
      set_width_cancel_button = new JButton();
      set_width_cancel_button.setText("Cancel");
      set_width_cancel_button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dispose();
        }
      });
    }
    return set_width_cancel_button;
  }
  /**
   * This method initializes set_width_ok_button	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getSet_width_ok_button() {
    if (set_width_ok_button == null) {
      set_width_ok_button = new JButton();
      set_width_ok_button.setText("Ok");
      set_width_ok_button.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    	  // The width is read only where it is used: the field is disabled for automatic sizing
    	  int width = 0;
    	  if(column_width_textfield.isEnabled()) {
    	    try {
    	      // Text that is not a whole number, such as "12.5" or an empty field, keeps the
    	      // dialog open. Negative numbers are accepted.
    	      width = new Integer(column_width_textfield.getText());
    	    } catch(NumberFormatException nfe) {
    	      JOptionPane.showMessageDialog(ColumnWidthDialog.this, "Column width must be a whole number.",
    	          getTitle(), JOptionPane.ERROR_MESSAGE);
    	      return;
    	    }
    	  }
    	  if(auto_size_checkbox.isEnabled()) {
    	    if(auto_size_checkbox.isSelected()) {
    	      main_table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    	    } else {
    	      // Give every column the entered width
    	      main_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	      for(int i = 0; i < main_table.getColumnCount(); i++) {
    	        main_table.getColumnModel().getColumn(i).setPreferredWidth(width);
    	        // setWidth clamps to the column's minimum, so the minimum is lowered to 5 first.
    	        // Entries below 5 end up as 5.
    	        main_table.getColumnModel().getColumn(i).setMinWidth(5);
    	        main_table.getColumnModel().getColumn(i).setWidth(width);
    	      }
    	    }
    	  } else {
    	    // Saves every column's current width and writes it back, so the other columns keep
    	    // their on-screen widths once automatic resizing is off.
    	    int[] widths = new int[main_table.getColumnCount()];
    	    for(int i = 0; i < main_table.getColumnCount(); i++) {
    	      widths[i] = main_table.getColumnModel().getColumn(i).getWidth();
  	      }
    	    widths[selected_column] = width;
    	    // Reset the selected column
    	    main_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    	    for(int i = 0; i < main_table.getColumnCount(); i++) {
    	      main_table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
    	      main_table.getColumnModel().getColumn(i).setMinWidth(5);
  	          main_table.getColumnModel().getColumn(i).setWidth(widths[i]);
    	    }
    	  }
    	  
    	  dispose();
    	}
      });
    }
    return set_width_ok_button;
  }
  /**
   * This method initializes jPanel1	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      jLabel = new JLabel();
      jPanel1 = new JPanel();
      jLabel.setText("Column Width: ");
      jPanel1.setLayout(new FlowLayout());
      jPanel1.add(jLabel, null);
      jPanel1.add(getColumn_width_textfield(), null);
    }
    return jPanel1;
  }
  /**
   * This method initializes column_width_textfield	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getColumn_width_textfield() {
    if (column_width_textfield == null) {
      column_width_textfield = new JTextField();
      column_width_textfield.setPreferredSize(new Dimension(100, 20));
    }
    return column_width_textfield;
  }
  /**
   * This method initializes auto_size_checkbox	
   * 	
   * @return javax.swing.JCheckBox	
   */
  private JCheckBox getAuto_size_checkbox() {
    if (auto_size_checkbox == null) {
      auto_size_checkbox = new JCheckBox();
      auto_size_checkbox.setText("Automatic Sizing");
      auto_size_checkbox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(auto_size_checkbox.isSelected()) {
        	// The field's enabled state is what the OK handler checks to decide whether to read a
        	// width.
        	column_width_textfield.disable();
          } else {
        	column_width_textfield.enable();
          }
          column_width_textfield.repaint();
        }
      });
    }
    return auto_size_checkbox;
  }
}
