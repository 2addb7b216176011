/*
 * Builds a small web application on disk and checks the jar list, string encryption and QR code
 * generation through the controller. webApp writes a manifest and two jars with identical bytes
 * into a temporary directory. It returns a session whose servlet context is rooted there, and only
 * jes-t.jar may appear in the list. The second test checks that an image one user generated can
 * still be fetched after another user generates one.
 */
package jes.ioc.web.c.ext;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.jar.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.*;
import org.springframework.util.DigestUtils;

import jes.JesTestBase;
import jes.utils.EncryptUtil;

class JarInfoControllerTest extends JesTestBase {

    static MockHttpSession webApp(Path dir) throws Exception {
        Files.write(Files.createDirectories(dir.resolve("META-INF")).resolve("MANIFEST.MF"), "T: war".getBytes());
        Path jar = Files.createDirectories(dir.resolve("WEB-INF/lib")).resolve("jes-t.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("version/1.0.md"));
            out.write("v1\nfix".getBytes());
        }
        // x.jar has the same bytes, and so the same MD5, as jes-t.jar, so its absence from the
        // list comes from its name alone.
        Files.copy(jar, jar.resolveSibling("x.jar"));
        return new MockHttpSession(new MockServletContext("file:" + dir, null));
    }

    @Test
    void jarsEncryptionAndQrCodes(@TempDir Path dir) throws Exception {
        String jars = body(req("jarInfoList.ajax", "BSYS.0413.jarInfoList").session(webApp(dir)));
        String md5 = DigestUtils.md5DigestAsHex(Files.readAllBytes(dir.resolve("WEB-INF/lib/jes-t.jar")));
        // The list must carry the manifest value "war" and the MD5 of jes-t.jar.
        assertTrue(jars.contains(" war\"") && jars.contains(md5) && !jars.contains("x.jar"), jars);
        assertEquals("密码1", EncryptUtil.decrypt(body(req("getEncryptValue.ajax", "BSYS.0413", "inputString", "密码1"))));
        // The reply split on double quotes must give exactly 17 pieces, and piece 15 is the path
        // of the image.
        String[] qr = body(req("generateQRCode.ajax", "BSYS.0418", "type", "text", "targetText", "x".repeat(2001))).split("\"");
        assertEquals(17, qr.length);
        byte[] png = mvc.perform(req("getQRCodeImageFile.do", "BSYS.0418", "filePath", qr[15])).andReturn().getResponse().getContentAsByteArray();
        // A PNG file starts with one byte 0x89 followed by the letters PNG, so bytes 1 to 3 read
        // "PNG".
        assertEquals("PNG", new String(png, 1, 3));
        // Without targetText, generation reports failure.
        assertTrue(body(req("generateQRCode.ajax", "BSYS.0418", "type", "text")).contains("\"success\":false"));
    }

    @Test
    void qrCodesOfTwoUsersKeptApart() throws Exception {
        jdbc.update("insert into JES_USER (USER_ID, USER_CNAME, INST_ID) values ('T_JI_U', 'u', '0000')");
        try {
            // Piece 11 of this quote-split reply is the path of this user's image.
            String mine = body(req("generateQRCode.ajax", "BSYS.0418", "type", "text", "targetText", "a")).split("\"")[11];
            // signInAs makes this request come from T_JI_U, and its reply is not used.
            body(req("generateQRCode.ajax", "BSYS.0418", "type", "text", "targetText", "b", "signInAs", "T_JI_U"));
            byte[] png = mvc.perform(req("getQRCodeImageFile.do", "BSYS.0418", "filePath", mine)).andReturn().getResponse().getContentAsByteArray();
            assertEquals("PNG", new String(png, 1, 3));
        } finally {
            jdbc.update("delete from JES_USER where USER_ID = 'T_JI_U'");
        }
    }
}
