/*
 * Row modes: NORMAL shows the action-menu button, MULTISELECT a checkbox.
 */
package cn.sybedor.android.filebrowser.activity;

public enum ListMode {
	NORMAL,
	MULTISELECT;
	
}
