/*
 * Wraps a list of Content. getContents returns it typed as Object and gives a new plain Object
 * rather than null, so type-check before casting to List.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Content;

import java.util.List;

public class ContentListRes {
    List<Content> contents;
    public Object getContents() {
        return contents == null ? new Object() : contents;
    }

    @Override
    public String toString() {
        return "ContentListRes{" +
                "contents=" + contents +
                '}';
    }

    public ContentListRes(List<Content> contents) {
        this.contents = contents;
    }
}
