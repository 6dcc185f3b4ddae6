package cn.sybedor.widget;

/**
 * Told when the user starts and ends dragging a PagedView, and when its page changes.
 */
public interface PageChangeListener {

	void onScrollStart(PagedView pagedView);

	void onPageChanged(PagedView pagedView, int oldPage, int newPage);

	void onScrollEnd(PagedView pagedView);
}
