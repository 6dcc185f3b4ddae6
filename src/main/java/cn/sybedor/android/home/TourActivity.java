/*
 * The pager takes its pages from TourPagerAdapter over the pages table, and TourPageChangeListener
 * keeps currentPage, the indicator row and the enter button in step with the shown page. Both ways
 * out start LoginSelectActivity and finish this activity.
 */
package cn.sybedor.android.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.PageChangeListener;
import cn.sybedor.widget.PagedView;
import cn.sybedor.widget.TitleBarStyle;

/**
 * Onboarding pager opened on first launch. Back steps one page left. Back on the first page, or
 * the enter button, leads to the choice of sign-in or registration.
 */
public class TourActivity extends BaseActivity {

    /**
     * Each row is one page: index 0 holds the title string, 1 the description string and 2 the
     * background drawable, as read by TourPagerAdapter. Adding a row adds both a page and an
     * indicator.
     */
    static final int[][] pages = {
            { R.string.tour_first_page, R.string.tour_first_page_des, R.drawable.guide_1 },
            { R.string.tour_second_page, R.string.tour_second_page_des, R.drawable.guide_2 },
            { R.string.tour_thrid_page, R.string.tour_thrid_page_des, R.drawable.guide_3 } };
    /**
     * Page count, 3 here; the last index, pageCount - 1, is the page where the enter button
     * appears.
     */
    static final int pageCount = pages.length;

    private PagedView pagedView;
    LinearLayout indexContainer;
    Button enterButton;

    /**
     * Written by TourPageChangeListener on every page change; Back uses it to pick the page to
     * snap to.
     */
    int currentPage; // 当前处于第几页

    private PageChangeListener oPageListener = new TourPageChangeListener(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_tour;
    }

    @Override
    public int getServiceFlags() {
        return 0;
    }

    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Empty;
    }

    @Override
    public void onBackPressed() {
        // The test uses the pager's actual page, but the target comes from currentPage, which the
        // change listener keeps equal to it.
        if (pagedView.getActualCurrentPage() > 0) {
            pagedView.snapToPage(currentPage - 1);
        } else {
            openLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setVisibility(View.GONE);

        pagedView = (PagedView) findViewById(R.id.paged_view);
        enterButton = (Button) findViewById(R.id.activity_tour_enter);
        pagedView.setOnPageChangeListener(oPageListener);
        indexContainer = (LinearLayout) findViewById(R.id.activity_tour_page_icon_container);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_tour_icon);
        // One indicator per page, added in page order so child i of indexContainer stands for page
        // i, which the listener relies on; only the first starts highlighted, matching currentPage
        // 0.
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setImageResource(R.drawable.tour_index_current);
            } else {
                imageView.setImageResource(R.drawable.tour_index_normal);
            }
            indexContainer.addView(imageView);
            imageView.setPadding(padding, 0, padding, 0);
        }
        currentPage = 0;
        pagedView.setAdapter(new TourPagerAdapter(this));
    }

    @Override
    public boolean onHomeSelected(int menuId) {
        return false;
    }

    @Override
    protected String getPageName() {
        return "UserGuide";
    }

    /**
     * Accepts any view, but only the enter button id leads anywhere; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.activity_tour_enter:
            openLogin();
            break;
        }
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginSelectActivity.class));
        finish();
    }

    @Override
    public boolean onActionMenuClick(ActionMenuEvent actionMenuEvent, int position) {
        return false;
    }
}
