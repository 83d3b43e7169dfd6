package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.ApplicationFrame;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.util.SwingUtils;

/**
 * This is the dialog for editing a period.
 */
public class PeriodDialog extends StandardDialog
{
	private NumberFormat decimalFormat = new DecimalFormat( "#,##0.00" );
	private NumberFormat numberFormat = new DecimalFormat( "00" );
	private ApplicationFrame appFrame;
	private Preferences preferences = Preferences.userRoot().node( "/stopwatch" );

	private BannerPanel bannerPanel = new BannerPanel();
	private DateComboBox startTimeField = new DateComboBox();
	private DateComboBox endTimeField = new DateComboBox();
	private JButton startNowButton = new JButton( Messages.getString( "PeriodDialog.nowButtonText" ) );
	private JButton endNowButton = new JButton( Messages.getString( "PeriodDialog.nowButtonText" ) );
	private JTextField workTimeField = new JTextField();
	private JTextArea descriptionTextArea = new JTextArea();
	private JCheckBox overrideTaskSettingsCheckBox = SwingUtils.createCheckBox( Messages.getString( "PeriodDialog.overrideText" ) );
	private JCheckBox billableCheckBox = SwingUtils.createCheckBox( Messages.getString( "PeriodDialog.billableCheckBoxText" ) );
	private JFormattedTextField hourlyRateTextField = SwingUtils.createFormattedTextField( decimalFormat );
	private JSpinner billingIncrementSpinner = new JSpinner( new SpinnerNumberModel( 1, 1, 60, 1 ) );

	private Action okAction = new OKAction();
	private Action cancelAction = new CancelAction();

	private Period period = new Period();
	private String title;
	private String subTitle;
	private Task task;

	/**
	 * Initializes a new instance of the PeriodDialog class.
	 *
	 * @param frame    The frame that this dialog belongs to.
	 * @param title    The title of the dialog.
	 * @param subTitle The sub title of the dialog.
	 * @param task     The task that the period that this dialog manages will belong to.
	 */
	public PeriodDialog( ApplicationFrame frame, String title, String subTitle, Task task )
	{
		super( frame, Messages.getString( "PeriodDialog.titleText" ), true );

		appFrame = frame;
		this.title = title;
		this.subTitle = subTitle;
		this.task = task;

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

		AnnotationProcessor.process( this );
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
	 * Creates the panel holding the form of the dialog.
	 *
	 * @return The newly created panel holding the form of the dialog.
	 */
	public JComponent createContentPanel()
	{
		FormLayout formlayout = new FormLayout( "right:pref, 4dlu, 50dlu, 4dlu, right:pref:g, 4dlu, max(30dlu;pref)", "" );
		DefaultFormBuilder builder = new DefaultFormBuilder( formlayout );
		builder.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		builder.setRowGroupingEnabled( true );
		CellConstraints cc = new CellConstraints();

		builder.append( Messages.getString( "PeriodDialog.periodStartLabel" ), startTimeField, 3 );
		builder.append( startNowButton );

		builder.append( Messages.getString( "PeriodDialog.periodEndLabel" ), endTimeField, 3 );
		builder.append( endNowButton );

		builder.append( Messages.getString( "PeriodDialog.workTimeLabel" ), workTimeField, 5 );

		builder.append( Messages.getString( "PeriodDialog.descriptionLabel" ) );
		builder.appendRow( new RowSpec( "0:grow" ) );
		builder.add( SwingUtils.createScrollPane( descriptionTextArea ), cc.xywh( builder.getColumn(), builder.getRow(), 5, 2, "fill, fill" ) );
		builder.nextLine( 2 );

		builder.append( "", overrideTaskSettingsCheckBox, 5 );
		builder.append( "", billableCheckBox, 5 );
		builder.append( Messages.getString( "PeriodDialog.hourlyRateLabel" ), hourlyRateTextField );
		builder.append( Messages.getString( "PeriodDialog.billingIncrementLabel" ), billingIncrementSpinner );

		// Configure description area and start and end time
		descriptionTextArea.setLineWrap( true );
		descriptionTextArea.setWrapStyleWord( true );
		descriptionTextArea.setRows( 4 );
		startTimeField.setShowNoneButton( false );
		endTimeField.setShowNoneButton( false );
		startTimeField.setTimeDisplayed( true );
		endTimeField.setTimeDisplayed( true );

		// Mac OS fix
		if ( SwingUtils.IS_OS_MAC )
		{
			JComboBox box = new JComboBox();
			box.setEditable( true );
			Dimension preferredSize = box.getPreferredSize();
			startTimeField.setPreferredSize( preferredSize );
			endTimeField.setPreferredSize( preferredSize );
		}

		// Set format of time fields
		String dateFormat = preferences.get( "option.dateFormat", "dd/MM/yyyy" );
		String timeFormat = preferences.get( "option.timeFormat", "h:mm:ss a" );
		startTimeField.setFormat( new SimpleDateFormat( dateFormat + " " + timeFormat ) );
		startTimeField.setTimeFormat( timeFormat );
		endTimeField.setFormat( new SimpleDateFormat( dateFormat + " " + timeFormat ) );
		endTimeField.setTimeFormat( timeFormat );

		// Add listeners for start and end time
		startTimeField.addItemListener( new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				updateWorkTime();
			}
		} );
		endTimeField.addItemListener( new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				updateWorkTime();
			}
		} );

		startNowButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				startTimeField.setDate( new Date( System.currentTimeMillis() / 1000 * 1000 ) );
			}
		} );

		endNowButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				endTimeField.setDate( new Date( System.currentTimeMillis() / 1000 * 1000 ) );
			}
		} );

		// Configure work time field
		workTimeField.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				workTimeField_focusLost( null );
			}
		} );

		workTimeField.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				workTimeField.selectAll();
			}

			@Override
			public void focusLost( FocusEvent e )
			{
				workTimeField_focusLost( e );
			}
		} );

		overrideTaskSettingsCheckBox.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				overrideTaskSettingsCheckBox_actionPerformed( e );
			}
		} );

		return builder.getPanel();
	}

	private void workTimeField_focusLost( FocusEvent e )
	{
		String text = workTimeField.getText().trim();
		long millis = 0;

		if ( text.indexOf( ":" ) != -1 )
		{
			// The contents of the text field is with hours, minutes, seconds
			StringTokenizer tokenizer = new StringTokenizer( text, ":" );

			// Hours
			if ( tokenizer.hasMoreTokens() )
			{
				try
				{
					int hh = Integer.parseInt( tokenizer.nextToken() );
					millis += hh * 60 * 60 * 1000L;
				} catch ( NumberFormatException e1 )
				{
				}
			}

			// Minutes
			if ( tokenizer.hasMoreTokens() )
			{
				try
				{
					int mm = Integer.parseInt( tokenizer.nextToken() );
					millis += mm * 60 * 1000L;
				} catch ( NumberFormatException e1 )
				{
				}
			}

			// Seconds
			if ( tokenizer.hasMoreTokens() )
			{
				try
				{
					int ss = Integer.parseInt( tokenizer.nextToken() );
					millis += ss * 1000;
				} catch ( NumberFormatException e1 )
				{
				}
			}
		} else
		{
			// The contents of the text field is just counts of hours
			try
			{
				millis = (long)( Double.parseDouble( text ) * 60 * 60 * 1000 );
			} catch ( NumberFormatException e1 )
			{
				// Text that is not a number keeps the end time and shows its work time again
				updateWorkTime();
				return;
			}
		}

		endTimeField.setDate( new Date( startTimeField.getDate().getTime() + millis ) );
	}

	protected void overrideTaskSettingsCheckBox_actionPerformed( ActionEvent e )
	{
		if ( !overrideTaskSettingsCheckBox.isSelected() )
		{
			billableCheckBox.setSelected( task.isBillable() );
			hourlyRateTextField.setValue( task.getHourlyRate() );
			billingIncrementSpinner.setValue( task.getBillingIncrement() );
		} else
		{
			billableCheckBox.setSelected( period.isBillable() );
			hourlyRateTextField.setValue( period.getHourlyRate() );
			billingIncrementSpinner.setValue( period.getBillingIncrement() );
		}

		billableCheckBox.setEnabled( overrideTaskSettingsCheckBox.isSelected() );
		hourlyRateTextField.setEnabled( overrideTaskSettingsCheckBox.isSelected() );
		billingIncrementSpinner.setEnabled( overrideTaskSettingsCheckBox.isSelected() );
	}

	/**
	 * Sets the period that this dialog displays information about.
	 *
	 * @param period The period that this dialog displays information about.
	 */
	public void setPeriod( Period period )
	{
		this.period = period;

		// A period without a task gets the task of this dialog
		if ( period.getTask() == null )
		{
			period.setTask( task );
		}

		// Initialize fields with period information
		startTimeField.setDate( period.getStartTime() );
		endTimeField.setDate( period.getEndTime() );
		descriptionTextArea.setText( period.getDescription() );
		descriptionTextArea.setCaretPosition( 0 );

		// Ensure that controls regarding current period has been disabled
		if ( period == appFrame.getCurrentPeriod() )
		{
			startTimeField.setEnabled( false );
			startNowButton.setEnabled( false );
			endTimeField.setEnabled( false );
			endNowButton.setEnabled( false );
			workTimeField.setEnabled( false );
		}

		billableCheckBox.setSelected( period.isBillable() );
		hourlyRateTextField.setValue( period.getHourlyRate() );
		billingIncrementSpinner.setValue( period.getBillingIncrement() );

		if ( period.getBillable() != null )
		{
			overrideTaskSettingsCheckBox.setSelected( true );
		} else
		{
			overrideTaskSettingsCheckBox.setSelected( false );
		}

		overrideTaskSettingsCheckBox_actionPerformed( null );
	}

	/**
	 * Updates the working time field when changes to the start/end times are made.
	 */
	private void updateWorkTime()
	{
		if ( startTimeField.getDate() == null || endTimeField.getDate() == null )
		{
			return;
		}

		long startTimeInMillis = startTimeField.getDate().getTime();
		long endTimeInMillis = endTimeField.getDate().getTime();

		if ( startTimeInMillis > endTimeInMillis )
		{
			bannerPanel.setSubtitle( Messages.getString( "PeriodDialog.endBeforeStartError" ) + "\n" );
			okAction.setEnabled( false );
		} else
		{
			long millisecs, secs, hrs, mins;

			millisecs = endTimeInMillis - startTimeInMillis;

			secs = millisecs / 1000;
			hrs = secs / 3600;
			secs = secs - hrs * 3600;
			mins = secs / 60;
			secs = secs - mins * 60;
			workTimeField.setText( numberFormat.format( hrs ) + ":" + numberFormat.format( mins ) + ":" + numberFormat.format( secs ) );

			bannerPanel.setSubtitle( subTitle + "\n" );
			okAction.setEnabled( true );
		}
	}

	/**
	 * Receives period events.
	 *
	 * @param event The event.
	 */
	@EventSubscriber(eventClass = PeriodEvent.class)
	public void onEvent( PeriodEvent event )
	{
		Period period = event.getPeriod();

		// Update end time field when time period is changed
		if ( this.period == period )
		{
			endTimeField.setDate( period.getEndTime() );
		}
	}

	/**
	 * This action stores the entered values in the period.
	 */
	class OKAction extends AbstractAction
	{
		/**
		 * Initializes a new instance of the OKAction class.
		 */
		public OKAction()
		{
			putValue( Action.NAME, Messages.getString( "PeriodDialog.okActionName" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			if ( period != appFrame.getCurrentPeriod() )
			{
				period.setStartTimeInMillis( startTimeField.getDate().getTime() );
				period.setEndTimeInMillis( endTimeField.getDate().getTime() );
			}
			period.setDescription( descriptionTextArea.getText() );

			if ( overrideTaskSettingsCheckBox.isSelected() )
			{
				period.setBillable( billableCheckBox.isSelected() );
				Number hourlyRate = (Number)hourlyRateTextField.getValue();
				period.setHourlyRate( hourlyRate == null ? 0 : hourlyRate.doubleValue() );
				period.setBillingIncrement( (Integer)billingIncrementSpinner.getValue() );
			} else
			{
				period.setBillable( null );
				period.setHourlyRate( null );
				period.setBillingIncrement( null );
			}

			setDialogResult( StandardDialog.RESULT_AFFIRMED );
			dispose();
		}
	}

	/**
	 * This action cancels the period editing.
	 */
	class CancelAction extends AbstractAction
	{
		/**
		 * Initializes a new instance of the CancelAction class.
		 */
		public CancelAction()
		{
			putValue( Action.NAME, Messages.getString( "PeriodDialog.cancelActionName" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			setDialogResult( StandardDialog.RESULT_CANCELLED );
			dispose();
		}
	}
}
