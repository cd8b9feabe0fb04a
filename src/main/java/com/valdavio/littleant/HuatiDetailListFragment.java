package com.valdavio.littleant;
public abstract class HuatiDetailListFragment extends PagerItemFragment {}
