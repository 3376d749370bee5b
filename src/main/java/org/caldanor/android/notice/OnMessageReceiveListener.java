package org.caldanor.android.notice;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public interface OnMessageReceiveListener {}
