/*
 * Binds each RoomUserSizeBean to an item_room_size row through BaseQuickAdapter, which calls
 * convert for every row it shows.
 */
package com.sk.weichat.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sk.weichat.R;
import com.sk.weichat.bean.RoomUserSizeBean;

import java.util.List;

/**
 * One row per member-limit option: members added and price; the selected row is drawn apart.
 */
public class RoomUserSizeAdapter extends BaseQuickAdapter<RoomUserSizeBean, BaseViewHolder> {
    public RoomUserSizeAdapter(List<RoomUserSizeBean> data) {
        super(R.layout.item_room_size, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomUserSizeBean item) {
        Context context = helper.itemView.getContext();
        // Both values are strings placed into format resources, so the member count and the price
        // appear exactly as the server sent them.
        helper.setText(R.id.tv_room_size_count, context.getString(R.string.room_size_add, item.getMaxAddUserSize()))
                .setText(R.id.tv_room_size_money, context.getString(R.string.money_format, item.getBalances()));
        // Set on every bind because rows are recycled; a recycled row would otherwise keep the
        // previous item's selected look.
        helper.itemView.setSelected(item.isSelect());
    }
}
