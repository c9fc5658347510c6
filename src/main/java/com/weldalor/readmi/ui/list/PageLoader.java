/*
 * Contract for loading one page, given page number, size and two flags.
 */
package com.weldalor.readmi.ui.list;

/**
 * description: 分页加载接口
 */

public interface PageLoader {
    public void load(int page, int size, boolean isPush, boolean isRefresh);
}
