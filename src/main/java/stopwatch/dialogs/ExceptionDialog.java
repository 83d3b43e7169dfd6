package stopwatch.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import stopwatch.util.SwingUtils;

/**
 * A dialog window that displays exceptions to the user.
 * <p>
 * The dialog contains basic details about the exception along with the option of
 * displaying the full stacktrace as well.
 * 
 */
@SuppressWarnings("serial")
public class ExceptionDialog extends JDialog
{
    private Throwable   exception;
    private JButton     detailsButton;
    private JPanel      detailsPanel;
    private static JFrame sharedFrame;
    private static JDialog sharedDialog;
    
    /**
     * Handle any exception that is passed to it. This method will display an
     * ExceptionDialog instance with the exception details. The dialog will be
     * shown using the nearest window ancestor to the component parameter.
     * 
     * @param component the component that was performing an operation that is triggering
     *         the exception. The ExceptionDialog will be instantiated with a companion
     *         window or dialog of this component if possible, otherwise with the shared
     *         instance of JFrame.
     * @param exception The exception of interest
     */
    public static void showDialog( Component component, Throwable exception )
    {
        exception.printStackTrace();
        Window w = null;
        
        if ( component instanceof Frame || component instanceof Dialog ) {
            w = (Window) component;
        }
        else {
            w = SwingUtilities.getWindowAncestor( component );
        }
        
        if ( w instanceof Frame || w instanceof Dialog ) {
            if ( w instanceof Frame ) {
                ExceptionDialog dialog = new ExceptionDialog( (Frame) w, exception );
                dialog.setVisible( true );
            }
            else {
                // Assume dialog in this situation
                ExceptionDialog dialog = new ExceptionDialog( (Dialog) w, exception );
                dialog.setVisible( true );
            }
        }
        else {
            ExceptionDialog dialog = new ExceptionDialog( exception );
            dialog.setVisible( true );
        }
    }
    
    public ExceptionDialog( Throwable exception ) throws HeadlessException
    {
        super( getSharedFrame());
        this.exception = exception;
        
        initDialog();
    }

    public ExceptionDialog( Frame owner, Throwable exception ) throws HeadlessException
    {
        super( owner == null ? getSharedFrame() : owner  );
        this.exception = exception;
        
        initDialog();
    }

    public ExceptionDialog( Dialog owner, Throwable exception ) throws HeadlessException
    {
        super( owner == null ? getSharedDialog()  : owner );
        this.exception = exception;
        
        initDialog();
    }

    private void initDialog()
    {
        this.setTitle( Messages.getString( "ExceptionDialog.title" )); //$NON-NLS-1$
        this.setModal( true );
        this.setResizable( true );
        this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        this.getContentPane().setLayout( new GridBagLayout());
        
        JLabel errorIconLabel = new JLabel( UIManager.getIcon( "OptionPane.errorIcon" )); //$NON-NLS-1$

        JTextArea errorTextArea = new JTextArea( Messages.getString( "ExceptionDialog.exceptionMessageTitle" )); //$NON-NLS-1$
        errorTextArea.setEditable( false);
        errorTextArea.setOpaque( false );
        errorTextArea.setLineWrap( true );
        errorTextArea.setWrapStyleWord( true );
        errorTextArea.setFont( new Font( "Dialog", Font.PLAIN, 12 )); //$NON-NLS-1$
        
        JPanel messagePanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 2, 0 ));
        messagePanel.setBackground( getBackground().brighter());

        JLabel messageLabel = new JLabel();

        if ( exception.getMessage() == null ) {
            messageLabel.setText( exception.toString());
        }
        else {
            messageLabel.setText( exception.getMessage());
        }
        
        messagePanel.add( messageLabel );
        
        JPanel buttonPanel = new JPanel( new GridBagLayout());
        JButton okButton = new JButton( Messages.getString( "ExceptionDialog.okButtonText" )); //$NON-NLS-1$
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        });
        this.getRootPane().setDefaultButton( okButton );
        
        detailsButton = new JButton( Messages.getString( "ExceptionDialog.showDetailsButtonText" )); //$NON-NLS-1$
        detailsButton.setMnemonic( 'D' );
        detailsButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e )
            {
                toggleDetails();
            }
        });
        
        buttonPanel.add( okButton, 
                SwingUtils.createGridBagConstraints( 0, 0, GridBagConstraints.HORIZONTAL ));
        
        buttonPanel.add( detailsButton, 
                SwingUtils.createGridBagConstraints( 0, 1, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 )));
        
        buttonPanel.add( Box.createVerticalGlue(),
                SwingUtils.createGridBagConstraints( 0, 2, GridBagConstraints.BOTH ));
        
        // This is the panel that is visible when the dialog first opens up
        JPanel briefPanel = new JPanel();
        briefPanel.setPreferredSize( new Dimension( 450, 90 ));
        briefPanel.setLayout( new GridBagLayout());
        briefPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
        briefPanel.add( errorIconLabel,
                SwingUtils.createGridBagConstraints( 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE ));
        briefPanel.add( errorTextArea, 
                SwingUtils.createGridBagConstraints( 1, 0, GridBagConstraints.NORTH, 
                        GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 )));
        briefPanel.add( buttonPanel, 
                SwingUtils.createGridBagConstraints( 2, 0, GridBagConstraints.VERTICAL, new Insets( 0, 10, 0, 0 )));
        briefPanel.add( messagePanel, 
                SwingUtils.createGridBagConstraints( 0, 1, 3, 1, GridBagConstraints.NORTH, 
                        GridBagConstraints.HORIZONTAL ));
        
        // This is the expanded part of the dialog that shows the full stacktrace
        detailsPanel = new JPanel( new BorderLayout( 5, 0 ));
        detailsPanel.setPreferredSize( new Dimension( 450, 190 ));
        detailsPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
        
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter( stringWriter );
        exception.printStackTrace( printWriter );

        JTextArea textArea = new JTextArea( stringWriter.toString());
        textArea.setFont( new Font( "Dialog", Font.PLAIN, 11 )); //$NON-NLS-1$
        textArea.setEditable( true );
        JScrollPane scrollPane = new JScrollPane( textArea );
        detailsPanel.add( scrollPane, BorderLayout.CENTER );

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));
        contentPane.add( briefPanel, SwingUtils.createGridBagConstraints( 0, 0, GridBagConstraints.BOTH ));
        contentPane.add( detailsPanel, SwingUtils.createGridBagConstraints( 0, 1, GridBagConstraints.BOTH ));
        detailsPanel.setVisible( false );
        
        this.pack();
    }
    
    protected void toggleDetails()
    {
        if ( detailsPanel.isVisible()) {
            detailsButton.setText( Messages.getString( "ExceptionDialog.showDetailsButtonText" )); //$NON-NLS-1$
            detailsPanel.setVisible( false );
        }
        else {
            detailsButton.setText( Messages.getString( "ExceptionDialog.hideDetailsButtonText" )); //$NON-NLS-1$
            detailsPanel.setVisible( true );
        }
        
        this.pack();
        this.validate();
    }

    public void setVisible( boolean visible )
    {
        if ( visible ) {
            setLocationRelativeTo( this.getOwner());
        }
        
        super.setVisible( visible );
    }
    
    /**
     * Return the shared instance frame that this dialog will use in case it is
     * created without a parent frame.
     * 
     * @return a Frame that would make a suitable parent owner window if one is required.
     */
    private static JFrame getSharedFrame()
    {
        if ( sharedFrame == null ) {
            sharedFrame = new JFrame();
        }
        
        return sharedFrame;
    }
    
    /**
     * Return the shared instance dialog that this dialog will use in case it is
     * created without a parent dialog.
     * 
     * @return a Dialog that would make a suitable parent owner window if one is required.
     */
    private static JDialog getSharedDialog()
    {
        if ( sharedDialog == null ) {
            sharedDialog = new JDialog( getSharedFrame());
        }
        
        return sharedDialog;
    }
    
    public static void main( String[] args )
    {
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());

            ExceptionDialog dlg = new ExceptionDialog( new Exception( "This is a test" ));
            dlg.setVisible( true );
        }
        catch( Exception ex ) {}
    }

}
