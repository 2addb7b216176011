/*
 * Drives socket server records through the controller. On this node, junit, a server is added,
 * listed, started, talked to over TCP and stopped. It then fails to start with a missing analysis
 * bean and is deleted. For another node, start only sets WAIT_RUNNING and leaves a
 * SocketServer_JOB instance in state WAIT. add and status read jes_socket_server directly, and
 * cleanUp removes the T_SOCK rows and that job after each test.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jes.JesTestBase;

class StandardSocketServerControllerTest extends JesTestBase {
    private static final String F = "BSYS.0501";

    @AfterEach
    void cleanUp() {
        // Runs even when an assertion fails, so rows from one test never reach the next.
        jdbc.update("delete from jes_djob_instance where DJOB_ID='SocketServer_JOB' and PLAN_SERVER='T_SOCK_NODE'");
        jdbc.update("delete from jes_socket_server where SERVER_INFO like 'T_SOCK%'");
    }

    /** Adds a server through the controller and returns the SERVER_NAME it got. */
    private String add(String port, String node, String info) throws Exception {
        assertTrue(body(postReq("addSocketServer.ajax", F, "serverHost", "127.0.0.1", "serverPort", port, "clusterName", node,
                "freeTime", "1", "threadCount", "2", "serverInfo", info, "commandAnalysisService", "echoCommandAnalysis"))
                .contains("\"success\":true"));
        // The controller picks SERVER_NAME itself, so it is looked up by the info text, which
        // differs between the two tests.
        return jdbc.queryForObject("select SERVER_NAME from jes_socket_server where SERVER_INFO=?", String.class, info);
    }

    private String status(String name) {
        return jdbc.queryForObject("select RUN_STATUS from jes_socket_server where SERVER_NAME=?", String.class, name);
    }

    @Test
    void startAnswerStopOnThisNode() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed again before the
        // server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String name = add(String.valueOf(port), "junit", "T_SOCK_LOCAL");
        assertEquals("NO_RUNNING", status(name));
        String list = body(req("getSocketServerList.ajax", F, "start", "0", "limit", "10", "f.SERVER_INFO", "T_SOCK_LOCAL"));
        assertTrue(list.contains("\"total\":1") && list.contains("\"serverName\":\"" + name + "\""), list);

        // Threads alive before the start, so the threads the server creates can be told apart
        // later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertTrue(body(req("startSocketServer.do", F, "serverName", name)).contains("\"success\":true"));
        assertEquals("RUNNING", status(name));
        // Starting a server that is already running returns a message and does not start it again.
        assertTrue(body(req("startSocketServer.do", F, "serverName", name)).contains("服务正在运行"));
        try (Socket s = new Socket("127.0.0.1", port)) {
            // A 10 s read timeout keeps the test from hanging if no reply comes.
            s.setSoTimeout(10000);
            s.getOutputStream().write("hello\n".getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // echoCommandAnalysis answers the line in upper case with its length: "hello" has 5
            // characters.
            assertEquals("ECHO:HELLO LENGTH:5", in.readLine());
            assertEquals(null, in.readLine()); // the server closes the session once it is idle (1 s)
        }

        assertTrue(body(req("stopSocketServer.do", F, "serverName", name)).contains("\"success\":true"));
        assertEquals("NO_RUNNING", status(name));
        // Once the server has stopped, nothing listens on the port, so the connection is refused.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
        // the threads that ran the handler end with the server
        Predicate<Thread> handlerThread = t -> !before.contains(t) && t.getName().matches("pool-\\d+-thread-\\d+");
        // Polls up to 50 times 100 ms, 5 s in all, for the pool threads to end before counting
        // them.
        for (int i = 0; i < 50 && Thread.getAllStackTraces().keySet().stream().anyMatch(handlerThread); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(handlerThread).count());

        // a missing analysis bean: the start fails with the code's message and the server stays NO_RUNNING
        assertTrue(body(postReq("modifySocketServer.ajax", F, "serverName", name, "commandAnalysisService", "noSuchBean"))
                .contains("\"success\":true"));
        assertEquals("{\"success\":false,\"message\":\"获取Socket解析类出错，不能获取到noSuchBean\"}",
                body(req("startSocketServer.do", F, "serverName", name)));
        assertEquals("NO_RUNNING", status(name));

        assertTrue(body(req("deleteSocketServer.ajax", F, "serverName", name)).contains("删除成功"));
        // The row went with the first delete, so the second reports failure.
        assertTrue(body(req("deleteSocketServer.ajax", F, "serverName", name)).contains("删除失败"));
    }

    @Test
    void startForAnotherNodeIssuesTheDjob() throws Exception {
        // Port 1 is never bound here: the server belongs to node T_SOCK_NODE, so starting it only
        // issues the distributed job.
        String name = add("1", "T_SOCK_NODE", "T_SOCK_REMOTE");
        assertTrue(body(req("startSocketServer.do", F, "serverName", name)).contains("服务正在启动请稍后！"));
        assertEquals("WAIT_RUNNING", status(name));
        assertEquals("WAIT", jdbc.queryForObject("select RUN_STATUS from jes_djob_instance where DJOB_ID='SocketServer_JOB'"
                + " and SS_ID='BSYS' and PLAN_SERVER='T_SOCK_NODE'", String.class));
    }
}
