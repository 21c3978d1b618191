package tasks;

import app.graph.DelayedEnableRunnable;
import app.graph.PanelList;

/**
 * Delayed scroll of the selected panel into view
 * after the input scroll-window got its default size.
 */

public final class DelayedTask
    implements Runnable
{
    public final void run()
    {
        new DelayedEnableRunnable(panelList.get(PanelList.selectedIndex), 0).run();
    }

    public DelayedTask(PanelList panelList, int height)
    {
        this.panelList = panelList;
        this.height = height;
    }

    public final PanelList panelList;
    public final int height;
}
