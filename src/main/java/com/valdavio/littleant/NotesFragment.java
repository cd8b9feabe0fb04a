package com.valdavio.littleant;
public abstract class NotesFragment extends PagerItemFragment {}
