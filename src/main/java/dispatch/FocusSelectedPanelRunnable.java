package dispatch;

import app.graph.PanelList;

/**
 * Delayed focus of the selected panel
 * after the input scroll-window was resized.
 */

public final class FocusSelectedPanelRunnable
    implements Runnable
{
    public final void run()
    {
        // Focusing the selected panel's input activates it, which scrolls it into view.
        panelList.get(PanelList.selectedIndex).inputField.requestFocus();
    }

    public FocusSelectedPanelRunnable(PanelList panelList)
    {
        this.panelList = panelList;
    }

    public final PanelList panelList;
}
