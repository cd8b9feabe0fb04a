package com.valdavio.littleant;

import com.valdavio.littleant.base.BaseFragment;

/**
 * A page of a PagerFragment (or a screen of its own). Pages have no action bar unless they ask.
 */
public abstract class PagerItemFragment extends BaseFragment {

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
