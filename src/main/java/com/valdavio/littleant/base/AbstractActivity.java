package com.valdavio.littleant.base;

import android.support.v4.app.FragmentActivity;

public abstract class AbstractActivity extends FragmentActivity {
}
