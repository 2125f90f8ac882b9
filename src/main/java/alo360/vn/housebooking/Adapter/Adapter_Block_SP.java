/*
 * Shows blocks in a RecyclerView, each with its name above its products laid out in rows of up to
 * four cells, and lets the list be narrowed by product code. onBindViewHolder clears the holder's
 * container and calls insertView_Line once for each group of four products; insertView_Line then
 * calls insertView once per cell. The filter builds new Block objects that keep only the matching
 * products and swaps them into arr, which getItemCount and binding read. Tapping a cell calls
 * starDetail with the product id on the hosting DotBanActivity, so the context passed in must be
 * that activity or the cast in the click listener fails.
 */
package alo360.vn.housebooking.Adapter;

import alo360.vn.housebooking.DotBanActivity;
import alo360.vn.housebooking.Model.Block;
import alo360.vn.housebooking.Model.Products;
import alo360.vn.housebooking.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_Block_SP extends RecyclerView.Adapter<Adapter_Block_SP.ViewHolder> implements Filterable {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The list currently shown. The filter replaces it with its results, so positions always refer
     * to this list.
     */
    private ArrayList<Block> arr;
    /**
     * Starts as the same list object as arr. Every search scans this list, so each new constraint
     * narrows from the full data and not from the previous result.
     */
    private ArrayList<Block> mOriginalValues;
    /**
     * Width in pixels given to every product cell built by insertView.
     */
    int Width;
    public Adapter_Block_SP(Context context, ArrayList<Block> itemDatas,int Width) {
        this.mContext = context;
        this.arr = itemDatas;
        mOriginalValues=itemDatas;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.Width=Width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mLayoutInflater.inflate(R.layout.item_block_sp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // arr may be a filtered list, so position indexes the filtered blocks, not the full data.
        final Block temp = arr.get(position);
        holder.tvBlock.setText(temp.getName());
        // Holders are reused, so rows left over from the block last bound here must be removed
        // before new rows are added.
        holder.layoutItemSP.removeAllViews();
        if (temp.getProductsArrayList().size() > 0) {
            // Each pass builds one row of up to four cells starting at i. For example, 10
            // products give rows at 0, 4 and 8, holding 4, 4 and 2 cells.
            for (int i = 0; i < temp.getProductsArrayList().size(); i = i + 4) {
                View mView = insertView_Line(i, temp.getProductsArrayList());
                holder.layoutItemSP.addView(mView);
            }
        }

    }



    // Builds one row holding up to 4 products, starting at index line
    private View insertView_Line(int line, ArrayList<Products> arrtemp) {
        LayoutInflater insertInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View insertView = insertInflater.inflate(R.layout.item_layout_temp, null,
                false);
        LinearLayout layoutX;
        layoutX=(LinearLayout)insertView.findViewById(R.id.layoutX);
        int pl = 0;
        while (pl < 4 && line < arrtemp.size()) {
            layoutX.addView(insertView(arrtemp.get(line),Width));
            pl++;
            // line is a local copy of the argument, so advancing it here does not move the
            // caller's loop index.
            line++;
        }
        return insertView;
    }
    private View insertView(final Products temp,int width) {
        LayoutInflater insertInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View insertView = insertInflater.inflate(R.layout.item_sp, null,
                false);
        RelativeLayout layoutitemX=(RelativeLayout) insertView.findViewById(R.id.layoutitemX);
        ViewGroup.LayoutParams params = layoutitemX.getLayoutParams();
        // Only the width of the cell's own params is replaced; the height stays as the layout
        // defines it.
        params.width=width;
        layoutitemX.setLayoutParams(params);
        TextView tvCode=(TextView)insertView.findViewById(R.id.tvCode);
        TextView tvDienTich=(TextView)insertView.findViewById(R.id.tvDienTich);
        ImageView imvX=(ImageView)insertView.findViewById(R.id.imvX);
        ImageView imvKey=(ImageView)insertView.findViewById(R.id.imvkey);
        TextView tvThoiGian=(TextView)insertView.findViewById(R.id.tvThoiGian);
        // Status "4" shows the key icon and hides the time. Status "3" shows both. Any other value
        // hides both. equals is called on getStatusId, so a null status throws.
        if(temp.getStatusId().equals("4"))
        {
            imvX.setBackgroundResource(R.drawable.button_states_7);
            imvKey.setVisibility(View.VISIBLE);
            tvThoiGian.setVisibility(View.GONE);
        }else if(temp.getStatusId().equals("3"))
        {
            imvX.setBackgroundResource(R.drawable.button_states_6);
            imvKey.setVisibility(View.VISIBLE);
            tvThoiGian.setVisibility(View.VISIBLE);
        }else
        {
            imvX.setBackgroundResource(R.drawable.button_states_5);
            imvKey.setVisibility(View.GONE);
            tvThoiGian.setVisibility(View.GONE);
        }
        tvCode.setText(temp.getCode());
        // The text is set even when the view is hidden, and it is the raw getDateBookRest string
        // with no conversion.
        tvThoiGian.setText(temp.getDateBookRest());
        tvDienTich.setText(temp.getArea()+"m2");
        // temp is final, so each listener keeps the product its own cell was built for.
        imvX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DotBanActivity)mContext).starDetail(temp.getId());
            }
        });
        return insertView;
    }
    @Override
    public int getItemCount() {
        return arr.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBlock;
        LinearLayout layoutItemSP;
        public ViewHolder(View itemView) {
            super(itemView);
            tvBlock=(TextView)itemView.findViewById(R.id.tvBlock);
            layoutItemSP=(LinearLayout)itemView.findViewById(R.id.layoutItemSP);
        }
    }



    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering with its result. The new list becomes what
                // getItemCount and onBindViewHolder read.
                arr = (ArrayList<Block>) results.values;
                notifyDataSetChanged();
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Block> filteredArrayNames = new ArrayList<>();
                // Only reached when the adapter was given a null list. It copies arr so that later
                // searches have a fixed base.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(arr);
                }
                /********
                 * <p/>
                 * If constraint(CharSequence that is received) is null or empty returns the
                 * mOriginalValues(Original) values else does the Filtering and
                 * returns the blocks with their matching products
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    results.count = mOriginalValues.size();
                    // Returns the original list itself, so after the search is cleared arr and
                    // mOriginalValues are the same object again.
                    results.values = mOriginalValues;
                } else {
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        ArrayList<Products> prFiltered = new ArrayList<Products>();
                        for (int j = 0; j < mOriginalValues.get(i).getProductsArrayList().size(); j++) {
                            // Matches when the upper-cased constraint appears anywhere in the
                            // upper-cased product code.
                            int c=mOriginalValues.get(i).getProductsArrayList().get(j).getCode().toUpperCase().indexOf(constraint.toString().toUpperCase());
                            if (c >= 0) {
                                prFiltered.add(mOriginalValues.get(i).getProductsArrayList().get(j));
                            }
                        }
                        if (prFiltered.size() > 0) {
                            // Creates a new Block with the same id and name but only the matched
                            // products, so the original blocks keep their full lists. For example,
                            // searching "a1" in a block with codes "BA12" and "C3" gives a copy
                            // holding only "BA12". A block with no match is left out.
                            Block temp=new Block(mOriginalValues.get(i).getId(),mOriginalValues.get(i).getName(),prFiltered);
                            filteredArrayNames.add(temp);
                        }

                    }

                    // count is the number of blocks kept, not the number of products.
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }
                return results;
            }
        };
    }

}
