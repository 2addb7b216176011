package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.sun.net.httpserver.HttpServer;

import jes.JesTestBase;
import jes.subsystem.s.ClusterService;

class ClusterRegControllerTest extends JesTestBase {
    @Autowired
    private ClusterService clusterService;

    @AfterEach
    void cleanUp() {
        jdbc.update("delete from JES_CLUSTER_REG where HOST like 'T_CR%'");
        jdbc.update("delete from JES_DJOB_LOCK where DJOB_ID='T_CR'");
    }

    private String node(String url, String host, String... more) throws Exception {
        // URLs starting with de use the base function code and the rest use its .update form.
        // Every call adds host and storePath /t, matching the fake rows.
        return body(req(url, url.startsWith("de") ? "BSYS.0107" : "BSYS.0107.update", more).param("host", host).param("storePath", "/t"));
    }

    /** Another node's status page, on 127.0.0.1 only. */
    private static HttpServer otherNode() throws Exception {
        // Port 0 takes any free port; each test stores the real port as the PORT of a fake node.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/testClusterStatus.html", x -> {
            // 17 is the byte length of the body: 7 for success, 1 for the tab and 9 for the
            // address.
            x.sendResponseHeaders(200, 17);
            x.getResponseBody().write("success\t127.0.0.9".getBytes());
            x.close();
        });
        other.start();
        return other;
    }

    /** Runs initConnectionServers and returns its online log once it has set this node's inner IP (or after 30 s). */
    private List<String> initConnectionServers() throws Exception {
        // The call returns the thread id under which its progress lines are logged.
        String threadId = body(req("initConnectionServers.ajax", "BSYS.0107.initConnectionServers"));
        List<String> log = List.of();
        // Polls every 500 ms up to 60 times (30 s) until the last line is the inner-IP message,
        // then returns whatever has been logged.
        for (int i = 0; i < 60 && (log.isEmpty() || !log.get(log.size() - 1).startsWith("本节点的内网ip已设置为")); i++) {
            Thread.sleep(500);
            log = jdbc.queryForList("select LOG_MSG from JES_ONLINE_LOG where THREAD_ID=? order by LOG_SEQ", String.class, threadId);
        }
        // The log rows are deleted so repeated runs do not accumulate them.
        jdbc.update("delete from JES_ONLINE_LOG where THREAD_ID=?", threadId);
        return log;
    }

    @Test
    void innerIpFallsBackToAHostIp() throws Exception {
        HttpServer other = otherNode();
        jdbc.update("insert into JES_CLUSTER_REG (HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, STATUS, INNER_IP, HEART_TIME) values"
                + " ('T_CR_FB;127.0.0.1','/t','T_CR_FB',?,'','RUNNING','127.0.0.2',?)", other.getAddress().getPort(), jes.utils.DateUtil.getNowTime());
        try {
            List<String> log = initConnectionServers();
            assertEquals("本节点的内网ip已设置为:127.0.0.9", log.get(log.size() - 1), log::toString);
            assertEquals("127.0.0.1", jdbc.queryForObject("select INNER_IP from JES_CLUSTER_REG where SERVER_NAME='T_CR_FB'", String.class));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            other.stop(0);
        }
    }

    @Test
    void nodeManagement() throws Exception {
        HttpServer other = otherNode();
        String port = String.valueOf(other.getAddress().getPort());
        // T_CR_DEAD is STOP with an old heartbeat; T_CR_LIVE is RUNNING with a fresh heartbeat and
        // the fake server's port.
        jdbc.update("insert into JES_CLUSTER_REG (HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, STATUS, INNER_IP, HEART_TIME) values"
                + " ('T_CR_DEAD','/t','T_CR_DEAD','1','','STOP','127.0.0.1','2020-01-01 00:00:00'),"
                + " ('T_CR_LIVE','/t','T_CR_LIVE',?,'','RUNNING','127.0.0.1',?)", port, jes.utils.DateUtil.getNowTime());
        // A job lock held by the dead node, which deblocking it must release.
        jdbc.update("insert into JES_DJOB_LOCK (DJOB_ID, SS_ID, SERVER_NAME) values ('T_CR','BSYS','T_CR_DEAD')");
        try {
            assertTrue(body(get("/testClusterStatus.html")).startsWith("success\t127.0.0.1"));
            // The page model names this node junit.
            assertTrue(mvc.perform(req("clusterReg.do", "BSYS.0107")).andReturn().getModelAndView().getModel().toString().contains("serverName: 'junit'"));
            // sets this node's inner IP
            List<String> log = initConnectionServers();
            assertTrue(log.contains("节点名为:T_CR_LIVE;内网ip为:127.0.0.1;端口号为:" + port + ";路径为:使用HTTP协议连接成功!!"), log::toString);
            // The last line reads message:ip, so the part after the colon is the IP just set.
            String ip = log.get(log.size() - 1).split(":")[1];
            assertTrue(jdbc.queryForList("select INNER_IP from JES_CLUSTER_REG where SERVER_NAME='junit'", String.class).contains(ip), ip);
        } finally {
            other.stop(0);
        }
        // A node with a fresh heartbeat is refused with timeon; the stale node is deblocked and
        // its lock removed.
        assertEquals("{\"result\":\"timeon\"}", node("deBlockServer.ajax", "T_CR_LIVE"));
        assertEquals("{\"result\":\"success\"}", node("deBlockServer.ajax", "T_CR_DEAD"));
        assertEquals(0, jdbc.queryForObject("select count(*) from JES_DJOB_LOCK where DJOB_ID='T_CR'", Integer.class));
        assertEquals("success", node("updateClusterReg.ajax", "T_CR_LIVE", "port", "2", "runMode", "", "serverName", "x", "innerIp", "", "outterIp", ""));
        // Saves the current master rows, because promoting T_CR_LIVE gives it the master name.
        // They are restored right after the list is read.
        List<Map<String, Object>> master = jdbc.queryForList("select HOST, STORE_PATH from JES_CLUSTER_REG where SERVER_NAME='master'");
        assertEquals("success", node("clusterUpdateMaster.ajax", "T_CR_LIVE"));
        String list = body(req("serverConfig.ajax", "BSYS.0107.query"));
        master.forEach(m -> jdbc.update("update JES_CLUSTER_REG set SERVER_NAME='master' where HOST=? and STORE_PATH=?", m.get("HOST"), m.get("STORE_PATH")));
        // The listing reflects both the update (port 2) and the promotion (server name master).
        assertTrue(list.contains("{\"host\":\"T_CR_LIVE\",\"storePath\":\"/t\",\"serverName\":\"master\",\"port\":\"2\""), list);
        assertEquals("{\"result\":\"success\"}", node("deleteClusterReg.ajax", "T_CR_LIVE"));
        // removes stopped nodes, this one too
        Object[] me = { clusterService.whoAmI().getHost(), clusterService.whoAmI().getStorePath() };
        jdbc.update("update JES_CLUSTER_REG set STATUS='STOP' where HOST=? and STORE_PATH=?", me);
        assertTrue(Integer.parseInt(body(req("deleteConnectServer.ajax", "BSYS.0107.deleteConnectServer"))) >= 2);
        assertEquals(0, jdbc.queryForObject("select count(*) from JES_CLUSTER_REG where HOST='T_CR_DEAD'", Integer.class));
        // getConnectServer must register this node again as RUNNING, which the last assertion
        // reads back.
        assertTrue(body(req("getConnectServer.ajax", "BSYS.0107.connect")).contains("\"success\":true"));
        assertEquals("RUNNING", jdbc.queryForObject("select STATUS from JES_CLUSTER_REG where HOST=? and STORE_PATH=?", String.class, me));
    }
}
