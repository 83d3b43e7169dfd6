/*
 * Modal form for editing one client's name, address, billable flag, hourly rate and billing
 * increment. setClient copies a Client into the fields. A caret listener on the name field checks
 * the name against the timesheet's other clients and enables OK only for a unique, non-empty name.
 * OK writes the fields back into that same Client object and records RESULT_AFFIRMED. Cancel,
 * Escape and the window close button record RESULT_CANCELLED and leave the client untouched.
 * Without setClient, the dialog fills a fresh Client.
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
import stopwatch.domain.Timesheet;
import stopwatch.util.SwingUtils;

public class ClientDialog extends StandardDialog
{
    /**
     * Grouped with two decimals; for example, 1234.5 displays as 1,234.50.
     */
    private NumberFormat            decimalFormat = new DecimalFormat( "#,##0.00" );
    private BannerPanel             bannerPanel = new BannerPanel();
    private JTextField              nameTextField = new JTextField( 30 );
    private JTextArea               addressTextArea = new JTextArea();
    private JCheckBox               billableCheckBox = SwingUtils.createCheckBox( Messages.getString( "ClientDialog.billableCheckBoxText" )); //$NON-NLS-1$
    private JFormattedTextField     hourlyRateTextField = SwingUtils.createFormattedTextField( decimalFormat );
    /**
     * Starts at 1 and steps by 1 between 1 and 60. The values are integers, which the Integer cast
     * in OKAction relies on.
     */
    private JSpinner                billingIncrementSpinner = new JSpinner( new SpinnerNumberModel( 1, 1, 60, 1 ));
    private Action                  okAction = new OKAction();
    private Action                  cancelAction = new CancelAction();
    /**
     * The dialog edits this object in place. The uniqueness check compares against it by
     * reference.
     */
    private Client                  client = new Client();
    private String                  title;
    private String                  subTitle;
    private Timesheet               timesheet;
    
    public ClientDialog( JFrame frame, String title, String subTitle, Timesheet timesheet )
    {
        super( frame, Messages.getString( "ClientDialog.titleText" ), true ); //$NON-NLS-1$
        
        // These are assigned before pack() because createBannerPanel reads title and subTitle when
        // the panels are built.
        this.title = title;
        this.subTitle = subTitle;
        this.timesheet = timesheet;
        // Closing the window does nothing by itself. The listener below routes it through
        // cancelAction so a close always records RESULT_CANCELLED.
        this.setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        this.pack();
        this.setLocationRelativeTo( frame );
        this.addWindowListener( new WindowAdapter() 
        {
            public void windowClosing( WindowEvent e )
            {
                // A null event is passed; CancelAction never reads it.
                cancelAction.actionPerformed( null );
            }
        });
    }

    /**
     * Create a banner panel containing the title of the dialog.
     */

    public JComponent createBannerPanel()
    {
        bannerPanel.setTitle( title );
        bannerPanel.setSubtitle( subTitle + "\n" ); //$NON-NLS-1$
        bannerPanel.setBackground( Color.WHITE );
        bannerPanel.setBorder( BorderFactory.createEtchedBorder());
        
        return bannerPanel;
    }

    /**
     * Create the main content panel where all the settings for a client can be
     * modified. 
     */

    public JComponent createContentPanel()
    {
        // Seven columns: a label, a 50dlu field, a growing right-aligned label, then a 30dlu
        // field, with 4dlu gaps between. The name field spans five columns, from column 3 to
        // column 7.
        FormLayout formlayout = new FormLayout( "right:pref, 4dlu, 50dlu, 4dlu, right:pref:g, 4dlu, 30dlu", "" ); //$NON-NLS-1$ //$NON-NLS-2$
        DefaultFormBuilder builder = new DefaultFormBuilder( formlayout );
        builder.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
        builder.setRowGroupingEnabled( true );
        CellConstraints cc = new CellConstraints();
        
        builder.append( Messages.getString( "ClientDialog.nameLabel" ), nameTextField, 5 ); //$NON-NLS-1$
        builder.append( Messages.getString( "ClientDialog.addressLabel" )); //$NON-NLS-1$
        // An extra growing row is added so the address area can span two rows and absorb spare
        // height. nextLine(2) then moves past both rows.
        builder.appendRow( new RowSpec( "0:grow" )); //$NON-NLS-1$
        builder.add( SwingUtils.createScrollPane( addressTextArea ), cc.xywh( builder.getColumn(), builder.getRow(), 5, 2, "fill, fill" )); //$NON-NLS-1$
        builder.nextLine( 2 );
        // The empty label keeps the checkbox aligned with the field column.
        builder.append( "", billableCheckBox, 5 ); //$NON-NLS-1$
        // The hourly rate takes columns 1 and 3, and the billing increment fills columns 5 and 7
        // on the same row.
        builder.append( Messages.getString( "ClientDialog.hourlyRateLabel" ), hourlyRateTextField ); //$NON-NLS-1$
        builder.append( Messages.getString( "ClientDialog.billingIncrementLabel" ), billingIncrementSpinner ); //$NON-NLS-1$
        
        addressTextArea.setLineWrap( true );
        addressTextArea.setWrapStyleWord( true );
        addressTextArea.setRows( 4 );
        

        SwingUtils.addSelectAllFocusAdapter( nameTextField );
        // The check reruns on every caret change, so OK tracks each keystroke.
        nameTextField.addCaretListener( new CaretListener() 
        {
            public void caretUpdate( CaretEvent e )
            {
                nameTextField_caretUpdate( e );
            }
        });
        
        return builder.getPanel();
    }

    public ButtonPanel createButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel();
        
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
        
        JButton okButton = new JButton( okAction );
        JButton cancelButton = new JButton( cancelAction );
        buttonPanel.addButton( okButton, ButtonPanel.AFFIRMATIVE_BUTTON );
        buttonPanel.addButton( cancelButton, ButtonPanel.CANCEL_BUTTON );
        
        this.setDefaultCancelAction( cancelButton.getAction());
        this.setDefaultAction( okButton.getAction());
        this.getRootPane().setDefaultButton( okButton );
        
        return buttonPanel;
    }

    /**
     * A clash with any other client disables OK, puts the error in the banner subtitle and returns
     * early. Otherwise the original subtitle comes back and OK depends only on the name being
     * non-empty. For example, with clients "Alpha" and "Beta", editing Alpha and typing "Beta"
     * disables OK. Typing "Alpha" matches only Alpha itself, so OK is enabled. Names are compared
     * exactly, so case matters.
     */
    protected void nameTextField_caretUpdate( CaretEvent e )
    {
        String name = nameTextField.getText();
        Iterator iter = timesheet.clientIterator();
        
        while ( iter.hasNext()) {
            Client client = (Client) iter.next();
            
            // Reference inequality skips the client being edited, so its unchanged name does not
            // count as a duplicate.
            if ( this.client != client && client.getName().equals( name )) {
                okAction.setEnabled( false );
                bannerPanel.setSubtitle( Messages.getString( "ClientDialog.clientExistsError" ) + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
        }
        
        // If we get this far then the name is unique so show the original subtitle
        bannerPanel.setSubtitle( subTitle + "\n" ); //$NON-NLS-1$
        okAction.setEnabled( name.length() > 0 );
    }
    
    public void setClient( Client client )
    {
        this.client = client;
        
        // Setting the text moves the caret, which runs the uniqueness check. An existing client's
        // name can therefore enable OK, which starts disabled.
        nameTextField.setText( client.getName());
        addressTextArea.setText( client.getAddress());
        billableCheckBox.setSelected( client.isBillable());
        hourlyRateTextField.setValue( client.getHourlyRate());
        billingIncrementSpinner.setValue( client.getBillingIncrement());
    }

    class OKAction extends AbstractAction
    {
        public OKAction()
        {
            putValue( NAME, Messages.getString( "ClientDialog.okActionName" )); //$NON-NLS-1$
            setEnabled( false );
        }
        
        public void actionPerformed( ActionEvent e )
        {
            client.setName( nameTextField.getText());
            client.setAddress( addressTextArea.getText());
            client.setBillable( billableCheckBox.isSelected());
            Number hourlyRate = (Number) hourlyRateTextField.getValue();
            // An empty or never-committed rate field yields null, which is stored as 0.
            client.setHourlyRate( hourlyRate == null ? 0 : hourlyRate.doubleValue());
            client.setBillingIncrement((Integer) billingIncrementSpinner.getValue());
            setDialogResult( RESULT_AFFIRMED );
            dispose();
        }
    }
    
    class CancelAction extends AbstractAction
    {
        public CancelAction()
        {
            putValue( NAME, Messages.getString( "ClientDialog.cancelActionName" )); //$NON-NLS-1$
        }
        
        public void actionPerformed( ActionEvent e )
        {
            // The client is not modified, so any edits in the fields are discarded.
            setDialogResult( RESULT_CANCELLED );
            dispose();
        }
    }
}
