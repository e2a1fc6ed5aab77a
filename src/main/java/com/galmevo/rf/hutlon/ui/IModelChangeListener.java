/*
 * Callback that receives a model change as an int code plus any number of arguments.
 */
package com.galmevo.rf.hutlon.ui;

public interface IModelChangeListener {
    public void onModelChanged(int what, Object...args);
}
