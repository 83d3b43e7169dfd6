/*
 * An expandable tree table row that carries a user object, the domain object it shows, and finds
 * its children by their user objects.
 */
package stopwatch.util;

import com.jidesoft.grid.ExpandableRow;

import java.util.Iterator;

public abstract class GenericExpandableRow extends ExpandableRow {

    private Object userObject;

    public GenericExpandableRow(Object userObject)
    {
        this.userObject = userObject;
    }

    public Object getUserObject()
    {
        return userObject;
    }

    public GenericExpandableRow findChild(Object userObject)
    {
        for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
            GenericExpandableRow child = (GenericExpandableRow) iter.next();
            if (ObjectUtils.equals(child.getUserObject(), userObject))
                return child;
        }
        return null;
    }

}
