/*
 * Empty package-private class with no fields or methods.
 */
package cn.sybedor.android.kss;

class Placeholder {
}
