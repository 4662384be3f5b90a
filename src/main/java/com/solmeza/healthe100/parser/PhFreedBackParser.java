/*
 * Declares a feedback record made of a year, a month, a day and a text, and a parser that runs the
 * shared base parse on the response and returns a list typed for these records.
 */
package com.solmeza.healthe100.parser;

import java.util.ArrayList;
import java.util.List;

public class PhFreedBackParser extends BaseParser
{
    public static class FreedBackModel
    {
        public int year;

        public int month;

        public int day;

        public String text;
    }

    @Override
    public Object parser(String ret)
    {
        super.parser(ret);
        List<FreedBackModel> list = new ArrayList<FreedBackModel>();
        if (this.status == SUCCESS_CODE)
        {
        }
        return list;
    }
}
