/*
 * Lists diary entries as numbered rows showing when each entry was added, the staff name and the
 * notes, with backgrounds that alternate by position.
 */
package alo360.vn.housebooking.Adapter;

import alo360.vn.housebooking.Model.Diary;
import alo360.vn.housebooking.R;
import alo360.vn.housebooking.utils.Funtion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_LichSu_ChiTiet extends RecyclerView.Adapter<Adapter_LichSu_ChiTiet.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The caller's list is kept as it is; getItemCount and binding read it directly.
     */
    private ArrayList<Diary> arr;
    int Width;
    public Adapter_LichSu_ChiTiet(Context context, ArrayList<Diary> itemDatas) {
        this.mContext = context;
        this.arr = itemDatas;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mLayoutInflater.inflate(R.layout.item_lichsu_chitiet, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Diary itemData = arr.get(position);
        // Numbering starts at 1, so position 0 shows "1".
        holder.tvSTT.setText((position+1)+"");
        // Date on the first line, time on the second
        String temp1=itemData.getDateAdd().substring(0,10)+"<br>"+itemData.getDateAdd().substring(11,16);
        // Html.fromHtml turns the <br> tag into a line break in the TextView, which is why the two
        // parts are joined with a tag and not a newline.
        holder.tvThoiGian.setText(Html.fromHtml(temp1));
        holder.tvNhanVien.setText(itemData.getStaffName());
        holder.tvGhiChu.setText(itemData.getNotes());

        // Alternate row backgrounds
        if(Funtion.soChan(position))
        {
            // Both branches set a background, so a recycled row never keeps the one from its
            // previous position.
            holder.layoutItem.setBackgroundResource(R.drawable.layout_5);
        }else {
            holder.layoutItem.setBackgroundResource(R.drawable.layout_6);
        }
        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
        private TextView tvThoiGian;
        private TextView tvNhanVien;
        private TextView tvGhiChu;
        public ViewHolder(View itemView) {
            super(itemView);
            layoutItem=(LinearLayout)itemView.findViewById(R.id.layoutItem);
            tvSTT=(TextView)itemView.findViewById(R.id.tvSTT);
            tvThoiGian=(TextView)itemView.findViewById(R.id.tvThoiGian);
            tvNhanVien=(TextView)itemView.findViewById(R.id.tvNhanVien);
            tvGhiChu=(TextView) itemView.findViewById(R.id.tvGhiChu);
        }
    }
}
