package com.valdavio.littleant.base;

import android.support.v4.app.Fragment;

public abstract class AbstractFragment extends Fragment {
}
