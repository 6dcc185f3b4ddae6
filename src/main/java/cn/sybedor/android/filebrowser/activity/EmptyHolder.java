/*
 * Holder type with no state and only a no-argument constructor.
 */
package cn.sybedor.android.filebrowser.activity;

class EmptyHolder {
    EmptyHolder() {
    }
}
