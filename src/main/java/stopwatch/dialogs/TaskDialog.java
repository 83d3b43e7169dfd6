/*
 * Modal dialog that edits one Task of the Project given to the constructor. The banner, form and
 * button panels come from the three create methods. setTask copies a task's values into the form.
 * OK writes the form back into that same task object, and Cancel only closes the dialog. While the
 * user types, the name listener checks the name against the project's other tasks and enables OK
 * only for a non-empty, unused name. The override checkbox switches the billing fields between the
 * project's read-only values and the task's own editable values.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.util.SwingUtils;

public class TaskDialog extends StandardDialog {

	/**
	 * Groups thousands and keeps two decimals, so 1234.5 is shown as "1,234.50".
	 */
	private NumberFormat decimalFormat = new DecimalFormat("#,##0.00");
	
	private BannerPanel bannerPanel;
	private JTextField nameTextField;
	private JTextArea descriptionTextArea;
	private JCheckBox overrideProjectSettingsCheckBox;
	private JCheckBox billableCheckBox;
	private JFormattedTextField hourlyRateTextField;
	private JSpinner billingIncrementSpinner;
	private Action okAction;
	private Action cancelAction;
	/**
	 * The task being edited. It starts as a new Task, so OK still has a target if setTask is never
	 * called. Its identity lets the name check skip the task itself.
	 */
	private Task task;
	private String title;
	private String subTitle;
	private Project project;
	
	public TaskDialog(JFrame frame, String title, String subTitle, Project project) {
		super(frame, Messages.getString("TaskDialog.titleText"), true); //$NON-NLS-1$
		
		this.title = title;
		this.subTitle = subTitle;
		this.project = project;
		this.bannerPanel = new BannerPanel();
		this.nameTextField = new JTextField(30);
		this.descriptionTextArea = new JTextArea();
		this.overrideProjectSettingsCheckBox = SwingUtils.createCheckBox(Messages.getString("TaskDialog.overrideText")); //$NON-NLS-1$
		this.billableCheckBox = SwingUtils.createCheckBox(Messages.getString("TaskDialog.billableCheckBoxText")); //$NON-NLS-1$
		this.hourlyRateTextField = SwingUtils.createFormattedTextField(decimalFormat);
		// The increment is in minutes, from 1 to 60 in steps of 1, starting at 1. The minimum of 1
		// keeps the cost arithmetic from dividing by zero.
		this.billingIncrementSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
		this.okAction = new OKAction();
		this.cancelAction = new CancelAction();
		this.task = new Task();
		// The close box does nothing by itself. The listener below sends it through cancelAction,
		// so closing the window gives the same result as pressing Cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(frame);
		// Add a windowListener for the cancel action
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelAction.actionPerformed(null);
			}
		});
	}
	
	public JComponent createBannerPanel() {
		bannerPanel.setTitle(title);
		bannerPanel.setSubtitle(subTitle + "\n"); //$NON-NLS-1$
		bannerPanel.setBackground(Color.WHITE);
		bannerPanel.setBorder(BorderFactory.createEtchedBorder());
		return bannerPanel;
	}

	public JComponent createContentPanel() {
        // Seven columns: a label, a 50dlu field, a growing right-aligned label and a 30dlu field,
        // with gaps between. Hourly rate and billing increment therefore share one row, and a span
        // of 5 covers columns 3 to 7.
        FormLayout formlayout = new FormLayout(
			"right:pref, 4dlu, 50dlu, 4dlu, right:pref:g, 4dlu, 30dlu", //$NON-NLS-1$
			""); //$NON-NLS-1$
        DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
        builder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        builder.setRowGroupingEnabled(true);

        CellConstraints cc = new CellConstraints();

        builder.append(Messages.getString("TaskDialog.nameLabel"), nameTextField, 5); //$NON-NLS-1$
        
		// Description
        builder.append(Messages.getString("TaskDialog.descriptionLabel")); //$NON-NLS-1$
		// A zero-minimum growing row, so any extra dialog height goes to the description area.
		builder.appendRow(new RowSpec("0:grow")); //$NON-NLS-1$
        // The scroll pane starts at the label's row and spans 5 columns and 2 rows: the label row
        // plus the growing row.
        builder.add(
        		SwingUtils.createScrollPane(descriptionTextArea), 
        		cc.xywh(builder.getColumn(), builder.getRow(), 5, 2, "fill, fill")); //$NON-NLS-1$
        // Moves past both rows the description occupies, so the next append starts below it.
        builder.nextLine(2);

        // The empty label keeps each checkbox lined up under the fields rather than under the
        // labels.
        builder.append("", overrideProjectSettingsCheckBox, 5); //$NON-NLS-1$
        builder.append("", billableCheckBox, 5); //$NON-NLS-1$
        
        // This pair fills columns 1 to 3, and the next append takes columns 5 to 7 of the same
        // row.
        builder.append(Messages.getString("TaskDialog.hourlyRateLabel"), hourlyRateTextField); //$NON-NLS-1$
        builder.append(Messages.getString("TaskDialog.billingIncrementLabel"), billingIncrementSpinner); //$NON-NLS-1$

        // Finish configuring the controls
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setRows(4);
    	SwingUtils.addSelectAllFocusAdapter(nameTextField);
        
        // Add listeners
    	nameTextField.addCaretListener(new CaretListener() {
			// Caret events fire on every edit, so the name is checked again with each keystroke.
			public void caretUpdate(CaretEvent e) {
				nameTextField_caretUpdate(e);
			}
    	});
    	overrideProjectSettingsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				overrideProjectSettingsCheckBox_actionPerformed(e);
			}
    	});
        
        return builder.getPanel();
	}
	
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JButton okButton = new JButton(okAction);
		JButton cancelButton = new JButton(cancelAction);
		
		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
		setDefaultCancelAction(cancelButton.getAction());
		setDefaultAction(okButton.getAction());
		// Pressing Enter triggers OK, but only while okAction is enabled.
		getRootPane().setDefaultButton(okButton);
		
		return buttonPanel;
	}
	
	/**
	 * Names are compared with exact, case-sensitive equals, and the edited task is skipped by
	 * reference. For example, if the project has "Design" and "Build" and the user edits "Build"
	 * and types "Design", OK is disabled and an error shows in the subtitle. Typing "Build" again
	 * is accepted. An empty name passes the loop, but OK stays disabled because the length is 0.
	 */
	protected void nameTextField_caretUpdate(CaretEvent e) {
		String name = nameTextField.getText();
		
		// Check if the name entered is unique.  If not, notify user without 
		// disturbing their typing too much.
		for (Iterator iter = project.taskIterator(); iter.hasNext();) {
			Task task = (Task)iter.next();
			if (this.task != task) {
				if (task.getName().equals(name)) {
					okAction.setEnabled(false);
					bannerPanel.setSubtitle(Messages.getString("TaskDialog.taskExistsError") + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}
		}
		bannerPanel.setSubtitle(subTitle + "\n"); //$NON-NLS-1$
		okAction.setEnabled(name.length() > 0);
	}

	/**
	 * The event is unused, because setTask calls this with null. When unchecked, the fields show
	 * the project's effective values, which fall back to the client's, and they are disabled. When
	 * checked, the fields show the task's own values and can be edited.
	 */
	protected void overrideProjectSettingsCheckBox_actionPerformed(ActionEvent e) {
		if (!overrideProjectSettingsCheckBox.isSelected()) {
			// Load the settings from the project
			billableCheckBox.setSelected(project.isBillable());
			hourlyRateTextField.setValue(project.getHourlyRate());
			billingIncrementSpinner.setValue(project.getBillingIncrement());
		} else {
			// Load the settings from the task
			billableCheckBox.setSelected(task.isBillable());
			hourlyRateTextField.setValue(task.getHourlyRate());
			billingIncrementSpinner.setValue(task.getBillingIncrement());
		}
		// Enable or disable the controls
		billableCheckBox.setEnabled(overrideProjectSettingsCheckBox.isSelected());
		hourlyRateTextField.setEnabled(overrideProjectSettingsCheckBox.isSelected());
		billingIncrementSpinner.setEnabled(overrideProjectSettingsCheckBox.isSelected());
	}

	/**
	 * Keeps the reference, so OK changes this very object. Only the project pointer is set here;
	 * the task is not added to the project's task set.
	 */
	public void setTask(Task task) {
		this.task = task;
		
		// If the task is new, then it needs a project pointer
		if (task.getProject() == null) {
			task.setProject(project);
		}
		
        // Name
        nameTextField.setText(task.getName());
        
        // Description
        descriptionTextArea.setText(task.getDescription());
        // Moves the caret to the start, so a long description is shown from its top.
        descriptionTextArea.setCaretPosition(0);
        
        // Settings
        billableCheckBox.setSelected(task.isBillable());
        hourlyRateTextField.setValue(task.getHourlyRate());
        billingIncrementSpinner.setValue(task.getBillingIncrement());
        
        // Only the billable override decides whether the box starts checked; the rate and
        // increment overrides are not tested.
        if (task.getBillable() != null) {
        	overrideProjectSettingsCheckBox.setSelected(true);
        } else {
        	overrideProjectSettingsCheckBox.setSelected(false);
        }
		// Brings the field values and their enabled state into line with the checkbox just set.
		overrideProjectSettingsCheckBox_actionPerformed(null);
	}

	/**
	 * Copies the form into the task and closes the dialog with the affirmed result.
	 */
	class OKAction extends AbstractAction {

		public OKAction() {
			putValue(Action.NAME, Messages.getString("TaskDialog.okActionName")); //$NON-NLS-1$
			setEnabled(false); // Can only be enabled when name is valid
		}
		
		public void actionPerformed(ActionEvent e) {
			task.setName(nameTextField.getText());
			task.setDescription(descriptionTextArea.getText());
			if (overrideProjectSettingsCheckBox.isSelected()) {
				task.setBillable(billableCheckBox.isSelected());
				Number hourlyRate = (Number)hourlyRateTextField.getValue();
				// An empty rate field gives a null value, which is stored as 0.
				task.setHourlyRate(hourlyRate == null ? 0 : hourlyRate.doubleValue());
				// The spinner's number model holds Integers, so this cast matches its values.
				task.setBillingIncrement((Integer)billingIncrementSpinner.getValue());
			} else {
				// NOTE: We need to clear out the overridden values in the
				// event that they exist as old data
				task.setBillable(null);
				task.setHourlyRate(null);
				task.setBillingIncrement(null);
			}
			// The dialog result tells the caller which button closed the dialog.
			setDialogResult(RESULT_AFFIRMED);
			dispose();
		}
		
	}
	
	class CancelAction extends AbstractAction {
		
		public CancelAction() {
			putValue(Action.NAME, Messages.getString("TaskDialog.cancelActionName")); //$NON-NLS-1$
		}
		
		/**
		 * The task is not changed here, but setTask may already have given a new task its project
		 * pointer.
		 */
		public void actionPerformed(ActionEvent e) {
			setDialogResult(RESULT_CANCELLED);
			dispose();
		}
		
	}
	
}
