/*
 * Shows customer pickup records in a RecyclerView. Each row inflates one layout, and its holder
 * looks up the nine text views once. Binding writes one labelled field of the record into each
 * view. The adapter keeps the caller's list by reference, so row count and contents follow that
 * list whenever RecyclerView asks.
 */
package com.velrovia.ba.project.adapter.Customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.struct.Customer.CustomerPickupStruct;

import java.util.ArrayList;

public class CustomerPickupListAdapter extends  RecyclerView.Adapter<CustomerPickupListAdapter.ViewHolder>
{
    /**
     * Both getItemCount and onBindViewHolder index straight into this list, so it must be non-null
     * from construction on.
     */
    private ArrayList<CustomerPickupStruct> list;

    public CustomerPickupListAdapter(ArrayList<CustomerPickupStruct> list)
    {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // This only runs when RecyclerView has no recycled holder to reuse, so row views are
        // inflated far less often than they are bound.
        View v = UBase.inflateLayout(R.layout.adapter_customerpickup_list, parent);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position)
    {
        // RecyclerView passes a position in 0..getItemCount()-1, so get stays in range as long as
        // the list is not changed without notifying the adapter.
        final CustomerPickupStruct item = list.get(position);

        // Each text is a fixed label prefix joined with a field by string concatenation, so a null
        // field appears as the text "null".
        holder.txt_row.setText("شناسه:" + item.id);
        holder.txt_customercode.setText("کد اشتراک:"+item.CustomerCode);
        holder.txt_customer.setText("مشتری:" + item.CustomerName);
        holder.txt_phone.setText("شماره تماس:" + item.PhoneNo);
        holder.txt_address.setText("آدرس مشتری :"+item.Address);
        holder.txt_des.setText("توضیحات :"+ item.Description);
        holder.txt_ReceiptDate.setText("تاریخ :"+ item.ReceiptDate);
        holder.txt_status.setText("آخرین وضعیت :"+ item.Status);
        holder.txt_cost.setText("هزینه جمع آوری :"+ item.Cost);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's text views so binding does not search the view tree on every scroll; v is
     * never assigned.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        View v;
        ViewGroup root;
        TextView txt_row;
        TextView txt_ReceiptDate;
        TextView txt_customercode;
        TextView txt_customer;
        TextView txt_phone;
        TextView txt_address;
        TextView txt_des;
        TextView txt_status;
        TextView txt_cost;


        public ViewHolder(View itemView)
        {
            super(itemView);
            // The cast requires the inflated row's root to be a ViewGroup, otherwise construction
            // throws ClassCastException.
            root =(ViewGroup)itemView;
            txt_row = itemView.findViewById(R.id.txt_row);
            txt_ReceiptDate = itemView.findViewById(R.id.txt_ReceiptDate);
            txt_customercode = itemView.findViewById(R.id.txt_customercode);
            txt_customer = itemView.findViewById(R.id.txt_customer);
            txt_phone = itemView.findViewById(R.id.txt_phone);
            txt_address = itemView.findViewById(R.id.txt_address);
            txt_des = itemView.findViewById(R.id.txt_des);
            txt_status = itemView.findViewById(R.id.txt_status);
            txt_cost = itemView.findViewById(R.id.txt_cost);

        }
    }
}
