package com.valdavio.littleant;

import android.app.Fragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * As ShadowBackStackRecord, for the framework's fragments (the players the live screens add as
 * anonymous subclasses): the fragment is added as doAddOp does, without the target-SDK check.
 */
@Implements(className = "android.app.BackStackRecord")
public class ShadowFrameworkBackStackRecord {
    @RealObject
    Object real;

    @Implementation
    protected void doAddOp(int id, Fragment f, String tag, int cmd) throws Exception {
        ShadowBackStackRecord.addOp(real, f, Fragment.class, "android.app.BackStackRecord$Op", id, tag, cmd);
    }
}
