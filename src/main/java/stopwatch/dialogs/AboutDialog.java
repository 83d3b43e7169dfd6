/*
 * Modal About window built on a standard dialog with three parts: an icon banner, a content area
 * with HTML product text and a read-only license box, and a single OK button. The license box is a
 * shared field. createContentPanel places it in the layout, and updateLicenseStatus fills it from
 * the license file named by Application.licData. OK, Enter and Escape all run the same action,
 * which records an affirmed result and disposes the dialog.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import stopwatch.Application;
import stopwatch.icons.IconResources;
import stopwatch.util.LicenseUtils;
import stopwatch.util.SwingUtils;

public class AboutDialog extends StandardDialog
{
    private JTextArea     textArea = new JTextArea();
    private OKAction      okAction = new OKAction();

    public AboutDialog( JFrame frame )
    {
        super( frame, "About", true );
        this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );

        // The license text is loaded when the window opens rather than in the constructor, so it
        // reflects the license file at display time.
        addWindowListener(new WindowAdapter() {
            public void windowOpened( WindowEvent e )
            {
                updateLicenseStatus();
            }
        });
    }
    
    /**
     * Create a banner panel containing the image of the stopwatch. 
     */
    public JComponent createBannerPanel()
    {
        JLabel label = new JLabel( IconResources.getIcon( "stopwatch_128.png" ));
        label.setBorder( Borders.DIALOG_BORDER );
        return label;
    }

    /**
     * Create a button panel with a single OK button
     */
    public ButtonPanel createButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel( SwingConstants.CENTER );
        JButton okButton = new JButton( okAction );
        buttonPanel.addButton( okButton, ButtonPanel.AFFIRMATIVE_BUTTON );
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 10, 0, 10, 10 ));
        // The OK action is both the default and the cancel action, so Enter and Escape each close
        // the dialog with RESULT_AFFIRMED.
        setDefaultAction( okButton.getAction());
        setDefaultCancelAction( okButton.getAction());
        this.getRootPane().setDefaultButton( okButton );
        
        return buttonPanel;
    }


    public JComponent createContentPanel()
    {
        JPanel contentPanel = new JPanel( new BorderLayout( 10, 10 ));
        contentPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
        // The HTML is written line by line through a PrintWriter into a StringWriter, then handed
        // to the text pane as one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        
        pw.println( "<html>" );
        pw.println( "<center><div style='font-family: Dialog; font-size: 11'>" );
        pw.println( "<b>Stopwatch</b><br/>" );
        pw.println( "version 2.1.0<br/>" );
        pw.println( "&copy; 2009-2011 Northwind Labs<br/>" );
        pw.println( "<a href='http://www.northwind-labs.example'>www.northwind-labs.example</a>" );
        pw.println( "</div></center>" );
        pw.println( "</html>" );
        
        JTextPane textPane = new JTextPane();
        textPane.setEditable( false );
        textPane.setContentType( "text/html" );
        textPane.setText( sw.toString());
        // Not opaque, so the dialog background shows behind the centred text.
        textPane.setOpaque( false );
        textPane.addHyperlinkListener( new HyperlinkListener() {
            public void hyperlinkUpdate( HyperlinkEvent e )
            {
                try {
                    // Only ACTIVATED events (a click) open the browser; hover ENTERED and EXITED
                    // events fall through. Any exception from opening the link is caught and
                    // dropped, and the dialog stays open.
                    if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
                        SwingUtils.browseURI( e.getURL().toString());
                    }
                }
                catch( Exception e2 ) {
                }
            }
        });
        contentPanel.add( textPane, BorderLayout.CENTER );

        // Create a panel that contains details about the user's license
        JPanel licensePanel = new JPanel( new BorderLayout());
        licensePanel.add( new JLabel( "This product is licensed to:" ), BorderLayout.NORTH );
        licensePanel.add( SwingUtils.createScrollPane( textArea ), BorderLayout.CENTER );
        // The HTML text fills the centre and the license box sits below it at its preferred
        // height.
        contentPanel.add( licensePanel, BorderLayout.SOUTH );
        
        textArea.setEditable( false );
        // Thirty columns by five rows sets the preferred size of the license box; longer text
        // wraps at word boundaries and scrolls.
        textArea.setColumns( 30 );
        textArea.setRows( 5 );
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );

        return contentPanel;
    }
    
    private void updateLicenseStatus()
    {
        // A valid license shows the licensee, a blank line, then the signature labelled as the
        // license ID. Otherwise a notice says saving is disabled.
        File licenseFile = new File( Application.licData );
        if ( LicenseUtils.isValidLicense( licenseFile )) {
            textArea.setText( LicenseUtils.getProperties().getProperty( "licensee" ) + "\n\nLicense ID: " + LicenseUtils.getProperties().getProperty( "signature" ));
        } else {
            textArea.setText( "\nThis product is unlicensed. Saving will be disabled until you install a valid license." );
        }
        // Moving the caret to 0 makes the scroll pane show the start of the text.
        textArea.setCaretPosition( 0 );
    }
    
    class OKAction extends AbstractAction
    {
        public OKAction()
        {
            putValue( NAME, "OK" );
        }
        
        public void actionPerformed( ActionEvent e )
        {
            // The result is set before dispose so code resuming after the modal dialog closes can
            // read it.
            setDialogResult( RESULT_AFFIRMED );
            dispose();
        }
    }

    class LicenseAction extends AbstractAction
    {
        public LicenseAction()
        {
            putValue( NAME, "License..." );
        }
        
        public void actionPerformed( ActionEvent e )
        {
            
        }
    }

}
