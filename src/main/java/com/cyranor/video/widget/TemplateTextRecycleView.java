/*
 * Shows the non-empty text nodes of an MV template as a horizontal list with a divider between
 * neighbours, and shows or hides the parent view depending on whether any such node exists.
 * setTextNodes filters the nodes and builds a new TemplateAdapter. Clicking an item remembers its
 * node in the adapter and opens TemplateTextEditActivity. A later applyEditedText call copies the
 * static TemplateTextEditActivity.editedText into that remembered node and redraws the list.
 */
package com.cyranor.video.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.filterlibrary.glfilter.mv.bean.MagicNodeGroup;
import com.cyranor.video.ResourceIds;
import com.cyranor.video.activity.TemplateTextEditActivity;
import com.jalmelio.netlib.entity.VideoSignatureCollect;
import com.jallalix.video.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：MV文字的展示
 */

public class TemplateTextRecycleView extends RecyclerView {

    /**
     * Replaced on every successful setTextNodes call; stays null until the first one, which
     * applyEditedText checks for.
     */
    TemplateAdapter adapter;
    List<MagicNodeGroup.MagicNode> textNodes;

    public TemplateTextRecycleView(@NonNull Context context) {
        super(context);
        setupLayoutManager();
    }

    public TemplateTextRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupLayoutManager();
    }

    public TemplateTextRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayoutManager();
    }

    /**
     * Called from each constructor, so the list is horizontal whichever way the view is inflated.
     */
    void setupLayoutManager() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    }

    /**
     * The parent is cast to View, so this view must sit inside a View parent; when it is hidden,
     * the previous adapter and textNodes are left unchanged.
     */
    public void setTextNodes(List<MagicNodeGroup.MagicNode> textNodes) {
        if (textNodes == null || textNodes.size() <= 0) {
            // 隐藏父布局
            if (getParent() != null) {
                ((View) getParent()).setVisibility(GONE);
            }
            return;
        }
        // A first pass only checks whether any description is non-empty, so the parent can be
        // hidden before any list or adapter is built.
        boolean hasText = false;
        for (MagicNodeGroup.MagicNode textNode : textNodes) {
            if (!TextUtils.isEmpty(textNode.description)) {
                hasText = true;
                break;
            }
        }
        if (!hasText) {
            // 隐藏父布局
            if (getParent() != null) {
                ((View) getParent()).setVisibility(GONE);
            }
            return;
        }

        // Only nodes with a description are kept; for example, descriptions ["A", "", "B"] give a
        // two-node list.
        this.textNodes = new ArrayList<>();
        for (MagicNodeGroup.MagicNode node : textNodes) {
            if (!TextUtils.isEmpty(node.description)) {
                this.textNodes.add(node);
            }
        }

        adapter = new TemplateAdapter(this.textNodes);
        setAdapter(adapter);
        // 显示父布局
        if (getParent() != null) {
            ((View) getParent()).setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing until setTextNodes has installed an adapter.
     */
    public void applyEditedText() {
        if (adapter != null) {
            adapter.updateSelectedText();
        }
    }

    /**
     * Mixes MagicNode entries and "Divider" strings in one items list, and picks the row type from
     * each entry's runtime class.
     */
    public static class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Object> items = new ArrayList<>();
        /**
         * Set by the most recent item click; it is the node the next updateSelectedText writes
         * into.
         */
        MagicNodeGroup.MagicNode selectedNode;

        /**
         * Does nothing if no item has been clicked or the static edited text is empty.
         */
        public void updateSelectedText() {
            if (selectedNode == null || TextUtils.isEmpty(TemplateTextEditActivity.editedText)) {
                return;
            }
            // The node object is shared with the list given to setTextNodes, so the caller's node
            // sees the new description too; the render draws the node's text.
            selectedNode.description = selectedNode.text = TemplateTextEditActivity.editedText;
            // Clearing the static text makes a repeated call a no-op, so the same edit is not
            // applied twice.
            TemplateTextEditActivity.editedText = "";
            // Rebinds every row because the edited node's position is not tracked.
            notifyDataSetChanged();
        }

        public TemplateAdapter(List<MagicNodeGroup.MagicNode> textNodes) {
            this.items.clear();
            // With zero or one node there is nothing to separate, so no divider is added.
            if (textNodes.size() <= 1) {
                this.items.addAll(textNodes);
            } else {
                int len = textNodes.size();
                for (int i = 0; i < len; i++) {
                    items.add(textNodes.get(i));
                    // A divider goes after every node except the last; for example, three nodes
                    // give [n0, Divider, n1, Divider, n2], five items.
                    if (i != len - 1) {
                        this.items.add("Divider");
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof TextViewHolder) {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                // The cast holds because only MagicNode entries get TEXT_TYPE holders; divider
                // rows have nothing to bind.
                MagicNodeGroup.MagicNode textNode = (MagicNodeGroup.MagicNode) items.get(position);
                textViewHolder.textView.setText(textNode.description);
                textViewHolder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转修改文字的界面
                        selectedNode = textNode;
                        // Logs a click event whose "name" parameter is the current template name.
                        AnalyticsHelper.onEventWithParams(view.getContext(),
                                "nsq_character_click",
                                "name",
                                VideoSignatureCollect.getTemplateName());

                        Intent intent = new Intent(view.getContext(), TemplateTextEditActivity.class);
                        // The node's description goes in as "hit" and its strokeWidth as "max".
                        intent.putExtra("hit", selectedNode.description);
                        intent.putExtra("max", selectedNode.strokeWidth);
                        view.getContext().startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A node's position gets TEXT_TYPE; any other entry, here the "Divider" string, gets
            // DIVIDER_TYPE.
            if (items.get(position) instanceof MagicNodeGroup.MagicNode) {
                return TEXT_TYPE;
            } else {
                return DIVIDER_TYPE;
            }
        }

        private static final int TEXT_TYPE = 0;
        private static final int DIVIDER_TYPE = 1;
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TEXT_TYPE) {
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        ResourceIds.LayoutIds.item_template_text, parent, false
                ));
            } else {
                return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        ResourceIds.LayoutIds.item_template_divider, parent, false
                ));
            }
        }

        public static class DividerViewHolder extends RecyclerView.ViewHolder {

            public DividerViewHolder(@NonNull View view) {
                super(view);
            }
        }

        public static class TextViewHolder extends RecyclerView.ViewHolder {

            public final TextView textView;
            public TextViewHolder(@NonNull View view) {
                super(view);
                // The text layout must contain a view with id tv_template, or textView is null and
                // binding fails.
                textView = view.findViewById(ResourceIds.ViewIds.tv_template);


            }
        }
    }
}
