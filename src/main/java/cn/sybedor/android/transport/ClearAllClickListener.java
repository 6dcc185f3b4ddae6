/*
 * Handles a press in TransportActivity's clear-all dialog: it records a click event, then asks the
 * transfer service to remove tasks of the activity's table for the tab that is showing.
 */
package cn.sybedor.android.transport;

import android.content.DialogInterface;
import android.os.RemoteException;
import com.sybedor.log.Logger;

class ClearAllClickListener implements DialogInterface.OnClickListener {
    
    final TransportActivity activity;
    
    ClearAllClickListener(final TransportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            activity.recordEvent(activity.getCurrentAccount(), "click", new String[] { "tag", "clear_all" });
            // Page 0 clears the unfinished tasks and every other page clears the finished ones.
            // The which argument is never checked.
            if (activity.tabHost.getActualCurrentPage() == 0) {
                activity.transService.removeAllNotFinishedTask(activity.tableDef, null);
            } else {
                activity.transService.removeAllFinishedTask(activity.tableDef, null);
            }
        } catch (final RemoteException e) {
            Logger.verboseWithThrowable("TransportActivity", "TabID = " + activity.tabHost.getActualCurrentPage(), e);
        }
    }
    
};
