/*
 * Kinds of browse action; local file taps check for ACTION_UPLOAD.
 */
package cn.sybedor.android.filebrowser.activity;

public enum BrowseAction {
    ACTION_UPLOAD, ACTION_BACKUP, ACTION_DOWNLOAD
}
