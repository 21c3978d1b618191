package dispatch;

import app.graph.PanelList;

/**
 * Delayed focus of the selected panel
 * after the input scroll-window was resized.
 */

public final class CaseRunnable
    implements Runnable
{
    public final void run()
    {
        // Case 11 (the only one): focusing the selected panel's input activates it, which
        // scrolls it into view.
        panelList.get(PanelList.selectedIndex).inputField.requestFocus();
    }

    public CaseRunnable(int mCase, PanelList panelList)
    {
        this.mCase = mCase;
        this.panelList = panelList;
    }

    public final int mCase;
    public final PanelList panelList;
}
