/*
 * Builds the child fragment only when the activity is prepared. It uses an anonymous subclass that
 * always shows the send dialog and asks this host whether the service is stopped. Because of this,
 * a subclass of the host can change the child's stop-service answer by overriding isStopService.
 * Publish-lock calls made before the child exists are dropped.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ActivityUtils;

/**
 * Hosts a StudentElearningGongpingFragment for the given id and passes publish locking and the stop-service query
 * through to it.
 */
public class StudentGongPingConfigFragment extends BaseFragment {

    private long mVid;
    private StudentElearningGongpingFragment gongPingTabFragment;

    /**
     * The id is kept and later passed to the child fragment.
     */
    public StudentGongPingConfigFragment(long mVid){
        this.mVid=mVid;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(com.valdavio.littleant.student.R.layout.student_gongping_config_layout,container,false);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // A new child is created each time this runs, and the replace below swaps out any previous
        // child in the container.
        gongPingTabFragment = new StudentElearningGongpingFragment(mVid){
            @Override
            protected boolean isShowGongPingSendDialog() {
                return true;
            }

            @Override
            public boolean isStopService() {
                return StudentGongPingConfigFragment.this.isStopService();
            }

        };
        getChildFragmentManager().beginTransaction().replace(com.valdavio.littleant.student.R.id.gongpingConfigFragmentLayout,gongPingTabFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity()!=null&& ActivityUtils.getInstance().isDead(getActivity())){
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
    public void setIsClickPublish(boolean lock){
        // The child is null until onActivityPrepared has run, so an earlier call has no effect.
        if(gongPingTabFragment!=null) {
            gongPingTabFragment.setIsClickPublish(lock);
        }
    }
    public boolean isStopService(){
        // Defaults to false, and the child reads this value through its own isStopService.
        return false;
    }
}
