/*
 * Network kinds passed to an uploader; uploadFile always passes MN3G.
 */
package com.sybedor.transfer;

public enum NetworkType {
    Wifi,

    MN3G,

    MN2G
}
