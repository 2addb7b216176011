/*
 * Subclass that fills the common fields of a JesCancelableSql in one constructor; the no-argument
 * form leaves every field null.
 */
package jes.pub.entity;

import jes.pub.runtime.LoginManager;

/**
 * 提交给 CancelableSqlExecutor 执行的可取消SQL；创建人是构造时登录的用户（执行常在另一线程）
 */
public class CancelableSql extends JesCancelableSql {

    public CancelableSql() {
    }

    public CancelableSql(String ssKey, String sqlDesc, String exeSql, String ssId) {
        setSsKey(ssKey);
        setSqlDesc(sqlDesc);
        setExeSql(exeSql);
        setSsId(ssId);
        setCreateUser(LoginManager.getUserId());
    }
}
