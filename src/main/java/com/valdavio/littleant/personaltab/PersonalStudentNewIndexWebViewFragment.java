/*
 * Full-screen web page for the student teaching space, with no action bar or progress indicator,
 * refresh enabled, and a StudentJsInterface created as the page's script interface.
 */
package com.valdavio.littleant.personaltab;

import android.util.Log;

import com.valdavio.littleant.App;
import com.valdavio.littleant.StudentJsInterface;
import com.valdavio.littleant.WebViewFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;

public class PersonalStudentNewIndexWebViewFragment extends WebViewFragment {
    public PersonalStudentNewIndexWebViewFragment() {
        // The URL is fixed at construction: the mobile domain on port 8091, the
        // teachingSpaceStudent route, and the user's col uid as access_user, so a user must be
        // logged in first.
        super("http://"+ App.MOBILE_DOMAIN+":8091/#/teachingSpaceStudent?access_user="+App.getInstance().getLoginUsers().getColUid());
    }
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public boolean hasProgress() {
        return false;
    }

    @Override
    public boolean refreshable() {
        return true;
    }

    @Override
    public boolean back() {
        // Returns the parent's result unchanged; the call only adds a debug log of it.
        boolean handled = super.back();
        Log.d("kk", "back  PublishHomeworkWebFragment: " + handled);
        return handled;
    }

    @Override
    protected JSInterface onCreateJsInterface() {
        // Each call builds a new interface bound to this fragment.
        StudentJsInterface jsInterface=new StudentJsInterface(this);
        return jsInterface;
    }

     @Override
    public boolean isCanShouldOverride() {
        return false;
    }

}
