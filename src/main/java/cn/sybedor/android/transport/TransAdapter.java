/*
 * Binds rows of a transfer-task cursor to list items. newView inflates a row and caches its child
 * views in a ViewHolder. bindView wraps the current row in a TransItem and, from its status code,
 * calls one bind method that sets the text, progress and visibility. Each close icon carries its
 * row's TransItem as a tag, so a tap cancels that task through the service given to setService.
 * When the observed data changes, message 1 is posted to an optional handler before the cursor is
 * requeried.
 */
package cn.sybedor.android.transport;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.filebrowser.FileIconProvider;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.ITransService;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.kss.TransItem;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.app.R;
import com.sybedor.log.Logger;

public class TransAdapter extends CursorAdapter implements View.OnClickListener {
    
    private LayoutInflater inflater;
    
    /**
     * Without a handler, content changes are not forwarded. The context must be a BaseActivity,
     * because it is cast to one for event recording, network checks and date formatting.
     */
    public TransAdapter(String pageTag, Context context, Cursor cursor) {
        // The third argument, true, turns on auto-requery, so the cursor is reloaded when its
        // content changes (see onContentChanged).
        super(context, cursor, true);
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(activity);
        this.pageTag = pageTag;
    }

    /**
     * @param context current activity
     */
    public TransAdapter(String pageTag, Context context, Cursor cursor, Handler handler) {
        super(context, cursor, true);
        // Receives message 1 from onContentChanged; TransportHandler, shown here, treats that
        // message as a full refresh.
        this.handler = handler;
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(activity);
        this.pageTag = pageTag;
        iconHelper = new FileIconProvider(activity);
    }
    /**
     * Failed rows keep the close icon so the task can still be removed. The description comes from
     * the fail_reason code, and any code not listed falls back to the generic failure text.
     */
    private void bindFailed(ViewHolder holder, TransItem item) {
        holder.closeView.setVisibility(View.VISIBLE);
        holder.finishedTimeView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.descriptionView.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        switch (item.getInt("fail_reason")) {
        case 1605:
            holder.descriptionView.setText(R.string.no_more_space);
            break;
        case 1608:
            holder.descriptionView.setText(R.string.write_not_permited);
            break;
        case 1604:
            holder.descriptionView.setText(R.string.network_time_out);
            break;
        case 1609:
            holder.descriptionView.setText(R.string.file_locked);
            break;
        case 1600:
        case 1606:
        case 1607:
            holder.descriptionView.setText(R.string.trans_failed);
            break;
        default:
            holder.descriptionView.setText(R.string.trans_failed);
            break;
        }
        
        // The no-network text wins: when the network check fails, it replaces whichever reason was
        // set above.
        if (!NetworkUtils.checkNetworkState(activity, true, false)) {
            holder.descriptionView.setText(R.string.notify_pause_no_net);
        }
    }
    
    /**
     * Only codes 1601 and 1602 set a description text here.
     */
    private void bindFileError(ViewHolder holder, TransItem item) {
        holder.closeView.setVisibility(View.VISIBLE);
        holder.finishedTimeView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.descriptionView.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        switch (item.getInt("fail_reason")) {
        case 1601:
            holder.descriptionView.setText(R.string.file_too_large);
            break;
        case 1602:
            holder.descriptionView.setText(R.string.file_size_is_zero);
            break;
        }
    }

    /**
     * Hides the progress bar but still updates its value. The percentage uses long arithmetic:
     * cursize 512 and size 2048 give 512*100/2048 = 25. A zero size is skipped so there is no
     * division by zero.
     */
    private void bindWaiting(ViewHolder holder, TransItem item) {
        holder.closeView.setVisibility(View.VISIBLE);
        holder.finishedTimeView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.descriptionView.setText(R.string.waitting);
        holder.descriptionView.setVisibility(View.VISIBLE);
        if (item.getLong("size") != 0) {
            holder.progressView.setProgress((int)(item.getLong("cursize") * 100 / item.getLong("size")));
        }
    }

    private void bindPaused(ViewHolder holder, TransItem item) {
        holder.closeView.setVisibility(View.VISIBLE);
        holder.finishedTimeView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.descriptionView.setText(R.string.task_paused);
        holder.descriptionView.setVisibility(View.VISIBLE);
        if (item.getLong("size") != 0) {
            holder.progressView.setProgress((int)(item.getLong("cursize") * 100 / item.getLong("size")));
        }
    }

    /**
     * This is the only state that shows the progress bar and hides the description. The size check
     * keeps a zero-size task from dividing by zero.
     */
    private void bindRunning(ViewHolder holder, TransItem item) {
        holder.closeView.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);
        if (item.getLong("size") != 0) {
            holder.progressView.setProgress((int)(item.getLong("cursize") * 100 / item.getLong("size")));
        }
        holder.finishedTimeView.setVisibility(View.GONE);
        holder.descriptionView.setVisibility(View.GONE);
    }
    
    /**
     * Finished rows drop the close icon and the progress bar, and show the formatted total size
     * and the formatted finish time instead.
     */
    private void bindFinished(ViewHolder holder, TransItem item) {
        holder.progressView.setVisibility(View.GONE);
        holder.closeView.setVisibility(View.GONE);
        holder.descriptionView.setText(AppUtils.formatSize(item.getLong("size")));
        holder.finishedTimeView.setVisibility(View.VISIBLE);
        holder.descriptionView.setVisibility(View.VISIBLE);
        holder.finishedTimeView.setText(AppUtils.formatDateTime(activity, item.getLong("finished_time")));
    }
    
    /**
     * Cast from the constructor's context; used for event recording, inflation, network checks and
     * date formatting.
     */
    private BaseActivity activity;
    /**
     * Stays null until setService is called, and onClick ignores close taps until then.
     */
    private ITransService transService;
    private String pageTag;
    private FileIconProvider iconHelper;
    private Handler handler;
    
    public void setService(ITransService transService) {
        this.transService = transService;
    }
    /**
     * Rows are recycled, so each bind method resets the visibility of the views that differ
     * between states. The close icon's tag is set to this row's item so onClick knows which task
     * was tapped.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        TransItem item = new TransItem(cursor);
        holder.nameView.setText(item.getString("file_name"));
        holder.closeView.setTag(item);
        int resId = FileIconProvider.getIconRes(AppUtils.getFileExtension(item.getString("file_name")));
        holder.iconView.setImageResource(resId);
        // Task types 0 and 2 get the upload icon, and 1 and 3 get the download icon. Any other
        // type keeps the icon the recycled row already had.
        switch (item.getInt("task_type")) {
        case 0 :
        case 2 :
            holder.typeIconView.setImageResource(R.drawable.icon_task_upload);
            break;
        case 1 :
        case 3 :
            holder.typeIconView.setImageResource(R.drawable.icon_task_download);
            break;
        }
        // Each status code picks one bind method. Code 1403 is split by the is_running flag into
        // the running or the waiting layout, and any other code leaves the state views untouched.
        switch (item.getInt("status")) {
        case 1400 :
            bindRunning(holder, item);
            break;
        case 1406 :
            bindFinished(holder, item);
            break;
        case 1405 :
            bindFailed(holder, item);
            break;
        case 1407 :
            bindFileError(holder, item);
            break;
        case 1402 :
            bindPaused(holder, item);
            break;
        case 1403 :
            if (item.getBoolean("is_running")){
                bindRunning(holder, item);
            } else {
                bindWaiting(holder, item);
            }
            break;
        }
    }

    /**
     * Builds a row once and stores its child views in a ViewHolder kept as the view's tag, so
     * bindView can reuse them on every rebind without new lookups.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.item_tranport, null);
        ViewHolder holder = new ViewHolder(this);
        holder.iconView = (ImageView)convertView.findViewById(R.id.item_transport_icon);
        holder.typeIconView = (ImageView)convertView.findViewById(R.id.item_transport_type_icon);
        holder.closeView = (ImageView)convertView.findViewById(R.id.item_transport_close);
        holder.progressView = (ProgressBar)convertView.findViewById(R.id.item_transport_progress_bar);
        holder.nameView = (TextView)convertView.findViewById(R.id.item_transport_name);
        holder.descriptionView = (TextView)convertView.findViewById(R.id.item_transport_description);
        holder.finishedTimeView = (TextView)convertView.findViewById(R.id.item_transport_finished_time);
        // The adapter itself handles close taps; the task comes from the tag that bindView set.
        holder.closeView.setOnClickListener(this);
        convertView.setTag(holder);
        return convertView;
    }
    
    /**
     * Cancels the tapped row's task by its _id. Nothing happens when no service has been set or
     * the view is not the close icon.
     */
    @Override
    public void onClick(View v) {
        TransItem item = (TransItem) v.getTag();
        if (transService != null) {
            switch (v.getId()) {
            case R.id.item_transport_close :
                try {
                    activity.recordEvent(pageTag, "click", new String[] { "tag", "cancel_trans_task" });
                    // The callback only logs. The list is updated from the provider.
                    transService.removeTask(false, pageTag, item.getInt("_id"), new ICallback.Stub(){
                        @Override
                        public void done(Result result) {
                            Logger.debug("TransAdapter", "removeTask:" + result);
                        }
                  });
                } catch (RemoteException e) {
                    Logger.error("TransAdapter", "removeTask", e);
                }
                break;
            }
        }
    }
    
    /**
     * The handler message goes out before super requeries the cursor, and only when a handler was
     * given.
     */
    @Override
    protected void onContentChanged() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        super.onContentChanged();
    }

    /**
     * The child views of one row, kept as the row's tag.
     */
    class ViewHolder {
        ImageView iconView;
        ImageView typeIconView;
        ImageView closeView;
        ProgressBar progressView;
        TextView nameView;
        TextView descriptionView;
        TextView finishedTimeView;

        ViewHolder(TransAdapter adapter) {
        }
    }
}
