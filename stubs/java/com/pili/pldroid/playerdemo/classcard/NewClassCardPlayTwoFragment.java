// Stands in for the PLDroid player demo's AR-mode class-card player (no video).
package com.pili.pldroid.playerdemo.classcard;

public class NewClassCardPlayTwoFragment extends NewClassCardVideoPlayTwoFragment {
}
