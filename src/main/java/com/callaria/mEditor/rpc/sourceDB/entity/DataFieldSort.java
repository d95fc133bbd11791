/*
 * Orders DataFieldEntity objects ascending by columnIndex read as an int, so "9" sorts before
 * "10"; an index that is not numeric throws NumberFormatException out of compare.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

import java.util.Comparator;

public class DataFieldSort implements Comparator {
    public int compare(Object o1, Object o2) {
        DataFieldEntity c1 = (DataFieldEntity) o1;
        DataFieldEntity c2 = (DataFieldEntity) o2;
        if (Integer.parseInt(c1.getColumnIndex()) > Integer.parseInt(c2.getColumnIndex())) {

            return 1;
        } else if (Integer.parseInt(c1.getColumnIndex()) < Integer.parseInt(c2.getColumnIndex())) {

            return -1;
        } else {
            return 0;
        }

    }

}
