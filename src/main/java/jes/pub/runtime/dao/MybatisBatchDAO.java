/*
 * Opens a session with the BATCH executor and auto-commit off, runs the handler once per item on a
 * mapper from that session, then flushes and commits.
 */
package jes.pub.runtime.dao;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用 MyBatis BATCH 会话执行一批 mapper 调用，一次提交；出错回滚并抛出。
 */
@Component
public class MybatisBatchDAO {

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    public <M, T> void execute(Class<M> mapperClass, BatchHandler<M, T> handler) {
        SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
        try {
            M mapper = session.getMapper(mapperClass);
            for (T data : handler.getDatas()) {
                handler.doIt(mapper, data);
            }
            // Flushing sends the queued statements before the commit, and a runtime failure there
            // still reaches the rollback. Other throwables skip the rollback, but the session is
            // closed in every case.
            session.flushStatements();
            session.commit();
        } catch (RuntimeException e) {
            session.rollback();
            throw e;
        } finally {
            session.close();
        }
    }
}
