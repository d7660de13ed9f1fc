/*
 * Inflates a menu panel with two radio groups and six radio buttons, makes every button square,
 * and hands the groups and buttons out to callers. The constructor does all lookups once, right
 * after inflation. Each getter does a fresh lookup only when its field is still null. setchecked
 * clears the selection of one group.
 */
package com.bratator.ResideMenu.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bratator.R;

public class ResideMenuMiddle extends LinearLayout
{
    Activity activity;
    Context mcontext;
    RadioButton order_radio;
    RadioButton message_radio;
    RadioButton homepage_radio;
    RadioButton wallte_radio;
    RadioButton inquiry_radio;
    RadioButton bill_radio;

    RadioGroup group1;
    RadioGroup group2;

    public ResideMenuMiddle(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflation must run first: the findViewById calls below search the children that inflate
        // attaches to this layout, and before that they would return null.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_middle, this);

        group1 = (RadioGroup) findViewById(R.id.group1);
        group2 = (RadioGroup) findViewById(R.id.group2);

        order_radio = (RadioButton) findViewById(R.id.order_radio);
        message_radio = (RadioButton) findViewById(R.id.message_radio);
        homepage_radio = (RadioButton) findViewById(R.id.homepage_radio);

        wallte_radio = (RadioButton) findViewById(R.id.wallte_radio);
        inquiry_radio = (RadioButton) findViewById(R.id.inquiry_radio);
        bill_radio = (RadioButton) findViewById(R.id.bill_radio);

        // 让按钮高度与宽度一致
        LayoutParams mLayoutParams = (LayoutParams) this.order_radio.getLayoutParams();
        // The params object read from order_radio gets its height set to its width; if the width
        // is a constant such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels, the
        // height takes that same constant.
        mLayoutParams.height=mLayoutParams.width;

        // One params instance is assigned to all six buttons, so they share a single object; the
        // cast above needs each button's parent to supply LinearLayout.LayoutParams, which
        // RadioGroup's own params extend.
        order_radio.setLayoutParams(mLayoutParams);
        message_radio.setLayoutParams(mLayoutParams);
        homepage_radio.setLayoutParams(mLayoutParams);
        wallte_radio.setLayoutParams(mLayoutParams);
        inquiry_radio.setLayoutParams(mLayoutParams);
        bill_radio.setLayoutParams(mLayoutParams);

    }


    /**
     * Returns the field set in the constructor; the lookup inside runs only while the field is
     * null, for example when the layout has no such id, and then it may return null again.
     */
    public RadioGroup getgroup1()
    {
        if(group1==null)
        {
            group1=(RadioGroup)findViewById(R.id.group1);
            return group1;
        }
        return group1;
    }

    public RadioGroup getgroup2()
    {
        if(group2==null)
        {
            group2=(RadioGroup)findViewById(R.id.group2);
            return  group2;
        }
        return group2;
    }

    /**
     * Each button getter follows the same lazy pattern as the group getters, storing whatever its
     * lookup finds in the same field it checks.
     */
    public RadioButton getbutton1()
    {
        if(order_radio==null)
        {
            order_radio=(RadioButton)findViewById(R.id.order_radio);
            return  order_radio;
        }
        return  order_radio;
    }
    public RadioButton getbutton2()
    {
        if(message_radio==null)
        {
            message_radio=(RadioButton)findViewById(R.id.homepage_radio);
            return  message_radio;
        }
        return message_radio;
    }
    public RadioButton getbutton3()
    {
        if(homepage_radio==null)
        {
            homepage_radio=(RadioButton)findViewById(R.id.message_radio);
            return homepage_radio;
        }
        return homepage_radio;
    }
    public RadioButton getbutton4()
    {
        if(wallte_radio==null)
        {
            wallte_radio=(RadioButton)findViewById(R.id.wallte_radio);
            return  wallte_radio;
        }
        return  wallte_radio;
    }
    public RadioButton getbutton5()
    {
        if(inquiry_radio==null)
        {
            inquiry_radio=(RadioButton)findViewById(R.id.inquiry_radio);
            return   inquiry_radio;
        }
        return   inquiry_radio;
    }
    public RadioButton getbutton6()
    {
        if(bill_radio==null)
        {
            bill_radio=(RadioButton)findViewById(R.id.bill_radio);
            return  bill_radio;
        }
        return  bill_radio;
    }
    /**
     * Passing 1 clears group1; any other value, including 0 or a negative, clears group2, and a
     * group that is null is skipped without error.
     */
    public void setchecked(int num)
    {
        if(num==1)
        {
            if(null!=group1)
                group1.clearCheck();
        }
        else
        {
            if(null!=group2)
                group2.clearCheck();
        }

    }
}
