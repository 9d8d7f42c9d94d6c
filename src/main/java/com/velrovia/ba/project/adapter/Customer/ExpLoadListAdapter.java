/*
 * Shows records of the load-listing kind in a RecyclerView, one inflated row per holder. Each
 * holder finds its eleven text views once, and binding fills each one with a label prefix plus a
 * field of the record at that position. The list is held by reference, so the count and rows
 * reflect its current contents.
 */
package com.velrovia.ba.project.adapter.Customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.struct.Customer.ExpLoadStruct;

import java.util.ArrayList;

public class ExpLoadListAdapter extends  RecyclerView.Adapter<ExpLoadListAdapter.ViewHolder>
{
    /**
     * Read by both getItemCount and onBindViewHolder; it must be non-null, and changes to it need
     * an adapter notification before RecyclerView sees them.
     */
    private ArrayList<ExpLoadStruct> list;

    public ExpLoadListAdapter(ArrayList<ExpLoadStruct> list)
    {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Called only when no recycled holder is available; the layout must contain every id the
        // ViewHolder looks up.
        View v = UBase.inflateLayout(R.layout.adapter_expload_list, parent);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position)
    {
        // position is always within 0..getItemCount()-1 for the list as last reported to
        // RecyclerView.
        final ExpLoadStruct item = list.get(position);

        // Labels are joined by concatenation, so numeric fields print in Java's default form and
        // null fields print as "null".
        holder.txt_row.setText("شناسه:" + item.id);
        holder.txt_dest.setText("مقصد:" + item.dest);
        holder.txt_customer.setText("مشتری:" + item.customer);
        holder.txt_phone.setText("شماره تماس:" + item.phone);
        holder.txt_parcelType.setText("نوع کالا:" + item.parcel);
        holder.txt_buy.setText("نرخ خرید:" + item.buy);
        holder.txt_sale.setText("نرخ فروش:" + item.sale);
        holder.txt_status.setText("وضعیت:" + item.status);
        holder.txt_address.setText("آدرس مشتری :"+item.address);
        holder.txt_description.setText("توضیحات :"+item.description);
        holder.txt_ReceiptDate.setText("تاریخ :"+ item.ReceiptDate);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views so each bind only sets text; the v field is never assigned.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        View v;
        ViewGroup root;
        TextView txt_row;
        TextView txt_dest;
        TextView txt_customer;
        TextView txt_phone;
        TextView txt_parcelType;
        TextView txt_buy;
        TextView txt_sale;
        TextView txt_address;
        TextView txt_description;
        TextView txt_status;
        TextView txt_ReceiptDate;

        public ViewHolder(View itemView)
        {
            super(itemView);
            // Throws ClassCastException if the row layout's root is not a ViewGroup.
            root =(ViewGroup)itemView;
            txt_row = itemView.findViewById(R.id.txt_row);
            txt_dest = itemView.findViewById(R.id.txt_dest);
            txt_customer = itemView.findViewById(R.id.txt_customer);
            txt_phone = itemView.findViewById(R.id.txt_phone);
            txt_parcelType = itemView.findViewById(R.id.txt_parcelType);
            txt_buy = itemView.findViewById(R.id.txt_buy);
            txt_sale = itemView.findViewById(R.id.txt_sale);
            txt_address = itemView.findViewById(R.id.txt_address);
            // This field is bound to the view with id txt_des, not an id named after the field.
            txt_description = itemView.findViewById(R.id.txt_des);
            txt_status = itemView.findViewById(R.id.txt_status);
            txt_ReceiptDate = itemView.findViewById(R.id.txt_ReceiptDate);
        }
    }
}
