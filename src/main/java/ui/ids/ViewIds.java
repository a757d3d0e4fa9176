/*
 * Holds two fixed public int view id constants, referenced statically.
 */
package ui.ids;

public abstract class ViewIds
{
    public static final int firstViewId = 2131296523;
    public static final int secondViewId = 2131296630;
}
