// Stands in for the PLDroid player demo's looping class-card player (no video).
package com.pili.pldroid.playerdemo.classcard;

import com.pili.pldroid.playerdemo.PLPlayerFragment;

public class NewClassCardVideoPlayFragment extends PLPlayerFragment {
}
