/*
 * Lists virtual classes for a parent. The list and its adapter come from VClassListFragment.
 * Tapping a class opens a pager with an action bar, holding two pages: a web page of class
 * exercise results and that class's handout notes. The child pages hide their own action bars and
 * give their own titles.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valdavio.littleant.modle.VirtualClass;

public class ParentClassListFragment extends VClassListFragment {
    public ParentClassListFragment(int virtualClassType) {
        super(virtualClassType);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Declared final so the nested anonymous fragments can read the tapped class.
        final VirtualClass clazz = virtureClassListAdapter.getItem(position);
        startFragment(new PagerFragment(){

            @Override
            public void onPagerPrepared(Bundle savedInstanceState) {
                // The results URL carries the class teacher's uid and the class vid as query
                // parameters under ANT_SERVICE_ROOT.
                addFragment(new WebViewFragment(App.ANT_SERVICE_ROOT + "/edu/subject_result_web?uid=" + clazz.getColTeacherUid() + "&vid=" + clazz.getColVid()){
                    @Override
                    public String getTitle(Context context) {
                        return "课堂习题";
                    }

                    @Override
                    protected boolean hasActionBar() {
                        return false;
                    }
                });
                // The handout page is keyed by the class vid, turned into a string by
                // concatenation.
                addFragment(new HandoutNotesDetailFragment("" + clazz.getColVid()) {
                    @Override
                    protected boolean hasActionBar() {
                        return false;
                    }

                    @Override
                    public String getTitle(Context context) {
                        return "讲义回顾";
                    }
                });
            }

            @Override
            protected boolean hasActionBar() {
                return true;
            }

            @Override
            public String getTitle(Context context) {
                return "课堂情况";
            }
        });
    }
}
