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
        Files.copy(jar, jar.resolveSibling("x.jar"));
        return new MockHttpSession(new MockServletContext("file:" + dir, null));
    }

    @Test
    void jarsEncryptionAndQrCodes(@TempDir Path dir) throws Exception {
        String jars = body(req("jarInfoList.ajax", "BSYS.0413.jarInfoList").session(webApp(dir)));
        String md5 = DigestUtils.md5DigestAsHex(Files.readAllBytes(dir.resolve("WEB-INF/lib/jes-t.jar")));
        assertTrue(jars.contains(" war\"") && jars.contains(md5) && !jars.contains("x.jar"), jars);
        assertEquals("密码1", EncryptUtil.decrypt(body(req("getEncryptValue.ajax", "BSYS.0413", "inputString", "密码1"))));
        String[] qr = body(req("generateQRCode.ajax", "BSYS.0418", "type", "text", "targetText", "x".repeat(2001))).split("\"");
        assertEquals(17, qr.length);
        byte[] png = mvc.perform(req("getQRCodeImageFile.do", "BSYS.0418", "filePath", qr[15])).andReturn().getResponse().getContentAsByteArray();
        assertEquals("PNG", new String(png, 1, 3));
    }
}
