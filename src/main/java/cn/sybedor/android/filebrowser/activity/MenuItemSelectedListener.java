/*
 * Routes a chosen action-menu entry to the activity by the entry's action code, using either the
 * current entry or its path. The path and the action are both read once, before the switch.
 */
package cn.sybedor.android.filebrowser.activity;

import cn.sybedor.widget.ActionMenu;
import cn.sybedor.widget.ActionMenuEntry;
import cn.sybedor.widget.ActionMenuListener;

class MenuItemSelectedListener implements ActionMenuListener {
    final FileBrowserBaseActivity browser;

    MenuItemSelectedListener(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onMenuItemSelected(ActionMenu menu, int cmdId,
            ActionMenuEntry menuItem) {
        String path = browser.getCurrentEntryPath();
        int action = menuItem.getAction();
        // Actions 0, 2, 4, 5, 6, 8 and 9 go to handleItemMenu. Actions 1 and 7 download or send by
        // path, and 3 views the document. Any other code is ignored.
        switch (action) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
                // These codes pass the currentEntry object itself, not its path, and
                // handleItemMenu receives the action code to tell them apart.
                browser.handleItemMenu(action, browser.currentEntry);
                break;
            case 1:
            case 7:{
                browser.openOrDownloadFile(action,path);
            }break;
            case 3:{
                browser.openFileByPath(path);
            }break;
            case 8:
                browser.handleItemMenu(action, browser.currentEntry);
                break;
            case 9:
                browser.handleItemMenu(action, browser.currentEntry);
                break;
            default:
                break;
        }
    }
}
