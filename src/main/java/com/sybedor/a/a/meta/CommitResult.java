/*
 * Outcome of a commit request: success, general failure, or space exhausted.
 */
package com.sybedor.a.a.meta;

public enum CommitResult {
    OK,

    Error,

    SpaceError
}
