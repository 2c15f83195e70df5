/*
 * Builds a vertical list of product variant rows, one per Variants entry, each showing the title,
 * a price line and a radio button. Clicking a radio button unchecks every other button and hands
 * the current selection to the ProductFragment through setVariant. Selection is read back by
 * index, because getView fills the radio button list and the data list in the same order.
 */
package com.zallelia.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zallelia.R;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Variants;

import java.util.ArrayList;
import java.util.List;

public class ProductVariant {

    /**
     * Variants shown, in row order; each index matches the same index in radioButtons.
     */
    List<Variants> data;
    FragmentActivity mContext;
    LayoutInflater mInflater;
    /**
     * Filled only by getView and never cleared, so the index pairing with data holds for one
     * getView call per instance.
     */
    List<RadioButton> radioButtons = new ArrayList<>();
    private final ProductFragment productFragment;

    public ProductVariant(FragmentActivity context, List<Variants> pageData, ProductFragment productFragment) {
        this.mContext = context;
        this.data = pageData;
        this.productFragment = productFragment;
        mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    public View getView() {
        LinearLayout mainView = new LinearLayout(mContext);
        mainView.setOrientation(LinearLayout.VERTICAL);
        // Each pass adds one row and one radio button in the same order, so radioButtons.get(j)
        // stays paired with data.get(j), and getSelectedVariant relies on that pairing.
        for (int j = 0; j < data.size(); j++) {
            View view = mInflater.inflate(R.layout.adapter_variants, null);
            TextView addressText = view.findViewById(R.id.addressText);
            TextView addressText1 = view.findViewById(R.id.addressText1);
            addressText1.setTypeface(FontUtility.setMontserratRegular(mContext));
            addressText.setTypeface(FontUtility.setMontserratLight(mContext));
            RadioButton addressRadioButton = view.findViewById(R.id.addressRadioButton);
            addressText1.setText(data.get(j).getTitle());
            addressText.setText("Price: $ " + data.get(j).getPrice());
            mainView.addView(view);
            view.setTag(j);

            // Only one variant can be selected at a time
            addressRadioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The framework has already checked the clicked button before this listener
                    // runs. The rows are separate layouts rather than one RadioGroup, so the other
                    // buttons must be unchecked by hand. With three variants and a click on the
                    // second, buttons 0 and 2 are unchecked and setVariant gets data.get(1).
                    RadioButton radioButton = (RadioButton) v;
                    for (int i = 0; i < radioButtons.size(); i++) {
                        if (!radioButtons.get(i).equals(radioButton)) {
                            radioButtons.get(i).setChecked(false);
                        }

                    }
                    productFragment.setVariant(getSelectedVariant());
                }
            });
            radioButtons.add(addressRadioButton);

        }


        return mainView;
    }

    /**
     * Returns the data entry at the index of the first checked button, or null when none is
     * checked, for example before any click.
     */
    public Variants getSelectedVariant() {
        for (int i = 0; i < radioButtons.size(); ++i)
            if (radioButtons.get(i).isChecked()) {
                return data.get(i);
            }
        return null;
    }
}
