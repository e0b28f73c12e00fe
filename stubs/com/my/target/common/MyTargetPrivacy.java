// Stand-in for myTarget's MyTargetPrivacy (com.my.target:mytarget-sdk), which can't be had here.
package com.my.target.common;

public class MyTargetPrivacy {
    private static boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
