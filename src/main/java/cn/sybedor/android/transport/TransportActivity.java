package cn.sybedor.android.transport;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.kss.TransItem;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionBarTextItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.DialogBuilder;
import cn.sybedor.widget.PageChangeListener;
import cn.sybedor.widget.PagedView;
import cn.sybedor.widget.PagedViewAdapter;

/**
 * The signed-in account's transfers on two pages: page 0 the unfinished ones (running, waiting,
 * paused, failed), page 1 the finished ones. Each tab shows its page's count; "clear all" empties
 * the page shown.
 */
public class TransportActivity extends BaseActivity implements PageChangeListener,
        View.OnClickListener {

    private static final String[] SELECTIONS = {
            TransItem.ACCOUNT + "=? AND " + TransItem.STATUS + "<>" + TransItem.STATUS_SUCCEED,
            TransItem.ACCOUNT + "=? AND " + TransItem.STATUS + "=" + TransItem.STATUS_SUCCEED };
    private static final String[] ORDERS = { "_id", TransItem.FINISHED_TIME + " DESC" };
    private static final int[] EMPTY_TEXTS = { R.string.transport_empty_running,
            R.string.transport_empty_finished };

    /**
     * The account the lists and the service calls are for.
     */
    String tableDef;

    PagedView tabHost;

    private final TransAdapter[] adapters = new TransAdapter[2];
    private TextView[] tabs;
    private TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transport;
    }

    /**
     * The transfer service.
     */
    @Override
    public int getServiceFlags() {
        return 8;
    }

    @Override
    protected String getPageName() {
        return "Transport";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_transport);
        tableDef = getCurrentAccount();
        TransportHandler handler = new TransportHandler(this);
        final ListView[] lists = new ListView[adapters.length];
        for (int i = 0; i < adapters.length; i++) {
            adapters[i] = new TransAdapter(tableDef, this, queryTasks(i), handler);
            lists[i] = new ListView(this);
            lists[i].setAdapter(adapters[i]);
        }
        tabHost = (PagedView) findViewById(R.id.transport_pages);
        tabHost.setAdapter(new PagedViewAdapter() {
            @Override
            public int getCount() {
                return lists.length;
            }

            @Override
            public Object getItem(int position) {
                return lists[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return lists[position];
            }
        });
        tabHost.setOnPageChangeListener(this);
        tabs = new TextView[] { (TextView) findViewById(R.id.transport_tab_running),
                (TextView) findViewById(R.id.transport_tab_finished) };
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        emptyView = (TextView) findViewById(android.R.id.empty);

        ActionBarTextItem clearAll = (ActionBarTextItem) getTitleBar().createItem(
                ActionBarTextItem.class);
        clearAll.setText(R.string.clear_all);
        addActionBarItem(clearAll, R.id.transport_clear_all);

        updateCounts();
        updateEmptyState();
    }

    private Cursor queryTasks(int page) {
        return getContentResolver().query(TransItem.getContentUri(), null, SELECTIONS[page],
                new String[] { tableDef }, ORDERS[page]);
    }

    /**
     * The close buttons work once the transfer service is bound.
     */
    @Override
    protected void onServiceEvent(int service) {
        if (service == 8) {
            for (TransAdapter adapter : adapters) {
                adapter.setService(transService);
            }
        }
    }

    /**
     * Queries both pages again, since a task that finishes moves from the first to the second.
     */
    void refreshTasks() {
        for (int i = 0; i < adapters.length; i++) {
            adapters[i].changeCursor(queryTasks(i));
        }
    }

    void updateCounts() {
        tabs[0].setText(getString(R.string.transport_running, adapters[0].getCount()));
        tabs[1].setText(getString(R.string.transport_finished, adapters[1].getCount()));
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tabHost.getActualCurrentPage());
        }
    }

    /**
     * The empty text of the page shown, while that page has no tasks.
     */
    void updateEmptyState() {
        int page = tabHost.getActualCurrentPage();
        emptyView.setText(EMPTY_TEXTS[page]);
        emptyView.setVisibility(adapters[page].getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        tabHost.snapToPage(view == tabs[0] ? 0 : 1);
    }

    @Override
    public boolean onActionMenuClick(ActionMenuEvent item, int position) {
        if (item.getItemId() == R.id.transport_clear_all) {
            new DialogBuilder(this).setTitle(R.string.clear_all)
                    .setMessage(tabHost.getActualCurrentPage() == 0
                            ? R.string.clear_all_running_message
                            : R.string.clear_all_finished_message)
                    .setPositiveButton(R.string.confirm, new ClearAllClickListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        return false;
    }

    @Override
    public void onScrollStart(PagedView pagedView) {
    }

    @Override
    public void onPageChanged(PagedView pagedView, int oldPage, int newPage) {
        updateCounts();
        updateEmptyState();
    }

    @Override
    public void onScrollEnd(PagedView pagedView) {
    }

    @Override
    protected void onDestroy() {
        for (TransAdapter adapter : adapters) {
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }
}
