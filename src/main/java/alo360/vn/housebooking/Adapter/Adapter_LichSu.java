/*
 * Lists products as numbered rows showing code and name, with backgrounds that alternate by
 * position. Tapping a row passes the whole tapped product to starDetail of the hosting
 * LichSuGiaoDichActivity, so the context given must be that activity or the cast in the click
 * fails.
 */
package alo360.vn.housebooking.Adapter;

import alo360.vn.housebooking.LichSuGiaoDichActivity;
import alo360.vn.housebooking.Model.Products;
import alo360.vn.housebooking.R;
import alo360.vn.housebooking.utils.Funtion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_LichSu extends RecyclerView.Adapter<Adapter_LichSu.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The caller's list is kept as it is, not copied, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Products> arr;
    int Width;
    public Adapter_LichSu(Context context, ArrayList<Products> itemDatas) {
        this.mContext = context;
        this.arr = itemDatas;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mLayoutInflater.inflate(R.layout.item_lichsu, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Products itemData = arr.get(position);
        // Numbering starts at 1: position 0 shows "1" and position 4 shows "5".
        holder.tvSTT.setText((position+1)+"");
        holder.tvMaLo.setText(itemData.getCode());
        holder.tvTrangThai.setText(itemData.getName());
        // Alternate row backgrounds
        if(Funtion.soChan(position))
        {
            holder.layoutItem.setBackgroundResource(R.drawable.layout_5);
        }else {
            holder.layoutItem.setBackgroundResource(R.drawable.layout_6);
        }
        // A new listener is set on every bind, so a reused row opens the product bound to it now,
        // not the one it held before.
        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LichSuGiaoDichActivity)mContext).starDetail(itemData);
            }
        });
    }
    @Override
    public int getItemCount() {
        return arr.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItem;
        private TextView tvSTT;
        private TextView tvMaLo;
        private TextView tvTrangThai;
        public ViewHolder(View itemView) {
            super(itemView);
            layoutItem=(LinearLayout)itemView.findViewById(R.id.layoutItem);
            tvSTT=(TextView)itemView.findViewById(R.id.tvSTT);
            tvMaLo=(TextView)itemView.findViewById(R.id.tvMaLo);
            tvTrangThai=(TextView)itemView.findViewById(R.id.tvTrangThai);
        }
    }
}
