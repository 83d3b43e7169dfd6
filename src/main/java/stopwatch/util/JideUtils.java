/*
 * Builds icon-only JIDE toolbar buttons from an Action or an Icon. Each factory clears the text
 * and mnemonic and makes the button non-focusable, so clicking it leaves keyboard focus where it
 * was.
 */
package stopwatch.util;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;

import javax.swing.Action;
import javax.swing.Icon;

public class JideUtils
{
    public static JideButton createToolBarButton(Action action)
    {
        JideButton button = new JideButton(action);
        // Removes the text taken from the Action's name after construction; the icon and the
        // handler still come from the Action.
        button.setText(null);
        button.setMnemonic(0);
        button.setFocusable(false);

        return button;
    }

    public static JideButton createToolBarButton(Icon icon)
    {
        JideButton button = new JideButton(icon);
        button.setText(null);
        button.setMnemonic(0);
        button.setFocusable(false);

        return button;
    }

    public static JideToggleButton createToolBarToggleButton(Action action)
    {
        JideToggleButton button = new JideToggleButton(action);
        button.setText(null);
        button.setMnemonic(0);
        button.setFocusable(false);

        return button;
    }
}
