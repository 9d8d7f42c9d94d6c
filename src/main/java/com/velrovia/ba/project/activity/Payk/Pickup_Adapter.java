/*
 * Shows pickup requests as editable rows of the adapter_pickup layout. In each row the user types
 * a response and an amount, picks one of four payment radio buttons, and then submits or rejects.
 * All rows share one UpdatePickupTable created with the adapter. A button click copies the row's
 * inputs into that object's public string fields and then calls PickupSabt or PickupReject, so the
 * fields are always set before the call. The request id is carried in the text of txt_requestid,
 * and binding clears every input so a recycled row starts empty.
 */
package com.velrovia.ba.project.activity.Payk;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.asus.termeh.R;
import com.velrovia.ba.framework.core.UBase;
import com.velrovia.ba.project.helper.Payk.UpdatePickupTable;
import com.velrovia.ba.project.struct.Payk.PickupStruct;

import java.util.ArrayList;

public class Pickup_Adapter extends RecyclerView.Adapter<Pickup_Adapter.ViewHolder>
{
    /**
     * One instance serves every row; whatever a click writes stays in its fields until the next
     * click overwrites them.
     */
    private UpdatePickupTable ph;

    public Pickup_Adapter(ArrayList<PickupStruct> list)
    {
        this.list = list;
        ph= new UpdatePickupTable();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_customercode;
        TextView txt_customername;
        TextView txt_phone;
        TextView txt_date;
        TextView txt_address;
        TextView txt_description;
        TextView txt_cost;
        TextView txt_requestid;
        EditText txt_responsetext;
        EditText txt_Amount;
        Button btn_sabt;
        Button btn_reject;

        ViewGroup root;
        View v;
        RadioButton rdoPos;
        RadioButton rdoCash;
        RadioButton rdoPayAfter;
        RadioButton rdoPostPayment;

        public ViewHolder(View view)
        {
            super(view);
            root = (ViewGroup) view;
            rdoPos = view.findViewById(R.id.rdoPos);
            rdoCash =view.findViewById(R.id.rdoCash);
            rdoPayAfter =  view.findViewById(R.id.rdoPayAfter);
            rdoPostPayment = view.findViewById(R.id.rdoPostPayment);
            txt_customername = view.findViewById(R.id.txt_customername);
            txt_customercode = view.findViewById(R.id.txt_customercode);
            txt_phone = view.findViewById(R.id.txt_phone);
            txt_date = view.findViewById(R.id.txt_date);
            txt_address = view.findViewById(R.id.txt_address);
            txt_description = view.findViewById(R.id.txt_description);
            txt_cost = view.findViewById(R.id.txt_cost);
            txt_requestid =view.findViewById(R.id.txt_requestid);
            txt_responsetext = view.findViewById(R.id.txt_responsetext);
            txt_Amount = view.findViewById(R.id.txt_Amount);
            btn_sabt = view.findViewById(R.id.btn_sabt);
            btn_reject = view.findViewById(R.id.btn_reject);
            // The listeners are set once, in the holder constructor, and read the text at click
            // time, so they act on whichever item the holder is currently bound to.
            btn_sabt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read back from the text onBindViewHolder wrote, so the click does
                    // not need the adapter position.
                    ph.strRequestID = txt_requestid.getText().toString();
                    ph.strResponse = txt_responsetext.getText().toString();
                    ph.strAmount = txt_Amount.getText().toString();

                    // Tested top-down in a fixed order, giving codes 1 to 4 for Pos, Cash,
                    // PayAfter and PostPayment; the first checked button sets the code.
                    if (rdoPos.isChecked()) {
                        ph.strSelectedOption = "1";
                    } else if (rdoCash.isChecked()) {
                        ph.strSelectedOption = "2";
                    } else if (rdoPayAfter.isChecked()) {
                        ph.strSelectedOption = "3";
                    } else if (rdoPostPayment.isChecked()) {
                        ph.strSelectedOption = "4";
                    }
                    ph.PickupSabt();
                }
            });

            btn_reject.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A reject fills in only the request id and the response text before the call.
                    ph.strRequestID = txt_requestid.getText().toString();
                    ph.strResponse = txt_responsetext.getText().toString();
                    ph.PickupReject();
                }
            });


        }
    }

    /**
     * Kept by reference; getItemCount and onBindViewHolder both read this list directly.
     */
    private ArrayList<PickupStruct> list;

    @Override

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // UBase.inflateLayout builds the row view from the layout, with the RecyclerView passed in
        // as parent.
        View view = UBase.inflateLayout(R.layout.adapter_pickup,parent);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        PickupStruct item = list.get(position);
        viewHolder.txt_customername.setText("نام مشتری :" + item.CustomerName);
        viewHolder.txt_customercode.setText("کد اشتراک :" + item.CustomerCode);
        viewHolder.txt_phone.setText("شماره تماس:" + item.MobileNo + "-" + item.PhoneNo);
        viewHolder.txt_date.setText("تاریخ ثبت درخواست :" + item.ReceiptDate + " " + item.ReceiptTime);
        viewHolder.txt_address.setText("آدرس :" + item.Address);
        viewHolder.txt_cost.setText("هزینه جمع آوری :" + item.Cost);
        // Written as the bare number with no label, so the click handlers read back exactly the
        // id, e.g. 42 becomes "42".
        viewHolder.txt_requestid.setText(""+item.RequestID);
        viewHolder.txt_description.setText("توضیحات :" + item.Description);
        // Holders are reused across rows; without these resets, a row could show text or a payment
        // choice entered on another request.
        viewHolder.txt_responsetext.setText("");
        viewHolder.txt_Amount.setText("");
        viewHolder.rdoPos.setChecked(false);
        viewHolder.rdoCash.setChecked(false);
        viewHolder.rdoPayAfter.setChecked(false);
        viewHolder.rdoPostPayment.setChecked(false);
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }




}
