package com.valdavio.littleant;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.support.v4.app.Fragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app starts anonymous fragment subclasses everywhere (written for an older support library);
 * support-fragment 28 refuses them in doAddOp. This adds the fragment as doAddOp does, without that check.
 */
@Implements(className = "android.support.v4.app.BackStackRecord", isInAndroidSdk = false)
public class ShadowBackStackRecord {
    @RealObject
    Object real;

    @Implementation
    protected void doAddOp(int id, Fragment f, String tag, int cmd) throws Exception {
        addOp(real, f, Fragment.class, "android.support.v4.app.BackStackRecord$Op", id, tag, cmd);
    }

    /** What doAddOp does, less the check on the fragment's class; shared with ShadowFrameworkBackStackRecord. */
    static void addOp(Object real, Object f, Class<?> fragmentType, String opClass, int id, String tag, int cmd) throws Exception {
        ReflectionHelpers.setField(f, "mFragmentManager", ReflectionHelpers.getField(real, "mManager"));
        if (tag != null) ReflectionHelpers.setField(f, "mTag", tag);
        if (id != 0) {
            ReflectionHelpers.setField(f, "mContainerId", id);
            ReflectionHelpers.setField(f, "mFragmentId", id);
        }
        Class<?> op = Class.forName(opClass);
        ReflectionHelpers.callInstanceMethod(real, "addOp", from(op, ReflectionHelpers.callConstructor(op, from(int.class, cmd), from(fragmentType, f))));
    }
}
