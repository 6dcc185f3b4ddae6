/*
 * Declares an empty final class with no fields or methods.
 */
package cn.sybedor.resource;

public final class Resources {
}
