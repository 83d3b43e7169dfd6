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
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.util.SwingUtils;

/**
 * This is the dialog for adding or editing a project.
 */
public class ProjectDialog extends StandardDialog
{
	private NumberFormat decimalFormat = new DecimalFormat( "#,##0.00" );
	private BannerPanel bannerPanel = new BannerPanel();
	private JTextField nameTextField = new JTextField( 30 );
	private JTextArea descriptionTextArea = new JTextArea();
	private JCheckBox overrideClientSettingsCheckBox = SwingUtils.createCheckBox( Messages.getString( "ProjectDialog.overrideText" ) );
	private JCheckBox billableCheckBox = SwingUtils.createCheckBox( Messages.getString( "ProjectDialog.billableCheckBoxText" ) );
	private JFormattedTextField hourlyRateTextField = SwingUtils.createFormattedTextField( decimalFormat );
	private JSpinner billingIncrementSpinner = new JSpinner( new SpinnerNumberModel( 1, 1, 60, 1 ) );
	private Action okAction = new OKAction();
	private Action cancelAction = new CancelAction();

	private Project project = new Project();
	private String title;
	private String subTitle;
	private Client client;

	/**
	 * Initializes a new instance of the ProjectDialog class.
	 *
	 * @param frame    The frame that this dialog belongs to.
	 * @param title    The title of the dialog.
	 * @param subTitle The sub title of the dialog.
	 * @param client   The client that the project that this dialog manages will belong to.
	 */
	public ProjectDialog( JFrame frame, String title, String subTitle, Client client )
	{
		super( frame, Messages.getString( "ProjectDialog.titleText" ), true );

		this.title = title;
		this.subTitle = subTitle;
		this.client = client;

		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		pack();
		setLocationRelativeTo( frame );

		addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				cancelAction.actionPerformed( null );
			}
		} );
	}

	/**
	 * Creates the panel containing information about the dialog.
	 *
	 * @return The newly created panel containing information about the dialog.
	 */
	public JComponent createBannerPanel()
	{
		// Configure banner panel
		bannerPanel.setTitle( title );
		bannerPanel.setSubtitle( subTitle + "\n" );
		bannerPanel.setBackground( Color.WHITE );
		bannerPanel.setBorder( BorderFactory.createEtchedBorder() );

		return bannerPanel;
	}

	/**
	 * Creates the panel holding the form of the dialog.
	 *
	 * @return The newly created panel holding the form of the dialog.
	 */
	public JComponent createContentPanel()
	{
		FormLayout formlayout = new FormLayout( "right:pref, 4dlu, 50dlu, 4dlu, right:pref:g, 4dlu, 30dlu", "" );
		DefaultFormBuilder builder = new DefaultFormBuilder( formlayout );
		builder.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		builder.setRowGroupingEnabled( true );
		CellConstraints cc = new CellConstraints();

		builder.append( Messages.getString( "ProjectDialog.nameLabel" ), nameTextField, 5 );
		builder.append( Messages.getString( "ProjectDialog.descriptionLabel" ) );
		builder.appendRow( new RowSpec( "0:grow" ) );
		builder.add( SwingUtils.createScrollPane( descriptionTextArea ), cc.xywh( builder.getColumn(), builder.getRow(), 5, 2, "fill, fill" ) );
		builder.nextLine( 2 );

		builder.append( "", overrideClientSettingsCheckBox, 5 );
		builder.append( "", billableCheckBox, 5 );
		builder.append( Messages.getString( "ProjectDialog.hourlyRateLabel" ), hourlyRateTextField );
		builder.append( Messages.getString( "ProjectDialog.billingIncrementLabel" ), billingIncrementSpinner );

		descriptionTextArea.setLineWrap( true );
		descriptionTextArea.setWrapStyleWord( true );
		descriptionTextArea.setRows( 4 );

		// Configure name text field
		SwingUtils.addSelectAllFocusAdapter( nameTextField );
		nameTextField.addCaretListener( new CaretListener()
		{
			public void caretUpdate( CaretEvent e )
			{
				nameTextField_caretUpdate( e );
			}
		} );

		overrideClientSettingsCheckBox.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				overrideClientSettingsCheckBox_actionPerformed( e );
			}
		} );

		return builder.getPanel();
	}

	/**
	 * Creates the panel holding the buttons of the dialog.
	 *
	 * @return The newly created panel holding the buttons of the dialog.
	 */
	public ButtonPanel createButtonPanel()
	{
		// Configure button panel
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		// Add OK and Cancel buttons to button panel
		JButton okButton = new JButton( okAction );
		JButton cancelButton = new JButton( cancelAction );
		buttonPanel.addButton( okButton, ButtonPanel.AFFIRMATIVE_BUTTON );
		buttonPanel.addButton( cancelButton, ButtonPanel.CANCEL_BUTTON );

		// Set default action for dialog
		setDefaultCancelAction( cancelButton.getAction() );
		setDefaultAction( okButton.getAction() );

		// Set default button for dialog
		getRootPane().setDefaultButton( okButton );

		return buttonPanel;
	}

	/**
	 * Updates the dialog if the name text field changes and look for duplicate names.
	 *
	 * @param e The CaretEvent.
	 */
	protected void nameTextField_caretUpdate( CaretEvent e )
	{
		String name = nameTextField.getText();

		for ( Iterator iter = client.projectIterator(); iter.hasNext(); )
		{
			Project project = (Project)iter.next();
			if ( this.project != project && project.getName().equals( name ) )
			{
				okAction.setEnabled( false );
				bannerPanel.setSubtitle( Messages.getString( "ProjectDialog.projectExistsError" ) + "\n" );
				return;
			}
		}

		bannerPanel.setSubtitle( subTitle + "\n" );
		okAction.setEnabled( name.length() > 0 );
	}

	/**
	 * Action performed when the user overrides/resets the client settings.
	 *
	 * @param e The ActionEvent.
	 */
	protected void overrideClientSettingsCheckBox_actionPerformed( ActionEvent e )
	{
		if ( !overrideClientSettingsCheckBox.isSelected() )
		{
			billableCheckBox.setSelected( client.isBillable() );
			hourlyRateTextField.setValue( client.getHourlyRate() );
			billingIncrementSpinner.setValue( client.getBillingIncrement() );
		} else
		{
			billableCheckBox.setSelected( project.isBillable() );
			hourlyRateTextField.setValue( project.getHourlyRate() );
			billingIncrementSpinner.setValue( project.getBillingIncrement() );
		}

		billableCheckBox.setEnabled( overrideClientSettingsCheckBox.isSelected() );
		hourlyRateTextField.setEnabled( overrideClientSettingsCheckBox.isSelected() );
		billingIncrementSpinner.setEnabled( overrideClientSettingsCheckBox.isSelected() );
	}

	/**
	 * Sets the project that this dialog displays information about.
	 *
	 * @param project The project that this dialog displays information about.
	 */
	public void setProject( Project project )
	{
		this.project = project;

		// A project without a client gets the client of this dialog
		if ( project.getClient() == null )
		{
			project.setClient( client );
		}

		// Initialize fields with project information
		nameTextField.setText( project.getName() );
		descriptionTextArea.setText( project.getDescription() );
		descriptionTextArea.setCaretPosition( 0 );
		billableCheckBox.setSelected( project.isBillable() );
		hourlyRateTextField.setValue( project.getHourlyRate() );
		billingIncrementSpinner.setValue( project.getBillingIncrement() );

		if ( project.getBillable() != null )
		{
			overrideClientSettingsCheckBox.setSelected( true );
		} else
		{
			overrideClientSettingsCheckBox.setSelected( false );
		}

		overrideClientSettingsCheckBox_actionPerformed( null );
	}

	/**
	 * This action stores the entered values in the project.
	 */
	class OKAction extends AbstractAction
	{
		/**
		 * Initializes a new instance of the OKAction class.
		 */
		public OKAction()
		{
			putValue( Action.NAME, Messages.getString( "ProjectDialog.okActionName" ) );
			setEnabled( false );
		}

		public void actionPerformed( ActionEvent e )
		{
			project.setName( nameTextField.getText() );
			project.setDescription( descriptionTextArea.getText() );

			if ( overrideClientSettingsCheckBox.isSelected() )
			{
				project.setBillable( billableCheckBox.isSelected() );
				Number hourlyRate = (Number)hourlyRateTextField.getValue();
				project.setHourlyRate( hourlyRate == null ? 0 : hourlyRate.doubleValue() );
				project.setBillingIncrement( (Integer)billingIncrementSpinner.getValue() );
			} else
			{
				project.setBillable( null );
				project.setHourlyRate( null );
				project.setBillingIncrement( null );
			}

			setDialogResult( StandardDialog.RESULT_AFFIRMED );
			dispose();
		}
	}

	/**
	 * This action cancels the project editing.
	 */
	class CancelAction extends AbstractAction
	{
		/**
		 * Initializes a new instance of the CancelAction class.
		 */
		public CancelAction()
		{
			putValue( Action.NAME, Messages.getString( "ProjectDialog.cancelActionName" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			setDialogResult( StandardDialog.RESULT_CANCELLED );
			dispose();
		}
	}
}
