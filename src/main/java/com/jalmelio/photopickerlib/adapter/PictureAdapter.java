/*
 * RecyclerView adapter for a picture grid with an optional leading camera cell and multi-select up
 * to maxSelectNum. When showCamera is true, adapter positions are offset by one, so position p
 * shows pictures index p-1. Selection lives in selectedPictures and is matched by path.
 * toggleSelection adds or removes entries, updates the check icon and tint, and reports the whole
 * list to OnPictureActionListener.onSelectionChanged. Tapping the check icon toggles only when
 * selectable. Tapping the whole cell either toggles or opens the picture, depending on
 * showCheckbox, selectable and whether a listener is set.
 */
package com.jalmelio.photopickerlib.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.authlib.ui.common.UniversalImageView;
import com.jalmelio.photopickerlib.model.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LocalMedia> pictures = new ArrayList<>();
    private List<LocalMedia> selectedPictures = new ArrayList<>();

    private boolean showCamera = true;
    private boolean selectable = true;
    /**
     * Upper bound checked in toggleSelection; at 0 every attempt to add a picture shows the limit
     * message instead.
     */
    private int maxSelectNum = 0;
    private boolean showCheckbox = true;
    private OnPictureActionListener pictureActionListener;

    public PictureAdapter(Context context, int maxSelectNum, boolean showCheckbox, boolean showCamera, boolean selectable) {
        this.context = context;
        this.showCheckbox = showCheckbox;
        this.maxSelectNum = maxSelectNum;
        this.showCamera = showCamera;
        this.selectable = selectable;
    }

    public void setPictures(List<LocalMedia> pictures) {
        this.pictures = pictures;
        // Sorts the caller's own list in place by LocalMedia's natural ordering, so the caller
        // sees the new order too.
        Collections.sort(pictures);
        notifyDataSetChanged();
    }

    public void setSelectedPictures(List<LocalMedia> selectedPictures) {
        // Replaces the selection and notifies the listener at once, so callers receive
        // onSelectionChanged even without a user tap.
        this.selectedPictures = selectedPictures;
        notifyDataSetChanged();
        if (pictureActionListener != null) {
            pictureActionListener.onSelectionChanged(this.selectedPictures);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the camera cell, which exists only at position 0 and only when showCamera is
        // set; every other position is type 2.
        if (showCamera && position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera, parent, false);
            return new CameraViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
            return new PictureViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
            cameraViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pictureActionListener != null) {
                        pictureActionListener.onCameraClick();
                    }
                }
            });
        } else {
            final PictureViewHolder pictureHolder = (PictureViewHolder) holder;
            // Example: with showCamera true, position 3 binds pictures.get(2); with it false,
            // position 3 binds pictures.get(3).
            final LocalMedia media = pictures.get(showCamera ? position - 1 : position);
            pictureHolder.image.setPlaceholderImage(R.drawable.image_placeholder);
            pictureHolder.image.setImageUrl(media.getPath());
            // showCheckbox is fixed at construction, so this branch applies to every picture cell
            // this adapter binds.
            if (!showCheckbox) {
                pictureHolder.checkView.setVisibility(View.GONE);
            }

            // Recomputed from selectedPictures on every bind, because a recycled holder's check
            // state may belong to a different picture.
            updateSelectState(pictureHolder, isSelected(media));

            if (selectable) {
                pictureHolder.checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(pictureHolder, media);
                    }
                });
            }

            pictureHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell tap toggles when a checkbox is shown but is not itself tappable, or
                    // when no listener exists; otherwise it reports the picture and its index in
                    // pictures, e.g. index 2 for position 3 when the camera cell is shown.
                    if ((showCheckbox && !selectable) || pictureActionListener == null) {
                        toggleSelection(pictureHolder, media);
                    } else {
                        pictureActionListener.onPictureClick(media, showCamera ? position - 1 : position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera cell when it is shown.
        return showCamera ? pictures.size() + 1 : pictures.size();
    }

    private void toggleSelection(PictureViewHolder holder, LocalMedia media) {
        // The check view's selected flag, kept in step by updateSelectState, serves as the current
        // state instead of searching selectedPictures.
        boolean isChecked = holder.checkView.isSelected();
        // The limit only blocks adding: with maxSelectNum 9 and 9 already selected, tapping an
        // unchecked picture shows the message and returns, while unchecking still works.
        if (selectedPictures.size() >= maxSelectNum && !isChecked) {
            Toast.makeText(context, context.getString(R.string.message_max_num, maxSelectNum), Toast.LENGTH_LONG).show();
            return;
        }

        if (isChecked) {
            // Removes the first entry with a matching path; breaking right after remove stops the
            // for-each loop from iterating further over the list it just modified.
            for (LocalMedia item : selectedPictures) {
                if (item.getPath().equals(media.getPath())) {
                    selectedPictures.remove(item);
                    break;
                }
            }
        } else {
            // Adds the object itself; later checks compare by path, so an equal-path object counts
            // as the same picture.
            selectedPictures.add(media);
        }

        updateSelectState(holder, !isChecked);

        if (pictureActionListener != null) {
            pictureActionListener.onSelectionChanged(selectedPictures);
        }
    }

    public List<LocalMedia> getSelectedPictures() {
        // Returns the live list that toggleSelection mutates, so callers see later changes.
        return selectedPictures;
    }

    public List<LocalMedia> getPictures() {
        return pictures;
    }

    /**
     * Linear scan comparing paths with equals, so each selected item's path must be non-null.
     */
    public boolean isSelected(LocalMedia media) {
        for (LocalMedia item : selectedPictures) {
            if (item.getPath().equals(media.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selected cells get the image_overlay2 tint and others image_overlay; SRC_ATOP draws the
     * colour only over the image's own pixels.
     */
    public void updateSelectState(PictureViewHolder holder, boolean isSelected) {
        holder.checkView.setSelected(isSelected);
        if (isSelected) {
            holder.image.setColorFilter(context.getResources().getColor(R.color.image_overlay2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.image.setColorFilter(context.getResources().getColor(R.color.image_overlay), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setOnPictureActionListener(OnPictureActionListener pictureActionListener) {
        this.pictureActionListener = pictureActionListener;
    }

    /**
     * Selection changes deliver the whole list, picture taps deliver the index into pictures
     * rather than the adapter position, and camera taps carry no data.
     */
    public interface OnPictureActionListener {

        void onSelectionChanged(List<LocalMedia> selectedPictures);

        void onPictureClick(LocalMedia media, int position);

        void onCameraClick();
    }

    /**
     * Caches the image and check icon from item_picture for binding and toggling.
     */
    static class PictureViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        UniversalImageView image;
        ImageView checkView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.picture);
            checkView = itemView.findViewById(R.id.check);
        }
    }

    /**
     * The camera cell needs only its root view, whose click listener is set during binding.
     */
    static class CameraViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public CameraViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }


}
