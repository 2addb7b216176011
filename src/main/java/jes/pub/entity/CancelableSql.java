package jes.pub.entity;

/**
 * 提交给 CancelableSqlExecutor 执行的可取消SQL
 */
public class CancelableSql extends JesCancelableSql {

    public CancelableSql() {
    }

    public CancelableSql(String ssKey, String sqlDesc, String exeSql, String ssId) {
        setSsKey(ssKey);
        setSqlDesc(sqlDesc);
        setExeSql(exeSql);
        setSsId(ssId);
    }
}
