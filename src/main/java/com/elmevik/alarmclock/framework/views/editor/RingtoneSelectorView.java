package com.elmevik.alarmclock.framework.views.editor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.module.activity.fragment.EditFragment;

import unnamed.LoadListener;
import unnamed.SdcardRingtones;

/**
 * The ringtone layer: a title bar with a back button over the ringtone list. It slides up over
 * the editor when opened and down when closed.
 */
public class RingtoneSelectorView extends LinearLayout implements View.OnClickListener {
    private static final long ANIM_DURATION = 300L;

    private RingToneView ringToneView;

    public RingtoneSelectorView(Context context) {
        super(context);
    }

    public RingtoneSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ringToneView = (RingToneView) findViewById(R.id.rv_ringtone);
        findViewById(R.id.btn_ringtone_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back goes through the activity, so the layer closes the same way as with the back key.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    public void load(String selectedName, RingToneView.Listener listener) {
        ringToneView.load(selectedName, listener);
    }

    public LoadListener getLoadListener() {
        return ringToneView.getLoadListener();
    }

    /**
     * Slides in from startY, in pixels below the layer's top.
     */
    public void open(float startY) {
        animate().cancel();
        setVisibility(VISIBLE);
        setAlpha(0f);
        setTranslationY(startY);
        animate().alpha(1f).translationY(0f).setDuration(ANIM_DURATION);
    }

    public void close() {
        animate().cancel();
        animate().alpha(0f).translationY(getHeight()).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Hosts the layer for FragmentSwitcher. The ringtone being edited and the choice go to the
     * editor fragment (tag "edit"). The calls may come before the view exists; they are applied
     * once it is created.
     */
    public static class RingtoneFragment extends Fragment {
        public static final int REQUEST_STORAGE = 115;

        private RingtoneSelectorView selectorView;
        private View anchor;
        private boolean opened;

        public void init(View view) {
            anchor = view;
        }

        public void show(View view) {
            if (view != null) {
                anchor = view;
            }
            if (selectorView != null) {
                bind();
            }
        }

        public void open() {
            opened = true;
            if (selectorView != null) {
                selectorView.open(startY());
            }
        }

        public void close() {
            opened = false;
            if (selectorView != null) {
                selectorView.close();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            selectorView = (RingtoneSelectorView) inflater.inflate(R.layout.editor_ringtone, container, false);
            if (opened) {
                bind();
                selectorView.open(startY());
            } else {
                selectorView.setVisibility(View.GONE);
            }
            return selectorView;
        }

        private float startY() {
            if (anchor == null || selectorView == null) {
                return 0f;
            }
            int[] from = new int[2];
            int[] to = new int[2];
            anchor.getLocationInWindow(from);
            selectorView.getLocationInWindow(to);
            return Math.max(0, from[1] - to[1]);
        }

        private void bind() {
            Fragment editor = getFragmentManager() == null ? null : getFragmentManager().findFragmentByTag("edit");
            if (editor instanceof EditFragment) {
                selectorView.load(((EditFragment) editor).getRingtoneName(), (EditFragment) editor);
            }
        }

        /**
         * The "load local" row asks for storage through the activity, which passes the answer
         * here. Refused, the row goes back to its load text.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_STORAGE || selectorView == null || selectorView.getLoadListener() == null) {
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SdcardRingtones.loadRingtones(getActivity(), selectorView.getLoadListener());
            } else {
                selectorView.getLoadListener().reloadRingtones(2);
            }
        }
    }
}
