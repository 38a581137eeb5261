package com.cyranor.video.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.cyranor.video.edit.StickerListFragment;

import netlib.model.entity.StickerInfo;

/**
 * The sticker panel of the editor: a page of the online sticker list that hands the picked
 * sticker to the listener. The host adds getView() to its layout; the page is put in once the
 * view is attached.
 */
public class StickerPopup {

    /** The sticker list of the backend. */
    static final String STICKER_LIST_URL = "http://api.media-host.example/app/v2/sticker/list";

    public interface OnStickerSelectedListener {
        void onStickerSelected(StickerInfo info, int position);
    }

    private final FrameLayout container;
    private final StickerListFragment page = StickerListFragment.newInstance(STICKER_LIST_URL, 0);

    public StickerPopup(final Activity activity) {
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!page.isAdded() && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                            .replace(container.getId(), page).commitAllowingStateLoss();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        page.setListener(listener);
    }

    /** The sticker at position has been handled: its row stops showing the download spinner. */
    public void setCurrentIndex(int position) {
        page.refreshItem(position);
    }

    public View getView() {
        return container;
    }
}
