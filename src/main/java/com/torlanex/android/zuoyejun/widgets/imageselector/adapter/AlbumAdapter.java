/*
 * Lists album folders as rows, each with a cover thumbnail, a name, an image count and a check
 * mark on the selected row. setFolders swaps in the list and redraws. onBindView fills each row
 * from the folder at its position. On a tap it moves the selection, redraws all rows and hands the
 * folder's name and images to the registered OnAlbumSelectedListener.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.AlbumFolder;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseRecyclerAdapter {

    private List<AlbumFolder> folders = new ArrayList<>();
    /**
     * Position of the row that shows the check mark. It starts at the first row and changes only
     * when a row is tapped while a listener is set.
     */
    private int selectedIndex = 0;
    private Context context;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected void onBindView(BaseViewHolder holder, final int position) {
        final View itemView = holder.getItemView();
        final AlbumFolder folder = folders.get(position);
        ImageView firstImage = holder.getView(R.id.first_image);
        ImageView selectedIcon = holder.getView(R.id.is_selected);
        // Builds the check icon from the radio icon and the button color selector through
        // DrawableUtils.
        selectedIcon.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(),
                R.mipmap.ic_radio_button_selected, R.color.btn_normal_selector));
        TextView folderName = holder.getView(R.id.folder_name);
        TextView imageNum = holder.getView(R.id.image_num);

        // A folder without a path skips the load, so its recycled thumbnail view keeps whatever it
        // showed before.
        if(!StringUtils.isEmpty(folder.getPath())) {
            Glide.with(context)
                    .load(new File(folder.getPath()))
                    .centerCrop()
                    .into(firstImage);
        }
        folderName.setText(folder.getName());
        imageNum.setText(context.getString(R.string.image_selector_alumb_num, folder.getCount()));
        // Only the row at selectedIndex shows the icon; every other row uses GONE.
        selectedIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, and the check mark does not move.
                if(listener != null) {
                    selectedIndex = position;
                    // A full refresh is needed because the previously checked row must hide its
                    // icon as well.
                    notifyDataSetChanged();
                    listener.onAlbumSelected(folder.getName(), folder.getImages());
                }
            }
        });
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.listitem_imageselector_albumitem;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    private OnAlbumSelectedListener listener;

    public interface OnAlbumSelectedListener{
        void onAlbumSelected(String name, List<ImageItem2> images);
    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
    }

    public void setFolders(List<AlbumFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }
}
