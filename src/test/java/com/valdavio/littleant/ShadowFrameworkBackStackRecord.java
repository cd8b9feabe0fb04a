package com.valdavio.littleant;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Fragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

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
        ReflectionHelpers.setField(f, "mFragmentManager", ReflectionHelpers.getField(real, "mManager"));
        if (tag != null) ReflectionHelpers.setField(f, "mTag", tag);
        if (id != 0) {
            ReflectionHelpers.setField(f, "mContainerId", id);
            ReflectionHelpers.setField(f, "mFragmentId", id);
        }
        Class<?> op = Class.forName("android.app.BackStackRecord$Op");
        ReflectionHelpers.callInstanceMethod(real, "addOp", from(op, ReflectionHelpers.callConstructor(op, from(int.class, cmd), from(Fragment.class, f))));
    }
}
