package cn.sybedor.widget;

/**
 * Told which entry of an ActionMenu was chosen; position is the entry's index in the menu.
 */
public interface ActionMenuListener {

	void onMenuItemSelected(ActionMenu menu, int position, ActionMenuEntry entry);
}
