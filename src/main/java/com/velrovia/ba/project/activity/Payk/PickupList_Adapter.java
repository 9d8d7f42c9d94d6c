/*
 * Binds pickup records, for display only, to rows of the adapter_pickup_list layout. It keeps the
 * list it is given, and the item count is that list's size. Each bind writes a labelled line per
 * PickupStruct field into the holder's TextViews.
 */
package com.velrovia.ba.project.activity.Payk;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.struct.Payk.PickupStruct;

import java.util.ArrayList;

public class PickupList_Adapter extends RecyclerView.Adapter<PickupList_Adapter.ViewHolder>
{


    /**
     * Kept by reference; a null list would throw in getItemCount.
     */
    private ArrayList<PickupStruct> list;

    public PickupList_Adapter(ArrayList<PickupStruct> list)
    {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // UBase.inflateLayout builds the row view from the layout, with the RecyclerView passed in
        // as parent.
        View view = UBase.inflateLayout(R.layout.adapter_pickup_list,parent);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        PickupStruct item = list.get(position);
        // Each label is joined to its field by string concatenation, so a null String field shows
        // as "null" and numbers show in decimal, e.g. Cost 25000 becomes the label followed by
        // "25000".
        viewHolder.txt_row.setText("شناسه درخواست:" + item.RequestID );
        viewHolder.txt_customercode.setText("کد اشتراک:" + item.CustomerCode);
        viewHolder.txt_customer.setText("مشتری:" + item.CustomerName);
        viewHolder.txt_phone.setText("شماره ثابت:" + item.PhoneNo);
        viewHolder.txt_address.setText("آدرس مشتری :" + item.Address);
        viewHolder.txt_des.setText("توضیحات :" + item.Description);
        // Date and time are joined with one space in a single TextView.
        viewHolder.txt_ReceiptDate.setText("تاریخ :" + item.ReceiptDate + " " + item.ReceiptTime);
        viewHolder.txt_cost.setText("هزینه جمع آوری :" + item.Cost);
        viewHolder.txt_status.setText("آخرین وضعیت :" + item.StatusTitle);
        viewHolder.txt_Mobile.setText("موبایل:" + item.MobileNo);

    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding a recycled row needs no
     * further findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_row;
        TextView txt_ReceiptDate;
        TextView txt_customercode;
        TextView txt_customer;
        TextView txt_phone;
        TextView txt_address;
        TextView txt_des;
        TextView txt_status;
        TextView txt_cost;
        TextView txt_ResponseText;
        TextView txt_Mobile;
        ViewGroup root;
        View v;

        public ViewHolder(View view)
        {
            super(view);
            root = (ViewGroup) view;
            txt_row = view.findViewById(R.id.txt_row);
            txt_ReceiptDate= view.findViewById(R.id.txt_ReceiptDate);
            txt_customercode= view.findViewById(R.id.txt_customercode);
            txt_customer= view.findViewById(R.id.txt_customer);
            txt_phone= view.findViewById(R.id.txt_phone);
            txt_address= view.findViewById(R.id.txt_address);
            txt_des= view.findViewById(R.id.txt_des);
            // Status and cost use layout ids txt_Status and txt_Cost, whose case differs from the
            // field names; any rename in the layout must match these ids.
            txt_status= view.findViewById(R.id.txt_Status);
            txt_cost = view.findViewById(R.id.txt_Cost);
            txt_ResponseText = view.findViewById(R.id.txt_ResponseText);
            txt_Mobile= view.findViewById(R.id.txt_Mobile);
        }
    }
}
