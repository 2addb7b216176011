/*
 * Makes this server a node of a cluster recorded in JES_CLUSTER_REG and runs the distributed job
 * instances queued in JES_DJOB_INSTANCE. register runs at bean init and stores the node, keyed by
 * host addresses and store path, in the volatile field me. After the Spring context refreshes, one
 * loop heartbeats that row and another dispatches WAIT instances. Each instance passes its
 * dependency checks, takes a row in JES_DJOB_LOCK, moves from WAIT to RUNNING by a conditional
 * update and then runs on the calc pool of AsynRunner. runInstance calls the bean and method named
 * in JES_DJOB_REG, writes the result back and frees the lock in a finally block.
 */
package jes.subsystem.s;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.ServletContext;

import jes.pub.entity.ClusterNode;
import jes.pub.entity.DjobInstance;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.runtime.Djob;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.tools.LoopRunner;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ServletContextAware;

/**
 * 集群节点服务：启动时在 jes_cluster_reg 登记本节点，定时心跳，并循环执行派给本节点的分布式作业（jes_djob_instance 中 WAIT 的行）。
 */
@Service("clusterService")
@DependsOn("jdbcSupportDAO")
public class ClusterService implements ServletContextAware, ApplicationListener<ContextRefreshedEvent> {
    private static final Logger logger = Logger.getLogger(ClusterService.class);
    /** 检查分布式作业依赖时使用的 FOR_WHAT */
    private static final String DJOB_FOR_WHAT = "DJOB";
    /** 作业在线日志记在系统管理员名下 */
    private static final String LOG_USER = "admin";
    /**
     * Matches the four key columns. Wherever it is appended, the bind order is djobId, ssId,
     * dataDate, params.
     */
    private static final String KEY_WHERE = " WHERE DJOB_ID=? AND SS_ID=? AND DATA_DATE=? AND RUNNING_PARAMS=?";

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private DependService dependService;
    @Autowired
    private OnlineLogService onlineLogService;
    @Autowired
    private AsynRunner asynRunner;
    @Autowired
    private ClusterRegMapper clusterRegMapper;
    @Autowired
    private DjobInstanceMapper djobInstanceMapper;

    private String webAppName = "";
    /**
     * register and heartbeat replace it as a whole while request threads read it through whoAmI,
     * hence volatile. It stays null until a registration loads a row.
     */
    private volatile ClusterNode me;
    /**
     * Written at the start of each dispatch round, even while the node is not yet registered.
     */
    private volatile String calcHeartTime = "";
    /**
     * Guards the first start of both loops and tells reInit whether they should be running.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final LoopRunner heartLoop = new LoopRunner("jes-cluster-heartbeat", 30000L, this::heartbeat);
    private final LoopRunner dispatchLoop = new LoopRunner("jes-djob-dispatch", 3000L, this::dispatch);

    public void setServletContext(ServletContext servletContext) {
        webAppName = servletContext.getContextPath();
    }

    @PostConstruct
    public void init() {
        register();
    }

    /** 上下文刷新后启动心跳与作业循环（根上下文与子上下文都会发事件，只启动一次）。 */
    public void onApplicationEvent(ContextRefreshedEvent event) {
        if (started.compareAndSet(false, true)) {
            heartLoop.start();
            dispatchLoop.start();
        }
    }

    @PreDestroy
    public void destroy() {
        // The loops are told to stop before the row is set to STOP, since a heartbeat would write
        // RUNNING back.
        heartLoop.stop();
        dispatchLoop.stop();
        ClusterNode n = me;
        if (n == null) {
            return;
        }
        try {
            setStatus(n, "STOP");
        } catch (Exception e) {
            logger.error("更新节点停止状态失败", e);
        }
    }

    /** 本节点在 jes_cluster_reg 中的登记信息。 */
    public ClusterNode whoAmI() {
        return me;
    }

    /** 重新登记本节点，并拉起已停止的循环。 */
    public void reInit() {
        // Re-registers in every case, but restarts the loops only if the context has already
        // started them once.
        register();
        if (started.get()) {
            heartLoop.start();
            dispatchLoop.start();
        }
    }

    /** 作业循环最近一次运行的时间，未运行过为 ""。 */
    public String getCalcHeartTime() {
        return calcHeartTime;
    }

    /** 登记一个待执行（WAIT）的作业实例；同键实例未在运行时改回 WAIT。 */
    public boolean issuedDjob(Djob djob) {
        // A null RUNNING_PARAMS is stored as "", so the key columns stay comparable with =. A
        // blank plan start means now.
        String params = djob.getRunningParams() == null ? "" : djob.getRunningParams();
        String planStart = StringUtil.isBlank(djob.getPlanStart()) ? DateUtil.getNowTime() : djob.getPlanStart();
        try {
            JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
            // Resets an existing instance that is not RUNNING back to WAIT and clears its run
            // data. It returns 0 both when no row has the key and when the row is RUNNING. In the
            // second case the insert below collides with that row's key, and the method returns
            // false.
            int n = jt.update("UPDATE JES_DJOB_INSTANCE SET RUN_STATUS='WAIT', PLAN_SERVER=?, PLAN_START=?, RUNNING_SERVER=NULL,"
                    + " START_TIME=NULL, END_TIME=NULL, FEEBACK_FLAG=NULL, RUN_MSG=NULL" + KEY_WHERE + " AND RUN_STATUS<>'RUNNING'",
                    djob.getPlanServer(), planStart, djob.getDjobId(), djob.getSsId(), djob.getDataDate(), params);
            if (n == 0) {
                jt.update("INSERT INTO JES_DJOB_INSTANCE (DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, PLAN_SERVER, PLAN_START, RUN_STATUS)"
                        + " VALUES (?,?,?,?,?,?,'WAIT')",
                        djob.getDjobId(), djob.getSsId(), djob.getDataDate(), params, djob.getPlanServer(), planStart);
            }
            return true;
        } catch (DataAccessException e) {
            logger.error("下发作业失败:" + djob.getDjobId(), e);
            return false;
        }
    }

    /** 把已有的作业实例重新置为 WAIT，交给 runningServer 执行。 */
    public boolean restartDjobInstance(String dataDate, String djobId, String runningParams, String runningServer) {
        // Matches without SS_ID, so instances of the same job, date and params under different
        // SS_IDs are all requeued. Returns true when at least one row changed. START_TIME,
        // END_TIME and RUN_MSG keep their old values until the instance is started again.
        try {
            return JdbcSupportDAO.getJdbcTemplate().update("UPDATE JES_DJOB_INSTANCE SET RUN_STATUS='WAIT', PLAN_SERVER=?, PLAN_START=?"
                    + " WHERE DJOB_ID=? AND DATA_DATE=? AND RUNNING_PARAMS=? AND RUN_STATUS<>'RUNNING'",
                    runningServer, DateUtil.getNowTime(), djobId, dataDate, runningParams == null ? "" : runningParams) > 0;
        } catch (DataAccessException e) {
            logger.error("重启作业实例失败:" + djobId, e);
            return false;
        }
    }

    /**
     * Synchronized because init, reInit and the heartbeat thread can all call it. A node is
     * identified by host and store path. An existing row is updated, with serverName null when no
     * name is configured; a missing row is inserted with a name.
     */
    private synchronized void register() {
        String host = detectHost();
        String storePath = JesConfig.getConfigValue("CLUSTER.STORE_PATH", JesContextLoaderListener.getAppStorePath());
        if (StringUtil.isBlank(storePath)) {
            storePath = System.getProperty("user.dir");
        }
        String name = JesConfig.getConfigValue("CLUSTER.SERVER_NAME", "");
        ClusterNode n = new ClusterNode();
        n.setHost(host);
        n.setStorePath(storePath);
        n.setPort(JesConfig.getConfigValue("CLUSTER.PORT", "8080"));
        n.setWebAppName(webAppName);
        n.setStatus("RUNNING");
        n.setHaertTime(DateUtil.getNowTime());
        n.setServerName(name.isEmpty() ? null : name);
        if (load(host, storePath) != null) {
            clusterRegMapper.updateByPrimaryKeySelective(n);
        } else {
            // Without a configured name, a new node takes "master" while no row holds that name;
            // otherwise it gets a UUID.
            if (name.isEmpty()) {
                Integer masters = JdbcSupportDAO.getJdbcTemplate().queryForObject(
                        "SELECT COUNT(*) FROM JES_CLUSTER_REG WHERE SERVER_NAME='master'", Integer.class);
                n.setServerName(masters == 0 ? "master" : StringUtil.getUUID());
            }
            n.setChangeTime(n.getHaertTime());
            clusterRegMapper.insert(n);
        }
        // Re-read so that me holds the stored row rather than the object just built.
        me = load(host, storePath);
        logger.info("本节点已登记:" + me);
    }

    private ClusterNode load(String host, String storePath) {
        ClusterNode key = new ClusterNode();
        key.setHost(host);
        key.setStorePath(storePath);
        return clusterRegMapper.selectByPrimaryKey(key);
    }

    /** 本机非回环 IPv4 地址，以 ; 连接；没有时为 127.0.0.1。 */
    private static String detectHost() {
        List<String> ips = new ArrayList<String>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        ips.add(a.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            logger.warn("读取网卡地址失败", e);
        }
        // Sorting makes the joined string independent of interface order, so a machine with the
        // same addresses produces the same host key on each start.
        Collections.sort(ips);
        return ips.isEmpty() ? "127.0.0.1" : String.join(";", ips);
    }

    private void heartbeat() {
        ClusterNode n = me;
        // If the node is missing, or the update touched no row because no row has the key, the
        // node registers again. Otherwise me is refreshed from the table.
        if (n == null || setStatus(n, "RUNNING") == 0) {
            register();
        } else {
            me = load(n.getHost(), n.getStorePath());
        }
    }

    /** 按主键把节点的 STATUS 置为 status、HEART_TIME 置为现在。 */
    private int setStatus(ClusterNode n, String status) {
        // A new object carries only key, status and heart time, so updateHeartbeat receives no
        // other values.
        ClusterNode beat = new ClusterNode();
        beat.setHost(n.getHost());
        beat.setStorePath(n.getStorePath());
        beat.setStatus(status);
        beat.setHaertTime(DateUtil.getNowTime());
        return clusterRegMapper.updateHeartbeat(beat);
    }

    /** 取出派给本节点（PLAN_SERVER 为空则任意节点）且已到计划时间的 WAIT 实例逐个启动。 */
    private void dispatch() {
        // PLAN_START is compared with the current DateUtil.getNowTime() value, the same form that
        // issuedDjob and restartDjobInstance write. The oldest planned start is taken first.
        String now = DateUtil.getNowTime();
        calcHeartTime = now;
        ClusterNode n = me;
        if (n == null) {
            return;
        }
        String server = n.getServerName();
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS FROM JES_DJOB_INSTANCE WHERE RUN_STATUS='WAIT'"
                + " AND (PLAN_SERVER=? OR PLAN_SERVER IS NULL OR PLAN_SERVER='') AND (PLAN_START IS NULL OR PLAN_START<=?) ORDER BY PLAN_START",
                server, now);
        for (Map<String, Object> r : rows) {
            String djobId = (String) r.get("DJOB_ID");
            // A data error on one instance is logged, and the loop moves on to the next instance.
            try {
                startInstance(server, djobId, (String) r.get("SS_ID"), (String) r.get("DATA_DATE"), (String) r.get("RUNNING_PARAMS"));
            } catch (DataAccessException e) {
                logger.error("启动作业实例失败:" + djobId, e);
            }
        }
    }

    /** 依赖满足、取得作业锁并把实例改为 RUNNING 后，在后台计算线程池中执行。 */
    private void startInstance(final String server, final String djobId, final String ssId, final String dataDate, final String params) {
        JdbcTemplate jt = JdbcSupportDAO.getJdbcTemplate();
        // The first failing dependency writes its reason to RUN_MSG and ends the attempt. The
        // instance stays WAIT, so the next round checks again.
        for (DependService.DependResult d : dependService.getCheckDependInfo(djobId, dataDate, ssId, DJOB_FOR_WHAT)) {
            if (!d.isPassed()) {
                jt.update("UPDATE JES_DJOB_INSTANCE SET RUN_MSG=?" + KEY_WHERE + " AND RUN_STATUS='WAIT'",
                        StringUtil.safeCut("依赖未满足:" + d.getDependType() + "[" + d.getFlagId() + "] " + d.getMsg(), 4000),
                        djobId, ssId, dataDate, params);
                return;
            }
        }
        String now = DateUtil.getNowTime();
        try {
            // JES_DJOB_LOCK is documented as keyed by DJOB_ID and SS_ID. While one instance of a
            // job holds the lock, other dates or params of that job wait as well.
            jt.update("INSERT INTO JES_DJOB_LOCK (DJOB_ID, SS_ID, DATA_DATE, RUNNING_PARAMS, SERVER_NAME, LOCK_TIME) VALUES (?,?,?,?,?,?)",
                    djobId, ssId, dataDate, params, server, now);
        } catch (DataIntegrityViolationException e) {
            return; // 该作业正被锁定，下一轮再试
        }
        // Stored in FEEBACK_FLAG and used as the online-log thread id, which links the instance to
        // its log lines.
        final String threadId = StringUtil.getUUID();
        // The WAIT condition makes the switch a single atomic step. If the row left WAIT after it
        // was selected, 0 rows change, and the lock just taken is released.
        int claimed = jt.update("UPDATE JES_DJOB_INSTANCE SET RUN_STATUS='RUNNING', RUNNING_SERVER=?, START_TIME=?, END_TIME=NULL,"
                + " FEEBACK_FLAG=?, RUN_MSG=NULL" + KEY_WHERE + " AND RUN_STATUS='WAIT'",
                server, now, threadId, djobId, ssId, dataDate, params);
        if (claimed != 1) {
            releaseLock(djobId, ssId, server);
            return;
        }
        asynRunner.runCalc(new Runnable() {
            public void run() {
                runInstance(server, djobId, ssId, dataDate, params, threadId);
            }
        }, "分布式作业:" + djobId + " " + dataDate + " " + params);
    }

    private void runInstance(String server, String djobId, String ssId, String dataDate, String params, String threadId) {
        String status = "FAILED";
        String msg;
        onlineLogService.info(threadId, "开始执行作业[" + djobId + "] 数据日期:" + dataDate + " 参数:" + params, LOG_USER);
        try {
            // queryForMap throws when the job has no registration row. That case, a missing bean
            // and a missing method all land in the Throwable branch and leave the status FAILED.
            Map<String, Object> reg = JdbcSupportDAO.getJdbcTemplate().queryForMap("SELECT DJOB_SERVICE, DJOB_METHOD FROM JES_DJOB_REG WHERE DJOB_ID=?", djobId);
            Object bean = applicationContext.getBean((String) reg.get("DJOB_SERVICE"));
            // The method must be public and take two Strings; it is called with (dataDate,
            // params).
            Method m = bean.getClass().getMethod((String) reg.get("DJOB_METHOD"), String.class, String.class);
            m.invoke(bean, dataDate, params);
            status = "SUCCESS";
            msg = "执行成功";
        } catch (InvocationTargetException e) {
            logger.error("作业执行失败:" + djobId, e.getTargetException());
            msg = StringUtil.getExceptionMsg(e.getTargetException());
        } catch (Throwable e) {
            logger.error("作业执行失败:" + djobId, e);
            msg = StringUtil.getExceptionMsg(e);
        }
        try {
            onlineLogService.info(threadId, "SUCCESS".equals(status) ? "作业执行成功" : "作业执行失败:" + msg, LOG_USER);
            onlineLogService.insertFinishFlag(threadId, LOG_USER);
            // Only the key, status, end time and message are set, so the null-skipping update
            // leaves plan, start and FEEBACK_FLAG as they were.
            DjobInstance done = new DjobInstance();
            done.setDjobId(djobId);
            done.setSsId(ssId);
            done.setDataDate(dataDate);
            done.setRunningParams(params);
            done.setRunStatus(status);
            done.setEndTime(DateUtil.getNowTime());
            done.setRunMsg(StringUtil.safeCut(msg, 4000));
            djobInstanceMapper.updateDjobInstance(done);
        } finally {
            releaseLock(djobId, ssId, server);
        }
    }

    private void releaseLock(String djobId, String ssId, String server) {
        // SERVER_NAME is part of the condition, so a node removes only locks it holds itself.
        JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM JES_DJOB_LOCK WHERE DJOB_ID=? AND SS_ID=? AND SERVER_NAME=?", djobId, ssId, server);
    }
}
