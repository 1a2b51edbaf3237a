package com.bs.videoeffects.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.videomaker.effects.glitchvideo.R;

import app.ui.fragment.CameraFilterFragment;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.StudioFragment;

/**
 * The start screen's host. Screens are fragments stacked in R.id.myLayout: HomeFragment at the
 * bottom, every other screen added on top and put on the back stack under its class name, so the
 * screens below keep their state and Back (or popBackStack(name, POP_BACK_STACK_INCLUSIVE))
 * uncovers them again.
 */
public class MainActivity extends AppCompatActivity {
    public static final int PICK_MEDIA_REQUEST = 17;

    /**
     * Message 1 reloads the studio's photos, 2 its videos, while a StudioFragment is running. Null
     * once the activity is destroyed.
     */
    public static Handler handler;

    /**
     * The effects screen under an open preview or share screen, and the back stack size it had
     * when that screen was opened.
     */
    private CameraFilterFragment previewHost;
    private int previewDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler(Looper.getMainLooper(), this::onMessage);
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.myLayout, new HomeFragment())
                    .commit();
        }
    }

    private boolean onMessage(Message msg) {
        if (!StudioFragment.isRunning) {
            return true;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StudioFragment && fragment.isAdded()) {
                if (msg.what == 1) {
                    ((StudioFragment) fragment).refreshPhotos();
                } else if (msg.what == 2) {
                    ((StudioFragment) fragment).refreshVideos();
                }
            }
        }
        return true;
    }

    /**
     * Adds the fragment on top of the current screen, on the back stack under its class name.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.myLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Clears the back stack and shows the fragment alone (going home).
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction()
                .replace(R.id.myLayout, fragment)
                .commit();
    }

    /**
     * Opens a preview or share screen over the effects screen; once it is closed the effects
     * screen gets onReturnFromPreview().
     */
    public void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(R.id.myLayout);
        if (previewHost == null && current instanceof CameraFilterFragment) {
            previewHost = (CameraFilterFragment) current;
            previewDepth = manager.getBackStackEntryCount();
        }
        addFragment(fragment);
    }

    private void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();
        if (previewHost != null && manager.getBackStackEntryCount() <= previewDepth) {
            CameraFilterFragment host = previewHost;
            previewHost = null;
            // Going home pops the effects screen too: then there is nothing to resume.
            if (host.isAdded() && manager.findFragmentById(R.id.myLayout) == host) {
                host.onReturnFromPreview();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.myLayout);
        if (current instanceof CameraFilterFragment) {
            ((CameraFilterFragment) current).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The picker (request 17) was started by the activity, so its result is handed on to the
     * HomeFragment on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_MEDIA_REQUEST) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.myLayout);
            if (current instanceof HomeFragment) {
                current.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }
}
