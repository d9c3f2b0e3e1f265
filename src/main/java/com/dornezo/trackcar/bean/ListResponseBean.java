package com.dornezo.trackcar.bean;

import java.util.List;

/**
 * The data of a paged reply: the rows of one page.
 */
public class ListResponseBean {
    private List<Object> list;

    public List<Object> getList() {
        return list;
    }
}
