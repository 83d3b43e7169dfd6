/*
 * Provides static Swing and desktop helpers for the rest of the program: platform flags read once
 * from system properties, launching files and URIs, GridBagConstraints factories, walks of the
 * component tree, busy cursors on the root pane's glass pane, icon filtering and preset widgets.
 * The version and OS flags are computed when the class loads. They decide whether openFile,
 * editFile and browseURI use java.awt.Desktop or external commands. Most constraint overloads pass
 * their work to a few builders that derive weights from the fill. The show and hide cursor methods
 * share two static listeners and the glass pane's visibility, so each show should be paired with
 * the matching hide on the same window.
 */
package stopwatch.util;

import com.jgoodies.validation.formatter.EmptyNumberFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.JTextComponent;

/**
 * Utility functionality related to Swing
 */
public class SwingUtils
{
    /**
     * Read once when the class loads. Static fields initialize in textual order, so this must stay
     * above the flags that test its prefix. Those flags only check for the "1.4" and "1.5"
     * prefixes, so the later-version flags are true for any version string that starts with
     * neither. For example, "11.0.2" makes IS_JAVA_6_OR_LATER true and IS_JAVA_5 false.
     */
    private static final String JAVA_VERSION =
            System.getProperty( "java.version" );

    /** True iff the version of the JVM running this program is 1.4.x */
    public static final boolean IS_JAVA_1_4 = JAVA_VERSION.startsWith( "1.4" );

    /** True iff the version of the JVM running this program is 1.5.x */
    public static final boolean IS_JAVA_5 = JAVA_VERSION.startsWith( "1.5" );

    /** True iff the version of the JVM running this program is 1.6.x */
    public static final boolean IS_JAVA_6 = JAVA_VERSION.startsWith( "1.6" );

    /** True iff the version of the JVM running this program is 1.5 or greater */
    public static final boolean IS_JAVA_5_OR_LATER = !IS_JAVA_1_4;

    /** True iff the version of the JVM running this program is 1.6 or greater */
    public static final boolean IS_JAVA_6_OR_LATER = !IS_JAVA_1_4 && !IS_JAVA_5;

    /**
     * Linux is matched on the upper-cased name, so "linux" and "Linux" both match. Mac and Windows
     * are case-sensitive prefix tests, so "Mac OS X" sets IS_OS_MAC and "Windows 10" sets
     * IS_OS_WINDOWS. The prefixes exclude each other, so at most one of the three flags is true,
     * and on any other system all are false.
     */
    private static final String OS_NAME = System.getProperty( "os.name" );

    /** True iff the operating system for this JVM is Linux */
    public static final boolean IS_OS_LINUX =
            OS_NAME.toUpperCase().startsWith( "LINUX" );

    /** True iff the operating system for this JVM is Mac */
    public static final boolean IS_OS_MAC = OS_NAME.startsWith( "Mac" );

    /** True iff the operating system for this JVM is Windows */
    public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith( "Windows" );

    /**
     * WIN_PATH and WIN_FLAG are joined by windowsOpen, with the target appended, to form the
     * Windows command line it runs.
     */
    private static final String WIN_PATH = "rundll32";

    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";

    /**
     * Launch the system default application for files with this extension
     * @param filename
     * @throws IOException
     */
    public static void windowsOpen( String filename )
        throws IOException
    {
        // Runtime.exec returns once the process has started. The returned Process is not kept, so
        // the program's exit status and output are ignored. Only a failure to start it shows up,
        // as the IOException.
        String cmd = WIN_PATH + " " + WIN_FLAG + " " + filename;
        Runtime.getRuntime().exec( cmd);
    }

    /**
     * Attempt to launch the system default application for files with the
     * extension of the passed file
     * 
     * @param file
     * @throws Exception
     */
    public static void openFile( File file ) throws Exception
    {
        // On Java 6 or later java.awt.Desktop is tried first. The older branch picks a per-OS
        // command and throws for any OS other than Mac or Windows.
        if ( IS_JAVA_6_OR_LATER )
        {
            try
            {
                Desktop.getDesktop().open( file );
            }
            catch ( Exception e )
            {
                // A Desktop failure is rethrown unchanged except on Windows, where the rundll32
                // launch is tried instead. If that fallback fails, its IOException replaces the
                // original exception.
                if ( !IS_OS_WINDOWS ) throw e;
                windowsOpen( file.getAbsolutePath() );
            }
        }
        else
        {
            // Attempt to launch Mac or Windows application
            if ( IS_OS_MAC )
            {
                // The array form of exec passes the absolute path to the Mac open command as a
                // single argument.
                String[] cmdarray = { "open", file.getAbsolutePath() };
                Runtime.getRuntime().exec( cmdarray );
            }
            else if ( IS_OS_WINDOWS )
            {
                windowsOpen( file.getAbsolutePath() );
            }
            else throw new Exception( "Launch not supported in this version of Java" );
        }
    }

    /**
     * Attempt to launch an edit or text application to edit the passed file
     * 
     * @param file
     * @throws Exception
     */
    public static void editFile( File file ) throws Exception
    {
        // Same version split as openFile, but the Desktop branch asks for the edit action first.
        if ( IS_JAVA_6_OR_LATER )
        {
            try
            {
                Desktop.getDesktop().edit( file );
            }
            catch ( Exception e )
            {
                // Unlike openFile, a failed edit falls back to opening the file on every OS. Any
                // exception from this open propagates to the caller.
                Desktop.getDesktop().open( file );
            }
        }
        else
        {
            // Attempt to launch Mac or Windows text editor
            if ( IS_OS_MAC )
            {
                // Older JVMs have no separate edit action here, so Mac and Windows simply open the
                // file with its default application, as openFile does.
                String[] cmdarray = { "open", file.getAbsolutePath() };
                Runtime.getRuntime().exec( cmdarray );
            }
            else if ( IS_OS_WINDOWS )
            {
                windowsOpen( file.getAbsolutePath() );
            }
            else throw new Exception( "Edit not supported in this version of Java" );
        }
    }

    /**
     * Attempt to launch a browse application
     * 
     * @param uri
     * @throws Exception
     */
    public static void browseURI( String uri ) throws Exception
    {
        if ( IS_JAVA_6_OR_LATER )
        {
            // The string must parse as a URI, or the constructor throws URISyntaxException before
            // anything is launched. This branch has no command fallback if the browse call fails.
            Desktop.getDesktop().browse( new URI( uri ) );
        }
        else
        {
            // Attempt to launch Mac or Windows browser
            if ( IS_OS_MAC )
            {
                // Older JVMs pass the raw string, unparsed, to the Mac open command or to
                // windowsOpen.
                String[] cmdarray = { "open", uri };
                Runtime.getRuntime().exec( cmdarray );
            }
            else if ( IS_OS_WINDOWS )
            {
                windowsOpen( uri );
            }
            else throw new Exception( "Browse not supported in this version of Java" );
        }
    }

    /**
     * Shared insets constants. EMPTY_INSETS is what the constraint builders use when a caller
     * gives no insets or passes null.
     */
    public static final Insets EMPTY_INSETS = new Insets( 0, 0, 0, 0 );

    public static final Insets SMALL_INSETS = new Insets( 3, 3, 3, 3 );

    public static final Insets LARGE_INSETS = new Insets( 5, 5, 5, 5 );

    public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder( 0, 0, 0, 0 );

    /**
     * Return the GridBagConstraints using the passed parameters and applying
     * weight to the new constraints based on the fill.
     */
    public static GridBagConstraints createGridBagConstraints(
                                                               int gridx,
                                                               int gridy,
                                                               int anchor,
                                                               int fill,
                                                               Insets insets )
    {
        // Weights follow the fill, so a component that stretches along an axis also claims extra
        // space along it. HORIZONTAL gives weightx 1, VERTICAL gives weighty 1 and BOTH gives
        // both. NONE or any other value leaves both weights at 0.
        double weightx = 0;
        double weighty = 0;

        switch ( fill )
        {
            case GridBagConstraints.HORIZONTAL:
                weightx = 1.0;
                break;

            case GridBagConstraints.VERTICAL:
                weighty = 1.0;
                break;

            case GridBagConstraints.BOTH:
                weightx = weighty = 1.0;
                break;
        }

        // The cell spans one column and one row with no internal padding, and the insets are
        // passed through as given.
        return new GridBagConstraints( gridx, gridy, 1, 1, weightx , weighty,
            anchor, fill, insets, 0, 0 );
    }

    /**
     * Return the GridBagConstraints using the passed parameters and applying
     * weight to the new constraints based on the fill.
     */
    public static GridBagConstraints createGridBagConstraints(
                                                               int gridx,
                                                               int gridy,
                                                               int anchor,
                                                               int fill )
    {
        // Delegates with EMPTY_INSETS, so the component gets no outer margin.
        return (createGridBagConstraints(gridx, gridy, anchor,
            fill, EMPTY_INSETS) );
    }


    /**
    * Return the GridBagConstraints using the passed parameters and
    * applying weight constraints based on the fill.
    */
   public static final GridBagConstraints createGridBagConstraints(
                                                              int gridx,
                                                              int gridy,
                                                              int gridwidth,
                                                              int gridheight,
                                                              int fillOrAnchor,
                                                              Insets insets)
   {
      double weightx = 0;
      double weighty = 0;
      int anchor = GridBagConstraints.CENTER;
      int fill = GridBagConstraints.NONE;

      // A null insets argument is replaced by EMPTY_INSETS, so callers may pass null to mean no
      // margins.
      if ( insets == null )
      {
         insets = EMPTY_INSETS;
      }

      // fill values are applied centered, anything else is an anchor
      switch( fillOrAnchor )
      {
         // The fill constants NONE, BOTH, HORIZONTAL and VERTICAL are 0 to 3, distinct from every
         // anchor constant, so one int can carry either kind. A fill value keeps the component
         // centered, and any other value is taken as an anchor with no fill.
         case GridBagConstraints.NONE:
         case GridBagConstraints.BOTH:
         case GridBagConstraints.HORIZONTAL:
         case GridBagConstraints.VERTICAL:
            {
               anchor = GridBagConstraints.CENTER;
               fill = fillOrAnchor;
               break;
            }

         default:
         {
            // For example, GridBagConstraints.WEST yields anchor WEST, fill NONE and both weights
            // 0. HORIZONTAL instead yields anchor CENTER, fill HORIZONTAL and weightx 1.
            anchor = fillOrAnchor;
            fill = GridBagConstraints.NONE;
            break;
         }
      }

      // Weights come from the resolved fill, so a request for an anchor never gets extra space.
      switch( fill )
      {
         case GridBagConstraints.HORIZONTAL:
            weightx = 1.0;
            break;

         case GridBagConstraints.VERTICAL:
            weighty = 1.0;
            break;

         case GridBagConstraints.BOTH:
            weightx = weighty = 1.0;
            break;
      }

      // Unlike the five-argument builder, this one lets the cell span gridwidth columns and
      // gridheight rows.
      return new GridBagConstraints(gridx, gridy,
            gridwidth, gridheight,
            weightx, weighty,
            anchor, fill, insets, 0,0);
   }

   /**
    * Takes anchor and fill as separate arguments, so both can be set together. Weights follow the
    * fill as in the other builders, and the insets are always EMPTY_INSETS.
    */
   public static final GridBagConstraints createGridBagConstraints(
                                                              int gridx,
                                                              int gridy,
                                                              int gridwidth,
                                                              int gridheight,
                                                              int anchor,
                                                              int fill)
   {
      double weightx = 0;
      double weighty = 0;
       
      switch( fill )
      {
         case GridBagConstraints.HORIZONTAL:
            weightx = 1.0;
            break;

         case GridBagConstraints.VERTICAL:
            weighty = 1.0;
            break;

         case GridBagConstraints.BOTH:
            weightx = weighty = 1.0;
            break;
      }

      return new GridBagConstraints(gridx, gridy,
            gridwidth, gridheight,
            weightx, weighty,
            anchor, fill, EMPTY_INSETS, 0,0);
   }

   /**
    * Return the GridBagConstraints using the passed parameters and
    * applying weight constraints based on the fill.
    */
   public static final GridBagConstraints createGridBagConstraints(
                                                              int gridx,
                                                              int gridy,
                                                              int fillOrAnchor,
                                                              Insets insets)
   {
      double weightx = 0;
      double weighty = 0;
      int anchor = GridBagConstraints.CENTER;
      int fill = GridBagConstraints.NONE;

      // Null insets are handled the same way as in the spanning fill-or-anchor builder above.
      if ( insets == null )
      {
         insets = EMPTY_INSETS;
      }

      // fill values are applied centered, anything else is an anchor
      switch( fillOrAnchor )
      {
         // fillOrAnchor is decoded the same way as in the spanning variant, but here the cell
         // always spans one column and one row.
         case GridBagConstraints.NONE:
         case GridBagConstraints.BOTH:
         case GridBagConstraints.HORIZONTAL:
         case GridBagConstraints.VERTICAL:
            {
               anchor = GridBagConstraints.CENTER;
               fill = fillOrAnchor;
               break;
            }

         default:
         {
            anchor = fillOrAnchor;
            fill = GridBagConstraints.NONE;
            break;
         }
      }

      switch( fill )
      {
         case GridBagConstraints.HORIZONTAL:
            weightx = 1.0;
            break;

         case GridBagConstraints.VERTICAL:
            weighty = 1.0;
            break;

         case GridBagConstraints.BOTH:
            weightx = weighty = 1.0;
            break;
      }

      return new GridBagConstraints(gridx, gridy,
            1, 1,
            weightx, weighty,
            anchor, fill, insets, 0,0);
   }

   /**
    * Return the GridBagConstraints using the passed parameters and
    * apply weight to the new constraints based on the fill.
    */
   public static final GridBagConstraints createGridBagConstraints(
                                                              int gridx,
                                                              int gridy,
                                                              Insets insets)
   {
      // CENTER is not a fill value, so it is decoded as an anchor. The result has fill NONE and
      // zero weights, and null insets become EMPTY_INSETS.
      return (createGridBagConstraints(gridx, gridy,
                                        GridBagConstraints.CENTER,
                                        insets) );
   }

   public static final GridBagConstraints createGridBagConstraints(
                                                              int gridx,
                                                              int gridy)
   {
      // The null literal can only match the overload whose fourth parameter is Insets. So this
      // call reaches the fill-or-anchor builder and yields a centered, unstretched cell with empty
      // insets.
      return (createGridBagConstraints(gridx, gridy,
                                        GridBagConstraints.CENTER,
                                        null) );
   }

   /**
    * Note if an anchor is passed, fill is set to NONE
    * Return the GridBagConstraints using the passed parameters and
    * apply weight to the new constraints based on the fill.
    */
   public static final GridBagConstraints createGridBagConstraints(
                                                              int gridx,
                                                              int gridy,
                                                              int fill)
   {
      // The null again selects the Insets overload, so the third argument is decoded as a fill or
      // an anchor. For example, BOTH gives weights of 1 and 1, while NORTH gives fill NONE and
      // zero weights.
      return (createGridBagConstraints(gridx, gridy, fill, null));
   }

   /**
    * Return the GridBagConstraints using the passed fill or anchor parameter and
    * apply weight to the new constraints based on the fill.
    */
   public static final GridBagConstraints createGridBagConstraints(int fillOrAnchor)
   {
      // Places the cell at 0,0 and calls the four-int builder with anchor and fill already
      // separated. The result matches the fill-or-anchor decoding used elsewhere, with
      // EMPTY_INSETS supplied by that builder.
      switch( fillOrAnchor )
      {
         case GridBagConstraints.NONE:
         case GridBagConstraints.BOTH:
         case GridBagConstraints.HORIZONTAL:
         case GridBagConstraints.VERTICAL:
            return (createGridBagConstraints(0, 0,
                              GridBagConstraints.CENTER, fillOrAnchor));

         default:
            return (createGridBagConstraints(0, 0,
                  fillOrAnchor, GridBagConstraints.NONE));
      }
   }

   /**
    * Returns every component below parent at any depth, but not parent itself. The array order
    * follows HashSet iteration, not the order of the component tree.
    */
   public static Component[] getAllDecendents( Container parent )
   {
      HashSet decendents = new HashSet();

      getAllDecendents( decendents, parent );

      Component[] adecendents = new Component[ decendents.size() ];

      decendents.toArray( adecendents );

      return adecendents;
   }

   /**
    * Depth-first walk that adds each child before descending into it. The collection's own add
    * rules decide what happens to duplicates. Every child that is a Container is searched, which
    * includes every JComponent.
    */
   public static void getAllDecendents(   Collection collection,
                                          Container parent )
   {
      // recursively add all children components to the collection
      Component[] children = parent.getComponents();

      for ( int i = 0; i < children.length; i++ )
      {
         Component c = children[ i ];

         collection.add( c );

         if ( c instanceof Container )
         {
            getAllDecendents( collection, (Container)c );
         }
      }
   }

   /**
    * Scrolls the nearest enclosing JViewport so the component's bounds come into view. If no
    * ancestor is a viewport, nothing happens.
    */
   public static void scrollToVisible( JComponent component )
   {
      Container c = component.getParent();

      Rectangle r = component.getBounds();

      int aw = r.width;
      int ah = r.height;
      int ax = r.x;
      int ay = r.y;

      while ( c != null )
      {
         // These bounds serve only as an offset for ancestors that are not viewports. At a
         // viewport they are replaced by the rectangle built from the accumulated offsets.
         r = c.getBounds();

         if ( c instanceof JViewport )
         {
            JViewport viewport = (JViewport)c;

            r  = new Rectangle( ax, ay, aw, ah );

            viewport.scrollRectToVisible( r );

            break;
         }

         // Adding each intermediate ancestor's position puts the rectangle in the viewport's
         // coordinate space. For example, a component at (10, 200) inside a view placed at (0,
         // -150) gives a rectangle at (10, 50).
         ax += r.x;
         ay += r.y;

         c = c.getParent();
      }
   }

   /**
    * Give the passed component the keyboard focus. Parents of the component
    * are walked looking for tabbed panes to ensure that the panel containing
    * the passed component is displayed. Selection then occurs as normal.
    */
   public static void requestFocus( JComponent component )
   {
      // c climbs one level per pass, and parent is the next level up, checked for tabbed panes and
      // for a window.
      Container  c            = component;
      Container  parent	   = null;

      while ( c != null )
      {
         parent = c.getParent();

         // if the parent is a tabbed pane, set the tab index so that the
         // component is visible before giving it the keyboard focus
         if ( parent instanceof JTabbedPane )
         {
            JTabbedPane tabbedPane = (JTabbedPane)parent;

            // Each tabbed pane on the way up selects the tab that holds the current ancestor, so
            // nested tabs are all switched before focus is requested.
            tabbedPane.setSelectedComponent( c );
         }

         // The walk stops at the first Window ancestor. If the chain ends without one, focus is
         // still requested after the loop.
         if ( parent instanceof Window )
         {
            component.requestFocus();
            return;
         }

         c = parent;
      }

      component.requestFocus();
   }

   /**
    * Empty listeners shared by all four cursor methods. Registering them gives the glass pane
    * mouse and key listeners, which stops mouse events from reaching the components beneath it.
    * Using the same instances lets the hide methods remove exactly what the show methods added.
    */
   static MouseListener mouseConsumer = new MouseAdapter() {};
   static KeyListener   keyConsumer   = new KeyAdapter()   {};

   public static final void showBusyCursor( Component comp )
   {
      // Returns quietly when comp has no root pane, for example when it is not yet inside a
      // window.
      JRootPane rootPane = SwingUtilities.getRootPane( comp );

      if ( rootPane == null )
         return;

      JComponent glassPane = (JComponent) rootPane.getGlassPane();

      // A visible glass pane is treated as already busy, so repeated calls don't add the listeners
      // a second time. The call is also skipped when the glass pane is visible for any other
      // reason.
      if ( glassPane.isVisible() )
         return;

      glassPane.addKeyListener( keyConsumer );
      glassPane.addMouseListener( mouseConsumer );
      glassPane.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      glassPane.setVisible( true );
      // Focus moves to the glass pane, so key events go to keyConsumer instead of the component
      // that had focus.
      glassPane.requestFocus();
   }

   public static final void hideBusyCursor( Component comp )
   {
      JRootPane rootPane = SwingUtilities.getRootPane( comp );

      if ( rootPane == null )
         return;

      JComponent glassPane = (JComponent) rootPane.getGlassPane();

      // A hidden glass pane means there is nothing to undo, so hiding twice is harmless.
      if ( !glassPane.isVisible() )
         return;

      glassPane.removeKeyListener( keyConsumer );
      glassPane.removeMouseListener( mouseConsumer );
      glassPane.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
      glassPane.setVisible( false );
      // Focus goes back to the passed component, which need not be the one that had focus before
      // showBusyCursor.
      comp.requestFocus();
   }

   /**
    * Blocks input on the glass pane the same way as showBusyCursor. The root pane is found through
    * the window, which is comp itself when comp is a Window. Focus is not moved to the glass pane.
    */
   public static final void showWaitCursor( Component comp )
   {
      Window window = null;

      if ( comp instanceof Window )
         window = (Window)comp;
      else
         window = SwingUtilities.getWindowAncestor( comp );

      if ( window == null )
         return;

      JRootPane rootPane = SwingUtilities.getRootPane( window );

      if ( rootPane == null )
         return;

      JComponent glassPane = (JComponent) rootPane.getGlassPane();

      if ( glassPane.isVisible() )
         return;

      glassPane.addKeyListener( keyConsumer );
      glassPane.addMouseListener( mouseConsumer );
      glassPane.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
      glassPane.setVisible( true );
   }

   /**
    * Reverses showWaitCursor on the same window and leaves focus where it is.
    */
   public static final void hideWaitCursor( Component comp )
   {
      Window window = null;

      if ( comp instanceof Window )
         window = (Window)comp;
      else
         window = SwingUtilities.getWindowAncestor( comp );

      if ( window == null )
         return;

      JRootPane rootPane = SwingUtilities.getRootPane( window );

      if ( rootPane == null )
         return;

      JComponent glassPane = (JComponent) rootPane.getGlassPane();

      if ( !glassPane.isVisible() )
         return;

      glassPane.removeKeyListener( keyConsumer );
      glassPane.removeMouseListener( mouseConsumer );
      glassPane.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ));
      glassPane.setVisible( false );
   }

   /**
    * ReplicateScaleFilter scales by duplicating or dropping pixels, without smoothing, and a
    * negative width or height keeps the aspect ratio set by the other dimension. The toolkit
    * builds the new image from a filtered source, so the original icon's image is left unchanged.
    */
   public static ImageIcon getScaledIcon(
                                         ImageIcon icon,
                                         int width,
                                         int height )
   {
      ReplicateScaleFilter scaleFilter =
         new ReplicateScaleFilter( width, height );

      Image scaledImage = Toolkit.getDefaultToolkit().createImage(
         new FilteredImageSource( icon.getImage().getSource(), scaleFilter ) );

      return new ImageIcon( scaledImage );
   }

   /**
    * A single filter instance is shared by every getGrayedIcon call.
    */
   private static GrayFilter grayFilter = new GrayFilter();
   
   public static ImageIcon getGrayedIcon( ImageIcon icon )
   {
      // Uses the same filtered-source approach as getScaledIcon, with the shared grayFilter in
      // place of a scale filter.
      Image grayImage = Toolkit.getDefaultToolkit().createImage(
         new FilteredImageSource(icon.getImage().getSource(), grayFilter ));

      return new ImageIcon( grayImage );
   }

   /**
    * Defaults to always showing the vertical scroll bar.
    */
   public static JScrollPane createScrollPane( Component component )
   {
      return createScrollPane( component, true );
   }

   public static JScrollPane createScrollPane( Component component,
                                               boolean emblishVScrollBar )
   {
      JScrollPane scrollPane = new JScrollPane( component );

      // Any viewport area the component does not cover appears white.
      scrollPane.getViewport().setBackground( Color.WHITE );

      // When this is false the policy stays at JScrollPane's default, which shows the bar only
      // when it is needed.
      if ( emblishVScrollBar )
         scrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

      return scrollPane;
   }

   /**
    * Same as createScrollPane, with the outer border replaced by an empty one.
    */
   public static JScrollPane createStrippedScrollPane(   Component component )
   {
      JScrollPane scrollPane = createScrollPane( component );

      scrollPane.setBorder( BorderFactory.createEmptyBorder() );

      return scrollPane;
   }

   public static JScrollPane createStrippedScrollPane(   Component component,
                                                         boolean vScrollBar )
   {
      JScrollPane scrollPane = createScrollPane( component,vScrollBar );

      scrollPane.setBorder( BorderFactory.createEmptyBorder() );

      return scrollPane;
   }

   public static JSplitPane createStrippedSplitPane(
                                                      int orientation,
                                                      Component comp1,
                                                      Component comp2,
                                                      double resizeWeight )
   {
      // resizeWeight must lie between 0 and 1, and JSplitPane rejects other values with
      // IllegalArgumentException. It sets the share of extra space given to the left or top
      // component, so 0.3 gives that side 30 percent when the pane grows.
      JSplitPane split = UIFSplitPane.createStrippedSplitPane(
                                                         orientation,
                                                         comp1,
                                                         comp2 );

      split.setResizeWeight( resizeWeight );

      return split;
   }

   public static JButton createToolBarButton( Icon icon )
   {
      // Clearing the text leaves an icon-only button, and VK_UNDEFINED removes any mnemonic.
      // Because the button is not focusable, clicking it leaves keyboard focus on the component
      // that had it.
      JButton button = new JButton( icon );

      button.setText( null );
      button.setMnemonic( KeyEvent.VK_UNDEFINED );
      button.setFocusable( false );

      return button;
   }

   public static JButton createToolBarButton( Action action )
   {
      JButton button = new JButton( action );

      // An Action button would take its text and mnemonic from the action, so these are cleared
      // here. The action still supplies the icon and the enabled state.
      button.setText( null );
      button.setMnemonic( KeyEvent.VK_UNDEFINED );
      button.setFocusable( false );

      return button;
   }

   public static JToggleButton createToolBarToggleButton( Action action )
   {
      JToggleButton button = new JToggleButton( action );

      // Same stripping as createToolBarButton, applied to a toggle button.
      button.setText( null );
      button.setMnemonic( KeyEvent.VK_UNDEFINED );
      button.setFocusable( false );

      return button;
   }

   public static JMenuItem createMenuItem( Action action )
   {
      JMenuItem menuItem = new JMenuItem( action );

      // The menu item shows the action's text but not its icon or tooltip. Only the item is
      // changed, not the action.
      menuItem.setIcon( null );
      menuItem.setToolTipText( null );

      return menuItem;
   }

   public static JCheckBoxMenuItem createCheckBoxMenuItem( Action action )
   {
      JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem( action );

      // Same stripping as createMenuItem, applied to a check box menu item.
      menuItem.setIcon( null );
      menuItem.setToolTipText( null );

      return menuItem;
   }

   public static JCheckBox createCheckBox( String text )
   {
      JCheckBox checkBox = new JCheckBox( text );

      // With no border and no opacity, the check box sits flush on its parent's background.
      checkBox.setBorder( BorderFactory.createEmptyBorder() );
      checkBox.setOpaque( false );

      return checkBox;
   }

   public static JRadioButton createRadioButton( String text )
   {
      JRadioButton radioButton = new JRadioButton( text );

      // Same border and opacity changes as createCheckBox, applied to a radio button.
      radioButton.setBorder( BorderFactory.createEmptyBorder() );
      radioButton.setOpaque( false );

      return radioButton;
   }

   public static JFormattedTextField createFormattedTextField(
                                                      NumberFormat format )
   {
      // Wraps the given NumberFormat in the JGoodies formatter that the field uses to convert
      // between text and value.
      EmptyNumberFormatter emptyNumberFormatter =
         new EmptyNumberFormatter( format );

      JFormattedTextField formattedTextField =
         new JFormattedTextField( emptyNumberFormatter )
      {
         protected void processFocusEvent( FocusEvent e )
         {
            super.processFocusEvent( e );

            // Runs after the superclass has handled the focus change, and only when focus is
            // gained, so the whole number is selected ready to be typed over.
            if ( e.getID() == FocusEvent.FOCUS_GAINED )
               selectAll();
         }
      };

      // Numbers are right-aligned in the field.
      formattedTextField.setHorizontalAlignment( JFormattedTextField.RIGHT );

      return formattedTextField;
   }

   public static void addSelectAllFocusAdapter( final JTextComponent comp )
   {
      comp.addFocusListener( new FocusAdapter()
      {
         public void focusGained( FocusEvent e )
         {
            // Selects all text every time focus is gained, whether by keyboard or by mouse.
            comp.selectAll();
         }
      } );
   }

   public static void addAncestorAddedListener( final JTextComponent comp )
   {
      comp.addAncestorListener( new AncestorListener()
      {
         // Called each time the component or one of its ancestors is added to a shown hierarchy or
         // becomes visible. For example, every time a dialog holding the field is shown, the field
         // takes focus with its text selected.
         public void ancestorAdded( AncestorEvent e )
         {
            comp.requestFocus();
            comp.selectAll();
         }

         public void ancestorMoved( AncestorEvent e )
         {
         }

         public void ancestorRemoved( AncestorEvent e )
         {
         }
      } );
   }
   
   /**
    * Get the Window that contain the MenuItem that generated the passed 
    * ActionEvent object. Basically just walk up the containership hierarchy
    * until a Window is found.
    * 
    * @param e The ActionEvent sent by the MenuItem
    * @return The Window containing the MenuItem that generated the event.
    */
   public static Window getWindowForActionEvent( ActionEvent e )
   {
      // The walk starts at the event source and climbs the parents. A JPopupMenu's parents do not
      // lead back to the menu that opened it, so the walk jumps to the popup's invoker instead. It
      // returns null when the source is not a Component or when no Window is found.
      Component w = null;
      
      if ( e.getSource() instanceof Component )
      {
         for ( w = (Component)e.getSource(); w != null;
               w = w instanceof JPopupMenu
                     ? ((JPopupMenu)w).getInvoker() : w.getParent() )
         {
            if ( w instanceof Window )
            {
               return (Window)w;
            }
         }
      }

      return null;
   }
}
