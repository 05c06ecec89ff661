// Stand-in for MaterialRefreshLayout's listener (com.cjj): told when a refresh or load-more starts and when one ends.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public abstract void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);

    public abstract void onfinish();
}
