package cn.sybedor.widget;

/**
 * Only ever declared as a field type (GalleryItemActivity); nothing creates one.
 */
public class PopupDialog {
}
