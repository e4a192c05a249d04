/*
 * Unity player activity that forwards each lifecycle, activity-result, permission and key event to
 * the MOM.ins() singleton, so the plugin sees the same events as Unity. For all but key presses,
 * the superclass runs first and MOM is told afterwards.
 */
package com.dorrimex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

public class MOMActivityBase extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOM.ins().onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MOM.ins().onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        MOM.ins().onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MOM.ins().onPause();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When this is the current activity, leaderboard screens started with
        // GOOGLE_SHOW_LEADERBOARD report their results to MOM here.
        MOM.ins().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] perresult) {
        super.onRequestPermissionsResult(requestCode, permission, perresult);
        MOM.ins().onRequestPermissionsResult(requestCode, permission, perresult);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MOM sees key presses first; returning true consumes the event, and Unity never receives
        // it.
        if(MOM.ins().onKeyDown(keyCode, event))
            return true;

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MOM is notified only after Unity's own teardown has run.
        MOM.ins().onDestroy();
    }
}
