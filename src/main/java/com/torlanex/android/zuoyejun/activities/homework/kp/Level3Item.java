/*
 * Leaf row in a FlexibleAdapter list that binds a title and an icon into ChildViewHolder. The icon
 * depends on the type fixed at construction: type 1 shows the remove or add image according to
 * isSelected, type 2 always shows remove, and any other value hides it. Row and icon taps pass the
 * holder's current position, the item and the adapter to the listener, which decides what happens.
 * isSelected changes only through setIsSelected, so the row must be bound again for the icon to
 * follow.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * Knowledge point leaf row. Its icon depends on the KpViewFragment type it was made for: in add
 * mode it shows whether the point is selected, in editable mode it deletes the point, otherwise it
 * is hidden. Taps go to the OnKpItemClickListener.
 */
public class Level3Item extends AbstractItem<Level3Item.ChildViewHolder> {

    /**
     * Fixed for the item's life; bindViewHolder switches on it to choose the icon.
     */
    private final int type;
    private boolean isSelected;
    private OnKpItemClickListener onItemClickListener;

    public Level3Item(String id, int type) {
        super(id);
        this.type = type;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setOnItemClickListener(OnKpItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_listitem_level3;
    }

    @Override
    public ChildViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ChildViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, final ChildViewHolder holder, int position, List payloads) {
        holder.mTitle.setText(getName());
        switch (type) {
            case 1:// KpViewFragment.KP_TYPE_ADD_ZSD
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mIcon.setImageResource(isSelected ? R.mipmap.ic_del_answer_sheet : R.mipmap.ic_add_answer_sheet);
                break;
            case 2:// KpViewFragment.KP_TYPE_SHOW_ZSD_EDITABLE
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mIcon.setImageResource(R.mipmap.ic_del_answer_sheet);
                break;
            default:
                holder.mIcon.setVisibility(View.GONE);
                break;
        }
        // Listeners are set on every bind, so a recycled holder always reports the item it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The adapter position is read at tap time, so it tracks moves made since
                    // binding; with no listener, taps do nothing.
                    onItemClickListener.onKpItemClick(holder.getAdapterPosition(), Level3Item.this, adapter);
                }
            }
        });
        holder.mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onIconClick(holder.getAdapterPosition(), Level3Item.this, adapter);
                }
            }
        });
    }

    static final class ChildViewHolder extends FlexibleViewHolder {
        TextView mTitle;
        ImageView mIcon;

        ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Looks the views up once per holder instead of on every bind.
            mTitle = (TextView) view.findViewById(R.id.tv_name);
            mIcon = (ImageView) view.findViewById(R.id.iv_icon);
        }
    }
}
