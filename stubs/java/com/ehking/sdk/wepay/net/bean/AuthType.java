// Stand-in for the ehking wallet SDK's business types (not served): the wallet pages that the
// callers ask the server to issue parameters for, by name.
package com.ehking.sdk.wepay.net.bean;

public enum AuthType {
    /** The wallet's bound-card list. */
    ACCESS_CARDlIST,
    /** The wallet's security settings. */
    ACCESS_SAFETY
}
