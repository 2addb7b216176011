/*
 * Checks that versionInfo returns the web app's notes, one entry per file under
 * WEB-INF/classes/version with lines joined by "</br>", followed by jar entries. It also checks
 * that a note saved for a jar through saveJarVersion is put into the jarVersion page as
 * markedText.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jes.JesTestBase;

class VersionControllerTest extends JesTestBase {

    @Test
    void versionsAndSavedNotes(@TempDir Path dir) throws Exception {
        Files.write(Files.createDirectories(dir.resolve("WEB-INF/classes/version")).resolve("2.txt"), "a".getBytes());
        assertEquals("[{\"versions\":[{\"num\":\"2.txt\",\"context\":\"a</br>\"}],\"name\":\"JES\"},"
                + "{\"versions\":[{\"num\":\"1.0\",\"context\":\"v1</br>fix</br>\"}],\"name\":\"jes-t.jar\"}]",
                body(req("versionInfo.ajax", "BSYS.main.versionInfo").session(JarInfoControllerTest.webApp(dir))));
        try {
            // The quote in the jar name checks that saving and rendering handle it; the cleanup
            // doubles it for the SQL literal.
            assertEquals("保存成功", body(postReq("saveJarVersion.ajax", "", "jarName", "T_V'1.jar", "content", "# 说明")));
            assertTrue(mvc.perform(req("jarVersion.ajax", "", "jarName", "T_V'1.jar")).andReturn().getModelAndView().getModel().toString()
                    .contains("var markedText = '# 说明';"));
        } finally {
            jdbc.update("delete from JES_SCRIPT where RES_ID = 'T_V''1.jar'");
        }
    }
}
