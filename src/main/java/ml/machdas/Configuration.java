/*
 * Serializable settings bag holding the startup load and exit save flags, the data file name, task
 * filter values and dialog and window options, read and written field by field by the GUI classes.
 */
package ml.machdas;

import java.io.Serializable;


public class Configuration implements Serializable
{
    private static final long serialVersionUID = -3246281396362904312L;

    protected boolean loadAtStart = false;
    protected boolean saveAtExit = false;
    protected String filename = "Daten.nm";

    protected String filterCategory;
    protected int filterPriority = 0;

    protected boolean addTaskDialog = true;
    protected boolean saveWindowSize = false;
}
