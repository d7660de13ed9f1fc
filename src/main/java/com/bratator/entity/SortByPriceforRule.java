/*
 * Orders Rule_oil_bean objects by price, ascending, comparing the prices as floats and not as
 * text. If either price fails to parse, the pair is treated as equal.
 */
package com.bratator.entity;

import java.util.Comparator;

public class SortByPriceforRule implements Comparator<Rule_oil_bean> {
    @Override
    public int compare(Rule_oil_bean lhs, Rule_oil_bean rhs) {
        int flag;
        try {
            // Prices are compared numerically, so "9.5" sorts before "10", whereas a text
            // comparison would put "10" first.
            float a=Float.valueOf(lhs.getPrice());
            float b=Float.valueOf(rhs.getPrice());
            if(a<b){
                flag=-1;
            }else if(a>b){
                flag=1;
            }else{
                flag=0;
            }
        }catch (Exception e){
            e.getStackTrace();
            // A null or non-numeric price on either side, for example "abc", gives 0.
            flag=0;
        }

        return flag;
    }
}
