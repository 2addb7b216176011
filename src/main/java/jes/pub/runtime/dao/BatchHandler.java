/*
 * Supplies the items of a batch and the per-item mapper call that MybatisBatchDAO runs.
 */
package jes.pub.runtime.dao;

import java.util.List;

/**
 * 批量执行时，对每条数据调用一次 mapper。
 */
public interface BatchHandler<M, T> {

    void doIt(M mapper, T data);

    List<T> getDatas();
}
