/*
 * Drives the system-log controller through mock requests. It checks the log-directory tree, file
 * listing and download as the default user and as a plain user i9_t1 picked by the signInAs
 * parameter, before and after the JES_SAFE_DIRECTORY system property names a directory. It also
 * checks the favorite-path endpoints: adding, choosing a default, viewing and deleting. Each test
 * undoes its own rows, files and property in a finally block, so later tests start from the same
 * state.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import jes.JesTestBase;
import jes.utils.FileUtil;

class SystemLogControllerTest extends JesTestBase {

    @Test
    void treeAndSafeDirectory() throws Exception {
        // Builds a temp directory holding one subfolder i9sub and one file a.log whose content is
        // "x", so the tree and the listing have one entry of each kind.
        File dir = Files.createTempDirectory("i9logs").toFile();
        File sub = new File(dir, "i9sub");
        sub.mkdir();
        File log = new File(dir, "a.log");
        Files.write(log.toPath(), "x".getBytes());
        // The user belongs to institution '0000' and gets no JES_SS_ADMIN rows, so it signs in
        // with an empty set of tech-admin subsystems.
        jdbc.update("insert into JES_USER (USER_ID, USER_CNAME, INST_ID) values ('i9_t1', 'i9', '0000')");
        try {
            // The tree lists only directories, with the full path as id: a.log is absent and i9sub
            // is reported as a non-leaf.
            assertEquals("[{\"id\":\"" + sub.getPath() + "\",\"text\":\"i9sub\",\"leaf\":false}]",
                    body(req("getLogFilesTree.ajax", "BSYS.0403", "node", dir.getPath())));
            assertEquals("[]", body(req("getLogFilesTree.ajax", "BSYS.0403", "node", dir.getPath(), "signInAs", "i9_t1")));
            // no safe directory set: only an admin lists and downloads
            assertTrue(body(req("getLogFileInfo.ajax", "BSYS.0403", "path", dir.getPath())).contains("\"fileName\":\"a.log\""));
            assertEquals("[]", body(req("getLogFileInfo.ajax", "BSYS.0403", "path", dir.getPath(), "signInAs", "i9_t1")));
            // Without a safe directory, a plain user's download gets status 403 rather than an
            // empty body.
            assertEquals(403, mvc.perform(req("downloadLogFile.ajax", "BSYS.0403", "logfilepath", log.getPath(), "filesName", "a.log",
                    "signInAs", "i9_t1")).andReturn().getResponse().getStatus());
            System.setProperty("JES_SAFE_DIRECTORY", sub.getPath());
            // The path text begins with the safe directory, but "/../" leads back to dir, so the
            // expected 403 shows that the check looks at where the path ends up.
            MockHttpServletResponse r = mvc.perform(req("downloadLogFile.ajax", "BSYS.0403",
                    "logfilepath", sub.getPath() + "/../a.log", "filesName", "a.log", "signInAs", "i9_t1")).andReturn().getResponse();
            assertEquals(403, r.getStatus());
            // The parent of the safe directory stays hidden from the plain user; only sub itself
            // is listed at the next step.
            assertEquals("[]", body(req("getLogFileInfo.ajax", "BSYS.0403", "path", dir.getPath(), "signInAs", "i9_t1")));
            Files.write(new File(sub, "b.log").toPath(), "y".getBytes());
            assertTrue(body(req("getLogFileInfo.ajax", "BSYS.0403", "path", sub.getPath(), "signInAs", "i9_t1")).contains("\"fileName\":\"b.log\""));
            // Without signInAs the request runs as admin, who still downloads a file outside the
            // safe directory; the body is the file's content.
            assertEquals("x", body(req("downloadLogFile.ajax", "BSYS.0403", "logfilepath", log.getPath(), "filesName", "a.log")));
        } finally {
            // The property is JVM-wide, so it is cleared here to keep it from leaking into other
            // tests.
            System.clearProperty("JES_SAFE_DIRECTORY");
            jdbc.update("delete from JES_USER where USER_ID = 'i9_t1'");
            FileUtil.deleteDir(dir);
        }
    }

    @Test
    void favorites() throws Exception {
        try {
            // Adding the same objectId a second time is refused with the failure message.
            assertEquals("路径收藏成功!!", body(req("addScFilePath.ajax", "BSYS.0403", "path", "/tmp/i9", "objectId", "i9-fav")));
            assertEquals("路径收藏失败!!", body(req("addScFilePath.ajax", "BSYS.0403", "path", "/tmp/i9", "objectId", "i9-fav")));
            // The '&' in this path checks the HTML escaping asserted below.
            assertEquals("路径收藏成功!!", body(req("addScFilePath.ajax", "BSYS.0403", "path", "/tmp/R&D", "objectId", "i9_rd")));
            assertEquals("设置成功!!", body(req("saveScFilePathByDefault.ajax", "BSYS.0403", "objectId", "i9_rd")));
            // Setting i9-fav as default after i9_rd moves the default mark: only the last one set
            // is shown as DEFAULT_PATH.
            assertEquals("设置成功!!", body(req("saveScFilePathByDefault.ajax", "BSYS.0403", "objectId", "i9-fav")));
            // The page model's "content" embeds the default path as a "path: '...'" setting.
            String page = (String) mvc.perform(req("systemLogManager.do", "BSYS.0403")).andReturn().getModelAndView().getModel().get("content");
            assertTrue(page.contains("path: '/tmp/i9'"), page);
            // The default entry's OBJECT_ID is shown with the suffix "_(已设置为默认路径)" appended to its
            // own name.
            assertTrue(body(req("viewScFilePath.ajax", "BSYS.0403"))
                    .contains("\"OBJECT_ID\":\"i9-fav_(已设置为默认路径)\",\"OBJECT_VALUE\":\"/tmp/i9\",\"OBJECT_TYPE\":\"DEFAULT_PATH\""));
            String rd = body(req("viewScFilePath.ajax", "BSYS.0403")); // back to its own name when no longer the default; shown as text
            // OBJECT_VALUE keeps the raw "/tmp/R&D", while FULL_PATH is HTML with the value
            // escaped to "/tmp/R&amp;D".
            assertTrue(rd.contains("\"OBJECT_ID\":\"i9_rd\",\"OBJECT_VALUE\":\"/tmp/R&D\",\"OBJECT_TYPE\":\"FILE_PATH\",\"FULL_PATH\":\"<B>i9_rd</B>"
                    + "  <span style='color:blue;'>/tmp/R&amp;D</span>\""), rd);
            // Deletion takes the id as displayed, suffix included; deleting it a second time
            // reports failure.
            assertEquals("成功删除收藏路径!!", body(req("deleteScFilePath.ajax", "BSYS.0403", "objectId", "i9-fav_(已设置为默认路径)")));
            assertEquals("删除路径失败!!", body(req("deleteScFilePath.ajax", "BSYS.0403", "objectId", "i9-fav_(已设置为默认路径)")));
        } finally {
            // The patterns also match the suffixed default name.
            jdbc.update("delete from JES_FAVORITE where OBJECT_ID like 'i9-fav%' or OBJECT_ID like 'i9_rd%'");
        }
    }
}
