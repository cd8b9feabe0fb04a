// Stands in for the PLDroid player demo's second class-card player (no video).
package com.pili.pldroid.playerdemo.classcard;

import com.pili.pldroid.playerdemo.PLPlayerFragment;

public class NewClassCardVideoPlayTwoFragment extends PLPlayerFragment {
    public interface OnClickBackListener extends PLPlayerFragment.OnClickBackListener {
    }
}
