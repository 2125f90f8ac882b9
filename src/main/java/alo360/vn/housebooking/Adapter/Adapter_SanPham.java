/*
 * Fills a grid with product cells that show the code and area, plus the minutes left for status
 * "3", and can be filtered by code. countDown is called from outside; it ticks the remaining
 * milliseconds of each status-"3" product down and turns expired products to status "2", removing
 * them when hostScreen is 1. arr is what is shown and mOriginalValues is the full set. The two are
 * the same list until a search is applied, and filtered results hold the same Products objects, so
 * changes made by countDown show up in both. Taps call starDetail with the product id on whichever
 * activity hostScreen selects.
 */
package alo360.vn.housebooking.Adapter;

import alo360.vn.housebooking.DangDatChoActivity;
import alo360.vn.housebooking.DotBanActivity;
import alo360.vn.housebooking.Model.Products;
import alo360.vn.housebooking.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter for products. hostScreen 0 sends clicks to DotBanActivity and any other value to
 * DangDatChoActivity. hostScreen 1 also drops a held product from the list once its time runs out.
 */
public class Adapter_SanPham extends BaseAdapter implements Filterable {
    Context context;
    /**
     * The initial empty list is replaced by the constructor argument.
     */
    ArrayList<Products> arr = new ArrayList<Products>();
    /**
     * The base for every search. It starts as the same object as arr.
     */
    private ArrayList<Products> mOriginalValues;
    int hostScreen=0;
    public Adapter_SanPham(Context context, ArrayList<Products> arr,int hostScreen) {
        this.arr=arr;
        this.mOriginalValues=arr;
        this.context = context;
        this.hostScreen=hostScreen;
    }
    @Override
    public int getCount() {
        return arr.size();
    }
    // Counts down the remaining booking time of held products by one second
    public  void countDown()
    {
        if(arr.size()>0) {
            // Walking from the end means that removing the item at i leaves the indices below i
            // unchanged for the rest of the loop.
            for (int i = arr.size()-1; i >=0; i--) {
                try
                {
                    if (arr.get(i).getStatusId().equals("3")) {
                        // The value is a decimal string of milliseconds. If it fails to parse,
                        // control jumps to the catch, that product is left unchanged and the loop
                        // goes on.
                        long time = Long.parseLong(arr.get(i).getDateBookRest());
                        if (time > 0) {
                            // The time drops in steps of 1000 ms: 2500 becomes 1500, then 500,
                            // then -500. On the next call -500 is not above zero, so the time is
                            // set to "0" and the status to "2".
                            time = time - 1000;
                            arr.get(i).setDateBookRest(time+"");
                        } else {
                            arr.get(i).setDateBookRest("0");
                            arr.get(i).setStatusId("2");
                            if(hostScreen==1)
                            {
                                // When no filter is applied, arr and mOriginalValues are the same
                                // list. While one is, arr is a filtered copy, so the product is
                                // taken out of mOriginalValues as well.
                                if (mOriginalValues != null && mOriginalValues != arr) {
                                    mOriginalValues.remove(arr.get(i));
                                }
                                // With any hostScreen other than 1, the expired product stays in
                                // the list and is now drawn as status "2".
                                arr.remove(arr.get(i));
                            }
                        }
                    }
                }catch (Exception ex)
                {}
            }
        }
        // Called even when nothing changed, so getView refreshes the minutes shown on every tick.
        notifyDataSetChanged();
    }
    @Override
    public Object getItem(int i) {
        return arr.get(i);
    }
    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view has its child views looked up once and stored as its tag; a recycled view
        // gets them back through getTag.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sp, parent, false);
            holder = new ViewHolder();
            holder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
            holder.tvDienTich = (TextView) convertView.findViewById(R.id.tvDienTich);
            holder.imvX = (ImageView) convertView.findViewById(R.id.imvX);
            holder.imvkey = (ImageView) convertView.findViewById(R.id.imvkey);
            holder.tvThoiGian = (TextView) convertView.findViewById(R.id.tvThoiGian);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Products temp = arr.get(position);
        if (temp != null) {
            // Each branch sets the background, the key icon and the time visibility, so a recycled
            // cell never keeps the settings of a product with another status.
            if(temp.getStatusId().equals("4"))
            {
                holder.imvX.setBackgroundResource(R.drawable.button_states_7);
                holder.imvkey.setVisibility(View.VISIBLE);
                holder.tvThoiGian.setVisibility(View.GONE);
            }else if(temp.getStatusId().equals("3"))
            {
                holder.imvX.setBackgroundResource(R.drawable.button_states_6);
                holder.imvkey.setVisibility(View.VISIBLE);
                holder.tvThoiGian.setVisibility(View.VISIBLE);
                try
                {
                    long time = Long.parseLong(temp.getDateBookRest()); //mili giay
                    // Gives whole minutes plus one, so a partial minute counts as a full one:
                    // 125000 ms gives 2 + 1 = 3, and 0 ms gives 1.
                    long phut = (time / (60 * 1000) + 1);
                    holder.tvThoiGian.setText(phut + " " + context.getString(R.string.strX55));
                }catch (Exception ex)
                {}

            }else
            {
                holder.imvX.setBackgroundResource(R.drawable.button_states_5);
                holder.imvkey.setVisibility(View.GONE);
                holder.tvThoiGian.setVisibility(View.GONE);
            }
            holder.tvCode.setText(temp.getCode());
            holder.tvDienTich.setText(temp.getArea()+"m2");
            holder.imvX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hostScreen decides which activity the context is cast to, so it must match the
                    // hosting activity or the click throws ClassCastException.
                    if(hostScreen==0)
                        ((DotBanActivity)context).starDetail(temp.getId());
                    else
                        ((DangDatChoActivity)context).starDetail(temp.getId());
                }
            });
        }
        return convertView;
    }
    static class ViewHolder {
        TextView tvCode;
        TextView tvDienTich;
        ImageView imvX;
        ImageView imvkey;
        TextView tvThoiGian;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty search puts mOriginalValues itself back into arr. After that,
                // countDown's identity check is false, and expired products are removed from arr
                // only.
                arr = (ArrayList<Products>) results.values;
                notifyDataSetChanged();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Products> filteredArrayNames = new ArrayList<>();
                // Only reached when the adapter was built with a null list. It copies arr so that
                // searches have a fixed base.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(arr);
                }
                /********
                 * <p/>
                 * If constraint(CharSequence that is received) is null or empty returns the
                 * mOriginalValues(Original) values else does the Filtering and
                 * returns the matching products
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                            // Matches when the upper-cased constraint appears anywhere in the
                            // upper-cased code.
                            int c=mOriginalValues.get(i).getCode().toUpperCase().indexOf(constraint.toString().toUpperCase());
                            if (c >= 0) {
                                filteredArrayNames.add(mOriginalValues.get(i));
                            }
                    }
                    // The filtered list is new, but its items are the same objects held in
                    // mOriginalValues.
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }
                return results;
            }
        };
    }
}
